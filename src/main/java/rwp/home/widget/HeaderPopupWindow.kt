/*
 * Shows a popup list of entries. loadData fetches news items, wraps them in two fixed entries and
 * hands them to a quick adapter whose rows open web or profile screens through ARouter. Only the
 * Activity constructor sets the context, inflates pop_list and prepares the list; the other
 * constructors leave those fields null, and every method that reads them depends on the Activity
 * one. isInit and getPopHeight report the load state and the list height for sizing before
 * showing. Showing the popup dims the host activity window, and dismissing it restores the window
 * through setBgAlpha.
 */
package rwp.home.widget

import ai.rrr.rwp.base.utils.ConfigCenter
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.CQAModel
import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.subscribeBy
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import rwp.home.R
import rwp.home.utils.ViewUtil

/**
 * 平台头部弹框
 */
class HeaderPopupWindow : PopupWindow {

    private var context: Activity? = null

    private var mInflater: LayoutInflater? = null

    private var view: View? = null

    private var rc_view: RecyclerView? = null

    /**
     * Set only after a successful load; it stays false if the request fails.
     */
    private var init = false

    private val mAdapter by lazy {
        object : BaseQuickAdapter<CQAModel, BaseViewHolder>(R.layout.item_pop) {
            /**
             * Rows are reused, so every bind sets the click listener again. A later
             * setOnClickListener replaces an earlier one, which lets the special titles below
             * override the default news-detail link built from item.id.
             */
            override fun convert(helper: BaseViewHolder, item: CQAModel) {
                val iv = helper.getView<ImageView>(R.id.iv)
                helper.setText(R.id.tv_title, item.title)
                helper.convertView.setOnClickListener {
                    ViewUtil.dismissBubble()
                    ARouter.getInstance().build("/rwp/web")
                            .withString("title", item.title)
                            .withString("url", ConfigCenter.getString("base_api") + "site/news-detail?id=" + item.id)
                            .navigation()
                }
                // This exact title gets its own page and icon. The other branches match
                // substrings, so the first matching branch wins and unmatched titles fall back to
                // icon_pop_about.
                if (item.title == "保险基金") {
                    helper.convertView.setOnClickListener {
                        ViewUtil.dismissBubble()
                        ARouter.getInstance().build("/rwp/web")
                                .withString("title", "保险基金")
                                .withString("url", ConfigCenter.getString("base_api") + "site/ins")
                                .navigation()
                    }
                    iv.setImageResource(R.drawable.icon_pop_dp)
                } else if (item.title.contains("强制平仓")) {
                    iv.setImageResource(R.drawable.icon_pop_zdpc)
                } else if (item.title.contains("自动减仓")) {
                    iv.setImageResource(R.drawable.icon_pop_zdjc)
                } else if (item.title.contains("撮合议价")) {
                    iv.setImageResource(R.drawable.icon_pop_zdyj)
                } else if (item.title.contains("关于合约")) {
                    helper.convertView.setOnClickListener {
                        ViewUtil.dismissBubble()
                        ARouter.getInstance().build("/profile/common_question").navigation()
                    }
                    iv.setImageResource(R.drawable.icon_pop_about)
                } else {
                    iv.setImageResource(R.drawable.icon_pop_about)
                }
            }
        }
    }

    constructor(context: Activity) : super(context) {
        this.context = context
        this.mInflater = LayoutInflater.from(context)
        view = mInflater!!.inflate(R.layout.pop_list, null)
        contentView = view
        initView(view!!)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initView(v: View) {
        // The width is a fixed 50dp converted to pixels; the height follows the list content.
        width = dip2px(context!!, 50F)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(-0x1))
    }

    private fun initListener() {
        this.rc_view = view!!.findViewById(R.id.rc_view)
        with(rc_view!!) {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
        }
        // The adapter itself is attached later, in loadData, once data arrives.
        rc_view!!.setHasFixedSize(true)
        rc_view!!.isNestedScrollingEnabled = false
    }

    fun loadData() {
        RetrofitManager.model.getNewsHomeList(6, 1)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    val data: java.util.ArrayList<CQAModel> = it?.retData?.list ?: java.util.ArrayList()
                    val model1 = CQAModel(0, "", "保险基金")
                    val model2 = CQAModel(4, "", "关于合约")
                    data.add(0, model1)
                    data.add(data.size, model2)
                    mAdapter.setNewData(data)
                    rc_view?.adapter = mAdapter
                    if (!data.isEmpty()) {
                        init = true
                    }
                })
    }

    fun isInit(): Boolean {
        return init
    }

    fun getPopView(): View {
        return view!!
    }

    /**
     * Allows 50dp per row: five rows give 250dp, which at density 2 is 250*2+0.5 = 500.5,
     * truncated to 500 px.
     */
    fun getPopHeight(): Int {
        return dip2px(context!!, 50 * mAdapter.itemCount.toFloat())
    }

    /**
     * Changes the alpha of the whole host activity window. The dim-behind flag is cleared only at
     * exactly 1 and added for any other value, and the attributes are written back so the change
     * takes effect.
     */
    fun setBgAlpha(bgAlpha: Float) {
        val lp = context!!.window.attributes
        lp.alpha = bgAlpha
        if (bgAlpha == 1f) {
            context!!.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            context!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        context!!.window.attributes = lp
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 50dp at density
     * 2.75 is 137.5, plus 0.5 gives 138.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Dims the activity to 0.7 after the popup is on screen; dismiss restores it to 1.
     */
    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        setBgAlpha(0.7f)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        setBgAlpha(0.7f)
    }

    override fun dismiss() {
        super.dismiss()
        setBgAlpha(1f)
    }

}
