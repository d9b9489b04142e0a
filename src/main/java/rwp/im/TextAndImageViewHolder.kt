/*
 * Binds a Message into a row holding an avatar and either a text or an image, chosen by msg.type.
 * Subclasses pass in their inflated layout and the init block caches the three views. bindData
 * chooses the avatar source, hides both content views, then shows the one that matches the type.
 * Tapping an image opens the "/im/image" route and passes the image URL.
 */
package rwp.im

import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.model.Message
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import rwp.user.export.getCurrentUser

open class TextAndImageViewHolder(val context: Context, itemView: View) :
    ImViewHolder(itemView) {

    var iv_head: ImageView ?= null
    var tv_content: TextView ?= null
    var iv: ImageView ?= null

    init {
        iv_head = itemView.findViewById(R.id.iv_head)
        tv_content = itemView.findViewById(R.id.tv_content)
        iv = itemView.findViewById(R.id.iv)
    }

    override fun bindData(message: Message?) {
        var url = message?.kfheadimg
        if (message?.orientation == 0) {
            //自己的头像取自个人中心最新的
            url = User.getCurrentUser()?.user?.head_img
        }
        Glide.with(context).load(url).apply(
            RequestOptions().placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
        ).into(iv_head!!)

        // Both views are hidden first because holders are reused; without this, a row that earlier
        // showed an image could keep showing it next to new text.
        tv_content?.gone()
        iv?.gone()

        // Type 1 means content is text and type 2 means content is an image URL; every other type,
        // including a null message or msg, falls to the final branch.
        if (message?.msg?.type == 1) {

            tv_content?.text = message.msg!!.content
            tv_content?.show()

        } else if (message?.msg?.type == 2) {

            iv?.show()
            Glide.with(context).load(message.msg!!.content).apply(
                RequestOptions().placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
            ).into(iv!!)
            iv?.isClickable = true
            iv?.setOnClickListener {
                ARouter.getInstance().build("/im/image")
                    .withString("url", message.msg!!.content)
                    .navigation()

            }
        } else {
            // This fallback text is shown for any type that is not 1 or 2.
            tv_content?.text = "无法识别的消息类型，请更新版本"
            tv_content?.show()
        }
    }
}
