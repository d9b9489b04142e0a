/*
 * Shows a paged, pull-to-refresh list of recharge orders for the order type passed in the host
 * activity's intent extra "type". initView wires the refresh and load-more gestures to loadData,
 * which asks RetrofitManager for page 1 or page + 1, parses the reply with Gson into RechargeList,
 * and then either replaces or appends the adapter's rows. The page field moves forward only after
 * a successful load-more and is reset to 1 after a successful refresh. Tapping a row copies its
 * fields into a RechargeResponse and opens the detail route for a result. A RESULT_OK reply then
 * reloads the first page.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.RechargeList
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import rwp.fund.R
import unnamed.createVerticalDividerItemDecoration

class NewRechargeHistoryFragment : BaseFragment() {
  /**
   * Holds the last page number loaded; load-more requests page + 1, so a failed load-more keeps it
   * and the next attempt asks for the same page. Example: after a refresh page is 1, load-more
   * sends "2", and success sets page to 2.
   */
  private var page = 1
  override fun getLayoutId(): Int {
    return R.layout.fragment_recharge_history
  }

  override fun initView() {
    super.initView()
    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        .setEnableLoadmore(true)
      // Sets up the list with a vertical layout, default animations and a divider drawn from the
      // split drawable.
      requireView().findViewById<RecyclerView>(R.id.rc_view).run {
          layoutManager = LinearLayoutManager(context)
          itemAnimator = DefaultItemAnimator()
          addItemDecoration(
              createVerticalDividerItemDecoration(
                  context,
                  ContextCompat.getDrawable(context, R.drawable.devider_ds_split_height_1dp)!!
              )
          )
      }
    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        .setOnRefreshListener {
          loadData()
        }
    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        .setOnLoadmoreListener {
          loadData(true)
        }
    // The first load uses the same first-page path as a pull-to-refresh.
    loadData()

  }

  private fun loadData(loadMore: Boolean = false) {

    Log.d("devlog", "localPage is " + if (loadMore) page + 1 else 1)
    // The page goes to the service as a string, and the type falls back to 0 when the activity
    // intent has no "type" extra.
    RetrofitManager.model.rechargeList(
      (if (loadMore) page + 1 else 1).toString(),
      activity!!.intent.getIntExtra("type", 0)
    )
        .filterApiError()
        .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeBy({
          Log.d("devlog", "rechargeList onError: $it")
          // API errors show their own message, while any other failure shows the generic network
          // error text.
          showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
          // Only the gesture that started this request is finished, marked as failed; the
          // load-more footer closes after a 2000 ms delay.
          if (loadMore) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .finishLoadmore(2000, false)
          }else{
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .finishRefresh(false)
          }
            }, onNext = {
          Log.d("newrechargeList",it.toString())
            val res= Gson().fromJson(it.toString(),RechargeList::class.java)
            if (!res.retData.list.isEmpty()) {
              // Load-more appends to the current rows and refresh replaces them. The adapter is
              // attached to the RecyclerView here, not in initView, so the list has no adapter
              // until a non-empty result arrives.
              if (loadMore) adapter.addData(res.retData.list) else adapter.setNewData(res.retData.list)
              requireView().findViewById<RecyclerView>(R.id.rc_view)?.adapter = adapter
            } else if (!loadMore) {
              // An empty refresh clears the list. An empty load-more leaves the rows unchanged,
              // but the block below still increments page.
              adapter.setNewData(res.retData.list)
            }
            if (loadMore) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishLoadmore(2000, true)
                page++
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh(true)
                page = 1
            }




        })
  }

  /**
   * The detail screen is opened with REQUEST_CODE_WAIT_PAY, so a RESULT_OK reply reloads the list
   * from the first page.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      REQUEST_CODE_WAIT_PAY -> {
        if (resultCode == Activity.RESULT_OK) {
          loadData()
        }
      }
    }
  }

  /**
   * Created lazily on first use, which is in loadData's success callback.
   */
  private val adapter by lazy {
    object :
        BaseQuickAdapter<RechargeList.RetDataBean.ListBean, BaseViewHolder>(R.layout.item_new_recharge_withdraw_history) {

      override fun convert(helper: BaseViewHolder, item: RechargeList.RetDataBean.ListBean) {
        // If any step in this block throws, such as a non-numeric state or orderusdt, the
        // exception is swallowed and the row's later views and click listener are not set for that
        // bind.
        try {
          // Maps the numeric state to text: -99 shows cancelled, 1 and 2 show fixed literal
          // strings, 3 shows transferred, and any other value shows in progress.
          helper.setText(
              R.id.tv_status,
              (when (item.state.toInt()) {
                -99 -> getString(R.string.buyer_cancel)
                1 -> "已创建,等待付款"
                2 -> "已付款,等待确认"
                3 -> getString(R.string.already_transfer)
                else -> getString(R.string.underway)

              })
          )

          // A null create_time leaves the time text null; otherwise it is converted to
          // milliseconds and formatted with DATE_FORMAT.
          helper.setText(
              R.id.tv_time, item.create_time?.toMillisecond()?.let { DATE_FORMAT.format(it) }
          )
          // Shows the amount with two decimals and a trailing space, so "12.5" becomes "12.50 ".
          helper.setText(
              R.id.tv_count,
              String.format("%.2f ", item.orderusdt.toDouble())
          )

            // Copies the row's order fields into a RechargeResponse so the detail screen receives
            // the order as one serializable "order" extra.
            helper.getView<LinearLayout>(R.id.v).setOnClickListener {
                val beanNew = RechargeResponse()
                beanNew.retData = RechargeResponse.RetDataBean()
                beanNew.retData.create_time = item.create_time
                beanNew.retData.id = item.id
                beanNew.retData.orderrmb = item.orderrmb
                beanNew.retData.orderusdt = item.orderusdt
                beanNew.retData.outtype = item.outtype
                beanNew.retData.inaddr = item.inaddr
                beanNew.retData.outaddr = item.outaddr
                beanNew.retData.remark = item.remark
                beanNew.retData.state = item.state
                beanNew.retData.status = item.status
                beanNew.retData.uid = item.uid
                beanNew.retData.outname = item.outname


                ARouter.getInstance()
                    .build("/fund/recharge_detail")
                    .withSerializable("order", beanNew)
                    .navigation(context, REQUEST_CODE_WAIT_PAY)
            }

        } catch (e: Exception) {

        }

      }

    }.apply {
        Log.d("newrechargeList","setOnItemChildClickListener")
        // Builds a similar bean for child clicks; it copies radio but not inaddr or remark, then
        // opens the same detail route for a result.
        setOnItemChildClickListener { adapter, view, position ->
            Log.d("newrechargeList","model")
            val model = getItem(position) as RechargeList.RetDataBean.ListBean
            val beanNew = RechargeResponse()
            beanNew.retData = RechargeResponse.RetDataBean()
            beanNew.retData.create_time = model.create_time
            beanNew.retData.id = model.id
            beanNew.retData.orderrmb = model.orderrmb
            beanNew.retData.orderusdt = model.orderusdt
            beanNew.retData.outtype = model.outtype
            beanNew.retData.outaddr = model.outaddr
            beanNew.retData.radio = model.radio
            beanNew.retData.state = model.state
            beanNew.retData.status = model.status
            beanNew.retData.uid = model.uid
            beanNew.retData.outname = model.outname


            ARouter.getInstance()
                .build("/fund/recharge_detail")
                .withSerializable("order", beanNew)
                .navigation(context, REQUEST_CODE_WAIT_PAY)


        }

    }
  }

  companion object {
    /**
     * Formats times to the minute on a 24-hour clock in the device's default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm")
    /**
     * The same code is passed to navigation and then matched in onActivityResult.
     */
    const val REQUEST_CODE_WAIT_PAY = 1
  }
}
