/*
 * Shows a bottom popup where the user adds margin (bond) to an open order and sends the request to
 * the server. The Activity constructor inflates the layout, sets up the window, registers with
 * EventBus and wires the switch, the fee hint and the two buttons. loadData must run before buy,
 * because buy reads the stored order and the limit view's amount. While shown, the host activity's
 * window is dimmed to 0.7 alpha. dismiss restores full alpha and unregisters from EventBus; on
 * success, buy also posts OrdersUpdateEvent so order lists can refresh.
 */
package rwp.home.widget

import ai.rrr.rwp.socket.bindUntilEvent
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toYuan
import ai.rrr.rwp.http.RetrofitManager
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.allen.library.SuperButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rwp.home.R
import rwp.trade.export.AppendUpdateEvent
import rwp.trade.export.OrdersUpdateEvent
import rwp.trade.internal.view.AppleSwitchButton
import rwp.trade.internal.widget.AppendLimitView
import rwp.fund.export.MoneyCenter

class AppendBondPopupWindow : PopupWindow {
    var context: Activity? = null
    private var mInflater: LayoutInflater? = null
    private var view: View? = null
    private var alv: AppendLimitView? = null
    private var appleSwitchButton: AppleSwitchButton? = null
    private var tv_money: TextView? = null
    /**
     * The value field and localValue are filled by loadData and replaced by AppendUpdateEvent; buy
     * sends alv.value, not these fields.
     */
    private var value: Int = 0
    private var localValue: Int = 0
    private var order: Order? = null
    var mDialog: ForBBJDialog? = null

    /**
     * Only this constructor builds content and listeners, so popups made through the AttributeSet
     * constructors have no content view.
     */
    constructor(context: Activity) : super(context) {
        this.context = context
        this.mInflater = LayoutInflater.from(context)
        this.view = this.mInflater!!.inflate(R.layout.pop_append_bond, null)
        contentView = this.view
        initView(this.view!!)
        this.initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    private fun initView(v: View) {
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Being focusable lets back presses and touches go to the popup instead of the activity
        // underneath.
        isFocusable = true
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        animationStyle = R.style.popWindow_bottom_anim_style
    }

    private fun initListener() {
        EventBus.getDefault().register(this)

        alv = this.view!!.findViewById(R.id.sv)
        tv_money = this.view!!.findViewById(R.id.tv_money)
        val f = this.view!!.findViewById<TextView>(R.id.tv_fee)
        val c = this.view!!.findViewById<Button>(R.id.btn_cancel)
        val q = this.view!!.findViewById<SuperButton>(R.id.btn_confirm)
        //用余额来定最大值
        alv!!.max = MoneyCenter.getBalance().toDouble().toInt()
        appleSwitchButton = this.view!!.findViewById(R.id.appleSwitchButton)
        // A dialog opens only when the switch turns on; turning it off does nothing. Its first
        // button closes the dialog and opens the common-question page.
        appleSwitchButton!!.setmOnCheckedChangeListener { checked ->
            try {
                if (checked) {
                    mDialog = ForBBJDialog()
                    mDialog!!.setDialog(context!!, context!!.resources.getString(R.string.txt_bond_tit), context!!.resources.getString(R.string.txt_bond_cont),
                            View.OnClickListener {
                                mDialog!!.dismiss()
                                ARouter.getInstance().build("/profile/common_question").navigation()
                            },
                            View.OnClickListener {
                                mDialog!!.dismiss()
                            })
                }
            } catch (e: Exception) {
            }
        }

        // Tapping the fee text opens the same kind of two-button dialog, with the append-bond
        // title and text.
        f.setOnClickListener {
            try {
                mDialog = ForBBJDialog()
                mDialog!!.setDialog(context!!, context!!.resources.getString(R.string.txt_append_bond_tit), context!!.resources.getString(R.string.txt_append_bond_con),
                        View.OnClickListener {
                            mDialog!!.dismiss()
                            ARouter.getInstance().build("/profile/common_question").navigation()
                        },
                        View.OnClickListener {
                            mDialog!!.dismiss()
                        })
            } catch (e: Exception) {
            }
        }

        c.setOnClickListener {
            this.dismiss()
        }
        q.setOnClickListener {
            this.buy()
        }

    }


    fun loadData(order: Order) {
        // The switch is on only when is_append_bail is exactly 1; any other value leaves it off.
        appleSwitchButton!!.isChecked = order.is_append_bail == 1
        // The open amount is converted by toYuan(2) and then truncated, for example 150.75 becomes
        // 150. It becomes both the starting value and maxMoney for the limit view.
        localValue = order.openamount.toYuan(2).toInt()
        value = localValue
        alv!!.value = value
        alv!!.maxMoney = value
        alv!!.setOrder(order)
        alv!!.check()
        this.order = order
    }


    fun buy() {
        // Sends 1 or 0 for the switch state, the order id and the amount currently chosen in the
        // limit view. This fails if loadData has not stored an order.
        RetrofitManager.model.appendOrder(if (appleSwitchButton!!.isChecked) 1 else 0, order!!.orderid, alv!!.value)
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onNext = { jo ->
                            val msg = jo.optString("retMsg")

                            if (!TextUtils.isEmpty(msg)) {
                                // A non-empty retMsg from the server is shown; otherwise a fixed
                                // success text is shown. Either way, orders are refreshed and the
                                // popup closes.
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "追加保证金成功", Toast.LENGTH_SHORT).show()
                            }
                            EventBus.getDefault().post(OrdersUpdateEvent())

                            this.dismiss()
                        },
                        onError = { error ->
                            if (error.isApiExcetion()) {
                                // API errors show their message only if it is non-empty. Any other
                                // error shows the network-error string. On both paths the popup
                                // stays open.
                                if (!TextUtils.isEmpty(error.message)) {
                                    Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                Toast.makeText(context, context!!.resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppendUpdateEvent(event: AppendUpdateEvent) {
        // Both values are forced non-null, so an event without them throws here on the main
        // thread.
        value = event.value!!
        localValue = event.localValue!!
        // An empty str keeps the amount text that is already shown.
        if (!TextUtils.isEmpty(event.str)) {
            tv_money!!.text = event.str
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    fun setBgAlpha(bgAlpha: Float) {
        val lp = context!!.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        // Only an alpha of exactly 1f removes the dim flag; any other value adds it.
        if (bgAlpha == 1f) {
            context!!.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            context!!.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The attributes are assigned back because changing lp alone does not update the window.
        context!!.window.attributes = lp
    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel, for example 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        //设置背景颜色变暗
        setBgAlpha(0.7f)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        //设置背景颜色变暗
        setBgAlpha(0.7f)
    }

    override fun dismiss() {
        super.dismiss()
        // The registration is checked first, so a later dismiss skips unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        //添加pop窗口关闭事件，销毁时将背景透明度改变
        setBgAlpha(1f)
    }


}
