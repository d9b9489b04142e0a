/*
 * A share card drawable that paints a fixed background image. For a signed-in user it overlays a
 * centred avatar, a nickname line and a QR code for a share page carrying the user's name.
 * Positions and sizes are laid out on a 750×1334 grid and scaled to the bounds at draw time. Glide
 * loads the avatar asynchronously, at construction and again on each draw while none has arrived.
 * Once it lands, invalidateSelf redraws with it in place of the default head.
 */
package ai.rrr.rwp.ui.widget

import ai.rrr.rwp.R
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.bean.User
import rwp.user.export.currentUser

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

class ShareImageBitmapDrawable(val context: Context) : BitmapDrawable(context.resources, BitmapFactory.decodeResource(context.resources, R.drawable.share_image_bg)) {

    private val mWhitePaint = Paint().apply {
        color = Color.WHITE
        textSize = 100f
    }
    var headBitmap: Bitmap? = null
    var defaultHeadBitmap: Bitmap? = null

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // With 1080×1920 bounds, wRatio is 1.44, so the avatar is (120 × 1.44).toInt() = 172 px.
        // It uses wRatio on both sides so it stays square, and it sits about 94 px down.
        val wRatio = bounds.width() / 750f
        val hRatio = bounds.height() / 1334f
        val user = User.currentUser
        // Without a current user, only the background is drawn.
        user ?: return
        if (headBitmap == null) {
            loadHeadBitmap()
            // The default head is decoded once and cached in defaultHeadBitmap. A failed decode
            // throws.
            val defaultBitmap = defaultHeadBitmap ?: BitmapFactory.decodeResource(context.resources, R.drawable.default_head)
                    ?: throw NullPointerException()
            defaultHeadBitmap = defaultBitmap
            val scaledBitmap = Bitmap.createScaledBitmap(defaultBitmap, (120 * wRatio).toInt(), (120 * wRatio).toInt(), true)
            canvas?.drawBitmap(scaledBitmap, bounds.width() / 2f - scaledBitmap.width / 2f, 65 * hRatio, mWhitePaint)
        } else {
            val scaledBitmap = Bitmap.createScaledBitmap(headBitmap!!, (120 * wRatio).toInt(), (120 * wRatio).toInt(), true)
            canvas?.drawBitmap(scaledBitmap, bounds.width() / 2f - scaledBitmap.width / 2f, 65 * hRatio, mWhitePaint)
        }
        val name = "您的好友: ${user.user.nickname}"
        // The shared paint's size is reset on every draw, before the text is measured.
        mWhitePaint.textSize = SizeUtils.sp2px(14f) * wRatio
        // The width is integer-divided, so 1081 px bounds centre the text at 540 minus half its
        // measured width.
        canvas?.drawText(name, bounds.width() / 2 - mWhitePaint.measureText(name) / 2, 230 * hRatio, mWhitePaint)
        // Regenerated on every draw as a square 162 × wRatio px wide, with its top-left at (530,
        // 1026) in layout units.
        val qrcode = generateQrcode("${ConfigCenter.getString("static")}/web/shareApp2/?username=${user.user.name}", (162 * wRatio).toInt())
        canvas?.drawBitmap(qrcode, 530f * wRatio, 1026f * hRatio, mWhitePaint)
    }

    private fun generateQrcode(content: String, w: Int): Bitmap {
        val barcodeEncoder = BarcodeEncoder()
        // ZXing's encoder throws WriterException if the content cannot be encoded.
        return barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, w, w)
    }

    init {
        loadHeadBitmap()
    }

    private fun loadHeadBitmap() {
        Glide.with(context).asBitmap().apply(RequestOptions.circleCropTransform()).load(User.currentUser?.user?.head_img).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                headBitmap = resource
                // The cached fallback is dropped once the real avatar is available.
                defaultHeadBitmap = null
                invalidateSelf()
            }
        })
    }
}
