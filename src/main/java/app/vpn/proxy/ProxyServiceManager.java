package app.vpn.proxy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavo.logic.core.R;
import com.valtavo.logic.core.aidl.IProxyService;
import com.valtavo.logic.core.application.ADFreeBaseApplication;
import com.valtavo.logic.core.bean.VPNActionStartStyle;
import com.valtavo.logic.core.bean.VPNActionStopStyle;
import com.valtavo.logic.core.bean.VPNStatus;
import com.valtavo.logic.core.bean.VPNStatusForLogic;
import com.valtavo.logic.core.bean.ads.enums.AdPosition;
import com.valtavo.logic.core.bean.ads.enums.AdShowStep;
import com.valtavo.logic.core.bean.event.MessageAdShowOrHide;
import com.valtavo.logic.core.proxy.ProxyService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import app.ads.FreeAdsManager;
import app.api.model.VPNConnectFailedResult;
import app.api.model.VPNLinkInfo;
import app.config.remote.SniConfig;
import app.core.DynamicConfigManager;
import app.event.message.MessageEvent;
import app.event.message.MessageType;
import app.event.message.VpnProxyDealFailed;
import app.event.message.VpnProxyNeedUpgrade;
import app.event.message.VpnStatusChanged;
import app.event.message.VpnTimeLeftChanged;
import app.resources.StringIds;
import app.support.AppLog;
import app.support.LogFileWriter;
import app.support.ServiceUtils;
import app.vpn.connecting.VpnExtendDialog;
import app.vpn.gid.CountryLookup;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * The main process's side of the VPN. It binds ProxyService, asks for the VPN permission, starts
 * and stops the VPN, holds the VPN state (posted on EventBus as {@link VpnStatusChanged}) and the
 * time left, and runs the dialogs and ads around a connection. ProxyServiceCallback drives the
 * state from the service's callbacks.
 */
public class ProxyServiceManager {
    private static final String TAG = "ProxyServiceManager";

    /**
     * A bind wait is given up after this many seconds, and the waiter ends with a
     * TimeoutException.
     */
    private static final long BIND_TIMEOUT_SECONDS = 15L;
    /**
     * This covers the user's time on the consent screen; after it the start fails with a timeout.
     */
    private static final long PERMISSION_TIMEOUT_SECONDS = 60L;
    /**
     * stopVpnAsync emits true after this long even if STOPPED was never reached.
     */
    private static final long STOP_TIMEOUT_SECONDS = 10L;
    /**
     * Request code for the consent screen. The answer is read through the activity lifecycle, not
     * onActivityResult.
     */
    private static final int REQUEST_VPN_PERMISSION = 0x5650;

    /**
     * Created when the class loads. The constructor only sets up fields, so nothing is bound until
     * bindProxyService runs.
     */
    public static final ProxyServiceManager instance = new ProxyServiceManager();

    public static ProxyServiceManager getInstance() {
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This starts at STOPPED and replays the latest state to each new subscriber. The start's
     * takeUntil and the stop's wait both read from it.
     */
    private final BehaviorSubject<VPNStatus> statusSubject = BehaviorSubject.createDefault(VPNStatus.STOPPED);

    /**
     * Its monitor also guards proxyService, serviceCallback and binding in the binding code.
     */
    private final List<ObservableEmitter<IProxyService>> bindWaiters = new ArrayList<>();

    private volatile IProxyService proxyService;

    private ProxyServiceCallback serviceCallback;

    private boolean binding;

    /**
     * True from a bindService that succeeded until releaseService lets the binding go.
     */
    private boolean serviceBound;

    private boolean eventsRegistered;

    /**
     * This is replaced as a whole on each transition and never changed in place, so a reader sees
     * one consistent snapshot.
     */
    private volatile VpnStatusChanged vpnStatusInfo = new VpnStatusChanged("0", VPNStatus.STOPPED, null, 0, false,
            VPNStatusForLogic.GENERAL, null, "", "", "", false);

    /**
     * Incremented only inside the synchronized transitionTo, so the events carry a strictly rising
     * step.
     */
    private int timeStep;

    private Disposable startDisposable;

    private Disposable connectDisposable;

    /**
     * A refresh asked for while an update was on its way.
     */
    private volatile boolean pendingUpdate;

    /**
     * An update sent by refreshVpnConfig whose result has not come yet.
     */
    private volatile boolean updateInFlight;

    /**
     * Seconds left as last reported by the service; -1 when unknown.
     */
    private volatile long timeLeft = -1L;

    /**
     * Node country of the current link; empty when none.
     */
    private volatile String country = "";

    private volatile boolean boosting;

    /**
     * refreshVpnConfig and startBoost reuse this, so updates keep the style the connection began
     * with.
     */
    private volatile VPNActionStartStyle lastStartStyle = VPNActionStartStyle.BUTTON;

    /**
     * This is changed by the main-thread event handler and never goes below 0.
     */
    private int adShowingNumber;

    private Dialog boostDialog;

    /**
     * Set when the extend dialog was asked for while the boost dialog was showing; cleared when
     * the boost dialog closes.
     */
    private boolean extendDialogWaiting;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onBound(IProxyService.Stub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logStep("service disconnected");
            // The binding itself is still registered, so serviceBound stays true and
            // releaseService can still unbind.
            proxyService = null;
            serviceCallback = null;
            // The service's process is gone, and the tunnel with it.
            if (getStatus() != VPNStatus.STOPPED) {
                resetAfterStop();
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            synchronized (bindWaiters) {
                binding = false;
            }
            failBindWaiters(new IllegalStateException("ProxyService returned no binder"));
        }
    };

    private ProxyServiceManager() {
    }

    // ------------------------------------------------------------------ state

    public VpnStatusChanged getVpnStatusInfo() {
        return vpnStatusInfo;
    }

    public VPNStatus getStatus() {
        return vpnStatusInfo.getState();
    }

    public IProxyService getProxyService() {
        return proxyService;
    }

    public Disposable getStartDisposable() {
        return startDisposable;
    }

    public void setStartDisposable(Disposable disposable) {
        startDisposable = disposable;
    }

    public Disposable getConnectDisposable() {
        return connectDisposable;
    }

    public void setConnectDisposable(Disposable disposable) {
        connectDisposable = disposable;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    /**
     * The callback clears it once an update's result has come, so no update is on its way any
     * more either.
     */
    public void setPendingUpdate(boolean pending) {
        pendingUpdate = pending;
        if (!pending) {
            updateInFlight = false;
        }
    }

    /**
     * Node country of the current link, or the one last stored by the service; "" when none.
     */
    public String getCountry() {
        // The in-memory country wins; the stored key is read only while no link has set one.
        if (!country.isEmpty()) {
            return country;
        }
        String stored = ADFreeBaseApplication.MK.getString("net_line_connect_country_code", "");
        return stored == null ? "" : stored;
    }

    /**
     * Seconds the connection has left: the last value the service reported, else asked from the
     * service; 0 when unknown.
     */
    public long getServiceAliveLimit() {
        // 0 counts as a known value and is returned as is; only -1 means unknown.
        if (timeLeft >= 0L) {
            return timeLeft;
        }
        IProxyService service = proxyService;
        if (service != null) {
            try {
                // This is a blocking binder call, and a RemoteException gives 0.
                return service.getServiceAliveLimitInSeconds();
            } catch (RemoteException e) {
                LogFileWriter.INSTANCE.appendLog(TAG + " getServiceAliveLimitInSeconds failed", e);
            }
        }
        return 0L;
    }

    /**
     * True while a connection's time limit is counting down.
     */
    public boolean hasTimeLimit() {
        return getStatus() == VPNStatus.CONNECTED && getServiceAliveLimit() > 0L;
    }

    /**
     * Seconds as "HH:MM:SS"; negative values show as 00:00:00.
     */
    public static String formatTime(long seconds) {
        long value = Math.max(0L, seconds);
        // For example, 3725 seconds gives "01:02:05". Hours do not wrap, so 360000 seconds prints
        // as "100:00:00". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", value / 3600L, value % 3600L / 60L, value % 60L);
    }

    public static String formatTimeLeft(long seconds) {
        return formatTime(seconds);
    }

    public void logStep(String step) {
        String message = "ProxyService Life Manager step=" + step + " status=" + vpnStatusInfo;
        AppLog.logInfo(TAG, message);
        LogFileWriter.INSTANCE.appendLog(message);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Sets the state and posts it. The logic is GENERAL when stopped, kept when stopping, and VPN
     * (BOOST while boosting) once the service works on the connection.
     */
    public void transitionTo(String step, VPNStatus status) {
        VPNStatusForLogic logic;
        if (status == VPNStatus.STOPPED) {
            logic = VPNStatusForLogic.GENERAL;
        } else if (status == VPNStatus.STOPPING) {
            logic = vpnStatusInfo.getStatusLogic();
        } else {
            logic = boosting ? VPNStatusForLogic.BOOST : VPNStatusForLogic.VPN;
        }
        transitionTo(step, status, logic);
    }

    private synchronized void transitionTo(String step, VPNStatus status, VPNStatusForLogic logic) {
        VpnStatusChanged old = vpnStatusInfo;
        DynamicConfigManager config = DynamicConfigManager.Companion.getInstance();
        // A stopped state carries no country, whatever the field still holds.
        String countryCode = status == VPNStatus.STOPPED ? "" : country;
        String countryName = countryCode.isEmpty() ? "" : CountryLookup.INSTANCE.getCountryName(ADFreeBaseApplication.INSTANCE, countryCode);
        // The previous state and logic go into the event, so listeners can tell which transition
        // happened, and timeStep orders the events.
        VpnStatusChanged next = new VpnStatusChanged(step, status, old.getState(), ++timeStep, boosting, logic,
                old.getStatusLogic(), config.getLineArea(), countryName, countryCode, !config.isGlobalStreamMode());
        vpnStatusInfo = next;
        logStep(step);
        // This is stored once, at the first CONNECTED ever reached; later connections leave the
        // value alone.
        if (status == VPNStatus.CONNECTED && ADFreeBaseApplication.MK.getLong("first_connected_succeed_tip", 0L) == 0L) {
            ADFreeBaseApplication.MK.putLong("first_connected_succeed_tip", System.currentTimeMillis());
        }
        // The subject is fed before the EventBus post, so Rx waiters already see this state when
        // bus listeners run.
        statusSubject.onNext(status);
        EventBus.getDefault().post(next);
    }

    /**
     * Back to STOPPED with GENERAL logic, without a country, time, boost or pending update; the
     * service is let go.
     */
    public void resetAfterStop() {
        // Disposing first keeps a start still on its way from acting after the reset.
        disposeConnectFlow();
        // The fields are cleared before the transition, so the posted state already has no country
        // and no boost.
        country = "";
        timeLeft = -1L;
        boosting = false;
        updateInFlight = false;
        pendingUpdate = false;
        transitionTo("19", VPNStatus.STOPPED, VPNStatusForLogic.GENERAL);
        // Released after the transition; the next connect starts and binds a fresh service.
        releaseService();
    }

    private void disposeConnectFlow() {
        if (startDisposable != null) {
            startDisposable.dispose();
            startDisposable = null;
        }
        if (connectDisposable != null) {
            connectDisposable.dispose();
            connectDisposable = null;
        }
    }

    /**
     * Parses the link info and takes its node country. Errors when it doesn't parse.
     */
    public Observable<VPNLinkInfo> parseLinkInfoStatic(String linkInfo) {
        // This runs on the subscriber's thread. A parse failure ends the stream with an error
        // instead of throwing.
        return Observable.create(emitter -> {
            VPNLinkInfo info = VPNLinkInfo.Companion.parse(linkInfo);
            if (info == null) {
                emitter.onError(new IllegalArgumentException("parse linkInfo failed: linkInfoStr=" + linkInfo));
                return;
            }
            VPNLinkInfo.LinkInfoRemote remote = info.getRemote();
            // A missing or empty remote country leaves the previous country in place.
            if (remote != null && remote.getCountry() != null && !remote.getCountry().isEmpty()) {
                country = remote.getCountry();
            }
            emitter.onNext(info);
            emitter.onComplete();
        });
    }

    // ------------------------------------------------------------------ binding

    /**
     * Binds ProxyService once; on connection the callback is registered and the state of a VPN
     * that is already running is taken over.
     */
    public void bindProxyService() {
        // Registered before the early return, so events are received from the first bind request
        // on.
        registerForEvents();
        synchronized (bindWaiters) {
            // If a service is already bound or a bind is under way, this returns. Waiters already
            // queued get the result of that bind.
            if (proxyService != null || binding) {
                return;
            }
            binding = true;
        }
        Context context = ADFreeBaseApplication.INSTANCE;
        boolean bound = false;
        try {
            // bindService returning false and a SecurityException are both treated as not bound.
            bound = context.bindService(new Intent(context, ProxyService.class), connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogFileWriter.INSTANCE.appendLog(TAG + " bindService failed", e);
        }
        if (!bound) {
            synchronized (bindWaiters) {
                binding = false;
            }
            // Waiters fail at once instead of waiting for the bind timeout.
            failBindWaiters(new IllegalStateException("ProxyService can't be bound"));
        } else {
            serviceBound = true;
        }
    }

    /**
     * A ProxyService serves one connection: once the VPN is stopped, the binding is let go and the
     * service stopped, so that it is destroyed with its notifications and its time limit. The next
     * connect starts and binds a new one.
     */
    private void releaseService() {
        // Cleared under the lock, so a waitForService running now binds anew instead of taking the
        // old proxy.
        synchronized (bindWaiters) {
            proxyService = null;
            serviceCallback = null;
            binding = false;
        }
        Context context = ADFreeBaseApplication.INSTANCE;
        // Unbinding without a live binding throws IllegalArgumentException. The flag avoids that
        // case, and the catch covers the rest.
        if (serviceBound) {
            serviceBound = false;
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                LogFileWriter.INSTANCE.appendLog(TAG + " unbindService failed", e);
            }
        }
        // The service is stopped even when it was never bound, since startService may already have
        // created it.
        ServiceUtils.INSTANCE.stopService(context, ProxyService.class);
    }

    private void onBound(IProxyService service) {
        if (service == null) {
            synchronized (bindWaiters) {
                binding = false;
            }
            failBindWaiters(new IllegalStateException("ProxyService returned no binder"));
            return;
        }
        ProxyServiceCallback callback = new ProxyServiceCallback(this);
        try {
            service.registerCallback(callback);
            // This sends the count held here, so the new service starts with the number of ads now
            // on screen.
            service.setADShowingNumber(adShowingNumber);
            VPNStatus serviceState = VPNStatus.Companion.fromCode(service.getState());
            // After the main process restarts, a VPN that is still up in the service is taken over.
            if (serviceState == VPNStatus.CONNECTED && getStatus() == VPNStatus.STOPPED) {
                boosting = service.getIsBoost();
                timeLeft = service.getServiceAliveLimitInSeconds();
                String linkInfo = service.getLinkInfo();
                // This runs synchronously on subscribe, so country is set before the transition
                // below reads it. Parse errors are dropped.
                parseLinkInfoStatic(linkInfo).subscribe(info -> { }, error -> { });
                transitionTo("bind", VPNStatus.CONNECTED);
            }
        } catch (RemoteException e) {
            // A failure here still hands the service to the waiters below.
            LogFileWriter.INSTANCE.appendLog(TAG + " register callback failed", e);
        }
        List<ObservableEmitter<IProxyService>> waiters;
        // Waiters are copied and cleared under the lock and called outside it, so their handlers
        // can take the lock again.
        synchronized (bindWaiters) {
            serviceCallback = callback;
            proxyService = service;
            binding = false;
            waiters = new ArrayList<>(bindWaiters);
            bindWaiters.clear();
        }
        for (ObservableEmitter<IProxyService> waiter : waiters) {
            waiter.onNext(service);
            waiter.onComplete();
        }
        logStep("service bound");
    }

    private void failBindWaiters(Throwable error) {
        List<ObservableEmitter<IProxyService>> waiters;
        synchronized (bindWaiters) {
            waiters = new ArrayList<>(bindWaiters);
            bindWaiters.clear();
        }
        for (ObservableEmitter<IProxyService> waiter : waiters) {
            // tryOnError does not throw for a waiter that is already disposed or timed out.
            waiter.tryOnError(error);
        }
    }

    /**
     * Emits the bound service, binding it first when needed.
     */
    private Observable<IProxyService> waitForService() {
        return Observable.<IProxyService>create(emitter -> {
            IProxyService service;
            // The check and the add share one lock, so onBound cannot drain the list between them.
            synchronized (bindWaiters) {
                service = proxyService;
                if (service == null) {
                    bindWaiters.add(emitter);
                    // A waiter that times out or is disposed removes itself, so onBound never
                    // calls it.
                    emitter.setCancellable(() -> {
                        synchronized (bindWaiters) {
                            bindWaiters.remove(emitter);
                        }
                    });
                }
            }
            if (service != null) {
                emitter.onNext(service);
                emitter.onComplete();
            } else {
                // Called outside the lock; bindProxyService takes it itself and returns at once
                // when a bind is under way.
                bindProxyService();
            }
        }).timeout(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    // ------------------------------------------------------------------ start and stop

    /**
     * Connects: CONNECTING (GENERAL), network check, VPN permission, ProxyService started and bound,
     * then the service's start with the current line, stream mode and the shortest duration
     * (CONNECTING with VPN logic from then on). Emits true once the start is sent, false when
     * nothing was started (already busy, no network).
     */
    public Observable<Boolean> startVpnServiceAsync(VPNActionStartStyle startStyle) {
        return Observable.defer(() -> {
            VPNStatus current = getStatus();
            // An existing connection counts as success with no new start; CONNECTING or STOPPING
            // gives false.
            if (current == VPNStatus.CONNECTED) {
                return Observable.just(true);
            }
            if (current != VPNStatus.STOPPED) {
                return Observable.just(false);
            }
            lastStartStyle = startStyle;
            timeLeft = -1L;
            boosting = false;
            // GENERAL logic lasts until the service works on the tunnel; step 5 below switches it
            // to VPN.
            transitionTo("1", VPNStatus.CONNECTING, VPNStatusForLogic.GENERAL);
            if (!hasNetwork()) {
                logStep("2 no network");
                EventBus.getDefault().post(new MessageEvent(MessageType.ON_VPN_PROXY_DEAL_FAILED_BECAUSE_NO_INTERNET, ""));
                resetAfterStop();
                return Observable.just(false);
            }
            Context context = ADFreeBaseApplication.INSTANCE;
            // Any state other than CONNECTING, such as a stop in the meantime, ends the wait
            // early. The empty result then becomes a CancellationException. Errors reach
            // onStartFailed on the main thread, through the last observeOn.
            return requestVpnPermission()
                    .flatMap(granted -> {
                        logStep("3 permission granted");
                        // Started before binding so the service keeps running when unbound;
                        // releaseService stops it later.
                        ServiceUtils.INSTANCE.startService(context, ProxyService.class, true);
                        return waitForService();
                    })
                    .takeUntil(statusSubject.filter(status -> status != VPNStatus.CONNECTING))
                    .switchIfEmpty(Observable.error(new CancellationException("start interrupted")))
                    .observeOn(Schedulers.io())
                    .map(service -> {
                        logStep("4 start service");
                        // This map runs on io because the binder call blocks.
                        sendStart(service, startStyle, false, false);
                        return true;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(sent -> {
                        // The service builds the tunnel now: VPN logic, so the connecting dialog
                        // goes on to its later steps.
                        if (getStatus() == VPNStatus.CONNECTING) {
                            transitionTo("5", VPNStatus.CONNECTING);
                        }
                    })
                    .doOnError(this::onStartFailed);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private boolean hasNetwork() {
        ConnectivityManager manager = ADFreeBaseApplication.INSTANCE.getSystemService(ConnectivityManager.class);
        // Without a ConnectivityManager the check passes instead of blocking the connect.
        return manager == null || manager.getActiveNetwork() != null;
    }

    private void onStartFailed(Throwable error) {
        LogFileWriter.INSTANCE.appendLog(TAG + " start failed", error);
        // A stop while preparing ends here quietly; any other failure is told to the user.
        if (getStatus() == VPNStatus.CONNECTING) {
            showTip(StringIds.vpn_connect_failed_tip);
            EventBus.getDefault().post(new VpnProxyDealFailed("connect", -1, null));
        }
        if (getStatus() != VPNStatus.STOPPED) {
            resetAfterStop();
        }
    }

    /**
     * Emits once the VPN permission is held. Without it, the system's consent screen is opened from
     * the current activity, and the answer is read when that activity comes back.
     */
    private Observable<Boolean> requestVpnPermission() {
        return Observable.<Boolean>create(emitter -> {
            ADFreeBaseApplication application = ADFreeBaseApplication.INSTANCE;
            Intent consent = VpnService.prepare(application);
            // null means the permission is already held and no screen is shown.
            if (consent == null) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            Activity activity = application.getCurrentActivityRef().get();
            if (activity == null || activity.isFinishing()) {
                emitter.onError(new SecurityException("VPN permission needed but no activity to ask from"));
                return;
            }
            PermissionWatcher watcher = new PermissionWatcher(activity, emitter);
            // Registered before startActivityForResult so the pause that the consent screen causes
            // is seen. It is unregistered on completion, error, timeout or dispose.
            application.registerActivityLifecycleCallbacks(watcher);
            emitter.setCancellable(() -> application.unregisterActivityLifecycleCallbacks(watcher));
            logStep("2 ask VPN permission");
            activity.startActivityForResult(consent, REQUEST_VPN_PERMISSION);
        }).subscribeOn(AndroidSchedulers.mainThread())
                .timeout(PERMISSION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Waits for the asking activity to be paused by the consent screen and resumed after it,
     * then reads the answer.
     */
    private static final class PermissionWatcher implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;
        private final ObservableEmitter<Boolean> emitter;
        /**
         * This ignores a resume that comes before the consent screen has paused the activity.
         */
        private boolean paused;

        PermissionWatcher(Activity activity, ObservableEmitter<Boolean> emitter) {
            this.activity = activity;
            this.emitter = emitter;
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity) {
                paused = true;
            }
        }

        @Override
        public void onActivityResumed(Activity a) {
            if (a != activity || !paused) {
                return;
            }
            // The permission is checked again here rather than taken from an activity result.
            if (VpnService.prepare(a) == null) {
                emitter.onNext(true);
                emitter.onComplete();
            } else {
                // tryOnError, since the stream may already have timed out or been disposed.
                emitter.tryOnError(new SecurityException("VPN permission denied"));
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                emitter.tryOnError(new SecurityException("VPN permission not answered"));
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }

    /**
     * Sends the service's start (or update) with the current config. Runs off the main thread.
     */
    private void sendStart(IProxyService service, VPNActionStartStyle startStyle, boolean isBoost, boolean isUpdate) {
        DynamicConfigManager config = DynamicConfigManager.Companion.getInstance();
        try {
            // Smart mode is sent as the negation of global stream mode, and the time limit is the
            // config's minimum duration.
            service.start(startStyle.getCode(), !config.isGlobalStreamMode(), sniHostName(), "", config.getLineArea(),
                    config.getVpnDurationMin(), isBoost, isUpdate);
        } catch (RemoteException e) {
            // Rethrown unchecked so the Rx chain turns the binder failure into an error.
            throw new IllegalStateException("ProxyService start failed", e);
        }
    }

    private String sniHostName() {
        SniConfig sni = DynamicConfigManager.Companion.getInstance().getApiSni();
        // No SNI config or an empty host list sends an empty host; otherwise only the first host
        // is used.
        if (sni == null || sni.getSniHosts().isEmpty()) {
            return "";
        }
        return sni.getSniHosts().get(0);
    }

    /**
     * Disconnects: STOPPING, then the service's stop; emits true once STOPPED is reached (or after
     * a while without it).
     */
    public Observable<Boolean> stopVpnAsync(VPNActionStopStyle stopStyle) {
        return Observable.defer(() -> {
            if (getStatus() == VPNStatus.STOPPED) {
                return Observable.just(true);
            }
            if (getStatus() != VPNStatus.STOPPING) {
                // A repeated stop does not post STOPPING again.
                transitionTo("20", VPNStatus.STOPPING);
            }
            // Captured on the main thread. A null service skips the stop call but still waits for
            // STOPPED.
            IProxyService service = proxyService;
            // After the stop call, this waits for STOPPED on the subject and falls back to true at
            // the timeout. The result is never false.
            return Observable.fromCallable(() -> {
                        if (service != null) {
                            service.stop(stopStyle.getCode());
                        }
                        return true;
                    })
                    .subscribeOn(Schedulers.io())
                    .flatMap(sent -> statusSubject.filter(status -> status == VPNStatus.STOPPED).take(1).map(status -> true)
                            .timeout(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS, Observable.just(true)))
                    .observeOn(AndroidSchedulers.mainThread());
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The connect was given up (the app left the foreground): a tip, and a connect still on its
     * way is stopped.
     */
    public void showOpenVpnFailedTip() {
        if (getStatus() == VPNStatus.CONNECTING) {
            showTip(StringIds.vpn_connecting_interrupt_tip);
            stopVpnAsync(VPNActionStopStyle.APP).subscribe(done -> { }, error -> { });
        } else {
            showTip(StringIds.vpn_connect_failed_tip);
        }
    }

    /**
     * Stops and connects again in auto style (the user asked for another node).
     */
    public void restartVpnAuto() {
        // The start runs only after the stop emits. If the timeout fired while still STOPPING, the
        // start emits false and nothing reconnects.
        stopVpnAsync(VPNActionStopStyle.APP)
                .flatMap(stopped -> startVpnServiceAsync(VPNActionStartStyle.AUTO))
                .subscribe(started -> { }, error -> LogFileWriter.INSTANCE.appendLog(TAG + " restart failed", error));
    }

    /**
     * Sends the current line and stream mode to the connected service as an update. One asked for
     * while another is on its way is sent when that one's result comes.
     */
    public void refreshVpnConfig() {
        IProxyService service = proxyService;
        if (service == null || getStatus() != VPNStatus.CONNECTED) {
            return;
        }
        // Any number of refreshes during an update collapse into one pending flag.
        if (updateInFlight) {
            pendingUpdate = true;
            return;
        }
        updateInFlight = true;
        logStep("refresh config");
        Observable.fromCallable(() -> {
            sendStart(service, lastStartStyle, boosting, true);
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(sent -> { }, error -> {
            // A failed send clears the in-flight flag so the next refresh goes out; pendingUpdate
            // is left as it was.
            updateInFlight = false;
            LogFileWriter.INSTANCE.appendLog(TAG + " refresh failed", error);
        });
    }

    public void updateAccount(String gid, String rid) {
        IProxyService service = proxyService;
        if (service == null) {
            return;
        }
        Observable.fromCallable(() -> {
            service.updateAccount(gid, rid);
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(sent -> { }, error -> LogFileWriter.INSTANCE.appendLog(TAG + " updateAccount failed", error));
    }

    /**
     * The service could not start (or update) the engine: the user is told, the service is stopped
     * and the state goes back to STOPPED.
     */
    public void handleSdkStartCrash() {
        logStep("sdk start crash");
        showTip(StringIds.failed_to_open_vpn_because_sdk_start_crash);
        EventBus.getDefault().post(new VpnProxyDealFailed("connect", -1, null));
        IProxyService service = proxyService;
        if (service != null) {
            try {
                // The stop is sent before the reset, which then unbinds and stops the service.
                service.stop(VPNActionStopStyle.APP.getCode());
            } catch (RemoteException e) {
                LogFileWriter.INSTANCE.appendLog(TAG + " stop after crash failed", e);
            }
        }
        resetAfterStop();
    }

    // ------------------------------------------------------------------ ads and dialogs

    /**
     * Shows the LINK_EXTEND ad; a reward (or, for ads without one, the ad's end) adds the default
     * duration to the connection once.
     */
    public Observable<AdShowStep> showExtendAdObservable() {
        // A one-element array lets the lambda change it. It allows one extension only, even when
        // both REWARD_EARNED and FINISH_SHOW arrive.
        boolean[] extended = {false};
        return FreeAdsManager.getInstance().createShowAdObservable(AdPosition.LINK_EXTEND, true)
                .map(kotlin.Pair::getFirst)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(step -> {
                    if ((step == AdShowStep.REWARD_EARNED || step == AdShowStep.FINISH_SHOW) && !extended[0]) {
                        extended[0] = true;
                        extendConnection();
                    }
                })
                .doOnError(error -> showTip(StringIds.extend_vpn_connect_failed_tip));
    }

    private void extendConnection() {
        IProxyService service = proxyService;
        if (service == null) {
            showTip(StringIds.extend_vpn_connect_failed_tip);
            return;
        }
        // This adds the default duration, not the minimum that the start sends.
        long step = DynamicConfigManager.Companion.getInstance().getVpnDurationDefault();
        try {
            service.addServiceAliveLimitInSeconds(step);
            // The total is read back from the service rather than added here, so the value posted
            // is the service's own.
            timeLeft = service.getServiceAliveLimitInSeconds();
            EventBus.getDefault().post(new VpnTimeLeftChanged(timeLeft));
            showTip(StringIds.extend_vpn_connect_success_tip);
        } catch (RemoteException e) {
            LogFileWriter.INSTANCE.appendLog(TAG + " extend failed", e);
            showTip(StringIds.extend_vpn_connect_failed_tip);
        }
    }

    /**
     * Offers the boost: on accept the ad of that position is shown, and its reward (or end) turns
     * the boost on in the service.
     */
    public void showBoostConnectDialog(AdPosition adPosition) {
        // No offer is made while not connected or while already boosting.
        if (getStatus() != VPNStatus.CONNECTED || boosting) {
            return;
        }
        Activity activity = dialogActivity();
        if (activity == null) {
            return;
        }
        boostDialog = showCommonTip(activity, StringIds.dialog_vpn_boost_title, StringIds.dialog_vpn_boost_content,
                R.string.dialog_btn_pay_cancel, StringIds.dialog_vpn_boost_button, null, () -> showBoostAd(adPosition));
        // Closing the boost dialog shows an extend dialog that was asked for while it was open.
        boostDialog.setOnDismissListener(dialog -> {
            boostDialog = null;
            if (extendDialogWaiting) {
                extendDialogWaiting = false;
                showExtendDialog();
            }
        });
    }

    private void showBoostAd(AdPosition adPosition) {
        boolean[] boosted = {false};
        FreeAdsManager.getInstance().createShowAdObservable(adPosition, true)
                .map(kotlin.Pair::getFirst)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(step -> {
                    // The same once-only guard as for the extend ad, so a reward followed by the
                    // ad's end turns the boost on once.
                    if ((step == AdShowStep.REWARD_EARNED || step == AdShowStep.FINISH_SHOW) && !boosted[0]) {
                        boosted[0] = true;
                        startBoost();
                    }
                }, error -> showTip(StringIds.boost_vpn_connect_failed_tip));
    }

    private void startBoost() {
        IProxyService service = proxyService;
        if (service == null || getStatus() != VPNStatus.CONNECTED) {
            showTip(StringIds.boost_vpn_connect_failed_tip);
            return;
        }
        Observable.fromCallable(() -> {
            sendStart(service, lastStartStyle, true, true);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sent -> {
            // Set only after the update was sent, then posted through a CONNECTED transition,
            // which now carries BOOST logic.
            boosting = true;
            transitionTo("boost", VPNStatus.CONNECTED);
            showTip(StringIds.boost_vpn_connect_success_tip);
        }, error -> showTip(StringIds.boost_vpn_connect_failed_tip));
    }

    /**
     * Shows the extend dialog once nothing else is on screen: at once, or after the boost dialog
     * closes.
     */
    public void waitForReady() {
        // A boost dialog that is no longer showing does not hold the extend dialog back.
        if (boostDialog != null && boostDialog.isShowing()) {
            extendDialogWaiting = true;
            return;
        }
        showExtendDialog();
    }

    private void showExtendDialog() {
        if (getStatus() != VPNStatus.CONNECTED) {
            return;
        }
        Activity activity = dialogActivity();
        if (activity == null) {
            return;
        }
        new VpnExtendDialog(activity, new VpnExtendDialog.VpnExtendListener() {
            @Override
            public void onExtend() {
                showExtendAdObservable().subscribe(step -> { }, error -> { });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onExpire() {
            }
        }).show();
    }

    /**
     * The node's country is blocked for this app: the user may go to the store page of the
     * version made for it.
     */
    public void showCountryNotSupportedDialog() {
        Activity activity = dialogActivity();
        if (activity == null) {
            showTip(StringIds.dialog_content_not_support_your_country);
            return;
        }
        // The country code is compared ignoring case; an empty code takes the general text and
        // link.
        boolean cn = "cn".equalsIgnoreCase(DynamicConfigManager.Companion.getInstance().getCurrentCountry(""));
        int content = cn ? StringIds.dialog_content_not_support_your_country_cn : StringIds.dialog_content_not_support_your_country;
        int link = cn ? StringIds.STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY_CN : StringIds.STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY;
        showCommonTip(activity, R.string.dialog_title_tip, content, R.string.dialog_btn_pay_cancel,
                StringIds.dialog_button_goto_google_play, null, () -> {
                    // The link string has a format slot, which is filled with the package name.
                    String url = String.format(activity.getString(link), activity.getPackageName());
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (RuntimeException e) {
                        LogFileWriter.INSTANCE.appendLog(TAG + " open store failed", e);
                    }
                });
    }

    private Activity dialogActivity() {
        Activity activity = ADFreeBaseApplication.INSTANCE.getCurrentActivityRef().get();
        // A dialog needs a live window, so a finishing or destroyed activity is refused.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            logStep("no activity to show dialog");
            return null;
        }
        return activity;
    }

    private Dialog showCommonTip(Activity activity, int title, int content, int leftText, int rightText, Runnable onLeft, Runnable onRight) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_common_tip);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        TextView left = dialog.findViewById(R.id.left_btn);
        TextView right = dialog.findViewById(R.id.right_btn);
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(view -> {
            // Either button closes the dialog before its action runs.
            dialog.dismiss();
            if (onLeft != null) {
                onLeft.run();
            }
        });
        right.setOnClickListener(view -> {
            dialog.dismiss();
            if (onRight != null) {
                onRight.run();
            }
        });
        dialog.show();
        return dialog;
    }

    private void showTip(int resId) {
        // Posted to the main looper, so this can be called from io threads.
        mainHandler.post(() -> Toast.makeText(ADFreeBaseApplication.INSTANCE, resId, Toast.LENGTH_SHORT).show());
    }

    // ------------------------------------------------------------------ events

    private synchronized void registerForEvents() {
        // This registers only once; EventBus throws when the same subscriber registers twice.
        if (!eventsRegistered) {
            eventsRegistered = true;
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        MessageType type = event.getMessageType();
        if (type == MessageType.ON_AD_SHOW_OR_HIDE) {
            // Each cast relies on the message type matching its event class.
            onAdShowOrHide((MessageAdShowOrHide) event);
        } else if (type == MessageType.ON_VPN_TIME_LEFT_CHANGED) {
            timeLeft = ((VpnTimeLeftChanged) event).getTimeLeft();
        } else if (type == MessageType.ON_VPN_PROXY_DEAL_FAILED) {
            onDealFailed((VpnProxyDealFailed) event);
        } else if (type == MessageType.ON_VPN_CONFIG_LINE_CHANGED) {
            // A line or mode change while not connected is left for the next start to pick up.
            if (getStatus() == VPNStatus.CONNECTED) {
                refreshVpnConfig();
                showTip(StringIds.toast_loc_country_chg);
            }
        } else if (type == MessageType.ON_VPN_CONFIG_STREAM_MODE_CHANGED) {
            if (getStatus() == VPNStatus.CONNECTED) {
                refreshVpnConfig();
                showTip(DynamicConfigManager.Companion.getInstance().isGlobalStreamMode() ? StringIds.toast_loc_global : StringIds.toast_loc_smart);
            }
        }
    }

    /**
     * Counts the ads on screen for the service, which holds the default boost while any is shown.
     */
    private void onAdShowOrHide(MessageAdShowOrHide event) {
        if (event.getAdShowType() == MessageAdShowOrHide.AdShowType.SHOW) {
            adShowingNumber++;
        } else if (event.getAdShowType() == MessageAdShowOrHide.AdShowType.HIDE) {
            // Clamped so an extra HIDE never drives the count below 0.
            adShowingNumber = Math.max(0, adShowingNumber - 1);
        }
        IProxyService service = proxyService;
        // Copied so the io task sends the count as it is now.
        int number = adShowingNumber;
        if (service != null) {
            Observable.fromCallable(() -> {
                service.setADShowingNumber(number);
                return true;
            }).subscribeOn(Schedulers.io()).subscribe(sent -> { }, error -> { });
        }
    }

    /**
     * An engine failure that carries an upgrade means this version can no longer connect.
     */
    private void onDealFailed(VpnProxyDealFailed event) {
        VPNConnectFailedResult reason = event.getReason();
        if (reason == null || reason.getExtension() == null || reason.getExtension().getExtensionUpgrade() == null) {
            return;
        }
        String url = reason.getExtension().getExtensionUpgrade().getDownUrl();
        // An upgrade with an empty link is dropped.
        if (!url.isEmpty()) {
            EventBus.getDefault().post(new VpnProxyNeedUpgrade(true, url));
        }
    }
}
