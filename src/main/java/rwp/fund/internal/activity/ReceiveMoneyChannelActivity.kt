/*
 * Shows the user's saved receiving methods in a pull-to-refresh list and lets them add or edit
 * one, or pick one in selection mode. onCreate builds the toolbar, list and footer, then loadData
 * fetches the methods on an IO thread and hands them to the adapter on the main thread. New
 * methods start from the footer: bank card directly when otc is 1, otherwise an action sheet
 * handled by onItemClick. Edits start from a row's update button, and both flows open bind screens
 * for a result so that onActivityResult can refresh the list when they return OK.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.http.AppConfigHelper
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.DepositeMethod
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import rwp.fund.R

import unnamed.createVerticalDividerItemDecoration

/**
 * 资金-收款方式
 */
@Route(path = "/fund/receive_money_channel")
class ReceiveMoneyChannelActivity : BaseActivity(), OnItemClickListener {

    /**
     * True when the caller wants a method picked; the adapter wires row clicks only in that case,
     * so the rl_handle branch below runs only then. Defaults to false.
     */
    val selectChannel by lazy { intent.getBooleanExtra("selectChannel", false) }
    private val adapter by lazy { ReceiveMoneyChannelAdapter(this, R.layout.item_receive_money_channel).apply {
        setOnItemChildClickListener { _, view, position ->
            getItem(position)?.let {
                when(view.id) {
                    R.id.rl_handle -> {
                        // Returns the tapped method to the caller under "paytype" and closes the
                        // screen.
                        val data = Intent().also{ data ->
                            data.putExtra("paytype", it)
                        }
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }

                    R.id.tv_update -> {
                        // Type "1" is edited on the Alipay screen and every other type on the bank
                        // card screen; REQUEST_CODE_UPDATE makes onActivityResult refresh the list
                        // when the edit returns OK.
                        if(it.pay_type == "1") {
                            ARouter.getInstance().build("/fund/bind_alipay")
                                    .withSerializable("paytype", it)
                                    .navigation(this@ReceiveMoneyChannelActivity, REQUEST_CODE_UPDATE)
                        } else {
                            ARouter.getInstance().build("/fund/bind_bankcard")
                                    .withSerializable("paytype", it)
                                    .navigation(this@ReceiveMoneyChannelActivity, REQUEST_CODE_UPDATE)
                        }
                    }
                }
            }
        }
    } }

    /**
     * Copied from the app config's use_otc in initView; a value of 1 limits new methods to bank
     * cards.
     */
    var otc = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_money_channel)
        initView()
        loadData()
    }

    private fun initView() {
        // Throws if the config is absent, so it must be loaded before this screen opens.
        otc = AppConfigHelper.getConfig(context)!!.use_otc
        // 标题栏
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // 列表
        findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(context, R.drawable.devider_transparent_height_10dp)!!))
        }
        // 底部
        val footerView = View.inflate(context, R.layout.footer_receive_money_channel, null)
        footerView.setOnClickListener {
            // Request code 1, here and in onItemClick, equals REQUEST_CODE_NEW, so a successful
            // bind refreshes the list.
            if(otc == 1) {
                ARouter.getInstance().build("/fund/bind_bankcard")
                        .navigation(this, 1)
            } else {
                AlertView(getString(R.string.choose_pay_channel), null, getString(R.string.cancel), null,
                        arrayOf(getString(R.string.alipay), getString(R.string.bank_card)), this, AlertView.Style.ActionSheet, this).show()
            }
        }
        // Touching adapter here creates it lazily; it is attached to the RecyclerView only after
        // the first successful load.
        adapter.addFooterView(footerView)

        // 下拉刷新
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            loadData()
        }
        loadData()
    }

    private fun loadData() {
        showProgress()
        // The subscription ends at ON_DESTROY. Each result is turned into JSON text with toString,
        // parsed as DepositeMethod, and setNewData replaces the whole list. On error the toast
        // shows the API's message for API exceptions and a generic network error otherwise, and
        // the refresh finishes as failed.
        RetrofitManager.model.depositList()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Log.d("tang", "收款方式列表onError: $it")
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
                }, onNext = {
                    hideProgress()
                    Log.d("tang", "收款方式列表: $it")
                    val response = Gson().fromJson(it.toString(), DepositeMethod::class.java)
                    findViewById<RecyclerView>(R.id.rc_view).adapter = adapter
                    adapter.setNewData(response.retData.payMethods)
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                })
    }

    /***************************************************************************
     * 底部弹窗
     **************************************************************************/
    override fun onItemClick(o: Any?, position: Int) {
        // Positions follow the action sheet's item array: 0 is Alipay and 1 is bank card. Other
        // positions do nothing.
        when (position) {
            0 -> ARouter.getInstance().build("/fund/bind_alipay").navigation(this, 1)
            1 -> ARouter.getInstance().build("/fund/bind_bankcard").navigation(this, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results from the add or edit flows cause a refresh; autoRefresh fires the
        // refresh listener, which calls loadData.
        if ((requestCode == REQUEST_CODE_NEW || requestCode == REQUEST_CODE_UPDATE) && resultCode == Activity.RESULT_OK) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    companion object {
        private const val REQUEST_CODE_NEW = 1
        private const val REQUEST_CODE_UPDATE = 2
    }
}
