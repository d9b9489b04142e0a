/*
 * Lists the user's cash tasks fetched through TradeClient and lets a completed one be claimed.
 * initView wires the list, pull-to-refresh and a LoadSir page over the refresh layout. loadData
 * then fetches tasks and switches that page between loading, error, empty and content. The adapter
 * binds each task's progress and, once complete, a button that calls getAward, which reloads the
 * list on success.
 */
package rwp.broker

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.design.showEmpty
import ai.rrr.rwp.design.showError
import ai.rrr.rwp.design.showLoading
import ai.rrr.rwp.socket.TradeClient
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.CaskTask
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toYuan

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import org.json.JSONObject

import unnamed.createVerticalDividerItemDecoration

@Route(path = "/broker/cash_task")
class CashTaskActivity : BaseActivity() {

    /**
     * Created in initView; while it is null, loadData's callbacks skip the page switch.
     */
    private var loadService: LoadService<*>? = null
    // Tasks still in progress ignore clicks on their button
    val emptyClickListener = View.OnClickListener {}
    private val adapter by lazy {
        object : BaseQuickAdapter<CaskTask, BaseViewHolder>(R.layout.item_cask_task) {
            /**
             * Runs for every bound row, recycled ones included, so both branches set text, colour,
             * background and listener; the processing branch must replace any getAward listener
             * left from an earlier row.
             */
            override fun convert(helper: BaseViewHolder?, item: CaskTask) {
                helper?.setText(R.id.tv_name, item.name)
                helper?.setVisible(R.id.tv_type_label, item.type == 1)
                helper?.setText(R.id.tv_money, item.money.toYuan(2).toPlainString())
                // Text and bar both treat left as the done count out of number, e.g. left 3 and
                // number 5 shows 3/5 with the bar at 60%.
                helper?.setText(R.id.tv_progress, "${item.left}/${item.number}")
                val pb = helper?.getView<ProgressBar>(R.id.pb)
                pb?.max = item.number
                pb?.progress = item.left
                val btn = helper?.getView<Button>(R.id.btn)
                // Complete once left reaches number; a larger left counts too, so 6/5 still offers
                // the reward.
                if (item.left >= item.number) {
                    btn?.text = getString(R.string.get_award)
                    btn?.setTextColor(ContextCompat.getColor(this@CashTaskActivity.context, R.color.white))
                    btn?.setBackgroundResource(R.drawable.shape_bg_cask_task_round)
                    btn?.setOnClickListener { getAward(item) }
                } else {
                    btn?.text = getString(R.string.processing)
                    btn?.setTextColor(ContextCompat.getColor(this@CashTaskActivity.context, R.color.ds_second_level_text))
                    btn?.setBackgroundResource(R.drawable.shape_unselected_border_round)
                    btn?.setOnClickListener(emptyClickListener)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_task)
        // initView must run first so the adapter and loadService exist before loadData's results
        // arrive.
        initView()
        loadData()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rc_view)?.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            // Puts a transparent 10dp gap between rows; the !! throws if the drawable cannot be
            // loaded.
            addItemDecoration(
                createVerticalDividerItemDecoration(
                    context,
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.devider_transparent_height_10dp
                    )!!
                )
            )
        }
        findViewById<RecyclerView>(R.id.rc_view).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { loadData() }
        // The callback is the retry action from the error or empty page: it shows loading again,
        // then refetches.
        loadService = LoadSir.getDefault().register(findViewById<SmartRefreshLayout>(R.id.refresh_layout)) {
            loadService?.let { it.showLoading() }
            loadData()
        }
        // The first fetch starts behind the loading page rather than an empty list.
        loadService?.let { it.showLoading() }
    }

    private fun loadData() {
        // Shared by first load, pull-to-refresh, retry and a successful claim. Any failure shows
        // the error page and closes the refresh gesture as failed.
        TradeClient.api.queryTaskInfo().filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
            onError = {
                it.printStackTrace()
                loadService?.let { it.showError() }
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(false)
            },
            onNext = {
                val list = it.info?.datas ?: ArrayList()
                if (list.isEmpty()) {
                    // A null info or datas counts as an empty list here.
                    loadService?.let { it.showEmpty() }
                } else {
                    adapter.setNewData(list)
                    loadService?.showSuccess()
                }
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(true)
            }
        )
    }

    /**
     * Sends the task's id as the JSON field id; the progress indicator shown first is hidden on
     * both outcomes.
     */
    fun getAward(item: CaskTask) {
        showProgress()
        val params = JSONObject()
        params.put("id", item.id)
        // API errors show their own message, any other failure the generic network text; success
        // reloads the list so the claimed task's new state appears.
        TradeClient.api.getTaskMoney(params).filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY).subscribeBy(
            onError = {
                hideProgress()
                showLongToast(if (it.isApiExcetion()) it.message else getString(R.string.network_error))
            },
            onNext = {
                hideProgress()
                showLongToast(getString(R.string.get_success))
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
                loadData()
            }
        )
    }


}
