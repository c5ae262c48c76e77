package app.core

import app.account.domain.AccountDataRepository
import app.account.domain.LineDataRepository
import app.account.domain.NotifyDataRepository
import app.account.domain.SettingsDataRepository
import app.account.domain.api.AccountDataApi
import app.account.domain.api.LineDataApi
import app.account.domain.api.NotifyDataApi
import app.account.domain.api.SettingsDataApi
import app.account.domain.cache.AccountDataCache
import app.account.domain.cache.LineDataCache
import app.account.domain.cache.NotifyDataCache
import app.account.domain.cache.SettingsDataCache
import app.account.usecase.AccInfoUseCaseManager
import app.account.usecase.AccountDataUseCaseManager
import app.account.usecase.AccountRepoUseCaseManager
import app.account.usecase.GetSelectedLineUseCaseManager
import app.account.usecase.GetTockenUseCaseManager
import app.account.usecase.InitLineVersionUseCaseManager
import app.account.usecase.LineDataUseCaseManager
import app.account.usecase.LineRepoUseCaseManager
import app.account.usecase.LoginUseCaseManager
import app.account.usecase.NotifyDataUseCaseManager
import app.account.usecase.NotifyListUseCaseManager
import app.account.usecase.NotifyRepoUseCaseManager
import app.account.usecase.ReadLogUseCaseManager
import app.account.usecase.SettingsRefreshUseCaseManager
import app.account.usecase.ShellLogUploadUseCaseManager
import app.account.usecase.SubmitSettingsUseCaseManager

/**
 * 集中创建并持有各个 UseCase Manager 的单例容器。
 *
 * 构造时创建共享的数据仓库，并将其注入到各个 Manager 中。
 */
class ServiceLocator private constructor() {

    /**
     * The property names do not match the managers they hold, so look a manager up by its type,
     * not by its property name.
     */
    val storage: LoginUseCaseManager

    val prefs: AccInfoUseCaseManager

    val cache: GetTockenUseCaseManager

    val adRequester: GetSelectedLineUseCaseManager

    val adLoader: InitLineVersionUseCaseManager

    val tracker: NotifyListUseCaseManager

    val notifyDataUseCase: NotifyDataUseCaseManager

    val uiState: ReadLogUseCaseManager

    val timer: SettingsRefreshUseCaseManager

    val sessionManager: ShellLogUploadUseCaseManager

    val waterfall: SubmitSettingsUseCaseManager

    /**
     * 在构造函数中初始化所有 Manager，并注入对应的数据仓库。
     */
    init {
        // 创建共享数据仓库实例
        val accountDataRepository = AccountDataRepository.getInstance(
            AccountDataCache.getInstance(),
            AccountDataApi.getInstance()
        )

        val settingsDataRepository = SettingsDataRepository.getInstance(
            SettingsDataCache.getInstance(),
            SettingsDataApi.getInstance()
        )

        val lineDataRepository = LineDataRepository.getInstance(
            LineDataCache.getInstance(),
            LineDataApi.getInstance()
        )

        // This repository takes the API first and the cache second, the reverse of the other three
        // repositories.
        val notifyDataRepository = NotifyDataRepository.getInstance(
            NotifyDataApi.getInstance(),
            NotifyDataCache.getInstance()
        )

        // 未赋值的实例只创建，不保留引用
        storage = LoginUseCaseManager(accountDataRepository)
        // Managers that are not assigned to a property are still constructed here, in this order,
        // but the locator keeps no reference to them.
        prefs = AccInfoUseCaseManager(accountDataRepository)
        AccountDataUseCaseManager(accountDataRepository)
        cache = GetTockenUseCaseManager(accountDataRepository)
        AccountRepoUseCaseManager(accountDataRepository)

        adRequester = GetSelectedLineUseCaseManager(lineDataRepository)
        adLoader = InitLineVersionUseCaseManager(lineDataRepository)
        LineDataUseCaseManager(lineDataRepository)
        LineRepoUseCaseManager(lineDataRepository)

        tracker = NotifyListUseCaseManager(notifyDataRepository)
        notifyDataUseCase = NotifyDataUseCaseManager(notifyDataRepository)

        // The read-log and shell-log-upload managers are built without a repository.
        uiState = ReadLogUseCaseManager()

        timer = SettingsRefreshUseCaseManager(settingsDataRepository)

        sessionManager = ShellLogUploadUseCaseManager()

        waterfall = SubmitSettingsUseCaseManager(settingsDataRepository)

        NotifyRepoUseCaseManager(notifyDataRepository)
    }

    /**
     * One locator is kept for the process and is created on first access.
     */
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
            val locator = getOrCreate()
            // getOrCreate always assigns the instance before returning it, so this value is not
            // null here.
            return locator!!
        }

        /**
         * 实例不存在时创建并返回当前实例。
         */
        fun getOrCreate(): ServiceLocator? {
            // The locator is created only while no instance exists, so later calls return the same
            // object.
            if (instance == null) {
                instance = ServiceLocator()
            }

            return instance
        }
    }
}
