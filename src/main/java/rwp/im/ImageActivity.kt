/*
 * Routed at /im/image: shows one chat image full screen. The image address comes in the "url"
 * extra (a URL or a path that Glide can load); a tap anywhere closes the screen.
 */
package rwp.im

import ai.rrr.rwp.base.BaseActivity
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide

@Route(path = "/im/image")
class ImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = ImageView(this)
        imageView.setBackgroundColor(Color.BLACK)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setOnClickListener { finish() }
        setContentView(imageView)

        Glide.with(this).load(intent.getStringExtra("url")).into(imageView)
    }
}
