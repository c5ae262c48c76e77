/*
 * Sets user identity and properties in the analytics libraries and stops performance traces.
 * setUserId writes to AppsFlyer and Firebase at once on the calling thread. setUserProperty
 * instead defers the Firebase write to the io scheduler through setUserPropertyNow.
 */
package app.vpn.analytics

import app.support.AppLog
import app.support.ThreadChecker
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.google.firebase.perf.metrics.HttpMetric
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

object UserPropertyTracker {

    /**
     * Both libraries get the same decimal string, so gid 1234 becomes "1234".
     */
    fun setUserId(gid: Long) {
        ThreadChecker.isNotMainThread()
        AppLog.logInfo("DI", "debug DI setUserId gid = $gid")

        AppsFlyerLib.getInstance().setCustomerUserId(gid.toString())

        FirebaseAnalytics.getInstance(ADFreeBaseApplication.INSTANCE).setUserId(gid.toString())
    }

    /**
     * The true emitted here is ignored by onSuccess; it only marks the end of the stream.
     */
    private fun setUserPropertyNow(key: String, value: String, emitter: ObservableEmitter<Boolean>) {
        ThreadChecker.isNotMainThread()
        AppLog.logInfo("DI", "debug DI setUserProperty key = $key value=$value")

        FirebaseAnalytics.getInstance(ADFreeBaseApplication.INSTANCE).setUserProperty(key, value)

        emitter.onNext(true)
        emitter.onComplete()
    }

    /**
     * Returns immediately, and the property is written later on the Schedulers.io() scheduler.
     * Any error is swallowed by onError.
     */
    fun setUserProperty(key: String, value: String) {
        Observable.create<Boolean> {
            emitter -> setUserPropertyNow(key, value, emitter)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(::onSuccess, ::onError)
    }

    private fun onSuccess(success: Boolean) {}
    private fun onError(error: Throwable) {}

    /**
     * Both stop methods only call stop() on the trace they are given.
     */
    fun stopMetricTrace(trace: HttpMetric) {
        trace.stop()
    }

    fun stopFirebaseTrace(trace: Trace) {
        trace.stop()
    }
}
