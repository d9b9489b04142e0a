/*
 * The plan's commission detail for one day, opened from MyPlanFragment's tv_deduct_detail with the
 * day (seconds) as "date": the orders of the plan closed that day, from queryPlanDetail (28104).
 */
package rwp.tradeplan.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.PlanDetail
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.angle2yuan
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import org.json.JSONObject

@Route(path = "/tradeplan/followtrade_profit_detail")
class FollowTradeProfitDetailActivity : BaseActivity() {

    private val adapter = object : BaseQuickAdapter<PlanDetail, BaseViewHolder>(android.R.layout.simple_list_item_2) {
        override fun convert(helper: BaseViewHolder, item: PlanDetail) {
            helper.setText(android.R.id.text1, "${item.orderid}  ${item.openusers}人跟单")
            helper.setText(android.R.id.text2, "跟单收益 ${angle2yuan(item.pl, 2).toPlainString()}  提成 ${angle2yuan(item.plshare, 2).toPlainString()}USDT")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("提成明细")
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        val params = JSONObject()
        params.put("tradedate", intent.getStringExtra("date") ?: "")
        TradeClient.api.queryPlanDetail(params).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
                onError = { showLongToast(it.message) },
                onNext = { adapter.setNewData(it.info?.datas ?: arrayListOf()) })
    }
}
