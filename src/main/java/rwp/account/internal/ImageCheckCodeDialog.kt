/*
 * Shows a modal dialog where the user types an image captcha, and passes the typed text to
 * confirmBlock. On creation, and whenever the image or retry button is tapped, request gets a
 * visit token and then loadCode fetches the captcha bitmap through Glide. The token is reused from
 * Hawk if one is stored; otherwise it is fetched, stored and then used. While loading, the
 * progress view shows; after a failure, the status text shows instead. Confirming rejects empty
 * input, hides the keyboard, calls confirmBlock and dismisses.
 */
package rwp.account.internal

import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.orhanobut.hawk.Hawk
import java.net.URLEncoder
import org.json.JSONObject
import rwp.account.R

class ImageCheckCodeDialog(context: Context) : AlertDialog(context) {

    /**
     * Inflated once on first use, which is in init's setView; every view field below looks up its
     * view inside this layout.
     */
    private val contentView: View by lazy { View.inflate(context, R.layout.dialog_image_check_code, null) }
    private val et: EditText? by lazy { contentView.findViewById<EditText>(R.id.et) }
    private val iv: ImageView? by lazy { contentView.findViewById<ImageView>(R.id.iv) }
    private val pb: View? by lazy { contentView.findViewById<View>(R.id.pb) }
    private val btn: View? by lazy { contentView.findViewById<View>(R.id.btn) }
    private val tv_status: TextView? by lazy { contentView.findViewById<TextView>(R.id.tv_status) }

    /**
     * Defaults to a no-op, so the caller must assign it before the user confirms to receive the
     * code.
     */
    var confirmBlock: (String) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iv?.setOnClickListener { request() }
        btn?.setOnClickListener { request() }
        // Loads the first captcha as soon as the dialog is created; the two click listeners reload
        // it on demand.
        request()
    }

    init {
        setTitle("输入图形验证码")
        setNegativeButton(context.resources.getString(R.string.confirm)) { _, _ ->
            val code = et?.text.toString()
            when {
                TextUtils.isEmpty(code) -> showLongToast("请输入图形验证码")
                else -> {
                    val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(et?.windowToken, 0)
                    confirmBlock(code)
                    dismiss()
                }
            }
        }
        setView(contentView)
        // Back and outside taps do not close the dialog; the confirm path's dismiss closes it.
        setCancelable(false)
    }

    /**
     * 请求图形验证码
     */
    private fun request() {
        tv_status?.gone()
        pb?.show()
        // A missing or empty stored token sends the flow through the network fetch below.
        val saveToken: String? = Hawk.get(SP_VISIT_TOKEN)
        if (TextUtils.isEmpty(saveToken)) {
            // On failure the status text is shown so the user can tap to retry.
            RetrofitManager.model.getVisitToken().filterApiError().subscribeBy(onError = {
                Toast.makeText(context, "图形验证码加载失败", Toast.LENGTH_LONG).show()
                pb?.gone()
                tv_status?.show()
            }, onNext = { token: JSONObject ->
                val visitToken: String = token.optString("token")
                RetrofitManager.token = visitToken
                Hawk.put(SP_VISIT_TOKEN, visitToken)
                loadCode(visitToken)
            })
        } else {
            // saveToken is non-empty in this branch, so toString yields the token itself.
            RetrofitManager.token = saveToken.toString()
            loadCode(saveToken.toString())
        }
    }

    /**
     * 加载验证码
     */
    private fun loadCode(visitToken: String) {
        // The token is URL-encoded, and the millisecond timestamp makes each URL distinct, so
        // every load asks for a new image.
        val url = ConfigCenter.getString("base_api") + "user/api/captcha?token=" + URLEncoder.encode(visitToken, "UTF8") + "&random=${System.currentTimeMillis()}"
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    Toast.makeText(context, "图形验证码加载失败", Toast.LENGTH_LONG).show()
                    pb?.gone()
                    tv_status?.show()
                }

                // The new bitmap replaces the old one, and both indicators are hidden.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    iv?.setImageBitmap(resource)
                    pb?.gone()
                    tv_status?.gone()
                }
            })
    }

    companion object {

        private const val SP_VISIT_TOKEN: String = "SP_VISIT_TOKEN"
    }
}
