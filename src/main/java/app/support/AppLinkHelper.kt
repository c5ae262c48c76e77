/*
 * Opens external screens for the app: store pages, web links, the support messenger or an email
 * draft, and checks whether a package is installed. Each launcher builds an Intent, starts it only
 * when resolveActivity finds a handler, and logs a failed start through LogFileWriter instead of
 * throwing, so a caller gets no signal when nothing opens. contactSupport picks Intercom or email
 * from DynamicConfigManager flags, and isStoreAvailable builds on isPackageInstalled.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import app.resources.StringIds
import app.core.DynamicConfigManager
import com.google.common.base.Strings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.intercom.android.sdk.Intercom
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object AppLinkHelper {

    fun isPackageInstalled(packageName: String): Boolean {
        try {
            val pm = ADFreeBaseApplication.INSTANCE.packageManager
            // getPackageInfo throws NameNotFoundException for a missing package; the catch turns
            // that, and any other exception, into false.
            val pinfo = pm.getPackageInfo(packageName, PackageManager.GET_GIDS)
            if (pinfo != null) {
                return true
            }
        } catch (ignored: Exception) {
        }

        return false
    }

    /**
     * True when either of the two store package names is installed.
     */
    fun isStoreAvailable(): Boolean =
        AppLinkHelper.isPackageInstalled("com.android.vending") || AppLinkHelper.isPackageInstalled(
            "com.google.market"
        )

    fun rateApp(context: Context) {
        // The string resource is a format pattern, and its placeholder is filled with this app's
        // package name.
        val applicationUrl = context.getString(StringIds.STORE_LINK_URL_FOR_FREE_VERSION_RATING)
        openLink(context, String.format(applicationUrl, context.packageName))
    }

    fun openLink(context: Context, link: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        // NEW_TASK lets the start succeed from a non-Activity context such as the application.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
            } catch (ex: Exception) {
                LogFileWriter.appendLog("startActivity Unexpected Exception caught: $ex")
            }
        }
    }

    fun contactSupport(context: Context, title: String? = null) {

        // Intercom is used only when the device is supported, the app config supports Intercom and it
        // is enabled; every other case falls back to email.
        if (DynamicConfigManager.getInstance().isSupportedDevice()) {
            if (DynamicConfigManager.getInstance().isIntercomSupported() && DynamicConfigManager.getInstance().shouldShowIntercom()) {
                Intercom.client().registerUnidentifiedUser()
                // A null or empty title opens the messenger home; otherwise the composer opens
                // with the title prefilled.
                if (Strings.isNullOrEmpty(title)) {
                    Intercom.client().displayMessenger()
                } else {
                    Intercom.client().displayMessageComposer(title)
                }
            } else {
                //Open Email app
                sendEmail(context, title)
            }
        } else {
            //Open Email app
            sendEmail(context, title)
        }
    }

    fun sendEmail(context: Context, title: String?) {
        try {
            val supportEmail = ADFreeBaseApplication.INSTANCE.config.cs_email_address

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            // EXTRA_EMAIL takes an array of addresses, here a single one read from the app config.
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(supportEmail))
            if (!Strings.isNullOrEmpty(title)) {
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title)
            }

            if (intent.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    LogFileWriter.appendLog("startActivity Unexpected Exception caught: $ex")
                }
            }
        } catch (e: Exception) {
            // The failure is logged locally first; the empty error handler below swallows any
            // error from the Crashlytics stream.
            LogFileWriter.appendLog("sendEmailToCustomer crash", e)
            // Report the failure off the calling thread
            Observable.create<Boolean> { emitter ->
                FirebaseCrashlytics.getInstance().recordException(e)
                emitter.onNext(true)
                emitter.onComplete()
            }.subscribeOn(Schedulers.io())
                .subscribe({ }, { throwable -> })
        }

    }

    // Prefer the Play Store app, otherwise any app that can open the URL
    fun openStoreUrl(context: Context, url: String) {
        var started = false
        var intent: Intent
        var uri = Uri.parse(url)
        intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage("com.android.vending")
        if (intent.resolveActivity(context.packageManager) != null) {
            // started is set before startActivity, so a Play Store start that throws is only
            // logged and does not fall through to the generic viewer.
            started = true
            try {
                context.startActivity(intent)
            } catch (ex: Exception) {
                LogFileWriter.appendLog("startActivity Unexpected Exception caught: $ex")
            }

        }
        // Reached only when no Play Store activity resolves the intent; the same URL is then
        // offered to any ACTION_VIEW handler.
        if (!started) {
            uri = Uri.parse(url)
            intent = Intent(Intent.ACTION_VIEW, uri)
            if (intent.resolveActivity(context.packageManager) != null) {
                try {
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    LogFileWriter.appendLog("startActivity Unexpected Exception caught: $ex")
                }

            }
        }
    }


}
