/*
 * Left-side text or image row that reuses TextAndImageViewHolder's avatar and content binding and
 * also fills a nickname from kfnick.
 */
package rwp.im

import ai.rrr.rwp.socket.model.Message
import android.content.Context
import android.view.View
import android.widget.TextView

class LeftViewHolder(context: Context) : TextAndImageViewHolder(context, View.inflate(context, R.layout.im_item_left_text, null)) {

    var tv_nickname: TextView? = null

    init {
        tv_nickname = itemView.findViewById(R.id.tv_nickname)
    }

    override fun bindData(message: Message?) {
        // The parent call runs first and sets the avatar and the text or image content.
        super.bindData(message)

        tv_nickname?.text = message?.kfnick
    }
}
