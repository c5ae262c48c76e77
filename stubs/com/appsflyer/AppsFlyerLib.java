// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): plain, no network; every install is reported as organic.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * start() reports the conversion data of an organic install to the listener given at init, on the
 * main Looper, once per process. As in the real SDK, with waitForCustomerUserId(true) the report
 * waits until setCustomerUserId is called. "is_first_launch" is true only on the first report ever
 * made in this app's data (remembered in the SharedPreferences "appsflyer-data", as the real SDK does).
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;
    private Context context;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private boolean started;
    private boolean reported;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        this.waitForCustomerUserId = wait;
    }

    /**
     * devKey is ignored here; the real SDK uses it to identify the app to AppsFlyer.
     */
    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.listener = conversionListener;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return this;
    }

    public synchronized void start(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        started = true;
        maybeReport();
    }

    public synchronized void setCustomerUserId(String id) {
        this.customerUserId = id;
        maybeReport();
    }

    private void maybeReport() {
        if (!started || reported || listener == null || (waitForCustomerUserId && customerUserId == null)) {
            return;
        }
        reported = true;
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("conversionDataReported", false);
        prefs.edit().putBoolean("conversionDataReported", true).apply();
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", firstLaunch);
        AppsFlyerConversionListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> target.onConversionDataSuccess(data));
    }
}
