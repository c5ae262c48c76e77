package app.vpn.analytics

import app.support.AppLog
import app.support.ThreadChecker
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.application.ADFreeBaseApplication
import u.c.e.y.k.a_2
import w.d.c0.b.c
import w.d.c0.b.d

object UserPropertyTracker {

    /**
     * Both analytics services get the same gid as a decimal string, so their user records line up.
     */
    fun setUserId(gid: Long) {
        ThreadChecker.isNotMainThread()
        AppLog.logInfo("DI", "debug DI setUserId gid = $gid")

        AppsFlyerLib.getInstance().setCustomerUserId(gid.toString())

        FirebaseAnalytics.getInstance(ADFreeBaseApplication.instance).setUserId(gid.toString())
    }

    private fun setUserPropertyNow(key: String, value: String, emitter: d<Boolean>) {
        ThreadChecker.isNotMainThread()
        AppLog.logInfo("DI", "debug DI setUserProperty key = $key value=$value")

        FirebaseAnalytics.getInstance(ADFreeBaseApplication.instance).setUserProperty(key, value)

        emitter.d(true)
        emitter.b()
    }

    /**
     * Returns immediately, and the property is written later on the w.d.c0.h.a_2.c() scheduler.
     * Any error is swallowed by onError.
     */
    fun setUserProperty(key: String, value: String) {
        c.d<Boolean> {
            emitter -> setUserPropertyNow(key, value, emitter)
        }
            .C(w.d.c0.h.a_2.c())
            .z(::onSuccess, ::onError)
    }

    /**
     * Both callbacks are empty on purpose: outcomes of the background property writes are neither
     * reported nor retried.
     */
    private fun onSuccess(success: Boolean) {}
    private fun onError(error: Throwable) {}

    fun stopMetricTrace(trace: a_2) {
        trace.h()
    }

    fun stopFirebaseTrace(trace: Trace) {
        trace.stop()
    }
}
