/*
 * Shows one flash news item routed at /fastNews/index. onCreate reads the id extra, and loadData
 * fetches the item and stores it in mModel before initView fills in the date, title, content and
 * see_null/see_more texts and wires the buttons. The empty and more buttons report through
 * postSee. Share requests an invitation URL, renders the item with a QR code into a
 * ContentShareView bitmap and shows it in an AdDialog. Every request is bound to ON_DESTROY, so
 * its callbacks stop once the activity is destroyed.
 */
package rwp.newsstream

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.utils.ZXingUtils
import ai.rrr.rwp.http.DeviceInfo
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.NewsNormalModel
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import android.arch.lifecycle.Lifecycle
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import rwp.newsstream.widget.AdDialog
import rwp.user.export.UserService
import rwp.user.export.get

@Route(path = "/fastNews/index")
class FastNewsDetailActivity : BaseActivity() {

    /**
     * Set only in loadData's onNext, just before initView. The click handlers read it and depend
     * on it being non-null by then.
     */
    var mModel: NewsNormalModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fasthnews_detail)
        // A missing extra yields 0. msgId is null only when intent is null, and then loadData does
        // nothing.
        val msgId = intent?.getIntExtra("id", 0)
        loadData(msgId)
    }

    fun initView(model: NewsNormalModel) {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // The date shown is today on the device clock, formatted as month and day, not a date
        // taken from the news item.
        val sdf = SimpleDateFormat("MM月dd日")
        val date = Date(System.currentTimeMillis())
        findViewById<TextView>(R.id.date_day).text = sdf.format(date)
        // getWeek receives the same month-day text that sdf produced for date_day.
        findViewById<TextView>(R.id.date_week).text = getWeek(sdf.format(date).toString())
        findViewById<TextView>(R.id.text_title).text = model.title
        findViewById<TextView>(R.id.text_content).text = model.content
        findViewById<TextView>(R.id.text_seenull).text = model.see_null
        findViewById<TextView>(R.id.text_seemore).text = model.see_more
        findViewById<LinearLayout>(R.id.action_share).setOnClickListener {
            createShareUrl(mModel)
        }
        findViewById<LinearLayout>(R.id.action_empty).setOnClickListener {
            // These listeners exist only after initView, which runs after mModel is assigned, so
            // the !! holds on click. The empty action sends see_type 2 and the more action sends
            // 1, both with type 1.
            postSee(mModel?.id!!, 2, 1)
        }
        findViewById<LinearLayout>(R.id.action_more).setOnClickListener {
            postSee(mModel?.id!!, 1, 1)
        }
    }

    fun loadData(msgId: Int?) {
        msgId?.let {
            // onNext assigns mModel before calling initView because the handlers installed by
            // initView read mModel, not the model argument.
            RetrofitManager.model.newsDetail(it)
                    .filterApiError()
                    .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                    .subscribeBy(
                            onError = {
                                Toast.makeText(context, "获取资讯详情失败", Toast.LENGTH_SHORT).show()
                            },
                            onNext = {
                                mModel = it.retData
                                initView(it.retData)
                            }
                    )
        }
    }

    fun postSee(news_id: Int, see_type: Int, type: Int) {
        // Sends the device id with the news id and both type codes. Success and error are both
        // ignored.
        val device = DeviceInfo.getDeviceId(this)
        RetrofitManager.model.postSee(device, news_id, see_type, type)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {

                        },
                        onNext = {

                        }
                )
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a Chinese weekday name.
     * For example, 4 gives 星期三 (Wednesday).
     */
    fun getWeek(time: String): String {
        var Week = ""

        val format = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            c.time = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val wek = c.get(Calendar.DAY_OF_WEEK)

        if (wek == 1) {
            Week += "星期日"
        }
        if (wek == 2) {
            Week += "星期一"
        }
        if (wek == 3) {
            Week += "星期二"
        }
        if (wek == 4) {
            Week += "星期三"
        }
        if (wek == 5) {
            Week += "星期四"
        }
        if (wek == 6) {
            Week += "星期五"
        }
        if (wek == 7) {
            Week += "星期六"
        }
        return Week
    }

    fun createShareImage(textContent: String, title: String, day: String, week: String, bitmap: Bitmap) {
        // Fills the view with the texts, QR bitmap and fixed slogan, lays it out against this
        // activity, then captures it as the bitmap handed to the dialog.
        val shareView = ContentShareView(this)
        shareView.setInfo(textContent, title, day, week, bitmap, "免费挖比特币,来就送0.1BTC")
        shareView.layoutView(this)
        val image = shareView.loadBitmapFromView()
        openShareDialog(image)
    }

    fun createShareUrl(model: NewsNormalModel?) {
        // Falls back to an empty uid when getUser returns null or its uid is empty.
        var UID = ""
        if (!TextUtils.isEmpty(UserService.get().getUser()?.uid)) {
            UID = UserService.get().getUser()?.uid.toString()
        }
        // On success, a 400x400 QR code of the returned url goes into createShareImage together
        // with the day and week texts that initView already set. model is mModel, which is
        // non-null once the share button is wired.
        RetrofitManager.model.createShareUrl("invitation", UID)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                        },
                        onNext = {
                            val bitmap = ZXingUtils.createQRImage(it.retData.url, 400, 400)
                            val content = model!!.content!!
                            val title = model!!.title!!
                            val day = findViewById<TextView>(R.id.date_day).text.toString()
                            val week = findViewById<TextView>(R.id.date_week).text.toString()
                            createShareImage(content, title, day, week, bitmap)
                        }
                )
    }

    fun openShareDialog(bitmap: Bitmap) {
        // The dialog's setup methods run before show, and touches outside it do not dismiss it.
        var dialog = AdDialog(this, bitmap)
        dialog.onCreateView()
        dialog.setUiBeforShow()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

}
