/*
 * Hosts the /home/message screen: a RecyclerView inside a SmartRefreshLayout, with load-more
 * enabled. Pull-to-refresh, load-more and the first start all call loadData. The list adapter is
 * built lazily on first access and binds rows of the recharge and withdraw history item layout.
 */
package rwp.home

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.http.bean.RechargeList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import unnamed.createVerticalDividerItemDecoration

@Route(path = "/home/message")
class MessageActivity : BaseActivity() {
    private var LAST_ID = 1
    private val adapter by lazy {
        object : BaseQuickAdapter<RechargeList.RetDataBean.ListBean, BaseViewHolder>(R.layout.item_recharge_withdraw_history) {
            override fun convert(helper: BaseViewHolder, item: RechargeList.RetDataBean.ListBean) {}
        }.apply {
            // The !! on getItem throws if no item exists at the clicked position.
            setOnItemChildClickListener { _, _, position ->
                val item = getItem(position)!!
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initView()
    }

    private fun initView() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadmore(true)
        findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@MessageActivity.adapter
            // The divider drawable is forced with !!, so a missing resource throws inside
            // initView.
            addItemDecoration(createVerticalDividerItemDecoration(context,
                    ContextCompat.getDrawable(context, R.drawable.devider_ds_split_height_10dp)!!))
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { loadData() }
        // Refresh calls loadData with its default loadMore of false, load-more with true.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadmoreListener { loadData(true) }
        loadData()
    }

    private fun loadData(loadMore: Boolean = false) {
    }
}
