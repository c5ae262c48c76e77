/*
 * Controls one AdRequest whose fetch waits on an RxJava timer held in adFetchData.disposable.
 * Termination and delay updates both succeed only while waterfallStarted is false. Termination
 * disposes the timer and signals the result observer with an error followed by completion; a delay
 * update disposes the old timer and schedules a new one. When a timer fires, the companion sets
 * waterfallStarted, fetches through FreeAdsManager.fetchAdFromData, and forwards either the loaded
 * pair or a (request, error) pair to the observer, followed by completion. Each attempt is logged
 * to AppLog and LogFileWriter.
 */
package app.ads

import app.ads.config.AdRequest
import app.support.AppLog
import app.support.LogFileWriter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 瀑布流控制回调，用于终止瀑布流或更新瀑布流延迟
 */
class AdWaterfallCallback(
    private val adFetchData: AdRequest, private val freeAdsManager: FreeAdsManager
) : AdRequest.WaterfallControl {
    /**
     * The item can be cancelled only while its waterfall has not started, which is tracked by
     * waterfallStarted. The observer then receives an error followed by completion.
     */
    override fun tryTerminateWaterfall(): Boolean {
        // The timer is disposed before the observer is signalled, so a pending delay cannot start
        // a fetch after the cancellation has been reported.
        if (!adFetchData.waterfallStarted) {
            adFetchData.disposable?.dispose()
            adFetchData.resultObserver?.onError(Exception("cancel this waterfall item"))
            adFetchData.resultObserver?.onComplete()
            val msg = "ad monitor [fetch]: [tryTerminalWaterfall success] adFetchData=$adFetchData"
            AppLog.logInfo("FreeAdsManager", msg)
            LogFileWriter.appendLog(msg)
            return true
        } else {
            val msg = ("ad monitor [fetch]: [tryTerminalWaterfall failed] adFetchData="
                    + adFetchData + " the waterfall have been start")
            AppLog.logInfo("FreeAdsManager", msg)
            LogFileWriter.appendLog(msg)
        }
        return false
    }

    override fun tryUpdateWaterfallDelayInSeconds(delayInSeconds: Long): Boolean {
        // Once the timer has fired and the fetch has begun, the delay can no longer change, and
        // false is returned.
        if (!adFetchData.waterfallStarted) {
            adFetchData.disposable?.dispose()
            // The new delay counts from this call, not from the original schedule; for example, 5
            // fires five seconds from now.
            adFetchData.waterfallDelayInSeconds = delayInSeconds
            adFetchData.disposable = Observable
                .timer(adFetchData.waterfallDelayInSeconds, TimeUnit.SECONDS)
                .doOnSubscribe { disposable: Disposable? -> }
                .subscribe(
                    { _ ->  onWaterfallDelayElapsed(adFetchData, freeAdsManager) },
                    { e -> notifyAdLoadError(adFetchData, e) }
                )
            val msg = ("ad monitor [fetch]: [tryUpdateWaterfallDelayInSeconds success] adFetchData="
                    + adFetchData)
            AppLog.logInfo("FreeAdsManager", msg)
            LogFileWriter.appendLog(msg)
            return true
        } else {
            val msg =
                ("ad monitor [fetch]: [tryUpdateWaterfallDelayInSeconds success] adFetchData="
                        + adFetchData + " the waterfall have been start")
            AppLog.logInfo("FreeAdsManager", msg)
            LogFileWriter.appendLog(msg)
        }
        return false
    }

    companion object {
        /**
         * 当瀑布流延迟后回调
         */
        private fun onWaterfallDelayElapsed(
            adFetchData: AdRequest, freeAdsManager: FreeAdsManager
        ) {
            // The flag is set before fetching, so later terminate or delay-update calls on this
            // request return false.
            adFetchData.waterfallStarted = true
            freeAdsManager
                .fetchAdFromData(adFetchData)
                .subscribe(
                    { item -> notifyAdLoaded(adFetchData, item) },
                    { error -> notifyAdLoadFailed(adFetchData, error) })
        }

        /**
         * 通知广告加载成功
         */
        private fun notifyAdLoaded(
            adFetchData: AdRequest, item: Pair<AdRequest, Any?>
        ) {
            adFetchData.resultObserver?.onNext(item)
            adFetchData.resultObserver?.onComplete()
        }

        /**
         * 通知广告加载失败
         */
        private fun notifyAdLoadFailed(adFetchData: AdRequest, error: Throwable) {
            // A load failure is delivered through onNext as a (request, error) pair rather than
            // onError, so downstream receives it as an item, unlike termination.
            adFetchData.resultObserver?.onNext(Pair(adFetchData, error))
            adFetchData.resultObserver?.onComplete()
        }

        /**
         * 通知广告加载错误
         */
        private fun notifyAdLoadError(adFetchData: AdRequest, error: Throwable?) {
            // Timer errors reach the observer in the same pair form as fetch failures.
            adFetchData.resultObserver?.onNext(Pair(adFetchData, error))
            adFetchData.resultObserver?.onComplete()
        }
    }
}
