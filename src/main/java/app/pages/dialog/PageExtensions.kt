/*
 * Adds Rx disposables to an AutoDisposable and ties a dialog to an activity's lifecycle through
 * DialogDismissLifecycleObserver, finding the activity directly or through a theme wrapper.
 */
package app.pages.dialog

import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import androidx.appcompat.app.AppCompatActivity
import com.valtavo.logic.core.pages.base.AutoDisposable
import com.valtavo.logic.core.pages.base.DialogDismissLifecycleObserver
import app.support.AppLog
import io.reactivex.rxjava3.disposables.Disposable

/**
 * A null holder leaves the disposable untracked; returning it allows chaining after subscribe.
 */
fun Disposable.addTo(autoDisposable: AutoDisposable?): Disposable {
    autoDisposable?.addDisposable(this)
    return this
}

fun Context.bindDialogToPage(dialog: Dialog) {
    when (this) {
        is AppCompatActivity -> {
            lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
        }
        is ContextThemeWrapper -> {
            val baseContext = this.baseContext
            if (baseContext is AppCompatActivity) {
                baseContext.lifecycle.addObserver(DialogDismissLifecycleObserver(dialog))
            } else {
                AppLog.logInfo("bindDialogToPage", "Context.bindDialogToPage bind failed")
            }
        }
        else -> {
            AppLog.logInfo("bindDialogToPage", "Context.bindDialogToPage bind failed")
        }
    }
}
