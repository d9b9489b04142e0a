/*
 * Base fragment for a chart component that keeps its k-line data in step with CategoryService and
 * live prices. loadData runs on lazyload, when the symbol changes, when the chart asks to load
 * more, and on a CategoryService config change (only if dynamicCategory was true at lazyload). It
 * also runs when a PriceEvent from EventBus cannot be applied by the KLinesContainer. Subclasses
 * provide the chart view, the container and loadData.
 */
package ai.rrr.rwp.chart.fragments

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.chart.interfaces.ChartView
import ai.rrr.rwp.chart.interfaces.KLinesContainer
import ai.rrr.rwp.socket.model.Quote
import ai.rrr.rwp.socket.ws.event.PriceEvent

import android.util.Log

import com.blankj.utilcode.util.LogUtils
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rwp.quote.CategoryService

abstract class ChartComponentFragment : BaseFragment() {

    private var onChartValueSelectedListener: OnChartValueSelectedListener? = null

    private var quote: Quote? = null

    var dynamicCategory = true
        set(value) {
            field = value
        }

    /**
     * Assigning symbol first runs the setter, which already calls loadData(true, false, true) if
     * the symbol differs. The container is then emptied and loadData(false, false, false) runs, so
     * a changed symbol leads to two loads.
     */
    private val currentConfigChangedCallback = {
        symbol = CategoryService.symbol
        getKLinesContainer().setNewData(ArrayList())
        Log.d("code1", "currentConfigChangedCallback")
        loadData(false, false, false)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        super.initView()
        // Applies any listener stored earlier by setOnChartValueSelectedListener, since that call
        // may run before the chart view exists.
        getChartView()?.setOnChartValueSelectedListener(onChartValueSelectedListener)
        getChartView()?.setLoadMoreCallback {
            LogUtils.d("load more")
            Log.d("core1", "setLoadMoreCallback")
            loadData(false, true, false)
        }
    }

    override fun lazyload() {
        super.lazyload()
        if (dynamicCategory) {
            // Registration depends on dynamicCategory at this moment; changing the flag later
            // neither registers nor unregisters the callback.
            CategoryService.registerCurrentConfigChangedCallback(currentConfigChangedCallback)
        }
        Log.d("core1", "lazyload")
        loadData(false, false, true)
    }

    /**
     * The initial value is read from CategoryService when the fragment is constructed, so that
     * first value does not go through the setter.
     */
    var symbol = CategoryService.symbol
        set(value) {
            val oldSymbol = field
            field = value
            // symbol already reads the new field here. Setting the same symbol again loads
            // nothing, while switching from A to B calls loadData(true, false, true).
            if (oldSymbol != symbol) {
                Log.d("core1", "symbol")
                loadData(true, false, true)
            }
        }

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener?) {
        onChartValueSelectedListener = l
        // getChartView may be null here; initView applies the stored listener again once the view
        // is set up.
        getChartView()?.setOnChartValueSelectedListener(onChartValueSelectedListener)
    }

    open fun onSelected() {

    }

    open fun onUnselected() {

    }

    public fun isLandscape(): Boolean {
        return arguments?.getBoolean("landscape", false) ?: false
    }


    override fun onDestroy() {
        // This removes the same lambda instance passed at registration, because the property holds
        // one instance per fragment.
        CategoryService.unregisterCurrentConfigChangedCallback(currentConfigChangedCallback)
        super.onDestroy()
    }

    /**
     * 转发PriceEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPriceEvent(event: PriceEvent) {
        // ThreadMode.MAIN delivers on the main thread, so updateK and any loadData it triggers run
        // there.
        updateK(event.toQuote())
    }

    private fun updateK(quote: Quote) {
        this.quote = quote
        var container: KLinesContainer? = null
        try {
            // Any Throwable from getKLinesContainer leaves container null, so the quote is only
            // stored and nothing loads.
            container = getKLinesContainer()
        } catch (e: Throwable) {
            // ignore failures to obtain the container
        }
        // A false result from updateLatestQuote triggers a plain reload with no clearing, no extra
        // page and no scroll.
        if (container != null && !container.updateLatestQuote(quote)) {
            Log.d("code1", "updatek")
            loadData(false, false, false)
        }
    }

    /**
     * Each use of getChartView in this class goes through a null-safe call. getKLinesContainer is
     * declared non-null, but updateK still tolerates it throwing.
     */
    abstract fun getChartView(): ChartView?
    abstract fun getKLinesContainer(): KLinesContainer

    /**
     * @param reload 是否清空
     * @param loadMore 加载更多
     * @param moveToRight 是否跳到折线图右边
     */
    abstract fun loadData(reload: Boolean = false, loadMore: Boolean = false, moveToRight: Boolean = false)
}
