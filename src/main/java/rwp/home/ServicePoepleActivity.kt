/*
 * Shows a customer-service contact screen: it reads a contact ID and a QR image URL from the app
 * config, lets the user copy the ID, and saves a picture of the whole layout to storage. Saving
 * runs as three steps on the main thread. layoutView sizes the root LinearLayout,
 * loadBitmapFromView draws it into a bitmap of that size, and saveToLocal writes the file and asks
 * the media scanner to index it.
 */
package rwp.home

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.AppConfigHelper
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

@Route(path = "/home/servicep")
class ServicePoepleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_servicep)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Allows disk and network work on the main thread, such as the file write started by the
        // save button, without StrictMode penalties.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        initView()
    }


    private fun initView() {

        // The config is force-unwrapped, so a null config throws here and the screen does not
        // finish opening.
        val config = AppConfigHelper.getConfig(context)!!
        val csCconfig = config.cs_config
        findViewById<TextView>(R.id.weixin).text = "微信号：" + csCconfig.cs_weixin
        // Glide loads the QR image asynchronously, so the ImageView may still be empty if save is
        // tapped very early.
        Glide.with(this@ServicePoepleActivity).load(csCconfig.cs_img).into(findViewById<ImageView>(R.id.img_qrcode))
        findViewById<TextView>(R.id.copy_weixin).setOnClickListener {
            val cm: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", csCconfig.cs_weixin)
            // Replaces the primary clip with the contact ID as plain text, then confirms with a
            // toast.
            cm.primaryClip = mClipData
            this@ServicePoepleActivity.showLongToast("复制成功")
        }
        findViewById<TextView>(R.id.save).setOnClickListener {
            // Order matters: the layout is measured and laid out first, so loadBitmapFromView
            // reads the full content size rather than only the visible bounds.
            layoutView(this)
            val image=loadBitmapFromView()
            saveToLocal(image,"qr_kefu")

        }

    }

    /**
     * 保存图片到本地
     *
     * @param bitmap
     * @param bitName
     */
    @Throws(IOException::class)
    private fun saveToLocal(bitmap: Bitmap, bitName: String) {
        // The path and name are fixed, and any existing file is deleted, so each save replaces the
        // previous image.
        val file = File("/sdcard/DCIM/Camera/" + bitName + ".jpg")
        if (file.exists()) {
            file.delete()
        }
        try {
            FileOutputStream(file).use { out ->
            // Flushing, the scan broadcast and the success toast happen only when compress
            // returns true; the stream is closed either way.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush()
                out.close()
                // The scan request makes the new file appear in gallery apps.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(file)
                intent.data = uri
                sendBroadcast(intent)
                this@ServicePoepleActivity.showLongToast("保存成功")

            }
            }
        } catch (e: FileNotFoundException) {
            // File errors are logged and the user is told the save failed.
            e.printStackTrace()
            this@ServicePoepleActivity.showLongToast("保存失败")
        } catch (e: IOException) {
            e.printStackTrace()
            this@ServicePoepleActivity.showLongToast("保存失败")
        }
    }

    /**
     * Downloads an image synchronously and returns the decoded bitmap, or null after an
     * IOException or an undecodable stream. A malformed URL leaves myFileUrl null, so the !! below
     * throws a NullPointerException to the caller.
     */
    fun returnBitMap(url: String): Bitmap? {
        var myFileUrl: URL? = null
        var bitmap: Bitmap? = null
        try {
            myFileUrl = URL(url)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        try {
            val conn = myFileUrl!!.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            val ist = conn.inputStream
            bitmap = BitmapFactory.decodeStream(ist)
            ist.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Forces a layout pass: first to the full screen size, then a measure at the exact screen
     * width with up to 10000 px height, then a layout to the measured size. For example, a 1080 px
     * wide screen with content 2400 px tall ends at 1080 x 2400.
     */
    fun layoutView(mActivity: FragmentActivity) {
        val metric = DisplayMetrics()
        mActivity.windowManager.defaultDisplay.getMetrics(metric)
        val width = metric.widthPixels     // 屏幕宽度（像素）
        val height = metric.heightPixels
        // 设置layout的尺寸与位置
        findViewById<LinearLayout>(R.id.layout).layout(0, 0, width, height)
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST)
        // 根据layout设置的尺寸来测量尺寸
        findViewById<LinearLayout>(R.id.layout).measure(measuredWidth, measuredHeight)
        findViewById<LinearLayout>(R.id.layout).layout(0, 0, findViewById<LinearLayout>(R.id.layout).measuredWidth, findViewById<LinearLayout>(R.id.layout).measuredHeight)
    }

    /**
     * Draws the layout at its current size onto a canvas filled with white first, so transparent
     * areas come out white in the saved image.
     */
    fun loadBitmapFromView(): Bitmap {
        val w = findViewById<LinearLayout>(R.id.layout).getWidth()
        val h = findViewById<LinearLayout>(R.id.layout).getHeight()
        // ARGB_8888 uses 4 bytes per pixel, so 1080 x 2400 takes about 10.4 MB.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.layout).layout(0, 0, w, h)
        findViewById<LinearLayout>(R.id.layout).draw(c)
        return bmp
    }

}
