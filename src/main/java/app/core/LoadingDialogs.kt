package app.core

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity
import io.reactivex.rxjava3.core.ObservableTransformer
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * RxJava转换器助手类
 * 提供通用的转换器，用于处理加载对话框的显示和隐藏
 *
 * - 订阅时在当前页面显示加载对话框
 * - 在onNext或onError事件触发时关闭对话框
 * - 使用弱引用持有对话框实例
 */
object LoadingDialogs {
    /**
     * 创建加载对话框转换器
     *
     * - 开始订阅时显示加载提示
     * - 收到数据或错误时关闭加载提示
     *
     * @param T 数据类型
     * @return 转换器实例
     */
    fun <T : Any> dialogTransformer(): ObservableTransformer<T, T> {
        // One holder is created per transformer, and every subscription through that transformer
        // shares it. A later subscription replaces the dialog reference held by an earlier one.
        val dialogRef = Ref.ObjectRef<WeakReference<Dialog?>>()

        return ObservableTransformer { upstream ->
            upstream
                .doOnSubscribe { disposable ->
                    // 订阅时显示加载提示
                    val activity = ADFreeBaseApplication.INSTANCE.currentActivityRef.get()

                    // A dialog is shown only when the current activity is a BaseSwipeBackActivity
                    // and allows dialogs. Otherwise the stream runs without a loading indicator.
                    if (activity is BaseSwipeBackActivity) {
                        if (activity.canShowDialog()) {
                            val dialog = Dialog(activity).apply {
                                requestWindowFeature(Window.FEATURE_NO_TITLE)
                                setContentView(R.layout.layout_click_loading)
                                // Back press cannot dismiss the dialog, so only the stream closes
                                // it: its first item, its error, its end or its disposal.
                                setCancelable(false)
                                window?.run {
                                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    setDimAmount(0.1f)
                                }
                            }
                            // The dialog is held weakly, so it does not keep the activity alive
                            // after the page is gone.
                            dialogRef.element = WeakReference(dialog)

                            // 交给Activity管理对话框
                            activity.bindDismissLifecycle(dialog)
                            // The dialog is bound to the activity's dismiss lifecycle before it is
                            // shown.
                            dialog.show()
                        }
                    }
                }
                // 收到数据时关闭加载提示
                .doOnNext { dismissDialog(dialogRef, it) }
                // 发生错误时关闭加载提示
                .doOnError { e: Throwable? ->
                    dismissDialogOnError(dialogRef, e)
                }
                // An empty completion or a disposal before the first item also closes it.
                .doFinally { dismissDialog(dialogRef, null) }
        }
    }

    /**
     * 关闭加载对话框
     *
     * 对话框仍存在且正在显示时才关闭
     *
     * @param T 数据类型
     * @param weakReference 对话框的弱引用
     */
    private fun <T> dismissDialog(weakReference: Ref.ObjectRef<WeakReference<Dialog?>>, t: T?) {
        // The first item dismisses the dialog. Later items find it no longer showing and do
        // nothing.
        val dialog = weakReference.element?.get()
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * 关闭加载对话框（错误处理）
     *
     * 当发生错误时关闭加载对话框
     *
     * @param weakReference 对话框的弱引用
     */
    private fun dismissDialogOnError(weakReference: Ref.ObjectRef<WeakReference<Dialog?>>, e: Throwable?) {
        // If the dialog has already been collected or closed, the error passes through without any
        // change to the UI.
        val dialog = weakReference.element?.get()
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
