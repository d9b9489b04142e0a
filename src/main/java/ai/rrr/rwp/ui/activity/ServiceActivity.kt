/*
 * Shows a customer-service contact screen. It loads an image from the "cs_img" extra and shows the
 * text from the "cs_weixin" extra. A button copies that text to the clipboard.
 */
package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.Toolbar
import android.text.ClipboardManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

@Route(path = "/rwp/add_service")
class ServiceActivity : BaseActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service)
        val img = intent.getStringExtra("cs_img")
        val weixin = intent.getStringExtra("cs_weixin")
        findViewById<TextView>(R.id.text).setText(weixin)
        // Glide shows default_head while the image loads and also when loading fails.
        Glide.with(context as FragmentActivity)
                .load(img)
                .apply(RequestOptions().placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head))
                .into(findViewById<ImageView>(R.id.service_img))
        // The toolbar's navigation icon acts like the back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        findViewById<Button>(R.id.btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // This uses the android.text ClipboardManager, whose text setter replaces the
                // clipboard contents with the cs_weixin value.
                val myClipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                myClipboard.text = weixin
                // The long toast tells the user that the WeChat ID was copied.
                showLongToast("微信号复制成功")
            }
        })
    }

}
