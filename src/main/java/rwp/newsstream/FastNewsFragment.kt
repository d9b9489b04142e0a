/*
 * Shows a scrolling list of short news items of one kind, chosen by the "type" argument, loaded
 * from the network with pull-to-refresh and load-more paging. The adapter draws each row, records
 * the last row's publishDate in LAST_ID as the paging cursor, and shows a like or dislike vote at
 * once through selectedPosition and selectedPositionType before postSee sends it. Sharing fetches
 * an invitation URL, turns it into a QR bitmap, renders a share image with ContentShareView and
 * opens AdDialog, whose listener reports each share through addShare. While started, the fragment
 * listens on EventBus and reloads the first page on ShowFastNewsEvent.
 */
package rwp.newsstream

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.ZXingUtils
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.DeviceInfo
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.NewsNormalModel
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.ws.event.ShowFastNewsEvent
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.fragment_fastnews.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rwp.newsstream.widget.AdDialog
import rwp.user.export.UserService
import rwp.user.export.get
import unnamed.createVerticalDividerItemDecoration

/**
 * 快讯列表
 * */
class FastNewsFragment : BaseFragment() {
    /**
     * Created in initView by wrapping refresh_layout with LoadSir; it switches the page between
     * loading, error, empty and content states.
     */
    private var loadService: LoadService<Any>? = null

    /**
     * Adapter position of the row voted on most recently; the adapter compares it with each row's
     * position when binding.
     */
    var selectedPosition = 0
    /**
     * 0 means no vote is shown; loadData sets it back to 0 on every successful load.
     */
    var selectedPositionType = 0//1喜欢2不喜欢
    /**
     * Paging cursor. It starts at 1, which is also the cursor loadDataMore sends when asked for
     * the first page.
     */
    var LAST_ID = 1

    companion object {
        /**
         * Shared by every instance; it formats a time in milliseconds as hour and minute in the
         * default time zone.
         */
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("HH:mm")
    }

    /**
     * Falls back to 1 when there are no arguments or no "type" key. Every list request sends this
     * value.
     */
    private val kType: Int by lazy { arguments?.getInt("type", 1) ?: 1 }
    private val adapter by lazy {
        object : BaseQuickAdapter<NewsNormalModel, BaseViewHolder>(R.layout.item_fast_news) {
            /**
             * Called for each row as it is bound. It sets the default texts first; the vote block
             * further down may then replace the counts for the selected row.
             */
            override fun convert(helper: BaseViewHolder, item: NewsNormalModel) {
                helper.setText(R.id.text_title, item.title)
                // A null publishDate leaves the time text null rather than failing.
                helper.setText(R.id.text_time, item.publishDate?.toMillisecond()?.let { DATE_FORMAT.format(it) })
                helper.setText(R.id.text_content, item.content)
                helper.setText(R.id.text_seemore, item.see_more)
                helper.setText(R.id.text_seenull, item.see_null)
                // Only the last row in the list sets this, so LAST_ID holds the publishDate of the
                // last row, and load-more uses it as its cursor. The !! throws if that
                // item has no publishDate.
                if (item === data.last()) this@FastNewsFragment.LAST_ID = item.publishDate!!
                // Only highlight == 1 gets the red title, time and dot. Any other value, null
                // included, gets black text and the gray dot.
                if (1 == item.highlight) {
                    helper.setTextColor(R.id.text_title, ContextCompat.getColor(this@FastNewsFragment.context, R.color.chart_break_even_line))//UP红
                    helper.setTextColor(R.id.text_time, ContextCompat.getColor(this@FastNewsFragment.context, R.color.chart_break_even_line))//UP红
                    helper.setImageResource(R.id.img_pic, R.drawable.fastnews_radio_red)
                } else {
                    helper.setTextColor(R.id.text_title, ContextCompat.getColor(this@FastNewsFragment.context, R.color.black))
                    helper.setTextColor(R.id.text_time, ContextCompat.getColor(this@FastNewsFragment.context, R.color.black))
                    helper.setImageResource(R.id.img_pic, R.drawable.fastnews_radio_gray)
                }
                // For the voted row, the shown count is the model count plus one. The model is not
                // changed, so a count of "12" shows as "13" for as long as the vote stays
                // selected. The !! and toInt() throw if the count is null or not a number.
                if (helper.adapterPosition == selectedPosition) {
                    if (selectedPositionType == 1) {
                        helper.setImageResource(R.id.news_see_more_img, R.drawable.news_seemore_s)
                        helper.setImageResource(R.id.news_see_empty_img, R.drawable.news_see_empty)
                        helper.setText(R.id.text_seemore, Integer.toString(item.see_more!!.toInt() + 1))
                        helper.setText(R.id.text_seenull, item.see_null)
                    } else if (selectedPositionType == 2) {
                        helper.setImageResource(R.id.news_see_more_img, R.drawable.news_seemore)
                        helper.setImageResource(R.id.news_see_empty_img, R.drawable.news_see_empty_s)
                        helper.setText(R.id.text_seemore, item.see_more)
                        helper.setText(R.id.text_seenull, Integer.toString(item.see_null!!.toInt() + 1))
                    }
                    helper.setImageResource(R.id.img_pic, R.drawable.fastnews_radio_gray)
                }

                // The three child views send their clicks to the child-click listener set below.
                helper.addOnClickListener(R.id.action_share)
                helper.addOnClickListener(R.id.action_more)
                helper.addOnClickListener(R.id.action_empty)
                helper.addOnLongClickListener(R.id.action_share)
            }
        }.apply {
            // Both vote branches send type 1. see_type is 1 for more and 2 for empty, matching
            // selectedPositionType. The !! on the id throws for a row without one.
            setOnItemChildClickListener({ _, view, position ->
                val model = getItem(position)!!
                when (view.id) {
                    R.id.action_share -> {
                        createShareUrl(model)
                    }
                    R.id.action_more -> {
                        selectedPositionType = 1
                        val type = 1
                        selectedPosition = position
                        // The list is redrawn before postSee runs, so the new count shows at once.
                        // If the request fails, postSee's onError rolls it
                        // back.
                        notifyDataSetChanged()
                        postSee(model.id!!, 1, type)
                    }
                    R.id.action_empty -> {
                        selectedPositionType = 2
                        val type = 1
                        selectedPosition = position
                        notifyDataSetChanged()
                        postSee(model.id!!, 2, type)
                    }
                }
            })
            // Long-pressing a row starts the same share flow as tapping its share view.
            setOnItemLongClickListener { _, view, position ->
                val model = getItem(position)!!
                createShareUrl(model)
                true
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_fastnews

    override fun initView() {
        super.initView()
        refresh_layout.setEnableLoadmore(true)
        rc_view.layoutManager = LinearLayoutManager(activity)
        rc_view.itemAnimator = DefaultItemAnimator()
        // The two !! calls need the fragment attached to an activity and the divider drawable to
        // exist.
        rc_view.addItemDecoration(createVerticalDividerItemDecoration(activity!!, ContextCompat.getDrawable(activity!!, R.drawable.devider_transparent_height_15dp)!!))

        // resetNoMoreData lets load-more work again after an earlier page came back empty.
        refresh_layout.setOnRefreshListener { _ ->
            refresh_layout.resetNoMoreData()
            loadData()
        }
        // Load-more always pages from LAST_ID.
        refresh_layout.setOnLoadmoreListener { loadDataMore(true) }

        // Reload from the error or empty page shows the loading state again and then fetches the
        // first page.
        loadService = LoadSir.getDefault().register(refresh_layout, object : Callback.OnReloadListener {
            override fun onReload(v: View) {
                loadService?.apply { showLoading() }
                loadData()
            }
        })
        loadService?.apply { showLoading() }
        loadData()

        // The header shows today as month and day, for example "03月05日", and getWeek's result is
        // written beside it.
        val day = SimpleDateFormat("MM月dd日")
        val date = Date(System.currentTimeMillis())
        date_day.text = day.format(date)
        date_week.text = getWeek(day.format(date))
    }

    /**
     * Fetches the page for `first` and replaces the whole list. On success it clears any shown
     * vote, sets the adapter on rc_view (this is how the first load attaches it) and shows content
     * or the empty page. On failure it either fails the load-more or shows the error page. In both
     * cases the refresh spinner is finished.
     */
    private fun loadData(loadMore: Boolean = false, first: Int = 1) {
        RetrofitManager.model.getNewsStream(first, kType).filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
                it.printStackTrace()
                if (loadMore)
                    refresh_layout.finishLoadmore(false)
                else {
                    loadService?.apply { showError() }
                }
                refresh_layout.finishRefresh(false)
            }, onNext = {
                val data = it?.retData?.list ?: arrayListOf()
                selectedPositionType = 0
                adapter.setNewData(data)
                rc_view?.apply { adapter = this@FastNewsFragment.adapter }
                if (data.isNotEmpty())
                    loadService?.apply { showSuccess() }
                else
                    loadService?.apply { showEmpty() }
                refresh_layout.finishRefresh(true)

            })
    }

    /**
     * Appends the result when loadMore is true and replaces the list otherwise. An empty appended
     * page shows a toast and marks that no more data exist. An empty replacement shows the empty
     * page.
     */
    private fun loadDataMore(loadMore: Boolean = false) {

        // With loadMore false the cursor is 1, which gets the first page. With loadMore true it is
        // the publishDate of the last row in the list.
        RetrofitManager.model.getNewsStreamMore(if (loadMore) LAST_ID else 1, kType).filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
                it.printStackTrace()
                if (loadMore)
                    refresh_layout.finishLoadmore(false)
                else {
                    loadService?.apply { showError() }
                }
                refresh_layout.finishRefresh(false)
            }, onNext = {
                val data = it?.retData?.list ?: arrayListOf()
                if (loadMore) {
                    adapter.addData(data)
                    if (data.isEmpty()) {
                        showLongToast(getString(R.string.show_empty))
                        refresh_layout.finishLoadmoreWithNoMoreData()
                    } else {
                        refresh_layout.finishLoadmore()
                    }
                } else {
                    adapter.setNewData(data)
                    // showSuccess comes first, so an empty result ends on the empty page, which is
                    // set after it.
                    loadService?.apply { showSuccess() }
                    if (data.isEmpty()) {
                        loadService?.apply { showEmpty() }
                        refresh_layout.finishLoadmoreWithNoMoreData()
                    }
                }
                refresh_layout.finishRefresh(true)
                hideProgress()
            })
    }

    /**
     * Sends the device id with the vote. The row was already redrawn by the click handler, so on
     * success the redraw only keeps the raised count. The rollback on failure runs only if the row
     * at selectedPosition still has this news_id, so it cannot clear a later vote on another row.
     */
    fun postSee(news_id: Int, see_type: Int, type: Int) {
        RetrofitManager.model.postSee(DeviceInfo.getDeviceId(activity), news_id, see_type, type).filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
                if (adapter.getItem(selectedPosition)?.id == news_id) {
                    selectedPositionType = 0
                    adapter.notifyDataSetChanged()
                }
            }, onNext = {
                adapter.notifyDataSetChanged()
            })
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFastNewsEvent(event: ShowFastNewsEvent) {
        loadData()
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, to a Chinese weekday name.
     * If parsing throws, the calendar keeps the current time, so the current day's name is
     * returned.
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


    /**
     * Lays out ContentShareView against the activity before rendering it to a bitmap; without the
     * layout step the view has no size to draw. The finished image goes to the share dialog.
     */
    fun createShareImage(textContent: String, title: String, day: String, week: String, bitmap: Bitmap) {
        val shareView = ContentShareView(activity!!)
        shareView.setInfo(textContent, title, day, week, bitmap, "免费挖比特币,来就送0.1BTC劵")
        shareView.layoutView(activity!!)
        val image = shareView.loadBitmapFromView()
        openShareDialog(image)
    }

    /**获取分享链接url **/
    fun createShareUrl(model: NewsNormalModel) {
        // The request sends an empty UID when there is no user or the uid is empty.
        var UID = ""
        if (!TextUtils.isEmpty(UserService.get().user?.uid)) {
            UID = UserService.get().user?.uid.toString()
        }
        RetrofitManager.model.createShareUrl("invitation", UID).filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
                Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show()
            }, onNext = {
                val bitmap = ZXingUtils.createQRImage(it.retData.url, 400, 400)
                createShareImage(model.content!!, model.title!!, date_day.text.toString(), date_week.text.toString(), bitmap)
            })
    }

    /**
     * Both a finished share and a failed one call addShare. Start and cancel do nothing.
     */
    private val shareListener = object : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
        }

        override fun onResult(platform: SHARE_MEDIA) {
            Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show()
            addShare()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show()
            addShare()
        }
    }

    /**分享统计 **/
    private fun addShare() {
        // Both the result and any error are ignored.
        RetrofitManager.model.addShare().filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribeBy(onError = {
            }, onNext = {
            })
    }

    fun openShareDialog(bitmap: Bitmap) {
        // The dialog needs onCreateView and setUiBeforShow called before show. Touching outside it
        // does not close it.
        var adDialog: AdDialog = AdDialog(activity, bitmap, shareListener)
        adDialog.onCreateView()
        adDialog.setUiBeforShow()
        adDialog.setCanceledOnTouchOutside(false)
        adDialog.show()
    }

}
