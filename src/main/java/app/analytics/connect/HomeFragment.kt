/*
 * Drives the home screen of the VPN client. renderView wires the toolbar, the drawer, the two VPN
 * widgets and the banner to the inflated binding, then shows the chosen line and the proxy
 * manager's current status. After that, updates arrive as EventBus messages on the main thread
 * (line change, account id change, VPN status), and the notice use case is reloaded on each
 * resume. The rendered flag gates the lifecycle hooks and initProxyService, which can run before
 * renderView or after onDestroyView. Start and stop requests go to ProxyServiceManager, and their
 * errors reach onError.
 */
package app.analytics.connect

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.account.usecase.GetNotifyListUseCase.NotifyListRequest
import app.account.usecase.GetNotifyListUseCase.NotifyListResult
import app.core.DynamicConfigManager
import app.core.ServiceLocator
import app.event.message.MessageEvent
import app.event.message.MessageType
import app.event.message.VpnStatusChanged
import app.pages.dialog.BasePageFragment
import app.pages.dialog.addTo
import app.rating.tip.RatingTipDialog
import app.support.AppLinkHelper
import app.support.AppUtils2
import app.support.NotifyDialogs
import app.support.ViewUtils
import app.ui.binding.HomeCoinBinding
import app.vpn.analytics.EventParams
import app.vpn.analytics.trackEvent
import app.vpn.connecting.VPNConnectingDialog
import app.vpn.gid.CountryLookup
import app.vpn.proxy.ProxyServiceManager
import com.ixrenix.fast.vpn.tool.R
import com.ixrenix.fast.vpn.tool.pages.home.widgets.VPNConnectedView
import com.ixrenix.fast.vpn.tool.pages.home.widgets.VPNOperationButton
import com.ixrenix.fast.vpn.tool.pages.line.SelectLineActivity
import com.ixrenix.fast.vpn.tool.pages.log.ShowLogMsgActivity
import com.ixrenix.fast.vpn.tool.pages.notify.NotifyActivity
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.RatingReasonTypes
import com.valtavo.logic.core.bean.VPNActionStartStyle
import com.valtavo.logic.core.bean.VPNActionStopStyle
import com.valtavo.logic.core.bean.VPNStatus
import com.valtavo.logic.core.pages.adtest.AdTestActivity
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.funtest.FunTestActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Main screen: connect and disconnect, the current line, the top notice, the banner slot and the
 * drawer menu that leads to every other page.
 */
class HomeFragment : BasePageFragment(), VPNOperationButton.OnVPNStartViewListener,
    VPNConnectedView.OnVPNConnectedViewListener {

    /**
     * Assigned in onCreateView; every other member reads it, so none of them may run before the
     * view is inflated.
     */
    private lateinit var binding: HomeCoinBinding

    /**
     * Set once renderView has run; the views below are wired only from then on.
     */
    private var rendered = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = HomeCoinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun getRootView(): View = binding.rlHomeGroup

    override fun renderView(view: View, savedInstanceState: Bundle?) {
        initToolbar()
        initDrawer()

        // Each widget gets autoDisposable so its subscriptions end with the page; onDestroyView
        // also unregisters the same widgets.
        binding.btnVpnOperation.setOnVPNStartViewListener(this)
        binding.btnVpnOperation.loadWhenReady(autoDisposable)
        binding.vpnConnectedView.setOnVPNConnectedViewListener(this)
        binding.vpnConnectedView.loadWhenReady(autoDisposable)
        binding.homeBannerView.bind(autoDisposable)

        binding.currentLineLayout.setOnClickListener { openPage(SelectLineActivity::class.java) }
        // Closing only hides the view for now; nothing is saved, so a new view starts from the
        // layout's own visibility.
        binding.closeUpdateTip.setOnClickListener { binding.versionUpdateTip.visibility = View.GONE }
        binding.versionUpdateTip.setOnClickListener {
            (requireActivity() as BaseSwipeBackActivity).requestPresentData()
        }
        binding.tvSdkEnvTip.visibility =
            if (ADFreeBaseApplication.INSTANCE.config.isStageEnv) View.VISIBLE else View.GONE

        // Both are seeded here from the current values, because the bus subscriber below only
        // receives messages posted after registration.
        updateCurrentLine()
        updateVpnStatus(ProxyServiceManager.getInstance().vpnStatusInfo)
        // Registration happens before rendered is set, and onDestroyView unregisters only while
        // rendered is true, so register and unregister stay paired.
        EventBus.getDefault().register(this)
        rendered = true

        // onResume loads it when it is still to come.
        if (isResumed) loadTopNotify()
        // The activity's launch intent is handled here too, so a link that opened the app is acted
        // on once the views exist.
        onIntentReceived(requireActivity().intent)
    }

    private fun initToolbar() {
        // The host must be a BaseSwipeBackActivity; any other activity makes this cast throw
        // ClassCastException.
        with(requireActivity() as BaseSwipeBackActivity) {
            setSupportActionBar(binding.homeToolbar)
            // This only makes the navigation icon appear; its click below opens the drawer instead
            // of going up.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        binding.homeToolbar.setTitleTextAppearance(requireContext(), R.style.Toolbar_TextTitle)
        binding.homeToolbar.setNavigationOnClickListener {
            binding.homeDrawerLayout.openDrawer(binding.drawerSlideLayout)
        }
        ViewUtils.setTranslucentStatus(requireActivity())
    }

    private fun initDrawer() {
        val drawer = binding.includeDrawerLayout
        // Read once per render; the two test entries are shown only in the stage environment.
        val isStage = ADFreeBaseApplication.INSTANCE.config.isStageEnv
        drawer.tvAppName.text = getString(R.string.app_name)
        drawer.userGid.text = ADFreeBaseApplication.INSTANCE.gid.toString()
        drawer.menuCsStyle.text = getString(R.string.menu_cs_intercom)
        drawer.menuVersion.text = requireContext().packageManager
            .getPackageInfo(requireContext().packageName, 0).versionName
        drawer.adTest.visibility = if (isStage) View.VISIBLE else View.GONE
        drawer.funTest.visibility = if (isStage) View.VISIBLE else View.GONE
        // Hidden until showTopNotify sets it from the unread count.
        drawer.tvNotifySize.visibility = View.GONE

        drawer.clickCopyGid.setOnClickListener { copyGid() }
        drawer.selectLine.setOnClickListener { openPage(SelectLineActivity::class.java) }
        drawer.linearNotification.setOnClickListener { openPage(NotifyActivity::class.java) }
        drawer.customerOnline.setOnClickListener {
            closeDrawer()
            NotifyDialogs.showNotificationPrompt(requireContext(), true)
        }
        drawer.checkUpdate.setOnClickListener {
            closeDrawer()
            (requireActivity() as BaseSwipeBackActivity).requestPresentData()
        }
        drawer.rateApp.setOnClickListener {
            closeDrawer()
            showRatingDialog()
        }
        drawer.uploadLog.setOnClickListener { openPage(ShowLogMsgActivity::class.java) }
        drawer.adTest.setOnClickListener { openPage(AdTestActivity::class.java) }
        drawer.funTest.setOnClickListener { openPage(FunTestActivity::class.java) }
    }

    private fun closeDrawer() {
        binding.homeDrawerLayout.closeDrawer(binding.drawerSlideLayout)
    }

    private fun openPage(page: Class<*>) {
        // The drawer is closed first, so it is already shut when the user comes back from the
        // page.
        closeDrawer()
        AppUtils2.startActivity(requireContext(), page)
    }

    private fun copyGid() {
        val gid = ADFreeBaseApplication.INSTANCE.gid.toString()
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("gid", gid))
        // Nothing in this class hides the confirmation again once it is shown.
        binding.includeDrawerLayout.tvCopyOk.visibility = View.VISIBLE
    }

    private fun showRatingDialog() {
        val dialog = RatingTipDialog(requireContext())
        dialog.setUp(object : RatingTipDialog.OnRatingSubmitListener {
            override fun onRatingSubmit(rating: Int, reasonType: RatingReasonTypes?, feedbackText: String) {
                // Only a rating of 5 goes to AppLinkHelper.rateApp. Any lower rating is tracked as
                // Rate_App_Feedback instead; for example, rating 3 with no reason sends Rating=3,
                // Reason="" and the typed text.
                if (rating == 5) {
                    AppLinkHelper.rateApp(requireContext())
                } else {
                    val eventParams = EventParams()
                    eventParams["Rating"] = rating
                    eventParams["Reason"] = reasonType?.key ?: ""
                    eventParams["Feedback"] = feedbackText
                    eventParams.trackEvent(3, "Rate_App_Feedback")
                }
            }
        })
        bindDialogDismiss(dialog)
        dialog.show()
    }

    /**
     * "00" is the automatic line; any other value is a country code.
     */
    private fun updateCurrentLine() {
        val lineArea = DynamicConfigManager.getInstance().getLineArea()
        // For example, "00" gives the auto title, while any other code is passed to CountryLookup,
        // and its country name fills the loc_title_country format.
        binding.currentLine.text = if (lineArea == "00") {
            getString(R.string.loc_title_auto)
        } else {
            String.format(getString(R.string.loc_title_country), CountryLookup.getCountryName(requireContext(), lineArea))
        }
    }

    /**
     * The status image shows the flag of the connected node, or of the chosen line otherwise; the
     * overlay covers the page while the VPN is stopping. A connection seen here is recorded for the
     * test page (the manager records the time of the first one).
     */
    private fun updateVpnStatus(status: VpnStatusChanged) {
        val lineArea = DynamicConfigManager.getInstance().getLineArea()
        // The cases are checked in order. CONNECTED with code "DE" shows DE's flag. CONNECTED with
        // an empty code falls back to the chosen line. Any other state with line "00" shows the
        // auto flag.
        val flag = when {
            status.state == VPNStatus.CONNECTED && status.countryCode.isNotEmpty() ->
                CountryLookup.getCountryFlag(status.countryCode)
            lineArea == "00" -> R.drawable.flag_auto_select_line
            else -> CountryLookup.getCountryFlag(lineArea)
        }
        binding.ivVpnStatus.setBackgroundResource(flag)
        // The overlay appears only for STOPPING; the connecting phase is covered by the dialog
        // from onStartClick.
        binding.flShowProgress.visibility =
            if (status.state == VPNStatus.STOPPING) View.VISIBLE else View.GONE
        // The key is written with true on every CONNECTED status that passes through here, not
        // only the first.
        if (status.state == VPNStatus.CONNECTED) {
            ADFreeBaseApplication.MK.encode("First_Conn_VPN_Success", true)
        }
    }

    /**
     * Errors are dropped: the top notice and the unread count simply stay as they were.
     */
    private fun loadTopNotify() {
        // Called from renderView and from each onResume; every call adds its own subscription to
        // autoDisposable.
        ServiceLocator.getInstance().getNotifyListUseCase.execute(NotifyListRequest(false))
            .subscribe({ showTopNotify(it) }) { }
            .addTo(autoDisposable)
    }

    private fun showTopNotify(result: NotifyListResult) {
        val urgentNotify = result.urgentNotify
        if (urgentNotify == null) {
            binding.linearTopNotify.visibility = View.GONE
        } else {
            // Any attribute other than "normal" or "discounts" gets the warning icon.
            val icon = when (urgentNotify.attribute) {
                "normal" -> R.drawable.ic_general_notify
                "discounts" -> R.drawable.ic_discount_notify
                else -> R.drawable.ic_warning_notify
            }
            binding.includeNotifyTop.notifyTypeImage.setImageDrawable(ContextCompat.getDrawable(requireContext(), icon))
            binding.includeNotifyTop.notifyDesc.text = urgentNotify.title
            // The listener captures this result's notice; a later load replaces both the listener
            // and the text.
            binding.includeNotifyTop.root.setOnClickListener {
                NotifyDialogs.showNotifyTip(requireContext(), urgentNotify)
            }
            binding.linearTopNotify.visibility = View.VISIBLE
        }
        // This part runs whether or not there is an urgent notice; a count of 0 hides the badge.
        val tvNotifySize = binding.includeDrawerLayout.tvNotifySize
        tvNotifySize.text = result.unreadCount.toString()
        tvNotifySize.visibility = if (result.unreadCount > 0) View.VISIBLE else View.GONE
    }

    override fun onStartClick() {
        val dialog = VPNConnectingDialog(requireContext())
        // The dialog is shown before the start call. Nothing here closes it on success; only the
        // error path dismisses it before onError.
        bindDialogDismiss(dialog)
        dialog.show()
        // The manual-connect marker is stored before the service is asked to start.
        ADFreeBaseApplication.MK.encode("manual_disconnect_sdk", "manualConnect")
        ProxyServiceManager.getInstance().startVpnServiceAsync(VPNActionStartStyle.BUTTON)
            .subscribe({ }) {
                dialog.dismissSafely()
                onError(it, false)
            }
            .addTo(autoDisposable)
    }

    override fun onDisconnectClick() {
        // Stopping shows no dialog; the STOPPING status from the bus raises the progress overlay
        // instead.
        ADFreeBaseApplication.MK.encode("manual_disconnect_sdk", "manualDisconnect")
        ProxyServiceManager.getInstance().stopVpnAsync(VPNActionStopStyle.BUTTON)
            .subscribe({ }) { onError(it, false) }
            .addTo(autoDisposable)
    }

    /**
     * Binds the proxy service and refreshes both VPN views from its current status.
     */
    fun initProxyService() {
        // Binding always happens; the widgets are refreshed only after renderView has wired them.
        ProxyServiceManager.getInstance().bindProxyService()
        if (rendered) {
            binding.btnVpnOperation.dispatchCurrentStatus()
            binding.vpnConnectedView.dispatchCurrentStatus()
        }
    }

    /**
     * Shows the new-user tip once, then handles the same URI queries as the line page.
     */
    override fun onIntentReceived(intent: Intent?) {
        super.onIntentReceived(intent)
        intent ?: return
        showSnackBar(intent.getStringExtra("new_user_reward_tip"))
        // Removing the extra means a later pass over the same intent, such as the one in
        // renderView, does not show the tip again.
        intent.removeExtra("new_user_reward_tip")
        val uri = intent.data ?: return
        val jump = uri.getQueryParameter("jump")
        // Each query acts on its own, so one link can open the upgrade prompt and support and also
        // launch a URL. getBooleanQueryParameter reads "false" and "0" as false.
        if (uri.getBooleanQueryParameter("upgrade", false)) {
            (requireActivity() as BaseSwipeBackActivity).requestPresentData()
        }
        if (uri.getBooleanQueryParameter("open", false)) {
            NotifyDialogs.openSupport(requireContext())
        }
        if (!TextUtils.isEmpty(jump) && jump!!.startsWith("http", true)) {
            AppUtils2.startActivity(requireContext(), Uri.parse(jump))
        }
        // Clearing the data stops the same queries from being acted on again when the intent is
        // handled a second time.
        intent.data = null
    }

    /**
     * Delivered on the main thread, so the handlers can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.messageType) {
            MessageType.ON_VPN_CONFIG_LINE_CHANGED -> {
                updateCurrentLine()
                // The flag depends on the chosen line whenever there is no connected country, so
                // it is redrawn here as well.
                updateVpnStatus(ProxyServiceManager.getInstance().vpnStatusInfo)
            }
            MessageType.ON_ACCOUNT_GID_RID_CHANGED ->
                binding.includeDrawerLayout.userGid.text = ADFreeBaseApplication.INSTANCE.gid.toString()
            // Messages of this type are expected to be VpnStatusChanged instances; any other class
            // would fail this cast.
            MessageType.ON_VPN_STATUS_CHANGED -> updateVpnStatus(event as VpnStatusChanged)
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped until renderView has run, since the banner and drawer are not wired before then.
        if (rendered) {
            binding.homeBannerView.resumeAds()
            loadTopNotify()
        }
    }

    override fun onPause() {
        super.onPause()
        if (rendered) {
            binding.homeBannerView.pauseAds()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (rendered) {
            // Reset first, so later resume, pause or initProxyService calls leave the released
            // widgets alone.
            rendered = false
            EventBus.getDefault().unregister(this)
            binding.btnVpnOperation.unregister()
            binding.vpnConnectedView.unregister()
            binding.homeBannerView.release()
        }
    }
}
