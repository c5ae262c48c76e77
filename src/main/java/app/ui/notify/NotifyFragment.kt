/*
 * Shows the notice list page: it sets up the toolbar and status bar, fills a NotifyAdapter and
 * supports pull-to-refresh. The first load runs with a loading dialog and forceRefresh false. A
 * pull-to-refresh runs without the dialog and with forceRefresh true, and shows the swipe spinner
 * instead. Results go through showNotifies, which switches between the list and the no-data view.
 * A tapped notice opens a dialog through NotifyDialogs and then sends its id to
 * setNotifyIdUseCase.
 */
package app.ui.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.usecase.GetNotifyListUseCase.NotifyListRequest
import app.account.usecase.SetNotifyIdUseCase.SetNotifyRequest
import app.api.model.NotifyResponse.Notify
import app.core.LoadingDialogs
import app.core.ServiceLocator
import app.pages.dialog.BasePageFragment
import app.pages.dialog.RetryCallback
import app.pages.dialog.addTo
import app.support.NotifyDialogs
import app.support.ViewUtils
import app.ui.binding.NotifyCoinBinding
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

class NotifyFragment : BasePageFragment(), SwipeRefreshLayout.OnRefreshListener, NotifyAdapter.NotifyClickListener {

    lateinit var binding: NotifyCoinBinding

    /**
     * This is still null when the adapter is created in renderView, so the list starts empty until
     * showNotifies supplies data.
     */
    private var notifyList: List<Notify>? = null
    private var adapter: NotifyAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NotifyCoinBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The casts require the host activity to be a BaseSwipeBackActivity and throw
     * ClassCastException otherwise. The adapter and its listener are set up before loadNotifies,
     * so a result always has an adapter to fill.
     */
    override fun renderView(view: View, savedInstanceState: Bundle?) {
        //toolbar
        (requireActivity() as BaseSwipeBackActivity).setSupportActionBar(binding.notifyPageToolbar)
        (requireActivity() as BaseSwipeBackActivity).supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            // ActionBar elevation takes pixels, so 4 dp is converted with ViewUtils.dpToPx first.
            val elevationDp = 4f
            val elevationPx =
                ViewUtils.dpToPx(requireContext(), elevationDp)
            it.elevation = elevationPx
        }
        this.context?.let { binding.notifyPageToolbar.setTitleTextAppearance(it, R.style.Toolbar_TextTitle) }
        binding.notifyPageToolbar.setNavigationOnClickListener {
            // The navigation icon finishes the whole host activity, not only this fragment.
            requireActivity().finish()
        }


        // 沉浸式状态栏
        ViewUtils.setTranslucentStatus(requireActivity())

        // Adapter
        binding.refreshNotifyList.setOnRefreshListener(this)
        adapter = NotifyAdapter(requireContext(), notifyList)
        adapter?.setListener(this)
        binding.recyclerviewNotify.setHasFixedSize(true)
        binding.recyclerviewNotify.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerviewNotify.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
        binding.recyclerviewNotify.adapter = adapter

        // load
        loadNotifies(true, false)
    }

    override fun getRootView(): View {
        return binding.container
    }

    private fun loadNotifies(showLoading: Boolean, forceRefresh: Boolean) {
        // This is a var because the loading-dialog transformer is added only when showLoading is
        // true.
        var single = ServiceLocator.getInstance().getNotifyListUseCase.execute(NotifyListRequest(forceRefresh))
        if (showLoading) {
            single = single.compose(LoadingDialogs.dialogTransformer())
        }
        val disposable = single
            .doOnSubscribe {
                // Without the dialog, the swipe spinner is the only progress indicator, so it is
                // switched on when the request is subscribed.
                if (!showLoading) {
                    binding.refreshNotifyList.isRefreshing = true
                }
            }
            .doOnNext {
                // The spinner is cleared on both a result and an error, so a finished or failed
                // refresh never leaves it spinning.
                if (binding.refreshNotifyList.isRefreshing) {
                    binding.refreshNotifyList.isRefreshing = false
                }
            }
            .doOnError {
                if (binding.refreshNotifyList.isRefreshing) {
                    binding.refreshNotifyList.isRefreshing = false
                }
            }
            .subscribe(
                { result ->
                    // 展示公告
                    showNotifies(result.notices)
                    // 可能有提示
                    result.dialog?.let {
                        showApiDialog(it)
                    }
                },
                {
                    // The retry repeats the call with the same two flags, so a failed
                    // pull-to-refresh retries with the spinner and no dialog.
                    onError(it, forceRefresh, null, object : RetryCallback {
                        override fun onRetry() {
                            loadNotifies(showLoading, forceRefresh)
                        }
                    })
                }
            )
        disposable.addTo(autoDisposable)
    }

    override fun onRefresh() {
        // Pull-to-refresh: no loading dialog, and forceRefresh set to true.
        loadNotifies(false, true)
    }

    private fun markNotifyRead(notifyId: String) {
        val disposable = ServiceLocator.getInstance()
            .setNotifyIdUseCase.execute(SetNotifyRequest(notifyId))
            .subscribe(
                {
                    // nothing to do on success
                },
                {
                    // There is no retry callback here; the row's marker was already hidden by the
                    // adapter, whatever this call returns.
                    onError(it, false)
                }
            )
        disposable.addTo(autoDisposable)
    }

    private fun showNotifies(notifies: List<Notify>?) {
        // For a null or empty result, only the visibility changes; the adapter keeps its previous
        // list behind the hidden RecyclerView.
        if (notifies == null || notifies.isEmpty()) {
            binding.linearNoData.visibility = View.VISIBLE
            binding.recyclerviewNotify.visibility = View.GONE
        } else {
            binding.recyclerviewNotify.visibility = View.VISIBLE
            binding.linearNoData.visibility = View.GONE
            notifyList = notifies
            // setNotifyList does not notify by itself, so notifyDataSetChanged must follow to
            // redraw every row.
            adapter?.setNotifyList(notifies)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onNotifyClick(notify: Notify) {
        NotifyDialogs.showNotifyTip(requireContext(), notify)
        // The dialog is shown first, so a notice without notice_id is still displayed but never
        // marked as read.
        val noticeId = notify.notice_id ?: return
        markNotifyRead(noticeId)
    }
}
