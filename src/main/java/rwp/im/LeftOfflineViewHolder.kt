/*
 * Binds a chat Message into an offline-style row showing an avatar, nickname, text, a QR image and
 * two action buttons. The constructor inflates the layout and the init block caches the views, so
 * bindData can refill them each time the holder is reused. The save button loads the kfwxurl image
 * again as a Bitmap through Glide and writes it to the gallery with CapturePhotoUtils, then shows
 * a toast with the result. The copy button puts kfwxaccount on the clipboard and confirms with a
 * toast.
 */
package rwp.im

import ai.rrr.rwp.base.utils.CapturePhotoUtils
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.model.Message
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import rwp.user.export.getCurrentUser

/**
 * Open so subclasses can reuse this binding; the layout is inflated with a null parent, so the
 * view has no layout params from a container.
 */
open class LeftOfflineViewHolder(val context: Context) :
    ImViewHolder(View.inflate(context, R.layout.im_item_left_offline, null)) {

    var iv_head: ImageView? = null
    var tv_nickname: TextView? = null
    var tv_content: TextView? = null
    var iv: ImageView? = null
    var btn_save_qrcode: Button? = null
    var btn_copy_wechat: Button? = null

    /**
     * Views are looked up once here, so bindData does not search the view tree on every bind.
     */
    init {
        iv_head = itemView.findViewById(R.id.iv_head)
        tv_nickname = itemView.findViewById(R.id.tv_nickname)
        tv_content = itemView.findViewById(R.id.tv_content)
        iv = itemView.findViewById(R.id.iv)
        btn_save_qrcode = itemView.findViewById(R.id.btn_save_qrcode)
        btn_copy_wechat = itemView.findViewById(R.id.btn_copy_wechat)
    }


    override fun bindData(message: Message?) {
        var url = message?.kfheadimg
        // When orientation is 0 the message's kfheadimg is ignored; if there is no current user,
        // the url ends up null and the default head drawable is used instead.
        if (message?.orientation == 0) {
            //自己的头像取自个人中心最新的
            url = User.getCurrentUser()?.user?.head_img
        }
        Glide.with(context).load(url).apply(
            RequestOptions().placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)
        ).into(iv_head!!)

        tv_nickname?.text = message?.kfnick

        tv_content?.text = message?.msg?.content

        // The QR image shows ic_default_image while it loads or if the kfwxurl load fails.
        Glide.with(context).load(message?.msg?.kfwxurl).apply(
            RequestOptions().placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
        ).into(iv!!)

        // Binding sets a new listener each time and replaces the old one, so a click on a recycled
        // row acts on the message of its latest bind.
        btn_save_qrcode?.setOnClickListener {
            saveQrcode(message?.msg?.kfwxurl)
        }

        btn_copy_wechat?.setOnClickListener {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip has a null label; kfwxaccount is copied as it stands, including when it is
            // null.
            cmb.setPrimaryClip(ClipData.newPlainText(null, message?.msg?.kfwxaccount))
            Toast.makeText(
                context,
                context.resources.getString(R.string.copy_success),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun saveQrcode(url: String?) {
        // A SimpleTarget is not tied to any view, so the bitmap is fetched again from the url
        // rather than read from the iv image, and row recycling does not cancel the save.
        Glide.with(context).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.save_fail),
                    Toast.LENGTH_LONG
                ).show()

            }

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // The image is stored with an empty title and an empty description.
                CapturePhotoUtils.insertImage(
                    context.contentResolver,
                    resource,
                    "",
                    ""
                )
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.save_to_captrue_success),
                    Toast.LENGTH_LONG
                ).show()
            }

        })

    }
}
