/*
 * Shows a pull-to-refresh list of news items of one type, taken from the fragment's "type"
 * argument. initView wires the recycler view, the refresh layout and a LoadSir page wrapper around
 * it, then loadData fetches the first page and replaces the adapter's rows. Pulling up calls
 * loadDataMore, which sends LAST_ID, the publishDate recorded when the last row was bound, as a
 * cursor and appends the returned rows. Tapping a row opens the web route with the news detail URL
 * and share extras, and two helpers turn Unix-second or formatted timestamps into short relative
 * Chinese labels.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.NewsNormalModel
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.widget.ImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.fragment_normalnews.*

import rwp.newsstream.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import unnamed.createVerticalDividerItemDecoration

class NormalNewsFragement : BaseFragment() {

    /**
     * Wraps refresh_layout and switches it between loading, success, error and empty pages; it
     * stays null until initView registers it, so every use goes through a safe call.
     */
    private var loadService: LoadService<Any>? = null
    /**
     * Paging cursor for loadDataMore. It starts at 1, the same value loadDataMore sends when
     * called with loadMore = false.
     */
    var LAST_ID = 1

    /**
     * Read once, on first use; it falls back to 4 when there are no arguments or no "type" key,
     * and is sent as the second parameter of both requests.
     */
    private val kType by lazy { arguments?.getInt("type", 4) ?: 4 }
    /**
     * Created lazily, but attached to rc_view only in loadData's onNext, so rows appear after the
     * first successful load.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<NewsNormalModel, BaseViewHolder>(R.layout.item_normal_news) {
            override fun convert(helper: BaseViewHolder, item: NewsNormalModel) {
                helper.setText(R.id.text_title, item.title)
                // A null publishDate becomes the text "null", which getStandardDate cannot parse,
                // so the time label is empty.
                helper.setText(R.id.text_time, getStandardDate(item.publishDate.toString()))
                helper.setText(R.id.source, item.originName.toString())
                // Only the last row in the list sets LAST_ID, so loadDataMore sends the
                // publishDate of the last row as its cursor. A null publishDate on that row throws
                // here.
                if (item === data.last()) LAST_ID = item.publishDate!!
                // The first cover id is used as the image source; a null or empty coverImgIds list
                // throws here.
                Glide.with(activity!!).load(item.coverImgIds!![0]).apply(RequestOptions().placeholder(R.drawable.default_news_img)).into(helper.getView<ImageView>(R.id.img_pic))
                // Registering the child view is what makes the item-child listener below fire for
                // taps on item_touch.
                helper.addOnClickListener(R.id.item_touch)
                Log.e("item.publishDate","item.publishDate" + item.publishDate)
            }
        }.apply {
            this.setOnItemChildClickListener { adapter, view, position ->
                val item = this.getItem(position)!!
                when (view.id) {
                    R.id.item_touch -> {
                        // The detail URL is the configured base_api value followed by
                        // site/news-detail?id= and the item id.
                        val url = ConfigCenter.getString("base_api") + "site/news-detail?id=" + item.id
                        Log.e("news-detail", "news-detail:" + url)
                        ARouter.getInstance().build("/rwp/web")
                                .withString("url", url)
                                .withString("imgurl", item.coverImgIds!![0])
                                .withString("title", "币币机")
                                .withString("shareContent", item.content)
                                .withString("shareTitle", item.title)
                                .withString("newsID", item.id.toString())
                                .withBoolean("enableShare", true)
                                .navigation()
                    }
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    companion object {
        val DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd HH:mm")
        val simpleDateFormat = SimpleDateFormat("MM月dd日")
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    }

    /**
     * Durations in seconds with a month counted as 30 days. seconds_of_1year is therefore 360
     * days, or 31,104,000 seconds.
     */
    private val seconds_of_1minute = 60
    private val seconds_of_30minutes = 30 * 60
    private val seconds_of_1hour = 60 * 60
    private val seconds_of_1day = 24 * 60 * 60
    private val seconds_of_15days = seconds_of_1day * 15
    private val seconds_of_30days = seconds_of_1day * 30
    private val seconds_of_6months = seconds_of_30days * 6
    private val seconds_of_1year = seconds_of_30days * 12

    override fun getLayoutId(): Int {
        return R.layout.fragment_normalnews
    }

    override fun initView() {
        super.initView()
        // Enables pull-up load more. It is switched back off by finishLoadmoreWithNoMoreData until
        // a refresh calls resetNoMoreData.
        refresh_layout.setEnableLoadmore(true)
        rc_view.apply {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(activity!!, ContextCompat.getDrawable(activity!!, R.drawable.devider_transparent_height_15dp)!!))
        }

        // A refresh clears the no-more-data state first, so paging works again after an empty
        // page, then reloads the first page.
        refresh_layout.setOnRefreshListener {
            refresh_layout.resetNoMoreData()
            loadData()
        }
        refresh_layout.setOnLoadmoreListener {
            loadDataMore(true)
        }
        // The retry callback runs only after register returns, so loadService is set by then. It
        // keeps the default loadMore = false, so a failed retry shows the error page again.
        loadService = LoadSir.getDefault().register(refresh_layout) {
            loadService?.showLoading()
            loadData()
        }
        // Shows the loading page before the first request so the user never sees the bare layout.
        loadService?.showLoading()
        loadData()
    }

    private fun loadData(loadMore: Boolean = false, first: Int = 1) {
        if (loadMore) {
            LAST_ID
        }
        // bindUntilEvent ends the subscription at ON_DESTROY, so no callback touches views after
        // the fragment is destroyed.
        RetrofitManager.model.getNewsStream(first, kType)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (loadMore) {
                                // In every shown call loadData gets loadMore = false, so failures
                                // take the else branch and show the error page, whose retry
                                // reloads.
                                refresh_layout.finishLoadmore(false)
                            } else {
                                loadService?.showError()
                            }
                            refresh_layout.finishRefresh(false)
                        },
                        onNext = {
                            val datas = it?.retData?.list ?: arrayListOf()
                            rc_view?.adapter = adapter
                            adapter.setNewData(datas)
                            loadService?.showSuccess()
                            if (datas.isEmpty()) {
                                // showEmpty comes after showSuccess, so for an empty first page
                                // the empty page replaces the list and load more is closed.
                                loadService?.showEmpty()
                                refresh_layout.finishLoadmoreWithNoMoreData()
                            }
                            refresh_layout.finishRefresh(true)
                        }
                )
    }

    private fun loadDataMore(loadMore: Boolean = false) {
        // With loadMore true the cursor is the publishDate of the last bound row; otherwise 1 is
        // sent.
        var last=if (loadMore){
            LAST_ID
        }else{1}
        RetrofitManager.model.getNewsStreamMore(last, kType).filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (loadMore) {
                                refresh_layout.finishLoadmore(false)
                            } else {
                                loadService?.showError()
                            }
                            refresh_layout.finishRefresh(false)
                        },
                        onNext = {
                            val datas = it?.retData?.list ?: arrayListOf()
                            if (loadMore) {
                                // Appends to the existing rows rather than replacing them. With
                                // loadMore = false the response is dropped and only the refresh is
                                // finished.
                                adapter.addData(datas)
                                // An empty page means the end of the stream: a toast is shown and
                                // load more stays closed until the next refresh.
                                if (datas.isEmpty()) {
                                    showLongToast(getString(R.string.show_empty))
                                    refresh_layout.finishLoadmoreWithNoMoreData()
                                } else {
                                    refresh_layout.finishLoadmore()
                                }

                            }
                            refresh_layout.finishRefresh(true)
                        }
                )
    }


    fun getTimeRange(mTime: String): String {
        // A local formatter that shadows the companion's sdf, so each call gets its own instance.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var curDate: Date = Date(System.currentTimeMillis())
        val dataStrNew = sdf.format(curDate)
        var startTime: Date? = null
        try {
            // Formatting the current time and parsing it back drops the milliseconds, so the
            // difference is counted in whole seconds.
            curDate = sdf.parse(dataStrNew)
            startTime = sdf.parse(mTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // If mTime did not parse, startTime is still null and this line throws, since the catch
        // above only logs the ParseException. Example: now 10:05:30 and mTime 10:03:00 gives 150
        // seconds.
        val between = (curDate.time - startTime!!.getTime()) / 1000
        val elapsedTime = between.toInt()

        // Under one minute gives "刚刚". A future mTime gives a negative difference, which also
        // lands here.
        if (elapsedTime < seconds_of_1minute) {
            return "刚刚"
        }

        if (elapsedTime < seconds_of_1hour) {
            // Whole minutes, truncated: 150 seconds gives "2分钟之前".
            return (elapsedTime / seconds_of_1minute).toString() + "分钟之前"
        }

        if (elapsedTime > seconds_of_1hour && elapsedTime < seconds_of_1day) {
            return (elapsedTime / seconds_of_1hour).toString() + "小时之前"
        }

        // A day or more yields an empty string.
        return ""
    }

    /**
     * 获取标准时间：分钟前，小时前，MM月dd日
     */
    fun getStandardDate(timeStr: String): String {

        // A local formatter that shadows the companion's simpleDateFormat.
        val simpleDateFormat = SimpleDateFormat("MM月dd日")
        var temp = ""

        try {
            val now = System.currentTimeMillis() / 1000//获取当前时间
            // timeStr must be whole seconds since the epoch. Non-numeric text throws
            // NumberFormatException, which the catch below logs, and temp stays "".
            val publish = timeStr.toLong()
            val diff = now - publish
            // A month is taken as 30 days, in seconds, matching the constants above.
            val months = diff / (60 * 60 * 24 * 30)
            val days = diff / (60 * 60 * 24 )
            // Hours and minutes are the remainder after whole days are removed. Example: diff 7500
            // gives days 0, hours 2 and minutes (7500 − 7200) / 60 = 5, so the label is "2小时前".
            val hours = (diff - days * (60 * 60 * 24 )) / (60 * 60)
            val minutes = (diff - days * (60 * 60 * 24 ) - hours * (60 * 60))/60
            // For positive diffs, months > 0 implies days > 0, so both branches print the same
            // month-and-day date.
            if (months > 0) {
                temp = simpleDateFormat.format(publish.toMillisecond())//超过一天显示MM月dd日
            } else if (days > 0) {
                temp = simpleDateFormat.format(publish.toMillisecond())//超过一天显示MM月dd日
            } else if (hours > 0) {
                temp = hours.toString() + "小时前"
            } else {
                // Under an hour the label is minutes, so a diff under 60 seconds shows "0分钟前".
                temp = minutes.toString() + "分钟前"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return temp
    }

}
