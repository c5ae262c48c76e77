/*
 * Shows the line list and the traffic mode switch, loads lines through the account-info and
 * selected-line use cases, and writes the user's choices to DynamicConfigManager. renderView wires
 * the toolbar, adapter and listeners, syncs the switch with the stored mode, acts on any URI in
 * the activity intent and starts a first load behind the loading dialog. Results replace the
 * contents of the list shared with LineAdapter, and row taps come back through onLineSelected. The
 * mode labels route through the switch's onCheckedChanged. renderView and the view handlers read
 * _fragmentSelectLineBinding, which onCreateView must assign first.
 */
package app.ui.selectline

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.usecase.AccountInfoUseCase.AccountInfoRequest
import app.account.usecase.AccountInfoUseCase.AccountInfoResponse
import app.account.usecase.GetSelectedLineUseCase.LineRequest
import app.account.usecase.GetSelectedLineUseCase.LineResult
import app.api.model.LineResponse
import app.core.DynamicConfigManager
import app.core.LoadingDialogs
import app.core.ServiceLocator
import app.pages.dialog.BasePageFragment
import app.pages.dialog.RetryCallback
import app.pages.dialog.addTo
import app.support.AppUtils2
import app.support.NotifyDialogs
import app.support.ViewUtils
import app.ui.binding.SelectLineCoinBinding
import app.vpn.proxy.ProxyServiceManager
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.bean.exception.BaseException
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import java.net.HttpURLConnection

class LineSelectFragment : BasePageFragment(), LineAdapter.OnLineSelectListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The same list instance is handed to LineAdapter in renderView. updateLines mutates it in
     * place, so the adapter sees new lines without being recreated.
     */
    private var lines: MutableList<String>
    private lateinit var mAdapter: LineAdapter
    private lateinit var _fragmentSelectLineBinding: SelectLineCoinBinding

    init {
        lines = mutableListOf()
    }

    /**
     * Refuses a change while the VPN is connecting or stopping. Otherwise selectItem marks the row
     * and rebinds, and setLineArea stores pair; the adapter's bind pass reads that stored area
     * back when no row is marked true.
     */
    override fun onLineSelected(pair: String, position: Int, status: Boolean) {
        if(ProxyServiceManager.getInstance().vpnStatusInfo.state == VPNStatus.CONNECTING || ProxyServiceManager.getInstance().vpnStatusInfo.state == VPNStatus.STOPPING) {
            showSnackBar(resources.getString(R.string.dialog_desc_conflict), 3000, true)
        } else {
            mAdapter.selectItem(position, status)
            DynamicConfigManager.getInstance().setLineArea(pair, true)
        }
    }

    override fun renderView(root: View, savedInstanceState: Bundle?) {
        System.currentTimeMillis()

        // 初始化表头
        with(requireActivity() as BaseSwipeBackActivity) {
            setSupportActionBar(_fragmentSelectLineBinding.selectLineToolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                // 设置悬浮阴影
                val height = ViewUtils.dpToPx(requireContext(), 4.0F)
                elevation = height
            }
        }
        context?.let {
            _fragmentSelectLineBinding.selectLineToolbar.setTitleTextAppearance(it, R.style.Toolbar_TextTitle)
        }
        _fragmentSelectLineBinding.selectLineToolbar.setNavigationOnClickListener { onBackClicked(it) }
        ViewUtils.setTranslucentStatus(requireActivity())
        // 初始化线路列表
        mAdapter = LineAdapter(requireContext(), lines)
        mAdapter.listener = this
        _fragmentSelectLineBinding.selectLineRv.apply {
            setHasFixedSize(true)
            itemAnimator = DefaultItemAnimator()
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
        // 事件绑定
        _fragmentSelectLineBinding.selectLineRefresh.setOnRefreshListener(this)
        _fragmentSelectLineBinding.includeMethodSwitch.globalSpeed.setOnClickListener(this)
        _fragmentSelectLineBinding.includeMethodSwitch.smartStream.setOnClickListener(this)
        _fragmentSelectLineBinding.includeMethodSwitch.modeSwitching.switchButtonSelectMode.setOnCheckedChangeListener(this)

        ViewUtils.setRippleBackground(_fragmentSelectLineBinding.includeMethodSwitch.globalSpeed)
        ViewUtils.setRippleBackground(_fragmentSelectLineBinding.includeMethodSwitch.smartStream)

        // 刷新mode view
        val globalStream = DynamicConfigManager.getInstance().isGlobalStreamMode()
        // updateModeSwitch gets the negation of isGlobalStreamMode, so the switch is checked
        // exactly when global stream mode is off.
        updateModeSwitch(!globalStream)

        // 处理请求
        handleIntentUri(requireActivity().intent)

        // 加载
        loadLines(true, loading = false, userCache = false)
    }

    /**
     * Acts on query parameters of the intent URI. upgrade=true asks the activity for update data,
     * and open=true opens the support dialog. A jump value starting with http, in any letter case,
     * is opened as a URI. Clearing intent.data afterwards keeps the same URI from being acted on
     * again when this runs with that intent later.
     */
    private fun handleIntentUri(intent: Intent?) {
        intent?.let {
            val uri = intent.data
            uri?.let {
                val jump = uri.getQueryParameter("jump")
                if (uri.getBooleanQueryParameter("upgrade", false)) {
                    // 检测更新
                    (requireActivity() as BaseSwipeBackActivity).requestPresentData()
                }
                if (uri.getBooleanQueryParameter("open", false)) {
                    // 弹出支持界面
                    NotifyDialogs.openSupport(requireContext())
                }
                if (!TextUtils.isEmpty(jump) && jump!!.startsWith("http", true)) {                                // 判断是否有需要跳转的URL
                    AppUtils2.startActivity(requireContext(), Uri.parse(jump))
                }
                intent.data = null
            }
        }
    }


    override fun getRootView(): View {
        return _fragmentSelectLineBinding.container
    }

    /**
     * Each account-info result is mapped into a selected-line request, and userCache is passed to
     * both requests. showDialog wraps the chain in the loading-dialog transformer, while loading
     * drives the swipe spinner. The first load uses (true, false, false) and a pull-to-refresh
     * uses (false, true, true).
     */
    private fun loadLines(showDialog: Boolean, loading: Boolean, userCache: Boolean) {
        val observable = ServiceLocator.getInstance()
                .accountInfoUseCase
                .execute(AccountInfoRequest(userCache))
                .flatMap { this.buildRequest(userCache, it) }
        val call = if (showDialog) {
            observable.compose(LoadingDialogs.dialogTransformer())
        } else {
            observable
        }
        val disposable = call.doOnSubscribe { showRefreshing(loading, it) }
                .doOnNext { onRefreshDone(loading, it) }
                .doOnError { onRefreshError(loading, it) }
                .subscribe({
                    onLinesLoaded(it)
                }) { onLoadError(showDialog, loading, userCache, it) }
        // Added to autoDisposable, which holds this fragment's subscriptions.
        disposable.addTo(autoDisposable)
    }

    private fun buildRequest(userCache: Boolean, response: AccountInfoResponse): ObservableSource<LineResult> {
        return ServiceLocator.getInstance().getSelectedLineUseCase.execute(LineRequest(userCache))
    }

    private fun showRefreshing(loading: Boolean, disposable: Disposable) {
        if (loading) {
            _fragmentSelectLineBinding.selectLineRefresh.isRefreshing = true
        }
    }

    /**
     * Stops the spinner only for refresh-driven loads; dialog-driven loads never started it.
     */
    private fun onRefreshDone(loading: Boolean, result: LineResult) {
        if (loading) {
            if (_fragmentSelectLineBinding.selectLineRefresh.isRefreshing) {
                _fragmentSelectLineBinding.selectLineRefresh.isRefreshing = false
            }
        }
    }

    /**
     * Same spinner handling as onRefreshDone, for the error path, which runs before onLoadError.
     */
    private fun onRefreshError(loading: Boolean, e: Throwable) {
        if (loading) {
            if (_fragmentSelectLineBinding.selectLineRefresh.isRefreshing) {
                _fragmentSelectLineBinding.selectLineRefresh.isRefreshing = false
            }
        }
    }

    /**
     * An HTTP 304 carried by a BaseException means the lines are unchanged, so the load ends
     * silently and the current list stays. Any other error goes to onError with a retry callback
     * that repeats the load with the same three flags.
     */
    private fun onLoadError(showDialog: Boolean, loading: Boolean, userCache: Boolean, e: Throwable) {
        if (e is BaseException) {
            if (e.errorCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // 线路暂未更新的情况
                return
            }
        }
        onError(e, true, null, object : RetryCallback {
            override fun onRetry() {
                loadLines(showDialog, loading, userCache)
            }

        })
    }

    /**
     * The list is refreshed before any dialog carried by the response is shown.
     */
    private fun onLinesLoaded(result: LineResult) {
        updateLines(result.apiLineResponse)
        val dialog = result.apiLineResponse.dialog
        dialog?.let {
            showApiDialog(it)
        }
    }

    /**
     * Clears and then refills the shared list. notifyDataSetChanged makes the adapter recount,
     * which also resets its checked states before rebinding.
     */
    private fun updateLines(response: LineResponse) {
        lines.clear()
        lines.addAll(response.getCountries())
        mAdapter.notifyDataSetChanged()
    }

    /**
     * A pull-to-refresh skips the loading dialog, shows the swipe spinner and allows cached data.
     */
    override fun onRefresh() {
        loadLines(false, loading = true, userCache = true)
    }

    private fun onBackClicked(view: View) {
        requireActivity().finish()
    }

    /**
     * The switch is checked when global stream mode is off. The two early returns leave when the
     * switch already agrees with the stored mode, which also stops the isChecked write inside
     * updateModeSwitch from flipping the mode again. Otherwise the stored mode is flipped: for
     * example, unchecking while the mode is off stores true and calls updateModeSwitch(false).
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if(isChecked && !DynamicConfigManager.getInstance().isGlobalStreamMode()) {
            return
        }
        if(!isChecked && DynamicConfigManager.getInstance().isGlobalStreamMode()) {
            return
        }
        if(!DynamicConfigManager.getInstance().isGlobalStreamMode()) {
            // 设置为高速全局模式
            DynamicConfigManager.getInstance().setGlobalStreamMode(true, true)
            updateModeSwitch(false)
        } else {
            DynamicConfigManager.getInstance().setGlobalStreamMode(false, true)
            updateModeSwitch(true)
        }
    }

    /**
     * The labels only move the switch. global_speed unchecks it when the mode is off, smart_stream
     * checks it when the mode is on, and onCheckedChanged then stores the new mode. Tapping the
     * label that already matches the mode does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.global_speed -> {
                if(DynamicConfigManager.getInstance().isGlobalStreamMode()) {
                    return
                } else {
                    _fragmentSelectLineBinding.includeMethodSwitch.modeSwitching.switchButtonSelectMode.isChecked = false
                }
            }
            R.id.smart_stream -> {
                if(DynamicConfigManager.getInstance().isGlobalStreamMode()) {
                    _fragmentSelectLineBinding.includeMethodSwitch.modeSwitching.switchButtonSelectMode.isChecked = true
                } else {
                    return
                }
            }
        }
    }

    /**
     * When isGlobalSpeed is true, smartStream gets app_main_color and globalSpeed gets
     * exchange_code_change; false swaps the two colors. Setting isChecked re-enters
     * onCheckedChanged only when the value actually changes.
     */
    private fun updateModeSwitch(isGlobalSpeed: Boolean) {
        // 修改mode相关状态
        with(_fragmentSelectLineBinding.includeMethodSwitch) {
            smartStream.setTextColor(if(isGlobalSpeed) ContextCompat.getColor(requireContext(), R.color.app_main_color)
            else ContextCompat.getColor(requireContext(), R.color.exchange_code_change))
            globalSpeed.setTextColor(if(isGlobalSpeed) ContextCompat.getColor(requireContext(), R.color.exchange_code_change)
            else ContextCompat.getColor(requireContext(), R.color.app_main_color))
            modeSwitching.switchButtonSelectMode.isChecked = isGlobalSpeed
        }
    }

    /**
     * Assigns the binding that renderView, getRootView and the click handlers read.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _fragmentSelectLineBinding = SelectLineCoinBinding.inflate(inflater, container, false)
        return _fragmentSelectLineBinding.root
    }

    /**
     * Newly delivered intents get the same URI handling as the launch intent gets in renderView.
     */
    override fun onIntentReceived(intent: Intent?) {
        super.onIntentReceived(intent)
        handleIntentUri(intent)
    }
}
