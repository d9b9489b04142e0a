/*
 * Base fragment for a news component: it is subscribed to the default EventBus only between
 * onStart and onStop, and it starts its first load when lazyload runs. Subclasses supply loadData
 * and may override onSelected and onUnselected.
 */
package ai.rrr.rwp.chart.fragments

import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.socket.model.Quote

import org.greenrobot.eventbus.EventBus

abstract class BaseNewsComponentFragment : BaseFragment() {

    private var quote: Quote? = null

    var dynamicCategory = true
        set(value) {
            field = value
        }

    override fun onStart() {
        super.onStart()
        // EventBus register throws unless this class or a subclass declares a @Subscribe method.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        super.initView()
    }

    override fun lazyload() {
        super.lazyload()
        if (dynamicCategory) {

        }
        // The first load clears nothing and loads no extra page, but asks the subclass to move to
        // the right end of the chart.
        loadData(false, false, true)
    }

    open fun onSelected() {

    }

    open fun onUnselected() {

    }

    public fun isLandscape(): Boolean {
        // Missing arguments or a missing key both give false.
        return arguments?.getBoolean("landscape", false) ?: false
    }


    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * @param reload 是否清空
     * @param loadMore 加载更多
     * @param moveToRight 是否跳到折线图右边
     */
    abstract fun loadData(reload: Boolean = false, loadMore: Boolean = false, moveToRight: Boolean = false)
}
