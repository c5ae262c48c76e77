/*
 * Binds a nullable list of notices into card rows, picking each row's background colour and icon
 * from the notice's attribute and showing an unread marker from hasRead. A tap hides that marker
 * and passes the notice to at most one NotifyClickListener. setNotifyList only swaps the list
 * reference, so the caller must trigger a redraw afterwards, as NotifyFragment does with
 * notifyDataSetChanged. NotifyViewHolder keeps the row views so binding does not look them up
 * again.
 */
package app.ui.notify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.api.model.NotifyResponse.Notify
import app.ui.binding.NotifyItemCoinBinding
import com.ixrenix.fast.vpn.tool.R

/**
 * context is used only to resolve the colour and drawable resources in onBindViewHolder.
 */
class NotifyAdapter(
    private var context: Context,
    private var notifyList: List<Notify>?
) : RecyclerView.Adapter<NotifyAdapter.NotifyViewHolder>() {
    /**
     * Only one listener is kept, and setListener replaces it; while it is null, a tap only hides
     * the unread marker.
     */
    private var listener: NotifyClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotifyViewHolder {
        val binding = NotifyItemCoinBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NotifyViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NotifyViewHolder, position: Int) {
        // A null list makes getItemCount return 0, so this early return only guards the case where
        // the list is cleared without a redraw.
        val notifyData = notifyList?.get(position) ?: return

        // 设置主题类型
        when (notifyData.attribute) {
            // 通用
            "normal" -> {
                // Every branch sets both the colour and the icon, so a recycled holder never keeps
                // the styling of the notice it showed before.
                holder.itemLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.ic_general_notify_color
                    )
                )
                holder.typeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_general_notify
                    )
                )
            }
            // 优惠
            "discounts" -> {
                holder.itemLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.ic_discount_notify_color
                    )
                )
                holder.typeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_discount_notify
                    )
                )
            }
            // 通知
            else -> {
                // Any attribute other than "normal" or "discounts" gets the warning colour and
                // icon.
                holder.itemLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.ic_warning_notify_color
                    )
                )
                holder.typeIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_warning_notify
                    )
                )
            }
        }

        holder.typeTitle.text = notifyData.title
        holder.contentText.text = notifyData.content
        // This is set on every bind, so a recycled row always shows the marker state of its
        // current notice.
        holder.readIcon.visibility = if (notifyData.hasRead) View.GONE else View.VISIBLE

        holder.cardView.setOnClickListener {
            // The marker is hidden in the view before the listener runs, so the row updates even
            // when no listener is set.
            holder.readIcon.visibility = View.GONE

            listener?.let {
                notifyData.let { it1 ->
                    it.onNotifyClick(
                        it1
                    )
                }
            }
        }
    }

    fun setListener(listener: NotifyClickListener) {
        this.listener = listener
    }

    /**
     * This does not notify the RecyclerView; without a following notifyDataSetChanged, the rows
     * and item count stay as they were.
     */
    fun setNotifyList(notifies: List<Notify>?) {
        this.notifyList = notifies
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return notifyList?.size ?: 0
    }

    interface NotifyClickListener {
        fun onNotifyClick(notify: Notify)
    }

    /**
     * The holder caches the six row views taken from the inflated binding.
     */
    class NotifyViewHolder(
        itemView: NotifyItemCoinBinding
    ) : RecyclerView.ViewHolder(itemView.root) {
        val cardView = itemView.cardView
        val itemLayout = itemView.itemLinearLeft
        val typeIcon = itemView.imNotifyType
        val typeTitle = itemView.tvNotifyType
        val contentText = itemView.tvNotifyContent
        val readIcon = itemView.imgIsRead
    }
}
