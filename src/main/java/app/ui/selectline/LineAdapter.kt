/*
 * Backs a RecyclerView of selectable lines. Row 0 is drawn as the automatic choice, and every
 * other row shows the flag and localized country name looked up from its string. A
 * position-to-Boolean map holds which rows are checked. Taps on unchecked rows go to
 * OnLineSelectListener, whose handler calls selectItem to move the check and rebind. When no row
 * holds true, binding falls back to the line area stored in DynamicConfigManager and checks the
 * row whose string equals it.
 */
package app.ui.selectline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.DynamicConfigManager
import app.ui.binding.LineItemBinding
import app.vpn.gid.CountryLookup
import com.ixrenix.fast.vpn.tool.R

class LineAdapter(val context: Context, val lines: List<String>) : RecyclerView.Adapter<LineAdapter.LineViewHolder>() {

    /**
     * Keyed by adapter position: a missing key makes a row ignore taps, and a true value marks it
     * selected.
     */
    var checkedStates = HashMap<Int, Boolean>()
    var listener: OnLineSelectListener? = null
    /**
     * Recomputed on every bind; it is true when any entry in checkedStates is true.
     */
    var anyChecked = false

    interface OnLineSelectListener {
        fun onLineSelected(pair: String, position: Int, status: Boolean)
    }

    class LineViewHolder(itemView: LineItemBinding): RecyclerView.ViewHolder(itemView.root) {
        val container = itemView.linearNodeItem
        val flag = itemView.nationalFlag
        val nameView = itemView.countryLineName
        val descView = itemView.locDescAuto
        val checkBox = itemView.checkCurrentLine
        val cardView = itemView.cardRoot
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return LineViewHolder(LineItemBinding.inflate(layoutInflater, parent, false))
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        val pair = lines[position]

        if (position == 0) {
            holder.descView.visibility = View.VISIBLE
            holder.nameView.text = context.getText(R.string.loc_title_auto)
            holder.flag.setImageResource(R.drawable.flag_auto_select_line)
        } else {
            holder.descView.visibility = View.GONE
            holder.flag.setImageResource(CountryLookup.getCountryFlag(pair))
            holder.nameView.text = String.format(context.resources.getString(R.string.loc_title_country), CountryLookup.getCountryName(context, pair))
        }

        // Fires only for rows whose entry exists and is false, so the checked row and rows without
        // an entry ignore taps, and the status passed on is then false. The position is the one
        // captured at bind time.
        holder.cardView.setOnClickListener {
            if(checkedStates[position] == null || checkedStates[position] == true) {
                return@setOnClickListener
            } else {
                listener?.onLineSelected(pair, position, checkedStates[position]?: false)
            }
        }

        // 根据已有的选中状态刷新
        if(checkedStates.isNotEmpty()) {
            // When the map has entries, the checkbox follows this row's entry. Row 0 also turns
            // its description white when checked.
            if(checkedStates[position] != null) {
                var status = checkedStates[position]
                holder.checkBox.isChecked = status ?: false
            }

            if(position == 0) {
                if(holder.checkBox.isChecked) {
                    holder.descView.setTextColor(ContextCompat.getColor(context, R.color.common_white))
                } else {
                    holder.descView.setTextColor(ContextCompat.getColor(context, R.color.line_item_auto_text_color))
                }
            }
            // 背景变化
            if(holder.checkBox.isChecked) {
                holder.container.background = ContextCompat.getDrawable(context, R.drawable.country_item_selected)
            } else {
                holder.container.background = ContextCompat.getDrawable(context, R.drawable.country_item_un_selected)
            }

        } else {
            holder.checkBox.isChecked = false
        }

        // Counts the true entries. For example, states {0=false, 1=false, 2=true} give 1, so
        // anyChecked is true and the stored-area fallback below is skipped.
        anyChecked = checkedStates.entries.stream()
                .filter{it.value}
                .count() > 0
        if(!anyChecked) {
            // Fallback for when nothing is checked: the stored line area picks the row. A match
            // also writes true into checkedStates, so rows bound after it in the same pass see
            // anyChecked as true.
            val dmc = DynamicConfigManager.getInstance().getLineArea()
            if(position == 0) {
                if(dmc != null && dmc == pair) {
                    holder.descView.setTextColor(ContextCompat.getColor(context, R.color.common_white))
                } else {
                    holder.descView.setTextColor(ContextCompat.getColor(context, R.color.line_item_auto_text_color))
                }
            }

            // 背景变化
            if(dmc != null && dmc == pair) {
                checkedStates[position] = true
                holder.checkBox.isChecked = true
                holder.container.background = ContextCompat.getDrawable(context, R.drawable.country_item_selected)
            } else {
                holder.container.background = ContextCompat.getDrawable(context, R.drawable.country_item_un_selected)
            }
        }
    }

    override fun getItemCount(): Int {
        val size = lines.size
        // initStates writes false for every position each time this runs. So whenever RecyclerView
        // asks for the count, true entries left by selectItem are reset, and the checked row then
        // comes from the stored line area in onBindViewHolder.
        initStates(size)
        return size
    }

    private fun initStates(size: Int) {
        if(size > 0) {
            for(index in 0 until size) {
                checkedStates[index] = false
            }
        }
    }

    /**
     * Clears every entry, then stores the inverse of oldStatus at index. From a tap oldStatus is
     * false, so the tapped row becomes true before notifyDataSetChanged rebinds all rows.
     */
    fun selectItem(index: Int, oldStatus: Boolean) {
        checkedStates.entries.forEach {
            checkedStates[it.key] = false
        }
        checkedStates[index] = !oldStatus
        notifyDataSetChanged()
    }
}
