/*
 * Collects RxJava disposables and disposes them when the bound Lifecycle reaches ON_DESTROY.
 * bindTo must come before addDisposable, because only the first bind creates the
 * CompositeDisposable. ownerTag only labels log lines.
 */
package com.valtavo.logic.core.pages.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.support.AppLog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class AutoDisposable : LifecycleObserver {
    private lateinit var mCompositeDisposable: CompositeDisposable
    private var ownerTag: String = ""


    fun addDisposable(disposable: Disposable) {
        if (!::mCompositeDisposable.isInitialized) {
            // Fails here, with a message naming the required bind, rather than at the lateinit
            // access.
            throw UninitializedPropertyAccessException("must bind AutoDisposable to a Lifecycle first")
        }
        mCompositeDisposable.add(disposable)
    }


    fun bindTo(ownerTag: String, lifecycle: Lifecycle) {
        AppLog.logInfo("AutoDisposable", "AutoDisposable bindTo: ownerTag=$ownerTag")
        this.ownerTag = ownerTag
        if (!::mCompositeDisposable.isInitialized) {
            // Removing first prevents a double registration. Later binds skip this block, so only
            // the first Lifecycle is observed.
            lifecycle.removeObserver(this)
            lifecycle.addObserver(this)
            mCompositeDisposable = CompositeDisposable()
        }
    }

    fun unbindFrom(ownerTag: String, lifecycle: Lifecycle) {
        AppLog.logInfo("AutoDisposable", "AutoDisposable unbindTo: ownerTag=$ownerTag")
        this.ownerTag = ownerTag
        if (!::mCompositeDisposable.isInitialized) {
            lifecycle.removeObserver(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        AppLog.logInfo("AutoDisposable", "AutoDisposable dispose while receive onDestroy: ownerTag=$ownerTag")
        // clear disposes the current items. After dispose, anything added later is disposed at
        // once.
        mCompositeDisposable.clear()
        mCompositeDisposable.dispose()
    }
}
