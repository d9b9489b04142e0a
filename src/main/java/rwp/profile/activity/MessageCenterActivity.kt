/*
 * Shows a paged list of server messages with pull-to-refresh and load-more, and opens a routed
 * screen when a row's handle area is tapped. onCreate sets the layout, then initView wires the
 * list, the refresh layout and a LoadSir wrapper that starts in the loading state, and loadData
 * fetches page 1. Every fetch goes through loadData, which disposes any earlier request, so only
 * the latest response updates the adapter. The page field and the LoadSir state both change
 * depending on whether a refresh or a load-more finished, and on whether it returned rows.
 */
package rwp.profile.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.Message
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.internal.RwpCmd
import ai.rrr.rwp.socket.subscribeBy
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_message_center.*
import rwp.profile.R
import java.text.SimpleDateFormat
import unnamed.addQuery
import unnamed.createVerticalDividerItemDecoration

@Route(path = "/profile/message_center")
class MessageCenterActivity : BaseActivity() {
    /**
     * Holds the in-flight message request; loadData disposes it before starting another, so a slow
     * earlier page cannot land after a newer one.
     */
    private var disposable: Disposable? = null
    private var loadService: LoadService<Any>? = null
    /**
     * Last page number that returned at least one message; it changes only when a response has
     * rows, and load-more asks for the page after it.
     */
    private var page = 1

    /**
     * Created on first use from initView, so the row renderer and its click listener exist once
     * per activity.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message_center) {
            @SuppressLint("SimpleDateFormat")
            override fun convert(helper: BaseViewHolder?, item: Message) {
                // Taps on the handle area are delivered as child clicks to the listener set in
                // apply below, not as item clicks.
                helper?.addOnClickListener(R.id.cl_handle)
                helper?.setText(R.id.tv_time, SimpleDateFormat("MM-dd HH:mm").format(item.time))
                helper?.setText(R.id.tv_content, item.content)
                when (item.type) {
                    "1" -> {
                        // A missing title is replaced with a fixed default and written back into
                        // the item, so the click handler later sees that title and adds it to the
                        // URL.
                        item.title = item.title ?: "异常登陆"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_login_warn).error(R.drawable.ic_login_warn))
                                .into(helper?.getView(R.id.iv))
                    }
                    "2" -> {
                        item.title = item.title ?: "活动提醒"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_activity).error(R.drawable.ic_activity))
                                .into(helper?.getView(R.id.iv))
                    }
                    "3" -> {
                        item.title = item.title ?: "止盈平仓"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_take_profit).error(R.drawable.ic_take_profit))
                                .into(helper?.getView(R.id.iv))
                    }
                    "4" -> {
                        item.title = item.title ?: "止损平仓"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_stop_loss).error(R.drawable.ic_stop_loss))
                                .into(helper?.getView(R.id.iv))
                    }
                    "5" -> {
                        item.title = item.title ?: "行情异动"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_big_quote).error(R.drawable.ic_big_quote))
                                .into(helper?.getView(R.id.iv))

                    }
                    "6",
                    RwpCmd.PUSH_OTC_RECHARGE_SUCCESS.value.toString() -> {
                        // Type "6" and the text form of the OTC recharge push command value share
                        // this branch; the when compares strings, so the command value is
                        // converted to text to match the type field.
                        item.title = item.title ?: "充值到账"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_recharge2).error(R.drawable.ic_recharge2))
                                .into(helper?.getView(R.id.iv))
                    }
                    // Withdraw success reuses the recharge placeholder icon but has its own
                    // default title.
                    RwpCmd.PUSH_OTC_WITHDRAW_SUCCESS.value.toString() -> {
                        item.title = item.title ?: "提现到账"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_recharge2).error(R.drawable.ic_recharge2))
                                .into(helper?.getView(R.id.iv))
                    }
                    "7" -> {
                        // Types 7 and 8 reuse the stop-loss placeholder icon used by type 4, each
                        // with a different default title.
                        item.title = item.title ?: "爆仓平仓"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_stop_loss).error(R.drawable.ic_stop_loss))
                                .into(helper?.getView(R.id.iv))
                    }
                    "8" -> {
                        item.title = item.title ?: "结算平仓"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_stop_loss).error(R.drawable.ic_stop_loss))
                                .into(helper?.getView(R.id.iv))
                    }
                    else -> {
                        // Any type value not matched above gets a generic fallback title and the
                        // exception icon.
                        item.title = item.title ?: "不支持的消息类型"
                        helper?.setText(R.id.tv_title, item.title)

                        Glide.with(this@MessageCenterActivity.context as FragmentActivity)
                                .load(item.icon)
                                .apply(RequestOptions().placeholder(R.drawable.ic_exception).error(R.drawable.ic_exception))
                                .into(helper?.getView(R.id.iv))
                    }
                }
            }
        }.apply {
            // A child click opens the row's url through the /rwp/filter route; a missing item or a
            // null url does nothing.
            setOnItemChildClickListener { _, _, position ->
                val model = getItem(position)
                if (model != null) {
                    val url = model.url
                    if (url != null) {
                        var uri = Uri.parse(url)
                        val title = model.title
                        if (title != null) {
                            // The title, whether from the server or a default set during binding,
                            // is added as a "title" query parameter before the whole Uri is passed
                            // as the "scheme_uri" parcelable.
                            uri = uri.addQuery("title", title)
                        }
                        ARouter.getInstance()
                                .build("/rwp/filter")
                                .withParcelable("scheme_uri", uri)
                                .navigation()
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)

        // initView must run before loadData, since loadData's callbacks use loadService and the
        // refresh layout configured there.
        initView()

        loadData()
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        rc_view.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_1dp)!!))
            adapter = this@MessageCenterActivity.adapter
        }


        refresh_layout.apply {
            // Pull-to-refresh reloads page 1 and replaces the list; load-more requests the next
            // page and appends it.
            setOnRefreshListener { loadData() }
            setOnLoadmoreListener { loadData(true) }
        }

        // LoadSir wraps the refresh layout so the loading, error and empty screens cover it;
        // reloading from those screens shows loading again and refetches page 1.
        loadService = LoadSir.getDefault().register(refresh_layout, object : Callback.OnReloadListener {
            override fun onReload(v: View?) {
                loadService?.showLoading()
                loadData()
            }
        })

        // The first visible state is loading; the success path of loadData switches it to content
        // or empty, and the error path to the error screen.
        loadService?.showLoading()
    }

    private fun loadData(loadMore: Boolean = false) {
        // Example: with page = 3, load-more requests page 4 while a refresh requests page 1.
        val myPage = if (loadMore) page + 1 else 1

        // Disposing first means overlapping refresh and load-more calls cannot both write to the
        // adapter.
        disposable?.dispose()
        // The subscription is bound to ON_DESTROY so it ends with the activity; the result is
        // handled by the onError and onNext callbacks below.
        disposable = RetrofitManager.model.getMessages(myPage)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    it.printStackTrace()

                    if (loadMore) {
                        // A failed load-more keeps the rows already shown and only stops the
                        // footer; a failed refresh replaces the content with the error screen.
                        refresh_layout.finishLoadmore(false)
                    } else {
                        loadService?.showError()
                    }

                    refresh_layout.finishRefresh(false)
                }, onNext = {
                    val data = it.info ?: ArrayList()

                    if (loadMore) {
                        // Appending an empty page leaves the list unchanged and marks it as having
                        // no more data.
                        adapter.addData(data)
                        if (data.isEmpty()) {
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        } else {
                            refresh_layout.finishLoadmore()
                        }
                    } else {
                        // A refresh replaces all rows; showSuccess runs first, and showEmpty then
                        // overrides it when page 1 had no messages.
                        adapter.setNewData(data)
                        loadService?.showSuccess()


                        if (data.isEmpty()) {
                            loadService?.showEmpty()

                            // With no rows on page 1, load-more is turned off as well.
                            refresh_layout.finishLoadmoreWithNoMoreData()
                        }
                    }

                    if (data.isNotEmpty()) {
                        // page advances only when rows came back, so after an empty load-more a
                        // later attempt asks for the same next page again.
                        page = myPage
                    }

                    refresh_layout.finishRefresh(true)
                })
    }
}
