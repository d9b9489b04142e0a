package ai.rrr.rwp.ui.activity

import ai.rrr.rwp.R
import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.CQAModel
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.activity_common_question.*

import unnamed.createVerticalDividerItemDecoration

/**
 * <p>
 * 常见问题页
 *
 */
@Route(path = "/profile/common_question")
class CommonQuestionActivity : BaseActivity() {

    /**
     * Created on first access, which happens in the loadData result callback; each row binds one
     * CQAModel to the item_common_question layout.
     */
    private val mAdapter by lazy {
        val adapter = object : BaseQuickAdapter<CQAModel, BaseViewHolder>(R.layout.item_common_question) {

            // The row's SuperTextView shows the item title on its left, and tapping it opens the
            // "/rwp/web" route with the title and a URL built from the "base_api" config value
            // plus "site/news-detail?id=" and the item id, so an id of 12 ends in
            // "news-detail?id=12".
            override fun convert(helper: BaseViewHolder, item: CQAModel) {
                helper.getView<SuperTextView>(R.id.stv).apply {
                    setLeftString(item.title)
                    setOnClickListener {
                        ARouter.getInstance().build("/rwp/web").withString("title",item.title).withString("url",ConfigCenter.getString("base_api") + "site/news-detail?id=" + item.id).navigation()
                    }
                }

            }

        }
        // Runs only for views registered as child-click targets, and reads the clicked item by
        // position, asserting it is non-null.
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.getItem(position)!!
            ARouter.getInstance()
                    .build("/rwp/web")
                    .withString("title", item.content)
                    .withString("url", ConfigCenter.getString("base_api") + "site/news-detail?=" + item.id)
                    .navigation()
        }

        return@lazy adapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic references ib_close,
        // rc_view and sll resolve against this content view.
        setContentView(R.layout.activity_common_question)
        initView()


    }


    private fun initView() {
        ib_close.setOnClickListener {
            onBackPressed()
        }

        rc_view.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            // Both the context and the divider drawable are asserted non-null, so a missing
            // resource throws here.
            addItemDecoration(createVerticalDividerItemDecoration(context!!, ContextCompat.getDrawable(context!!, R.drawable.devider_ds_split_height_1dp)!!))
        }.setHasFixedSize(true)

        // Nested scrolling is off so the list scrolls as part of the enclosing sll container
        // rather than on its own.
        rc_view.isNestedScrollingEnabled = false

        // Loading starts only after the list is configured, since the result callback attaches the
        // adapter to rc_view.
        loadData()
    }

    private fun jumpWebViewActivity(title: String, path: String) {
        ARouter.getInstance()
                .build("/rwp/web")
                .withString("title", title)
                .withString("url", ConfigCenter.getString("static") + path)
                .navigation()
    }


    private fun loadData() {
        // Requests the news list with argument 6, filters API errors, binds the stream to end at
        // ON_DESTROY, and only prints failures.
        RetrofitManager.model
                .getNewsList(6)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            val newsList = it?.retData?.list ?: ArrayList<CQAModel>()
                            mAdapter.setNewData(newsList)
                            rc_view?.apply {
                                // A null list becomes an empty one, so setNewData always gets a
                                // list; the adapter is attached after its data is set.
                                adapter = mAdapter
                            }
                            /** 让ScrollView滚动到顶部 */
                            sll.smoothScrollTo(0, 0)
                        })
    }
}
