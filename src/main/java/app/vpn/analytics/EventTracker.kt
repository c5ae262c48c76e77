/*
 * Sends an analytics event to one of three numbered targets. trackEvent stamps the receiver with
 * the current time and runs dispatchEvent on the RxJava io scheduler. dispatchEvent works on a
 * copy: it merges in the target's extra map, adds the User and Device ids and updates the shared
 * fetchCount for ad request keys. It then logs the copy as JSON for target 1 or 2, or sends it as
 * a Bundle to Firebase Analytics for target 3. Callers get the receiver back at once.
 */
package app.vpn.analytics

import android.os.Build
import android.os.Bundle
import app.support.AppLog
import app.support.ThreadChecker
import com.google.firebase.analytics.FirebaseAnalytics
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.google.gson.GsonBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger

// number of ad requests sent that have not yet succeeded or failed; events are dispatched from
// several threads
val fetchCount = AtomicInteger()

/**
 * Returns the receiver unchanged in every branch; the merged copy is used only for logging and for
 * the Firebase Bundle.
 */
fun EventParams.dispatchEvent(targets: Int, key: String): EventParams {
    // Copied so that per-target and id entries never reach the receiver. Example: a receiver
    // {Position=top} with nestedMaps[3]={Target=x} gives the copy {Position=top, Target=x}.
    val eventParams = EventParams()
    eventParams.putAll(this)

    if(nestedMaps.containsKey(targets)) {
        val subMap = nestedMaps[targets]
        if(subMap != null)
            eventParams.putAll(subMap)
    }

    // Zero counts as unset. These are set after the nested merge, so they overwrite any User or
    // Device key from either map.
    if(ADFreeBaseApplication.INSTANCE.rid != 0L)
        eventParams["User"] = ADFreeBaseApplication.INSTANCE.rid
    if(ADFreeBaseApplication.INSTANCE.gid != 0L)
        eventParams["Device"] = ADFreeBaseApplication.INSTANCE.gid

    // A sent request adds one, and a failed or successful one takes one off: two sends followed by
    // one failure leave 1.
    if(key == "ad_request_failed") {
        fetchCount.decrementAndGet()
        AppLog.logInfo("DI", "debug DI dfreead >>> ad fetch number = $fetchCount")
    } else if(key == "ad_request_sent") {
        fetchCount.incrementAndGet()
        AppLog.logInfo("DI", " debug DI dfreead >>> ad fetch number = $fetchCount")
    } else if(key == "ad_request_successful") {
        fetchCount.decrementAndGet()
        AppLog.logInfo("DI", "debug DI dfreead >>> ad fetch number = $fetchCount")
    }

    // Keys missing from the copy print as null in this line.
    if(key == "ad_request_broken" ||
            key == "ad_request_failed" ||
            key == "ad_earning" ||
            key == "ad_show_failed" ||
            key == "ad_show_successful" ||
            key == "ad_request_sent" ||
            key == "ad_request_successful") {
        AppLog.logInfo("DI", "debug DI dfreead >>>>>>>>: key=${key} " +
                "Position=${eventParams["Position"]} " +
                "Connection=${eventParams["Connection"]} " +
                "Target=${eventParams["Target"]}")
    }

    ThreadChecker.isNotMainThread()

    // Any other target number sends nothing and just returns the receiver.
    return when(targets) {
        1 -> {
            val gson = GsonBuilder()
            gson.excludeFieldsWithoutExposeAnnotation()
            AppLog.logInfo("DI", "debug DI trackEvent AppsFlyerLib key = $key value=${gson.create().toJson(eventParams)}")
            this
        }
        2 -> {

            // Outside the main process nothing is logged.
            if(!ADFreeBaseApplication.INSTANCE.isMainProcess)
                this
            else {
                val params = HashMap<String, String>()

                for(item in eventParams) {
                    if(item.value is String) {
                        params[item.key] = item.value as String
                    } else {
                        params[item.key] = item.value.toString()
                    }
                }
                params["User_Source"] = "free"
                params["Brand"] = Build.BRAND

                val gson = GsonBuilder()
                gson.excludeFieldsWithoutExposeAnnotation()
                AppLog.logInfo("DI", "debug DI trackEvent Analytics key = $key value=${gson.create().toJson(eventParams)}")
                this
            }
        }
        3 -> {
            val bundle = Bundle()

            for(item in eventParams) {
                // User and Device always go in as strings, so a rid of 42 becomes "42", while
                // other Long values stay Long.
                if(item.key != "User" && item.key != "Device") {
                    when(item.value) {
                        is String -> bundle.putString(item.key, item.value as String)
                        is Long -> bundle.putLong(item.key, item.value as Long)
                        is Int -> bundle.putInt(item.key, item.value as Int)
                        is Double -> bundle.putDouble(item.key, item.value as Double)
                        is Boolean -> bundle.putBoolean(item.key, item.value as Boolean)
                        else -> bundle.putString(item.key, item.value.toString())
                    }
                } else {
                    bundle.putString(item.key, item.value.toString())
                }
            }
            val gson = GsonBuilder()
            gson.excludeFieldsWithoutExposeAnnotation()
            AppLog.logInfo("DI", "debug DI trackEvent freeadfirebase key = $key value=${gson.create().toJson(eventParams)}")

            // The event name is the key itself, and the Bundle carries the copy's entries.
            FirebaseAnalytics.getInstance(ADFreeBaseApplication.INSTANCE).logEvent(key, bundle)

            this
        }
        else -> {
            this
        }
    }
}

fun EventParams.trackEvent(targets: Int, key: String): EventParams {
    // Written into the receiver before dispatch, so the copy carries it; it also stays in the
    // caller's map afterwards.
    put("Stamp", System.currentTimeMillis())

    // Dispatch runs on the Schedulers.io() scheduler and the result is discarded. The caller gets the
    // receiver back before the event is sent.
    Observable.create<Boolean> {
        emitter -> trackEventInBackground(targets, key, emitter)
    }.subscribeOn(Schedulers.io())
        .subscribe(::onSuccess, ::onError)

    return this
}

/**
 * The call form used across the app; the same as [trackEvent].
 */
object EventTracker {
    fun trackEventAsync(params: EventParams, targets: Int, key: String): EventParams = params.trackEvent(targets, key)
}

/**
 * An exception thrown by dispatchEvent inside Observable.create reaches onError rather than the
 * caller.
 */
private fun EventParams.trackEventInBackground(targets: Int, key: String, emitter: ObservableEmitter<Boolean>) {
    dispatchEvent(targets, key)
    emitter.onNext(true)
    emitter.onComplete()
}

private fun onSuccess(success: Boolean) {}
private fun onError(error: Throwable) {}
