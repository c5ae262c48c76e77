/*
 * Dismisses the held dialog on the owner's first ON_PAUSE.
 */
package com.valtavo.logic.core.pages.base

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class DialogDismissLifecycleObserver(var dialog : Dialog?) : LifecycleObserver {

    /**
     * Dismisses the dialog when the owner pauses.
     */

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        dialog?.dismiss()

        // Dropping the reference makes later pauses do nothing.
        dialog = null
    }
}
