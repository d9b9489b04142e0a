/*
 * Shows the user's coupon history as a list: each time the screen resumes, it requests every
 * coupon with state "2" in one call and binds the result to a quick adapter. The adapter shows
 * each coupon's amount, its expiry time and a used or expired label. LoadSir wraps the refresh
 * layout and switches between the loading, error, empty and content views. initView runs in
 * onCreate and must set loadService before onResume's first loadData, because the result callbacks
 * report through it.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.model.Coupon
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toFormatString
import ai.rrr.rwp.socket.util.toMillisecond
import ai.rrr.rwp.socket.util.toYuan
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import org.json.JSONObject
import rwp.trade.R
import java.text.SimpleDateFormat
import java.util.Date
import unnamed.createVerticalDividerItemDecoration

@SuppressLint("SimpleDateFormat")
@Route(path = "/trade/coupons_history")
class CouponsHistoryActivity : BaseActivity() {


  companion object {
    val DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd HH:mm")
    val DATE_FORMAT2 = SimpleDateFormat("yyyy.MM.dd")
  }

  private val adapter by lazy {
    object : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.item_coupons_history) {
      override fun convert(helper: BaseViewHolder, item: Coupon) {
        helper.setText(R.id.tv_btc, item.couponamount.toYuan().toFormatString("#.####") + "BTC")
        // The expiry time is turned into milliseconds and formatted as year.month.day
        // hours:minutes after the "valid until" text.
        helper.setText(R.id.tv_date, this@CouponsHistoryActivity.resources.getString(R.string.valid_until) + " " + DATE_FORMAT.format(Date(item.endtime.toMillisecond())))
        // The else branch clears the label so a recycled row does not keep the text of an earlier
        // coupon.
        if (item.state == "0") {
          helper.setText(R.id.sb_action, this@CouponsHistoryActivity.getString(R.string.used))
        } else if (item.state == "-1") {
          helper.setText(R.id.sb_action, this@CouponsHistoryActivity.getString(R.string.expired))
        } else {
          helper.setText(R.id.sb_action, "")
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_coupons_history)
    initView()
  }

  override fun onResume() {
    super.onResume()
    // The first fetch happens here rather than in onCreate, so the list also refreshes whenever
    // the user returns to this screen.
    loadData()
  }

  private fun initView() {
    findViewById<Toolbar>(R.id.toolbar)
        .setNavigationOnClickListener { onBackPressed() }



    findViewById<RecyclerView>(R.id.rc_view).apply {
      layoutManager = LinearLayoutManager(context)
      itemAnimator = DefaultItemAnimator()
      addItemDecoration(createVerticalDividerItemDecoration(
          context, ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_15dp)!!))
    }
    findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
      setOnRefreshListener { loadData() }
    }
    // The reload callback runs when the user retries from the error or empty view; it shows
    // loading again and fetches again.
    loadService = LoadSir.getDefault().register(findViewById<SmartRefreshLayout>(R.id.refresh_layout)) {
      loadService?.showLoading()
      loadData()
    }
    // Loading stays visible until the fetch started in onResume reports success, empty or error.
    loadService?.showLoading()
  }

  private fun loadData() {
    // Loads every coupon in a single page
    TradeClient.api.queryTickets(JSONObject().apply {
      put("page", "1")
      // Short.MAX_VALUE sets the page size to 32767.
      put("count", Short.MAX_VALUE.toString())
      put("state", "2")
    })
        .filterApiError()
        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
        .subscribeBy(
            onError = {
              findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
              loadService?.showError()
            },
            onNext = {
              adapter.setNewData(it.info?.datas)
              findViewById<RecyclerView>(R.id.rc_view)?.adapter = adapter
              if (it.info?.datas?.isNotEmpty() == true) {
                loadService?.showSuccess()
              } else {
                loadService?.showEmpty()
              }
              findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
            }
        )
  }

  /**
   * Null until initView registers it, so every use is a safe call.
   */
  private var loadService: LoadService<Any>? = null
}
