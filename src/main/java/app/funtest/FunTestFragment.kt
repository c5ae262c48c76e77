/*
 * Builds a developer test screen that shows a pretty-printed JSON dump of account values, remote
 * config, cached ad configs and app config. Its buttons flip a stored remote-config flag, write
 * large batches of test logs, upload logs and clear them. onCreateView inflates the binding that
 * every other method reads, then renderView sets up the toolbar, wires the buttons and registers
 * with EventBus, and onDestroy unregisters. Each locally built chain runs on Schedulers.io() and
 * shows its snackbar on the main thread. The two use-case chains keep whatever threads their use
 * cases choose, and uploadErrorLog coordinates with LogFileWriter's upload state.
 */
package app.funtest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.R
import app.ads.config.AdsConfig
import app.event.message.MessageEvent
import app.ui.binding.FunTestBinding
import app.core.DynamicConfigManager
import app.core.ServiceLocator
import app.core.LoadingDialogs
import app.ixbevan.FalconManager
import app.account.usecase.SaveSettingsUseCase
import app.account.usecase.ShellLogUploadUseCase
import app.account.usecase.RefreshTokenUseCase
import app.support.LogFileWriter
import app.support.ViewUtils
import app.pages.dialog.BasePageFragment
import app.pages.dialog.addTo

/**
 * 负责处理开发者选项中的内容，包括日志测试、远程配置
 */
class FunTestFragment : BasePageFragment() {

    /**
     * Assigned only in onCreateView, so getRootView, renderView and every button handler must run
     * after it, or the lateinit access throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FunTestBinding


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(it: MessageEvent) {
    }

    /**
     * Hands back binding.layout rather than binding.root, the view onCreateView returns, so the
     * base page works with that inner layout.
     */
    override fun getRootView(): View {
        return binding.layout
    }

    /**
     * The casts assume the host activity is a BaseSwipeBackActivity; any other host throws
     * ClassCastException here.
     */
    override fun renderView(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as BaseSwipeBackActivity).setSupportActionBar(binding.toolbar)
        (requireActivity() as BaseSwipeBackActivity).supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            // A 4 dp elevation converted to device pixels, for example 12 px on a density-3
            // screen, then widened to the Float the action bar expects.
            val dp = ViewUtils.dpToPx(requireContext(), 4F)
            actionBar.elevation = dp.toFloat()
        }
        // The up arrow finishes the whole host activity instead of popping a back stack.
        binding.toolbar.setNavigationOnClickListener { requireActivity().finish() }
        ViewUtils.setTranslucentStatus(requireActivity())
        bindClickListeners()
        // Registration comes last, after the views are wired, and is matched by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps EventBus from holding this fragment after it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    fun bindClickListeners() {
        // Fills the info text once before any button is pressed, so the screen is never blank.
        showBaseInfo()
        binding.btnControlRemoteConfig.setOnClickListener {
            // The same key and default of true are used in showBaseInfo, so the displayed value
            // tracks this toggle.
            val resultKey = "KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG"
            val boolean = ADFreeBaseApplication.MK.getBoolean(resultKey, true)
            // Stores the inverse of the current value. With nothing stored the default true is
            // read and false is written, and the next click writes true again.
            ADFreeBaseApplication.MK.putBoolean(resultKey, !boolean)
            // Refreshes the dump so the new flag shows at once. applyDefaults runs only after the
            // new value has been written.
            showBaseInfo()
            DynamicConfigManager.getInstance().applyDefaults()
        }
        binding.btnWriteLog.setOnClickListener { writeDebugLogs() }
        binding.btnWriteLogOneLine.setOnClickListener { writeLargeLogs() }
        binding.btnWriteLogSync.setOnClickListener { writeThreadLogs() }
        binding.btnUploadLogByPath.setOnClickListener { uploadLogFromQueue() }
        binding.btnAutoUploadLogByPath.setOnClickListener { uploadErrorLog() }
        binding.btnCatchError.setOnClickListener { uploadLogFromJob() }
        binding.btnClearLog.setOnClickListener { clearLogs() }
    }

    /**
     * 显示当前账号信息
     */
    fun showBaseInfo() {
        // Every section is serialized by its own Gson built with the same settings: pretty
        // printing, and only @Expose fields for objects. A missing cached string leaves a null to
        // serialize, which Gson writes as the text null.
        binding.tvSoftInfo.text =
            StringBuilder().apply {
                append("----------->base info<-----------\n")
                // Values are mixed types, strings, booleans and whatever the duration getters
                // return, so Gson prints each in its own JSON form inside a single object.
                val mapOf = mapOf(
                    "GID" to ADFreeBaseApplication.INSTANCE.gid,
                    "RID" to ADFreeBaseApplication.INSTANCE.rid,
                    "UserCountry" to DynamicConfigManager.getInstance().getCurrentCountry("-"),
                    "AccountRegisterTime" to SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
                        Date(
                            ADFreeBaseApplication.MK.getLong(
                                "APP_ACCOUNT_REGISTER_TIMER",
                                0L
                            ) * 1000
                        )
                    ),
                    "HasLinkSuccess" to ADFreeBaseApplication.MK.getBoolean("First_Conn_VPN_Success", false),
                    "IsSupportFirebaseRemoteConfig" to ADFreeBaseApplication.MK.getBoolean(
                        "KEY_IS_SUPPORT_FIREBASE_REMOTE_CONFIG",
                        true
                    ),
                    "ConnectTimeInit" to DynamicConfigManager.getInstance().getVpnDurationMin(),
                    "ConnectTimeStep" to DynamicConfigManager.getInstance().getVpnDurationDefault(),
                    "ConnectTimeSafe" to DynamicConfigManager.getInstance().getVpnDurationMax(),
                )
                // Map entries are written as key-value pairs; the @Expose filter only affects
                // objects nested inside the values.
                append(GsonBuilder().apply { setPrettyPrinting(); excludeFieldsWithoutExposeAnnotation() }.create().toJson(mapOf))

                append("\n----------->remote config origin value<-----------\n")
                // The raw config strings come before the parsed map, so both forms of the same
                // remote config can be compared.
                append(GsonBuilder().apply { setPrettyPrinting(); excludeFieldsWithoutExposeAnnotation() }.create().toJson(DynamicConfigManager.getInstance().getDefaultConfigStrings()))

                append("\n----------->remote config parse value<-----------\n")
                append(GsonBuilder().apply { setPrettyPrinting(); excludeFieldsWithoutExposeAnnotation() }.create().toJson(DynamicConfigManager.getInstance().getDefaultConfigMap()))

                append("\n----------->register ad config  value<-----------\n")
                // AdsConfig.parse runs only when the cached string is present, thanks to ?.let.
                append(
                    GsonBuilder().apply { setPrettyPrinting(); excludeFieldsWithoutExposeAnnotation() }.create().toJson(
                        ADFreeBaseApplication.MK.getString(
                            "KEY_AD_CONFIG_CACHE_FOR_REGISTER", null
                        )?.let { AdsConfig.parse(it) }
                    )
                )

                append("\n----------->information ad config  value<-----------\n")
                // Same handling as the register section, but read from the
                // KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT cache.
                append(
                    GsonBuilder().apply { setPrettyPrinting(); excludeFieldsWithoutExposeAnnotation() }.create().toJson(
                        ADFreeBaseApplication.MK.getString(
                            "KEY_AD_CONFIG_CACHE_LOAD_ACCOUNT", null
                        )?.let { AdsConfig.parse(it) }
                    )
                )

                append("\n----------->App config  value<-----------\n")
                // Serializes ADFreeBaseApplication.INSTANCE.config; only its @Expose fields
                // appear.
                append(GsonBuilder().apply { setPrettyPrinting(); excludeFieldsWithoutExposeAnnotation() }.create().toJson(ADFreeBaseApplication.INSTANCE.config))
            }.toString()
    }

    fun clearLogs() {
        // The delete, rotate and append steps run in this order on an IO thread. The final append
        // records the result of deleteCurrentLog and the date stamp into the log that exists after
        // rotation.
        Observable.create<Boolean> {
            val result = LogFileWriter.deleteCurrentLog()
            LogFileWriter.rotateLogFiles()
            LogFileWriter.appendLog("upload Log Success, delete old ${LogFileWriter.getDateStamp()} = $result")
            it.onNext(true)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogs.dialogTransformer())
            .subscribe(
                {
                    showSnackBar("clear log success")
                },
                {
                    showSnackBar("clear log failed")
                },
            )
            .addTo(autoDisposable)
    }

    /**
     * Uploads the current log file through saveSettingsUseCase under the name
     * vpn_connect_error_log, refusing to start while another upload is active.
     */
    fun uploadErrorLog() {
        Observable.create<SaveSettingsUseCase.SaveSettingsResponse> { emitter ->
            if (LogFileWriter.isUploading()) {
                // While an upload is in progress, the user sees the toast_log_failed string as an
                // error and no second upload starts.
                val string = ADFreeBaseApplication.INSTANCE.resources.getString(R.string.toast_log_failed)
                emitter.onError(Throwable(string))
                emitter.onComplete()
                return@create
            }
            // beginUpload marks an upload as active. Both finishUpload calls below must stay,
            // because without them isUploading would keep rejecting every later upload.
            LogFileWriter.beginUpload()
            // The inner subscription forwards the use case's single result or error into this
            // emitter, so the outer chain succeeds or fails with it.
            ServiceLocator.getInstance().saveSettingsUseCase
                .execute(
                    SaveSettingsUseCase.SaveSettingsRequest(
                        LogFileWriter.getLogFilePath(), "vpn_connect_error_log"
                    ),
                )
                .doOnNext {
                    LogFileWriter.finishUpload(true)
                }
                .doOnError {
                    LogFileWriter.finishUpload(false)
                }
                .subscribe({
                    emitter.onNext(it)
                    emitter.onComplete()
                }, {
                    emitter.onError(it)
                    emitter.onComplete()
                })
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogs.dialogTransformer())
            .doOnSubscribe {
            }
            .doOnNext {
            }
            .doOnError {
            }
            .subscribe({
                showSnackBar("auto upload log success")
            }, {
                showSnackBar("auto upload log failed")
            })
            .addTo(autoDisposable)
    }

    /**
     * Runs shellLogUploadUseCase with a request flag of true. Success or failure of that use case
     * decides which snackbar appears.
     */
    fun uploadLogFromJob() {
        ServiceLocator.getInstance().shellLogUploadUseCase
            .execute(ShellLogUploadUseCase.LogUploadRequest(true))
            .compose(LoadingDialogs.dialogTransformer())
            .subscribe({
                showSnackBar("upload log success")
            }, {
                showSnackBar("upload log failed")
            })
            .addTo(autoDisposable)
    }

    /**
     * Runs refreshTokenUseCase with a request flag of false; this is the action behind
     * btnUploadLogByPath.
     */
    fun uploadLogFromQueue() {
        ServiceLocator.getInstance().refreshTokenUseCase.execute(
            RefreshTokenUseCase.RefreshRequest(false)
        )
            .compose(LoadingDialogs.dialogTransformer())
            .subscribe({
                showSnackBar("upload log success")
            }, {
                showSnackBar("upload log failed")
            })
            .addTo(autoDisposable)
    }

    /**
     * Appends one long entry containing multibyte characters through LogFileWriter on an IO
     * thread.
     */
    fun writeLargeLogs() {
        Observable.create<Boolean> {
            LogFileWriter.appendLog(
                "asjhdg 你好 👋  asjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgd debug log",
            )
            it.onNext(true)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogs.dialogTransformer())
            .subscribe({
                showSnackBar("write log success")
            }, {
                showSnackBar("write log failed")
            })
            .addTo(autoDisposable)
    }

    /**
     * Appends 5000 separate entries, each prefixed with its index from 0 to 4999, in one blocking
     * loop on an IO thread.
     */
    fun writeDebugLogs() {
        Observable.create<Boolean> {
            for (index in 0 until 5000) {
                LogFileWriter.appendLog("index = $index asjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgd debug log",
                )
            }
            it.onNext(true)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogs.dialogTransformer())
            .subscribe({
                showSnackBar("write log success")
            }, {
                showSnackBar("write log failed")
            })
            .addTo(autoDisposable)
    }

    /**
     * Sends 5000 entries through FalconManager.writeLog instead of LogFileWriter. The 30 ms pause
     * after each makes the loop take at least 5000 × 30 ms = 150 s before success is reported.
     */
    fun writeThreadLogs() {
        Observable.create<Boolean> {
            for (index in 0 until 5000) {
                // Each write is subscribed on its own with empty handlers, so a failed write is
                // ignored and the loop keeps going.
                FalconManager.writeLog(
                    "index = $index asjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgdasjhdgasjhdgashjdgashjdgsajhdgasdjhasgdjhasgdhjasgdsahjgdasjhdgasjhdasgd debug log",
                ).subscribe({
                }, {
                })
                Thread.sleep(30L)
            }
            it.onNext(true)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingDialogs.dialogTransformer())
            .subscribe({
                showSnackBar("write log success")
            }, {
                showSnackBar("write log failed")
            })
            .addTo(autoDisposable)
    }

    /**
     * Must run before renderView, because it sets binding, which every other method reads.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FunTestBinding.inflate(inflater, container, false)
        return binding.root
    }
}
