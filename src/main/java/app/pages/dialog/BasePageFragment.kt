/*
 * Defers drawing a page's content until the application has initialized, then calls the PageView
 * renderView hook. Attachment is tracked in onAttach and onDetach, and isPageActive combines it
 * with the host activity's state. Dialogs, snackbars and errors are passed to the host activity
 * when it is a BaseSwipeBackActivity. Subscriptions are added to autoDisposable, which onCreate
 * binds to the lifecycle and onDestroy unbinds, both keyed by toString().
 */
package app.pages.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.api.model.DialogResponse
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.pages.base.AutoDisposable
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import com.valtavo.logic.core.pages.base.DialogDismissLifecycleObserver
import com.google.common.base.Strings

abstract class BasePageFragment : Fragment(), PageView {

    val autoDisposable = AutoDisposable()
    protected var isAttached: Boolean = false

    /**
     * Returning false makes onViewCreated render at once, without waiting for initialization.
     */
    open fun needsAdCheck() = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    /**
     * Final, so a subclass cannot skip binding autoDisposable.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        autoDisposable.bindTo(toString(), lifecycle)
    }

    override fun onDestroy() {
        super.onDestroy()
        autoDisposable.unbindFrom(toString(), lifecycle)
    }

    override fun onDetach() {
        super.onDetach()
        isAttached = false
    }

    /**
     * Final, so subclasses draw their content in renderView; every branch below ends there.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (needsAdCheck()) {
            val application: ADFreeBaseApplication = adFreeApplication
            if (application.isInitialized) {
                renderView(view, savedInstanceState)
            } else {
                // An init error goes on like a failed init, which emits false.
                application.createInitObservable()
                    .subscribe(
                        {
                            // The emitted value is ignored, so both true and false lead to
                            // rendering.
                            renderView(view, savedInstanceState)
                        },
                        {
                            renderView(view, savedInstanceState)
                        }
                    )
                    .addTo(autoDisposable)
            }
        } else {
            renderView(view, savedInstanceState)
        }
    }

    /**
     * requireActivity throws when the fragment is detached.
     */
    val adFreeApplication: ADFreeBaseApplication
        get() = requireActivity().application as ADFreeBaseApplication

    /**
     * Example: an attached fragment whose activity is finishing gives false; a
     * BaseSwipeBackActivity host must also pass canShowDialog.
     */
    fun isPageActive(): Boolean {
        val activityActive: Boolean = when (val activity = requireActivity()) {
            is BaseSwipeBackActivity -> {
                activity.canShowDialog() && isAttached
            }
            else -> {
                isAttached
            }
        }
        return activityActive && !requireActivity().isFinishing
    }

    open fun onIntentReceived(intent: Intent?) {
    }

    fun handleIntent(intent: Intent?) {
        autoDisposable.bindTo(toString(), lifecycle)
        onIntentReceived(intent)
    }

    /**
     * Does nothing when detached or when the host is another activity type.
     */
    fun showApiDialog(apiDialogInfo: DialogResponse.DialogInfo) {
        val activity = activity
        if(activity is BaseSwipeBackActivity) {
            (activity).showApiDialog(apiDialogInfo)
        }
    }

    fun showSnackBar(text: String?, duration: Int? = null, isError: Boolean = false) {
        if (Strings.isNullOrEmpty(text)) return
        (requireActivity() as BaseSwipeBackActivity).showSnackBar(
            text,
            duration,
            isError
        )
    }

    /**
     * Returns the result of handleError, or false when there is no BaseSwipeBackActivity host.
     */
    fun onError(
        e: Throwable,
        showDialog: Boolean = true,
        tag: String? = null,
        callback: RetryCallback? = null
    ): Boolean {
        val activity = activity
        return if (activity is BaseSwipeBackActivity) {
            (activity).handleError(e, showDialog, tag, callback)
        } else false
    }

    /**
     * Uses the fragment's lifecycle, not the activity's as Context.bindDialogToPage does.
     */
    fun bindDialogDismiss(dialog: Dialog) {
        lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
    }
}
