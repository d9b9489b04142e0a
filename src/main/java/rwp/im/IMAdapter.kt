/*
 * Shows chat messages in a RecyclerView and picks one of three holders per row from the message.
 * Each holder that is an ImViewHolder receives its message through bindData. Assigning datas
 * replaces the list and redraws every row, and a null list shows no rows.
 */
package rwp.im

import ai.rrr.rwp.socket.model.Message
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import java.util.ArrayList

class IMAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var datas: ArrayList<Message>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int {
        val item = datas?.get(position)
        // A msg type of 3 overrides orientation and selects LeftOfflineViewHolder. Otherwise
        // orientation 1 selects the left holder, and any other value selects the right holder,
        // including -1 for a missing item.
        return if (item?.msg?.type == 3) {
            3
        } else {
            item?.orientation ?: -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> LeftViewHolder(context)
            3 -> LeftOfflineViewHolder(context)
            else -> RightViewHolder(context)
        }
    }

    override fun getItemCount(): Int {
        return datas?.size ?: 0
    }

    /**
     * Holders that are not ImViewHolder are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ImViewHolder)?.bindData(datas?.get(position))
    }
}
