/*
 * Shows one trading day's rebate report: the date and total come from the intent, then a ranking
 * and a detail list are fetched together. The ranking becomes a pie chart with captions, and the
 * detail fills a list that does not scroll. onCreate runs initView before loadData, because
 * loadData shows loading, error and empty states through the loadService that initView registers.
 * Both requests are zipped, so nothing renders until both succeed. Any error shows the error
 * state, and reload runs loadData again.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.Friend
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig
import com.razerdp.widget.animatedpieview.data.SimplePieInfo

import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_rebate_report.*

import org.json.JSONObject

import unnamed.createVerticalDividerItemDecoration

@Route(path = "/broker/rebate_report")
class RebateReportActivity : BaseActivity() {
    /**
     * Formats each detail row's time as hour and minute, and is shared by every row the adapter
     * binds.
     */
    @SuppressLint("SimpleDateFormat")
    internal val format = SimpleDateFormat("HH:mm")
    private val times by lazy {
        // An unchecked cast, so a missing extra makes the first access throw; times and
        // currentIndex both read it.
        intent.getSerializableExtra("times") as ArrayList<Int>
    }
    private val currentIndex by lazy {
        // Defaults to the last day, so seven times give index 6; an empty list gives -1, which
        // fails at times[currentIndex].
        intent.getIntExtra("currentIndex", times.size - 1)
    }
    private val total by lazy {
        // The raw total, shown through toYuan; with no extra it is 0, which shows as "+0".
        intent.getIntExtra("total", 0)
    }
    private val adapter by lazy {
        object : BaseQuickAdapter<Friend, BaseViewHolder>(R.layout.item_rebate_report) {
            /**
             * Both branches return Unit so the expression body matches convert's return type; a
             * null holder binds nothing.
             */
            override fun convert(helper: BaseViewHolder?, item: Friend) = if (helper != null) {
                // The "#.##" pattern drops trailing zeros, so a converted fee of 1.50 shows as
                // 1.5.
                helper.setText(R.id.tv_name, item.name + " 交易手续费" + item.fee.toYuan(2).toFormatString("#.##"))
                helper.setText(R.id.tv_bonus, item.bonus.toYuan(2).toFormatString("#.##"))
                helper.setText(R.id.tv_time, format.format(item.time.toMillisecond()))
                Unit
            } else {
                Unit
            }
        }
    }
    private var loadService: LoadService<*>? = null
    private var disposable: Disposable? = null
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rebate_report)
        initView()
        loadData()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val rcView = rc_view
        // Vertical scrolling is turned off so the enclosing sv scrolls the page; loadData then
        // sets the list's height to fit every row.
        rcView.layoutManager = object : LinearLayoutManager(rcView.context) {
            override fun canScrollVertically() = false
        }
        rcView.addItemDecoration(createVerticalDividerItemDecoration(rcView.context, ContextCompat.getDrawable(rcView.context, R.drawable.devider_ds_split_height_1dp)!!))
        rcView.isNestedScrollingEnabled = false
        rcView.setHasFixedSize(true)
        rc_view.adapter = adapter
        // Shows the selected trading day as a date; loadData sends the same times entry to the
        // server.
        SimpleDateFormat("yyyy-MM-dd").format(times[currentIndex].toMillisecond()).let { tv_rebate_date.text = it }
        tv_total.text = "+" + total.toYuan(2).toFormatString("#.##")
        // Wraps sv in LoadSir's state views; the reload callback calls loadData again.
        loadService = LoadSir.getDefault().register(sv, Callback.OnReloadListener {
            loadData()
        })
    }

    private fun loadData() {
        loadService?.showLoading()
        val tradedate = times[currentIndex]
        val params = JSONObject()
        params.put("tradedate", tradedate.toString())
        // The same params go to both calls, and zipWith pairs their emissions, so onNext receives
        // the rank response first and the detail response second.
        TradeClient.api.getAgentDayRank(params)
                .filterApiError()
                .zipWith(TradeClient.api.getAgentDayDetail(params).filterApiError())
                .doOnSubscribe { disposable = it }
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            loadService?.showError()
                        },
                        onNext = {
                            val rank = it.first.info?.datas ?: arrayListOf()
                            val detail = it.second.info?.datas ?: arrayListOf()
                            if (detail.isNotEmpty()) {
                                displayRank(rank)
                                adapter.setNewData(detail)
                                // The list doesn't scroll, so size it to fit every row and divider
                                rc_view.layoutParams.also { param ->
                                    param.height = SizeUtils.dp2px(60F) * detail.size + SizeUtils.dp2px((detail.size - 1) * 1F)
                                    rc_view.layoutParams = param
                                }
                                loadService?.showSuccess()
                            } else {
                                // The empty state depends only on detail, so a ranking with data
                                // is still hidden when the detail list is empty.
                                loadService?.showEmpty()
                            }
                        }
                )
    }

    private fun displayRank(rank: ArrayList<Friend>) {
        val colors = arrayOf(
                ContextCompat.getColor(this, R.color.rebate_rank_1),
                ContextCompat.getColor(this, R.color.rebate_rank_2),
                ContextCompat.getColor(this, R.color.rebate_rank_3),
                ContextCompat.getColor(this, R.color.rebate_rank_4),
                ContextCompat.getColor(this, R.color.rebate_rank_5),
                ContextCompat.getColor(this, R.color.rebate_rank_6)
        )
        // The pie starts at 90 degrees and draws a 25dp ring of 100dp radius over a 500ms
        // animation.
        val configs = AnimatedPieViewConfig().startAngle(90F)
                .strokeWidth(SizeUtils.dp2px(25F))
                .pieRadius(SizeUtils.dp2px(100F))
                .duration(500)
        // Six slots match the six colors and the six TextView children of rl_rank_desc; ranks past
        // six are ignored and unused slots are hidden.
        for (i in 0..5) {
            val tv = rl_rank_desc.getChildAt(i) as TextView
            if (i < rank.size) {
                val item = rank[i]
                // toPlainString keeps the amount out of scientific notation, and the caption
                // always ends in the four characters "USDT".
                val desc = item.name + " +" + item.bonus.toYuan(2).toPlainString() + "USDT"
                // Slice size uses the raw bonus, while the caption shows the converted amount.
                configs.addData(SimplePieInfo(item.bonus, colors[i], desc))
                tv.text = SpannableStringBuilder(desc).apply {
                    // These spans cover the last four characters, so only the "USDT" suffix is
                    // recolored, italicized and shrunk to 12sp.
                    setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.ds_third_level_text)), desc.length - 4, desc.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    setSpan(StyleSpan(Typeface.ITALIC), desc.length - 4, desc.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                    setSpan(AbsoluteSizeSpan(SizeUtils.sp2px(12F)), desc.length - 4, desc.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                }
                tv.show()
            } else {
                tv.gone()
            }
        }
        // The config is applied before start so the animation draws the new slices.
        pie_view.applyConfig(configs)
        pie_view?.start()
    }
}
