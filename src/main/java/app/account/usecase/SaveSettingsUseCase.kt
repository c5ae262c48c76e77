/*
 * Runs SettingsRepository.uploadAutoLog with the request's path and name on an IO thread and
 * reports the outcome on the main thread. Success from the repository becomes an empty
 * SaveSettingsResponse followed by completion. A repository error is passed on unchanged. The doOn
 * operators in execute have empty bodies and change nothing in the stream.
 */
package app.account.usecase

import app.account.domain.SettingsRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 用例：保存用户设置
 */
class SaveSettingsUseCase(
    private val settingsDataRepository: SettingsRepository
) {

    /**
     * 保存设置请求值对象
     *
     * @param path 设置路径
     * @param name 设置键名
     */
    class SaveSettingsRequest(
        val path: String,
        val name: String
    )

    /**
     * 保存设置响应值对象
     */
    class SaveSettingsResponse

    /**
     * 执行保存设置
     *
     * @param requestValue 保存请求参数
     * @return Observable<SaveSettingsResponse> 保存结果
     */
    fun execute(requestValue: SaveSettingsRequest): Observable<SaveSettingsResponse> {
        return Observable.create<SaveSettingsResponse> { emitter -> saveSettings(requestValue, emitter) }
            .subscribeOn(Schedulers.io()) // IO线程执行
            .observeOn(AndroidSchedulers.mainThread()) // 主线程返回结果
            .doOnSubscribe { _ -> }
            .doOnNext { _ -> }
            .doOnError { _ -> }
    }

    /**
     * 保存设置的内部实现
     */
    private fun saveSettings(
        requestValue: SaveSettingsRequest,
        emitter: ObservableEmitter<SaveSettingsResponse>
    ) {
        // 调用仓库保存设置
        settingsDataRepository.uploadAutoLog(requestValue.path, requestValue.name)
            .subscribe(
                {
                    // The response carries no data; its arrival alone signals that the upload
                    // succeeded.
                    emitter.onNext(SaveSettingsResponse())
                    emitter.onComplete()
                },
                { error ->
                    emitter.onError(error)
                    emitter.onComplete()
                }
            )
    }
}
