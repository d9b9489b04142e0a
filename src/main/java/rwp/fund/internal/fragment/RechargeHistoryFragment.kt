/*
 * Shows the user's recharge history as a paged list with pull-to-refresh and load-more, and routes
 * row actions. initView sets up the RecyclerView and refresh layout, then calls loadData. loadData
 * fetches one page, parses it with Gson into RechargeList and fills the lazily built adapter. The
 * page field remembers the last page loaded, so load-more asks for the next one. Tapping the order
 * id copies the uid, and the action button opens either an OTC web page or the wait-pay screen; a
 * RESULT_OK from wait-pay triggers a fresh load.
 */
package rwp.fund.internal.fragment

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.RechargeList
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_recharge_history.*
import rwp.fund.R
import rwp.user.export.getCurrentUser
import unnamed.createVerticalDividerItemDecoration

class RechargeHistoryFragment : BaseFragment() {

    companion object {
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy年MM月dd日 aHH:mm:ss")
        /**
         * Passed with the wait-pay navigation so its result comes back to onActivityResult under
         * this code.
         */
        const val REQUEST_CODE_WAIT_PAY = 1
    }

    override fun getLayoutId() = R.layout.fragment_recharge_history

    /**
     * Last page loaded: refresh resets it to 1, and each successful load-more increments it.
     */
    private var page = 1

    /**
     * Built once on first access, so the child-click listener is attached only once; it is set on
     * rc_view after a non-empty page arrives.
     */
    private val adapter by lazy {
        val historyAdapter = rwp.fund.internal.fragment.RechargeAdapter(this, R.layout.item_recharge_withdraw_history)
        historyAdapter.setOnItemChildClickListener { _, view, position ->
            val model = historyAdapter.getItem(position)!!
            when {
                view.id == R.id.rl_order_id -> {
                    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the record's uid, which is a different field from the id displayed in
                    // the row.
                    cmb.primaryClip = ClipData.newPlainText(null, model.uid)
                    showLongToast(getString(R.string.copy_success))
                }
                view.id == R.id.btn_action -> {
                    //OTC jump
                    if ("1" == model.use_otc) {
                        // The URL is built from the configured base_api, the record id and the
                        // user's encoded token; the log line below drops everything from "&token="
                        // on.
                        val url = "${ConfigCenter.getString("base_api")}transaction/otc-inmoney?id=${model.id}&token=${User.getCurrentUser()?.getEncodeToken()}"
                        Log.e("core", "otc_url:${url.substringBefore("&token=")}")

                        ARouter.getInstance().build("/rwp/web")
                            .withString("url", url)
                            .navigation()
                    }
                    else{
                        // Repackages the row as a RechargeResponse, the serializable type the
                        // wait-pay route is given under "order".
                        val order = RechargeResponse().apply {
                            retData = RechargeResponse.RetDataBean().apply {
                                create_time = model.create_time
                                id = model.id
                                orderrmb = model.orderrmb
                                orderusdt = model.orderusdt
                                outaddr = model.outaddr
                                outtype = model.outtype
                                outname = model.outname
                                radio = model.radio
                                state = model.state
                                status = model.status
                                uid = model.uid
                            }
                        }
                        // Navigating with a request code lets the wait-pay screen report back
                        // through onActivityResult.
                        ARouter.getInstance().build("/fund/recharge_wait_pay")
                            .withSerializable("order", order)
                            .navigation(context, REQUEST_CODE_WAIT_PAY)
                    }
                }
            }
        }
        historyAdapter
    }



    override fun initView() {
        super.initView()
        refresh_layout.isEnableLoadmore = true
        rc_view.run {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_ds_split_height_10dp)!!))
        }

        // Pull-to-refresh reloads page 1; load-more requests the page after the current one.
        refresh_layout.setOnRefreshListener { loadData() }
        refresh_layout.setOnLoadmoreListener { loadData(true) }
        loadData()
    }




    private fun loadData(loadMore: Boolean = false) {

        // Example: with page = 3, load-more requests 4 and refresh requests 1.
        val i = if (loadMore) {
            page + 1
        }
        else{
            1
        }
        Log.d("tang", "localPage is $i")
        showProgress()
        RetrofitManager.model.rechargeList(i.toString(), 0)
            .filterApiError()
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onNext = {
                    hideProgress()
                    val response = Gson().fromJson(it.toString(), RechargeList::class.java)
                    if (response.retData.list.isNotEmpty()) {
                        // A load-more page is appended to the rows shown; a refresh replaces them.
                        if (loadMore) adapter.addData(response.retData.list) else adapter.setNewData(response.retData.list)
                        rc_view?.adapter = adapter
                    } else if (!loadMore) {
                        adapter.setNewData(response.retData.list)
                    }

                    if (loadMore) {
                        // Load-more ends with a 2000 ms delay; page then advances even if the
                        // returned list was empty.
                        refresh_layout.finishLoadmore(2000, true)
                        ++page
                    }
                    else{
                        refresh_layout.finishRefresh(true)
                        page = 1
                    }
               },
                onError = {
                    Log.d("tang", "rechargeList onError: $it")
                    hideProgress()
                    showLongToast(if (it.isApiExcetion())
                        it.message
                    else
                        getString(rwp.user.R.string.network_error))
                    if (loadMore) {
                        // On failure page stays unchanged, so the next load-more requests the same
                        // page again.
                        refresh_layout.finishLoadmore(2000, false)
                    } else {
                        refresh_layout.finishRefresh(false)
                    }
                }
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the wait-pay screen reloads, starting again from page 1.
        if (requestCode == REQUEST_CODE_WAIT_PAY && resultCode == Activity.RESULT_OK){
            loadData()
        }
    }
}
