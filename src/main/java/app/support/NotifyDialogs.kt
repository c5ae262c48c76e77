/*
 * Shows the app's notice and support dialogs and handles their button clicks. When notifications
 * are off, showNotificationPrompt asks the user to enable them and can continue into openSupport.
 * openSupport uses DynamicConfigManager flags to choose between the support email, the Intercom
 * messenger and an email dialog. showNotifyTip renders a server notice with an icon chosen from
 * its attribute and an optional link button. Each dialog is passed to bindDialogToPage before
 * show(), and every button handler dismisses its dialog before it acts.
 */
package app.support

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.R
import app.api.model.NotifyResponse
import app.core.DynamicConfigManager
import app.pages.dialog.bindDialogToPage
import app.util.notification.NotificationHelper
import com.valtavo.logic.core.application.ADFreeBaseApplication
import io.intercom.android.sdk.Intercom

 object NotifyDialogs {

     /**
      * Opens the system notification settings and does not continue to support, even when the
      * prompt was asked to.
      */
     private fun onOpenNotificationClicked(context: Context, dialog: DialogInterface?, position: Int) {
         dialog?.dismiss()
         NotificationHelper.openNotificationSettings(context)
     }

     /**
      * Declining the prompt still continues to the support flow when the caller asked for it.
      */
     private fun onIgnoreClicked(
         shouldOpenSupport: Boolean,
         context: Context,
         dialog: DialogInterface?,
         position: Int
     ) {
         dialog?.dismiss()
         if (shouldOpenSupport) {
             openSupport(context)
         }
     }

     private fun onSkipUrlClicked(
         dialog: Dialog,
         context: Context,
         notify: NotifyResponse.Notify,
         view: View?
     ) {
         dialog.dismiss()
         // When no activity can handle the URI, the dialog just closes. A failure to start is
         // written to the log file rather than thrown.
         val uri = Uri.parse(notify.noticeUrl)
         val intent = Intent(Intent.ACTION_VIEW, uri)
         if (intent.resolveActivity(context.packageManager) != null) {
             try {
                 context.startActivity(intent)
             } catch (e: Exception) {
                 LogFileWriter.appendLog("startActivity Unexpected Exception caught: $e")
             }
         }
     }

     private fun onCloseClicked(dialog: Dialog, view: View?) {
         dialog.dismiss()
     }

     private fun onContactSupportClicked(context: Context, dialog: DialogInterface?, position: Int) {
         dialog?.dismiss()
         // Sends the support email with the application's gid as text.
         AppLinkHelper.sendEmail(context, ADFreeBaseApplication.INSTANCE.gid.toString())
     }

     private fun onDismissClicked(dialog: DialogInterface?, position: Int) {
         dialog?.dismiss()
     }

     /**
      * When notifications are already enabled, no prompt appears, and the method goes straight to
      * openSupport if shouldOpenSupport is true; otherwise nothing happens.
      */
     fun showNotificationPrompt(context: Context, shouldOpenSupport: Boolean) {
         if (!NotificationHelper.areNotificationsEnabled()) {
             val builder = AlertDialog.Builder(context)
             // Not cancelable, so the dialog closes only through one of its two buttons.
             builder.setCancelable(false)
             builder.setTitle(context.getString(R.string.dialog_notification_title))
             builder.setMessage(context.getString(R.string.dialog_notification_content))
             builder.setPositiveButton(context.getString(R.string.dialog_btn_to_open)) { dialog, position ->
                 onOpenNotificationClicked(context, dialog, position)
             }
             builder.setNegativeButton(context.getString(R.string.dialog_btn_ignore)) { dialog, position ->
                 onIgnoreClicked(shouldOpenSupport, context, dialog, position)
             }
             val alert = builder.create()
             context.bindDialogToPage(alert)
             alert.show()
             ViewUtils.styleDialogButtons(context, alert)
         } else if (shouldOpenSupport) {
             openSupport(context)
         }
     }

     /**
      * In global stream mode, email is sent when Intercom is off, supported devices get the Intercom
      * messenger, and others get the email dialog. Outside that mode, it always sends email.
      */
     fun openSupport(context: Context) {
         val dynamicConfigManager = DynamicConfigManager.getInstance()
         if (dynamicConfigManager.isGlobalStreamMode()) {
             if (!dynamicConfigManager.isIntercomSupported()) {
                 AppLinkHelper.sendEmail(context, ADFreeBaseApplication.INSTANCE.gid.toString())
             } else if (dynamicConfigManager.isSupportedDevice()) {
                 Intercom.client().displayMessenger()
             } else {
                 showEmailDialog(context)
             }
         } else {
             AppLinkHelper.sendEmail(context, ADFreeBaseApplication.INSTANCE.gid.toString())
         }
     }

     fun showNotifyTip(context: Context, notify: NotifyResponse.Notify) {
         val dialog = Dialog(context)
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
         dialog.setContentView(R.layout.dialog_notify_tip)
         // Back presses and outside touches are ignored, so the close image and the link button
         // are the only ways to close the dialog.
         dialog.setCancelable(false)
         dialog.setCanceledOnTouchOutside(false)

         val mContentLayout: LinearLayout = dialog.findViewById(R.id.content_layout)
         val mIvClose: ImageView = dialog.findViewById(R.id.img_close)
         val mIvNotifyType: ImageView = dialog.findViewById(R.id.img_notify_type)
         val mTvNotifyTitle: TextView = dialog.findViewById(R.id.tv_notify_title)
         val mTvNotifyDesc: TextView = dialog.findViewById(R.id.tv_notify_desc)
         val mBtnSkipUrl: Button = dialog.findViewById(R.id.btn_skip_url)

         // Content takes 65% of the screen width
         val params = mContentLayout.layoutParams as FrameLayout.LayoutParams
         // The cast above assumes content_layout sits in a FrameLayout. For a 1080 px screen, the
         // width becomes 1080 * 65 / 100 = 702 px.
         val screenWidth = ViewUtils.getScreenWidth(context)
         params.width = (screenWidth.toDouble() * 65 / 100).toInt()
         mContentLayout.layoutParams = params

         val attribute = notify.attribute
         // Any other value of attribute, including null, shows the warning icon.
         val iconResource = if (attribute == "normal") {
             R.drawable.ic_general_notify
         } else if (attribute == "discounts") {
             R.drawable.ic_discount_notify
         } else {
             R.drawable.ic_warning_notify
         }
         mIvNotifyType.setImageDrawable(ContextCompat.getDrawable(context, iconResource))
         mTvNotifyTitle.text = notify.title
         mTvNotifyDesc.text = notify.content

         val btnText = notify.button
         // Only a non-null, non-empty label makes the link button visible. Otherwise the button
         // keeps the visibility set in the layout and gets no click handler.
         if (btnText != null && !btnText.equals("", ignoreCase = true)) {
             mBtnSkipUrl.visibility = View.VISIBLE
             mBtnSkipUrl.text = btnText
             mBtnSkipUrl.setOnClickListener { view ->
                 onSkipUrlClicked(dialog, context, notify, view)
             }
         }

         mIvClose.setOnClickListener { view ->
             onCloseClicked(dialog, view)
         }
         context.bindDialogToPage(dialog)
         dialog.show()
     }

     /**
      * Shown when Intercom is enabled but the device is not supported. The configured support
      * address is inserted into the message format string, and the positive button sends the email
      * with the app's gid.
      */
     private fun showEmailDialog(context: Context) {
         val builder = AlertDialog.Builder(context)
         builder.setCancelable(false)
         builder.setTitle(context.getString(R.string.dialog_email_title))
         val message = String.format(
             context.getString(R.string.dialog_email_content),
             ADFreeBaseApplication.INSTANCE.config.cs_email_address
         )
         builder.setMessage(message)
         builder.setPositiveButton(context.getString(R.string.dialog_btn_cs)) { dialog, position ->
             onContactSupportClicked(context, dialog, position)
         }
         builder.setNegativeButton(context.getString(R.string.dialog_btn_close)) { dialog, position ->
             onDismissClicked(dialog, position)
         }
         val alert = builder.create()
         context.bindDialogToPage(alert)
         alert.show()
         ViewUtils.styleDialogButtons(context, alert)
     }
}
