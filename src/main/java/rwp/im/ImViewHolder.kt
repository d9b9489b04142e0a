package rwp.im

import ai.rrr.rwp.socket.model.Message
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Base of the chat row holders; IMAdapter hands each one its message through bindData.
 */
abstract class ImViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bindData(message: Message?)
}
