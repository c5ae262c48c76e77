/*
 * Backs the reason list with five fixed ReasonItem entries, of which at most one is checked.
 * Tapping a row checks it alone, rebinds the whole list and sends the new selection to the
 * listener; clearSelection unchecks everything the same way. getSelectedReason pairs the checked
 * item with feedback text. That text is read from the OTHER row's EditText, captured when the row
 * is bound while checked.
 */
package app.rating.tip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ReasonItemBinding
import com.valtavo.logic.core.bean.RatingReasonTypes

class ReasonTypeAdapter(
    private val context: Context,
    private val listener: OnReasonTypeListener
) : RecyclerView.Adapter<ReasonTypeAdapter.ReasonViewHolder>() {


    interface OnReasonTypeListener {
        fun onReasonTypeSelected(selection: Pair<out RatingReasonTypes?, String>?)
    }

    class ReasonViewHolder(itemView: ReasonItemBinding) :
        RecyclerView.ViewHolder(itemView.root) {
        val reasonLayout: LinearLayout = itemView.reasonTypeLayout
        val checkBox: CheckBox = itemView.typeCheckBox
        val reasonTextView: TextView = itemView.typeTextView
        val reasonInput: EditText = itemView.reasonEditText
    }

    /**
     * List order is display order, and the position passed to selectReason indexes into it.
     */
    private var reasonItems: ArrayList<ReasonItem?>
    /**
     * Set when the OTHER row is bound while checked. It keeps pointing at that view after the row
     * is unchecked or recycled.
     */
    var reasonEditText: EditText? = null

    init {
        reasonItems = ArrayList<ReasonItem?>().apply {
            add(ReasonItem(RatingReasonTypes.CANNOT_CONNECT))
            add(ReasonItem(RatingReasonTypes.CONNECT_INTERRUPTED))
            add(ReasonItem(RatingReasonTypes.POOR_NETWORK))
            add(ReasonItem(RatingReasonTypes.AD_LOADING_FAILED))
            add(ReasonItem(RatingReasonTypes.OTHER))
        }
    }


    /**
     * Helper function to check if reason is selected
     */
    private fun isReasonSelected(item: ReasonItem?): Boolean {
        // A null entry counts as unchecked.
        return item?.checked ?: false
    }


    /**
     * Helper function to create selection pair
     */
    private fun toSelectionPair(item: ReasonItem?): Pair<RatingReasonTypes, String> {
        // Free text is sent only for the OTHER reason and comes from the last bound input field
        // (empty before any is bound); every other reason gets empty text.
        return Pair(item!!.reasonType, if (item.reasonType.isOther) reasonEditText?.text?.toString() ?: "" else "")
    }

    /**
     * Get selected reason and feedback
     * @return Pair<reasonType, selectedFeedback>
     */
    fun getSelectedReason(): Pair<RatingReasonTypes, String>? {
        // selectReason keeps at most one item checked, so the first match is the only one.
        return reasonItems.firstOrNull { isReasonSelected(it) }
            ?.let { toSelectionPair(it) }
    }


    override fun onBindViewHolder(holder: ReasonViewHolder, position: Int) {
        // Null entries are skipped without binding.
        val reasonItem = reasonItems[position] ?: return
        holder.reasonTextView.text = reasonItem.reasonType.getLabel(context)

        holder.reasonInput.visibility =
            if (reasonItem.reasonType.isOther && reasonItem.checked) {
                // The field is cleared only when it goes from hidden to shown. Text typed while
                // OTHER stays checked therefore survives later rebinds.
                if (holder.reasonInput.visibility == View.GONE){
                    holder.reasonInput.setText("")
                }
                reasonEditText = holder.reasonInput
                View.VISIBLE
            } else {
                View.GONE
            }
        // The captured position is stable because the list never changes size or order.
        holder.reasonLayout.setOnClickListener { onItemClicked(position, it) }
        holder.checkBox.isChecked = reasonItem.checked
    }

    private fun onItemClicked(position: Int, view: View) {
        selectReason(position)
    }

    class ReasonItem(val reasonType: RatingReasonTypes, var checked: Boolean = false)

    override fun getItemCount(): Int {
        return reasonItems.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
        val itemView = ReasonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ReasonViewHolder(itemView)
    }

    fun clearSelection() {
        reasonItems.forEach { it?.checked = false }
        // A full rebind refreshes every checkbox and the OTHER field's visibility.
        notifyDataSetChanged()
        listener.onReasonTypeSelected(getSelectedReason())
    }


    /**
     * Position 4, for example, checks OTHER and unchecks the other four. A position outside the
     * list unchecks all items.
     */
    fun selectReason(position: Int) {
        for (i in reasonItems.indices) {
            reasonItems[i]?.checked = position == i
        }
        notifyDataSetChanged()
        listener.onReasonTypeSelected(getSelectedReason())
    }


}
