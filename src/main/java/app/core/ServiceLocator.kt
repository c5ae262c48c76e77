/*
 * Holds one lazily created instance that builds four repositories (account, settings, line and
 * notify) and passes them into the use cases it exposes. Each repository is made from a cache or
 * holder singleton plus an API singleton, and it must exist before the use cases that take it are
 * constructed. getInstance, marked @Synchronized, delegates to getOrCreate, so the first call runs
 * the whole init block. The log-reading and log-upload use cases take no repository.
 */
package app.core

import app.account.api.AccountApi
import app.account.api.ApiRequests
import app.account.api.ApiUseCase
import app.account.api.NoticeRepository
import app.account.domain.AccountRepository
import app.account.domain.LineDataRepository
import app.account.domain.NotifyDataRepository
import app.account.domain.SettingsRepository
import app.account.usecase.AccountDataUseCase
import app.account.usecase.AccountInfoUseCase
import app.account.usecase.DeviceAccountUseCase
import app.account.usecase.GetNotifyListUseCase
import app.account.usecase.GetSelectedLineUseCase
import app.account.usecase.GetUpdateInfoUseCase
import app.account.usecase.InitLineVersionUseCase
import app.account.usecase.LineDataUseCase
import app.account.usecase.LineSyncUseCase
import app.account.usecase.LoginUseCase
import app.account.usecase.NotifyDataUseCase
import app.account.usecase.ReadLogUseCase
import app.account.usecase.RefreshTokenUseCase
import app.account.usecase.SaveSettingsUseCase
import app.account.usecase.SetNotifyIdUseCase
import app.account.usecase.ShellLogUploadUseCase
import u.h.a.a.p.y.cache.AccountCache
import u.h.a.a.p.y.cache.ManagerHolder
import u.h.a.a.p.y.cache.NodeListCache
import u.h.a.a.p.y.cache.NotifyCache

/**
 * 集中创建并持有各个 UseCase Manager 的单例容器。
 *
 * 构造时创建共享的数据仓库，并将其注入到各个 Manager 中。
 */
class ServiceLocator private constructor() {

    /**
     * loginUseCase, accountInfoUseCase and refreshTokenUseCase all receive the same account
     * repository reference built in init.
     */
    val loginUseCase: LoginUseCase

    val accountInfoUseCase: AccountInfoUseCase

    val refreshTokenUseCase: RefreshTokenUseCase

    /**
     * The two line use cases share one line repository.
     */
    val getSelectedLineUseCase: GetSelectedLineUseCase

    val initLineVersionUseCase: InitLineVersionUseCase

    /**
     * The notify list, notify data and notify ID use cases all share one notify repository.
     */
    val getNotifyListUseCase: GetNotifyListUseCase

    val notifyDataUseCase: NotifyDataUseCase

    val readLogUseCase: ReadLogUseCase

    val getUpdateInfoUseCase: GetUpdateInfoUseCase

    val shellLogUploadUseCase: ShellLogUploadUseCase

    val saveSettingsUseCase: SaveSettingsUseCase

    val setNotifyIdUseCase: SetNotifyIdUseCase

    /**
     * 在构造函数中初始化所有 Manager，并注入对应的数据仓库。
     */
    init {
        // 创建共享数据仓库实例
        val accountDataRepository = AccountRepository.getInstance(
            AccountCache.getInstance(),
            AccountApi.getInstance()
        )

        // The settings repository combines ManagerHolder with ApiRequests.sharedInstance and
        // serves both the update-info and save-settings use cases.
        val settingsDataRepository = SettingsRepository.create(
            ManagerHolder.getInstance(),
            ApiRequests.sharedInstance
        )

        val lineDataRepository = LineDataRepository.create(
            NodeListCache.getInstance(),
            ApiUseCase.getInstance()
        )

        val notifyDataRepository = NotifyDataRepository.create(
            NoticeRepository.getInstance(),
            NotifyCache.getInstance()
        )

        // 未赋值的实例只创建，不保留引用
        loginUseCase = LoginUseCase(accountDataRepository)
        accountInfoUseCase = AccountInfoUseCase(accountDataRepository)
        // Any effect of constructing these use cases must come from their constructors, since
        // nothing here refers to them afterwards.
        AccountDataUseCase(accountDataRepository)
        refreshTokenUseCase = RefreshTokenUseCase(accountDataRepository)
        DeviceAccountUseCase(accountDataRepository)

        getSelectedLineUseCase = GetSelectedLineUseCase(lineDataRepository)
        initLineVersionUseCase = InitLineVersionUseCase(lineDataRepository)
        LineDataUseCase(lineDataRepository)
        LineSyncUseCase(lineDataRepository)

        getNotifyListUseCase = GetNotifyListUseCase(notifyDataRepository)
        notifyDataUseCase = NotifyDataUseCase(notifyDataRepository)

        readLogUseCase = ReadLogUseCase()

        getUpdateInfoUseCase = GetUpdateInfoUseCase(settingsDataRepository)

        shellLogUploadUseCase = ShellLogUploadUseCase()

        saveSettingsUseCase = SaveSettingsUseCase(settingsDataRepository)

        setNotifyIdUseCase = SetNotifyIdUseCase(notifyDataRepository)
    }

    companion object {
        /** 单例实例 */
        private var instance: ServiceLocator? = null

        /**
         * 获取单例实例，必要时创建。
         *
         * @return ServiceLocator 单例实例
         */
        @Synchronized
        fun getInstance(): ServiceLocator {
            // No code sets instance back to null, and getOrCreate assigns it before returning, so
            // the non-null assertion holds.
            val locator = getOrCreate()
            return locator!!
        }

        /**
         * 实例不存在时创建并返回当前实例。
         */
        fun getOrCreate(): ServiceLocator? {
            // The first call builds every repository and use case at once, so it costs the most.
            if (instance == null) {
                instance = ServiceLocator()
            }

            return instance
        }
    }
}
