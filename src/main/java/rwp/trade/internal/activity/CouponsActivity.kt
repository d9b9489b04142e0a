/*
 * Shows the user's coupon list and lets them refresh it or retry it, with a loading, empty or
 * error state. onCreate builds the views and then calls loadData, which fetches the coupons and
 * hands them to a CouponAdapter. The adapter draws each row, and CouponItemChildClickListener
 * handles taps on a row's action button. The list state and pull-to-refresh are only ever changed
 * from the result of loadData.
 */
package rwp.trade.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v4.content.ContextCompat
import android.util.Log

import com.alibaba.android.arouter.facade.annotation.Route
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_coupons.*

import rwp.trade.R
import rwp.trade.internal.widget.CouponsPackage

import unnamed.createVerticalDividerItemDecoration

@Route(path = "/trade/coupons")
class CouponsActivity : BaseActivity() {

    /**
     * Shared with CouponAdapter, which formats each coupon's end time with it.
     */
    companion object {
        @SuppressLint("SimpleDateFormat")
        val DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd HH:mm")
    }

    /**
     * Stays null until initView registers it, so every use goes through a safe call.
     */
    private var loadService: LoadService<Any>? = null

    /**
     * Inside apply, this is the adapter, so the click listener reads rows from the same adapter it
     * is attached to.
     */
    private val adapter by lazy { CouponAdapter(this, R.layout.item_coupons).apply { setOnItemChildClickListener(CouponItemChildClickListener(this)) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons)
        // initView must run first, because it registers loadService and shows the loading state
        // that loadData later replaces.
        initView()
        loadData()
    }

    private fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        view_banner.setOnClickListener {
            val c = CouponsPackage()
            c.partnerHome(this)
        }
        rc_view.run {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            // The double-bang throws at startup if the divider drawable cannot be resolved.
            addItemDecoration(createVerticalDividerItemDecoration(context, ContextCompat.getDrawable(rc_view.context, R.drawable.devider_transparent_height_15dp)!!))
        }
        refresh_layout.setOnRefreshListener { loadData() }
        // The retry callback runs only after register has returned, so loadService is already set
        // when the callback reads it.
        loadService = LoadSir.getDefault().register(refresh_layout) { loadService?.showLoading();loadData() }
        loadService?.showLoading()
    }

    private fun loadData() {
        // Pull-to-refresh, LoadSir retry and onCreate all use this one request; binding to
        // ON_DESTROY drops any reply that arrives after the activity is destroyed.
        RetrofitManager.model.getCouponsList(1)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    Log.d("setting", it.toString())
                    val data = it?.retData?.list ?: arrayListOf()
                    adapter.setNewData(data)
                    rc_view?.adapter = adapter
                    if (data.isNotEmpty()) {
                        // A null reply or null list falls back to an empty list, so it shows the
                        // empty state, not an error.
                        loadService?.showSuccess()
                    } else {
                        loadService?.showEmpty()
                    }
                    refresh_layout.finishRefresh(true)
                }, onError = {
                    refresh_layout.finishRefresh(false)
                    loadService?.showError()
                })
    }
}
