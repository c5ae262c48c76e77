/*
 * Shows a rating dialog that cannot be cancelled, with a star bar and a list of reasons, and
 * reports the outcome through the OnRatingSubmitListener passed to setUp. setUp inflates the
 * layout and wires every view, so it must run before the dialog is shown. The star count lives in
 * rating: at 0 or 5 the description area shows, and at 1 to 4 the reason list and buttons replace
 * it. Five stars submit at once. One to four stars wait for the submit button, which is enabled
 * only while the ReasonTypeAdapter holds a selection. Closing the dialog at 1 to 4 stars submits
 * with no reason.
 */
package app.rating.tip

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.fast.vpn.tool.R
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.RatingReasonTypes
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar

class RatingTipDialog(
    context: Context,
) :
    Dialog(context) {

    /**
     * rating is a whole-star count. reasonType is null on the close and five-star paths.
     * feedbackText is empty unless the OTHER reason was chosen and its field has text.
     */
    interface OnRatingSubmitListener {
        fun onRatingSubmit(rating: Int, reasonType: RatingReasonTypes?, feedbackText: String)
    }

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var ratingBar: ScaleRatingBar? = null
    private var reasonRecyclerView: RecyclerView? = null
    private var leftButton: TextView? = null
    private var rightButton: TextView? = null
    private var bottomLayout: LinearLayout? = null
    private var ratingDescriptionLayout: RelativeLayout? = null
    private var closeLayout: RelativeLayout? = null

    /**
     * Whole stars from the bar, where 0 means not yet rated.
     */
    private var rating = 0
    private var reasonAdapter: ReasonTypeAdapter? = null
    /**
     * These are overwritten only at submit time, and only when the adapter has a selection;
     * otherwise they keep their current values (null and empty at first).
     */
    private var reasonType: RatingReasonTypes? = null
    private var reasonText: String = ""

    fun setUp(onRatingTipDialogListener: OnRatingSubmitListener) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //Başlık barını gizliyoruz

        setContentView(R.layout.dialog_rating_tip_coin)

        // With both cancel routes off, the dialog leaves only through close, submit or a five-star
        // pick.
        setCancelable(false)//geri tuşuyla kapanmıyacak
        setCanceledOnTouchOutside(false)//dışarı tıklayınca kapanmıyacak

        val window = window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //Arka plan rengini gizliyoruz

        titleView = findViewById(R.id.title_text_view)
        contentView = findViewById(R.id.content_text_view)
        ratingBar = findViewById(R.id.rating_bar)
        reasonRecyclerView = findViewById(R.id.reason_type_recycler_view)
        bottomLayout = findViewById(R.id.dialog_bottom)
        leftButton = findViewById(R.id.left_btn)
        rightButton = findViewById(R.id.right_btn)
        closeLayout = findViewById(R.id.close_layout)
        ratingDescriptionLayout = findViewById(R.id.rating_description_layout)
        //x simge tıklanınca
        closeLayout?.setOnClickListener { onCloseClicked(onRatingTipDialogListener, it) }

        //seçim değişince gönder butonu güncellenir
        val reasonListener = object : ReasonTypeAdapter.OnReasonTypeListener {
            override fun onReasonTypeSelected(selection: Pair<out RatingReasonTypes?, String>?) {
                updateSubmitButton()
            }
        }
        // The adapter is created before the first updateSubmitButton call, so that call finds no
        // selection and starts the submit button disabled.
        reasonAdapter = ReasonTypeAdapter(context, reasonListener)
        updateSubmitButton()

        //eğer yıldız sistemi tıklanırsa bu olay gerçekleşiyecek
        ratingBar?.setOnRatingChangeListener { ratingBar, newRating, fromUser ->
            onRatingChanged(onRatingTipDialogListener, ratingBar, newRating, fromUser)
        }
        // With rating still 0, this shows the description and hides the reasons and buttons.
        updateViewVisibility()

        reasonRecyclerView?.setHasFixedSize(true)
        reasonRecyclerView?.itemAnimator = DefaultItemAnimator()
        reasonRecyclerView?.layoutManager = LinearLayoutManager(context)
        reasonRecyclerView?.adapter = reasonAdapter

        //reset button
        leftButton?.setOnClickListener { onResetClicked(it) }
        rightButton?.setOnClickListener { onSubmitClicked(onRatingTipDialogListener, it) }

    }

    /**
     * Dismisses the dialog, and reports only a rating of 1 to 4, with null reason and empty text.
     * At 0 nothing is sent, and a rating of 5 has already been submitted in onRatingChanged.
     */
    private fun onCloseClicked(onRatingTipDialogListener: OnRatingSubmitListener, view: View) {
        dismiss()
        if (rating in 1..4) {
            onRatingTipDialogListener.onRatingSubmit(rating, null, "");
        }
    }

    /**
     * Sadece eğer sealcted item olursa aktifdir
     */
    private fun updateSubmitButton() {
        // Runs on every adapter selection change, including clears. The grey, disabled state keeps
        // submit from firing without a reason.
        if (reasonAdapter?.getSelectedReason() != null) {
            rightButton?.setTextColor(
                ContextCompat.getColor(
                    ADFreeBaseApplication.INSTANCE,
                    R.color.pay_item_press
                )
            )
            rightButton?.isEnabled = true
        } else {
            rightButton?.setTextColor(
                ContextCompat.getColor(
                    ADFreeBaseApplication.INSTANCE,
                    R.color.gray_color
                )
            )
            rightButton?.isEnabled = false
        }
    }

    private fun updateViewVisibility() {
        // Any other value leaves visibility as it was.
        if (rating == 0 || rating == 5) {
            reasonRecyclerView?.visibility = View.GONE
            bottomLayout?.visibility = View.GONE
            ratingDescriptionLayout?.visibility = View.VISIBLE
            contentView?.visibility = View.VISIBLE
        } else if (rating in 1..4) {
            reasonRecyclerView?.visibility = View.VISIBLE
            bottomLayout?.visibility = View.VISIBLE
            ratingDescriptionLayout?.visibility = View.GONE
            contentView?.visibility = View.GONE
        }
    }

    /**
     * Geri bildirim metni sadece "other" için selectedReason içindedir.
     */
    private fun onSubmitClicked(onRatingTipDialogListener: OnRatingSubmitListener, it: View?) {
        // Submit is enabled only with a selection, so s is normally non-null. For example, three
        // stars with OTHER and the text "slow" yields onRatingSubmit(3, OTHER, "slow").
        dismiss()
        val s = reasonAdapter?.getSelectedReason()
        if (s != null) {
            reasonType = s.first
            reasonText = s.second
        }
        onRatingTipDialogListener.onRatingSubmit(rating, reasonType, reasonText)
    }

    /**
     * Clearing the adapter selection also disables submit, through the adapter listener. The
     * keyboard is hidden only if an OTHER field has been bound at least once.
     */
    private fun onResetClicked(view: View) {
        //Reset all states
        ratingBar?.rating = 0f
        reasonAdapter?.clearSelection()
        reasonAdapter?.reasonEditText?.let { editText ->
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    private fun onRatingChanged(
        onRatingTipDialogListener: OnRatingSubmitListener,
        ratingBar: BaseRatingBar,
        newRating: Float,
        fromUser: Boolean
    ) {
        // toInt truncates, so a fractional value such as 4.5 becomes 4.
        rating = newRating.toInt()
        updateViewVisibility()
        // Five stars skip the reason step and report with no reason and empty text.
        if (rating == 5) {
            dismiss()
            onRatingTipDialogListener.onRatingSubmit(rating, null, "")
        } else {
            //eğer 1-4 ise tıklanamasın
            this.ratingBar?.setClickable(rating !in 1..4)
        }
    }

}
