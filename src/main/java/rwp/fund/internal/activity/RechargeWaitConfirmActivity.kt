/*
 * Shows a pending recharge order passed in the "order" extra and lets the user copy payment
 * details, cancel the order, contact service or go back to the main screen. onCreate must set
 * order before initView, because initView reads the order state to choose the cancel button's
 * role. Cancelling goes through a confirmation dialog and then closeOrder, which calls the cancel
 * API and, on the expected success reply, sets RESULT_OK and finishes.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.design.AlertDialog
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.BaseReponse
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
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import rwp.fund.R
import rwp.im.export.ImMarkerFragment
import rwp.user.export.Service
import rwp.user.export.currentUser

@Route(path = "/fund/recharge_wait_confirm")
class RechargeWaitConfirmActivity : BaseActivity() {


    /**
     * Reading it before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    internal lateinit var order: RechargeResponse


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recharge_wait_confirm)

        // The non-null cast throws when the extra is missing or is not a RechargeResponse, so
        // callers must always supply it.
        order = intent.getSerializableExtra("order") as RechargeResponse

        // Must run after order is assigned, since initView reads order.retData.state.
        initView()

        findViewById<TextView>(R.id.tv_usdt).text = "购买" + order.retData.orderusdt + "个USDT"

        findViewById<TextView>(R.id.tv_rmb).text = "¥" + order.retData.orderrmb

        findViewById<TextView>(R.id.tv_receive_name).text = order.retData.outname

        findViewById<TextView>(R.id.tv_account).text = order.retData.outaddr

        val user = User.currentUser

        // With no current user this sets null text, which leaves the remark view empty.
        findViewById<TextView>(R.id.tv_remark).text = user?.user?.mobile

    }

    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<RelativeLayout>(R.id.rl_account).setOnClickListener {

            // Copies the text shown in tv_account rather than the order field, so the clipboard
            // matches what the user sees.
            val cmb = this@RechargeWaitConfirmActivity.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText(null, findViewById<TextView>(R.id.tv_account).text.toString())

            showLongToast(getString(R.string.copy_success))
        }

        findViewById<RelativeLayout>(R.id.rl_code).setOnClickListener {

            val cmb = this@RechargeWaitConfirmActivity.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the remark view's text, which holds the user's mobile number set in onCreate.
            cmb.primaryClip = ClipData.newPlainText(null, findViewById<TextView>(R.id.tv_remark).text.toString())

            showLongToast(getString(R.string.copy_success))
        }

        // When state is "2" the cancel button becomes a service-contact button; the click listener
        // tests the same state, so label and action agree.
        if (order.retData.state == "2") {
            findViewById<Button>(R.id.btn_cancel).text = "联系客服"
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            if (order.retData.state == "2") {
                Service.showService(this);
            } else {
                // The confirm label sits on the negative button, and only that button dismisses
                // the dialog and calls closeOrder.
                AlertDialog.Builder(context).setCancelable(true).setMessage("取消订单前请确认未向卖家账户打款")
                        .setPositiveButton(getString(R.string.cancel))
                        .setNegativeButton(getString(R.string.confirm)) { dialog, _ ->
                            dialog.dismiss()
                            closeOrder()
                        }
                        .show()
                // Logged when the dialog is shown, whichever button the user then picks.
                umengEvent(context, "cxdd2")
            }
        }


        findViewById<Button>(R.id.btn_submit).setOnClickListener {


            // Opens the main route with index 0; this activity is not finished here.
            ARouter.getInstance().build("/rwp/main")
                    .withInt("index", 0).navigation()


            umengEvent(context, "fhsy")
        }

        // commitAllowingStateLoss lets this add go through even if the activity's state has
        // already been saved.
        if (supportFragmentManager.findFragmentById(R.id.fl_im) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_im, ImMarkerFragment.newInstance(1, "lxkf4")).commitAllowingStateLoss()
        }
    }


    /**
     * On error the progress is hidden and a toast shows the API exception's message, or the
     * network error string for any other failure.
     */
    internal fun closeOrder() {
        showProgress()

        // bindUntilEvent ends the subscription at ON_DESTROY, so neither callback runs on a
        // destroyed activity.
        RetrofitManager.model.cancleRecharge(order.retData.id)
                .filterApiError().bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(onNext = {
                    Log.d("tang", "closeOrder: $it")

                    hideProgress()

                    val response = Gson().fromJson(it.toString(), BaseReponse::class.java)
                    if (response.retCode == 0 && response.retMsg == "撤销成功") {

                        hideProgress()
                        // Reached only when the reply has retCode 0 and retMsg equal to the exact
                        // success text; any other reply just hides progress and leaves the screen
                        // open with no message.
                        context.setResult(Activity.RESULT_OK)
                        context.finish()
                    }
                }, onError = {
                    Log.d("tang", "closeOrder: $it")
                    hideProgress()
                    showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                })


    }

}
