/*
 * Resolves which line area is selected. On subscription it loads line data from LineDataRepository
 * on an IO thread and checks the area stored in DynamicConfigManager against the loaded response.
 * It then emits one LineResult with that area and the response on the main thread. An area the
 * response lacks is replaced by "00", both in the emitted value and in DynamicConfigManager.
 * Errors pass through mapError before reaching the subscriber.
 */
package app.account.usecase

import app.account.domain.LineDataRepository
import app.account.domain.LoadLineRequestValue
import app.api.model.LineResponse
import app.core.DynamicConfigManager
import com.valtavo.logic.core.bean.exception.UseCaseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 用例: 获取当前选中的线路信息
 */
class GetSelectedLineUseCase(private val lineDataRepository: LineDataRepository) {

    class LineRequest(val forceRefresh: Boolean)
    class LineResult(selectedLine: String, val apiLineResponse: LineResponse)

    fun execute(requestValue: LineRequest): Observable<LineResult> {
        return Observable.create<LineResult> {
            fetchLine(requestValue, it)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed(it) }
            .doOnNext { onEmitted(it) }
            .doOnError { onFailed(it) }
    }

    private fun onFailed(it: Throwable?) {
    }

    private fun onEmitted(it: LineResult) {
    }

    private fun onSubscribed(it: Disposable?) {
    }

    private fun fetchLine(requestValue: LineRequest, emitter: ObservableEmitter<LineResult>) {
        lineDataRepository.loadLineData(LoadLineRequestValue(requestValue.forceRefresh))
            .subscribe(
                { result ->
                    var selectedLine = DynamicConfigManager.getInstance().getLineArea()
                    // 选中的区域不在线路列表中时回退为 "00"
                    if (selectedLine != "00") {
                        // Only an area other than "00" is looked up. A stored area that hasCountry
                        // does not find is replaced, while "00" is emitted as it is without any
                        // lookup.
                        if (!result.response.hasCountry(
                                selectedLine
                            )
                        ) {
                            DynamicConfigManager.getInstance().setLineArea("00", false)
                            selectedLine = "00"
                        }
                    }
                    emitter.onNext(
                        LineResult(
                            selectedLine, result.response
                        )
                    )
                    emitter.onComplete()
                },
                { error ->
                    emitter.onError(mapError(error))
                    emitter.onComplete()
                })
    }

    fun mapError(error: Throwable): Throwable {
        // Only a UseCaseException with errorCode -50 is rebuilt, as a new UseCaseException with
        // code -44 and the same message. Any other error, including a UseCaseException with
        // another code, is returned unchanged.
        return if (error is UseCaseException && error.errorCode == -50) {
            UseCaseException(
                -44,
                error.message
            )
        } else {
            error
        }

    }
}
