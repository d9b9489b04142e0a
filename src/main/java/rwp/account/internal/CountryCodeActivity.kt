/*
 * Shows a closable screen with a vertically divided list of country-code rows and requests the SMS
 * code data when it is created. Each row binds fixed text. A tap on a row's child view stores
 * RESULT_OK as the activity's result. The request's success and failure paths both only hide the
 * progress indicator.
 */
package rwp.account.internal

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import rwp.account.R
import rwp.account.export.ROUTE_ACCOUNT_COUNTRY_CODE

import unnamed.createVerticalDividerItemDecoration

@Route(path = ROUTE_ACCOUNT_COUNTRY_CODE)
class CountryCodeActivity : BaseActivity() {
    /**
     * Built lazily, so the adapter and its click listener are created on first access.
     */
    private val adapter by lazy {
        object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_country_code) {
            /**
             * Every row gets the same fixed name and code strings, whatever the item holds.
             */
            override fun convert(helper: BaseViewHolder?, item: Any?) {
                helper?.setText(R.id.tv_content, "阿尔巴尼亚")
                helper?.setText(R.id.tv_code, "+3306")
            }
        }.apply {
            // On a child-view click, this sets RESULT_OK with an Intent holding no extras. The
            // caller receives that result whenever the activity later finishes.
            setOnItemChildClickListener { _, _, position ->
                getItem(position)
                val data = Intent()
                this@CountryCodeActivity.setResult(Activity.RESULT_OK, data)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_code)
        initView()
        loadData()
    }

    private fun initView() {
        // Closing finishes without setting a result. If a row was clicked earlier, the stored
        // RESULT_OK is still returned.
        findViewById<ImageButton>(R.id.ib_close).setOnClickListener { finish() }
        // Configures a vertical linear list with default item animations and a divider drawn in
        // the ds_split color.
        findViewById<RecyclerView>(R.id.rc_view).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            adapter = this@CountryCodeActivity.adapter
            addItemDecoration(
                    createVerticalDividerItemDecoration(
                            context,
                            ColorDrawable(ContextCompat.getColor(context, R.color.ds_split))
                    )
            )
        }
    }

    /**
     * The smsCodes request is bound to ON_DESTROY. Both its error and next callbacks only call
     * hideProgress.
     */
    private fun loadData() {
        RetrofitManager.model.smsCodes()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                        }, onNext = {
                    hideProgress()
                }
                )

    }
}
