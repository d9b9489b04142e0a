/*
 * Shows a pending recharge order awaiting payment, with amounts, the receiving account, a
 * countdown and actions to copy details, cancel the order or report it as paid. onCreate reads the
 * order from the intent and forwards orders already marked paid to /fund/recharge_wait_confirm;
 * otherwise it fills the views and calls initView, which starts the countdown and wires the
 * listeners. sendConf loads the url that becomes urlcode, which the btn_pay_alipay handler splices
 * into its intent URI. Cancelling runs openorderConfirmDialog then closeOrder; paying runs
 * openPayDialog then setPay, and both finish with RESULT_OK on success.
 */
package rwp.fund.internal.activity

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.ktx.app.showLongToast
import ai.rrr.rwp.base.ktx.app.showShortToast
import ai.rrr.rwp.base.ktx.view.gone
import ai.rrr.rwp.base.ktx.view.show
import ai.rrr.rwp.base.utils.umengEvent
import ai.rrr.rwp.base.widget.OrderConfirmDialog
import ai.rrr.rwp.base.widget.PayConfirmDialog
import ai.rrr.rwp.http.RetrofitManager
import ai.rrr.rwp.http.bean.BaseReponse
import ai.rrr.rwp.http.bean.InMoneyConf
import ai.rrr.rwp.http.bean.RechargeResponse
import ai.rrr.rwp.http.bean.User
import ai.rrr.rwp.socket.filterApiError
import ai.rrr.rwp.socket.isApiExcetion
import ai.rrr.rwp.socket.subscribeBy
import ai.rrr.rwp.socket.util.toMillisecond
import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_recharge_wait_pay.*
import rwp.fund.R
import rwp.im.export.ImMarkerFragment
import rwp.user.export.getCurrentUser

@Route(path = "/fund/recharge_wait_pay")
class RechargeWaitPayActivity : BaseActivity() {

    /**
     * Set once in onCreate from the "order" extra and read by every later method; the id sent by
     * closeOrder and setPay comes from its retData.
     */
    private var order: RechargeResponse? = null
    /**
     * Order creation time in milliseconds; timerStart reads it with !!, so it must be assigned
     * before initView runs.
     */
    var mPayTime: Long? = null
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_wait_pay)

        // Started before the order checks, so the request also goes out when onCreate redirects
        // and finishes; bindUntilEvent ties it to ON_DESTROY.
        sendConf()

        // The safe cast yields null when the extra is missing or has another type, and every later
        // order?. read then yields null too.
        order = intent.getSerializableExtra("order") as? RechargeResponse


        // An order whose retMsg is this status text is treated as already paid and goes straight
        // to the confirmation screen.
        if (order?.retMsg == "已付款,等待确认") {
            ARouter.getInstance()
                    .build("/fund/recharge_wait_confirm")
                    .withSerializable("order", order)
                    .navigation()
            finish()
            // Returning here keeps initView, and with it the timer and the !! on mPayTime, from
            // running for a finished activity.
            return
        }

        // A retData.state of "2" takes the same redirect as the retMsg check above.
        if ("2"==order?.retData?.state){
            ARouter.getInstance()
                    .build("/fund/recharge_wait_confirm")
                    .withSerializable("order", order)
                    .navigation()
            finish()
            return
        }

        // Must come before initView, because timerStart derives the countdown length from this
        // value.
        mPayTime = order?.retData?.create_time?.toMillisecond()
        initView()


        tv_rmb.text = "¥" + order?.retData?.orderrmb
        tv_amount.text = order?.retData?.orderusdt



        tv_receive_name.text = order?.retData?.outname
        tv_account.text = order?.retData?.outaddr

        // The current user's mobile number is shown as the remark that rl_code copies.
        var user = User.getCurrentUser()
        tv_remark.text = user?.user?.mobile

    }

    private fun initView() {
        timerStart()

        // outtype picks the channel: "2" hides the transfer-help and btn_pay_alipay views, "1"
        // shows the button and gives it a handler, and any other value only sets the label.
        if("2"==order?.retData?.outtype){
            btn_alipay_desc.gone()
            tips_text.gone()
            btn_pay_alipay.gone()
            tv_pay_channel.text = "银行卡"
        }else if ("1"==order?.retData?.outtype){
            tv_pay_channel.text = "支付宝"
            btn_pay_alipay.show()
            btn_pay_alipay.setOnClickListener{
                try {
                    var url = "intent://platformapi/startapp?saId=10000007&" +
                            "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" +
                            "%3Dweb-other&_t=1472443966571#Intent;" +
                            "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
                    // urlcode is filled only when sendConf's response arrives, so a tap before
                    // then uses the field's initial value; parseUri or startActivity failures are
                    // caught below and shown as a toast.
                    var intent = Intent.parseUri(url.replace("{urlCode}",urlcode), Intent.URI_INTENT_SCHEME);
                    startActivity(intent);
                }catch (e:Exception){
                    e.printStackTrace()
                    showLongToast("请先安装支付宝")
                }
            }
        }else{
            tv_pay_channel.text = "未知渠道"
        }




        toolbar.setNavigationOnClickListener { onBackPressed() }
        btn_alipay_desc.setOnClickListener {
            ARouter.getInstance().build("/fund/alipay_transfer_desc").navigation()
            umengEvent(context, "twgl1")
        }

        // rl_account and copy_auth both copy tv_account; each copy handler puts a plain-text clip
        // with no label and shows the same success toast.
        rl_account.setOnClickListener {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText(null, tv_account.text.toString())
            showLongToast(getString(R.string.copy_success))
        }

        rl_code.setOnClickListener {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText(null, tv_remark.text.toString())
            showLongToast(getString(R.string.copy_success))
        }

        copy_auth.setOnClickListener {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText(null, tv_account.text.toString())
            showLongToast(getString(R.string.copy_success))
        }

        phone.text = User.getCurrentUser()?.user?.mobile
        copy_phone.setOnClickListener {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.primaryClip = ClipData.newPlainText(null, phone.text.toString())
            showLongToast(getString(R.string.copy_success))
        }

        btn_cancel.setOnClickListener {
            openorderConfirmDialog()

            umengEvent(context, "cxdd")
        }

        btn_submit.setOnClickListener {
            openPayDialog()
            umengEvent(context, "wyfk")
        }

        // Adds the fragment only when fl_im is empty, so a recreated activity does not stack a
        // second one; commitAllowingStateLoss lets the commit go through even after state has been
        // saved.
        if (supportFragmentManager.findFragmentById(R.id.fl_im) == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fl_im, ImMarkerFragment.newInstance(1, "lxkf3"))
                    .commitAllowingStateLoss()
        }
    }


    /**
     * Sends the cancel request for the order id; the screen finishes with RESULT_OK only when the
     * reply parses to retCode 0 plus the expected success message, and any other reply leaves it
     * open.
     */
    private fun closeOrder() {
        showProgress()
        RetrofitManager.model.cancleRecharge(order?.retData?.id.toString())
                .filterApiError()
                .bindUntilEvent(this@RechargeWaitPayActivity, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        Log.d("RechargeWaitPay", "closeOrder: " + it)
                        hideProgress()

                        showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                    },
                    onNext = {
                        Log.d("RechargeWaitPay", "closeOrder: " + it)
                        hideProgress()
                        var bean = Gson().fromJson(it.toString(), BaseReponse::class.java)
                        if (bean.retCode == 0 && bean.retMsg == "撤销成功") {
                            hideProgress()
                            context.setResult(Activity.RESULT_OK)
                            context.finish()
                        }
                    }
                )
    }


    /**
     * Reports the order as paid; any onNext moves to the confirmation screen with the same order
     * and finishes this one with RESULT_OK, while errors show the API message or a network error.
     */
    private fun setPay() {
        showProgress()
        RetrofitManager.model.confirmRecharge(order?.retData?.id)
                .filterApiError()
                .bindUntilEvent(this@RechargeWaitPayActivity, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        onError = {
                            Log.d("RechargeWaitPay", "setPay: " + it)
                            hideProgress()
                            showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                        },
                        onNext = {
                            Log.d("RechargeWaitPay", "setPay: " + it)
                            hideProgress()

                            ARouter.getInstance()
                                    .build("/fund/recharge_wait_confirm")
                                    .withSerializable("order", order)
                                    .navigation()

                            context.setResult(Activity.RESULT_OK)
                            context.finish()
                        }
                )
    }

    /**
     * Builds and shows the cancel dialog; confirm calls closeOrder only when the agreed box is
     * checked, otherwise a short toast asks the user to tick it.
     */
    fun openorderConfirmDialog() {
        //创建
        var  bottomlistviewdialog  = OrderConfirmDialog(this)
        bottomlistviewdialog.onCreateView()
        bottomlistviewdialog.setUiBeforShow()
        bottomlistviewdialog.setCanceledOnTouchOutside(false)
        //显示
        bottomlistviewdialog.show()

        bottomlistviewdialog.agreed.setOnClickListener {

        }
        bottomlistviewdialog.cancel.setOnClickListener {
            bottomlistviewdialog.dismiss()
        }
        bottomlistviewdialog.confirm.setOnClickListener {
            if (bottomlistviewdialog.agreed.isChecked) {
                closeOrder()
            } else {
                showShortToast("请您勾选确认我还没有付款给对方")
            }

        }

    }



    /**
     * Shows the pay dialog; confirm dismisses it and calls setPay.
     */
    fun openPayDialog() {
        //创建
        var  bottomlistviewdialog  = PayConfirmDialog(this)
        bottomlistviewdialog.onCreateView()
        bottomlistviewdialog.setUiBeforShow()
        bottomlistviewdialog.setCanceledOnTouchOutside(false)
        //显示
        bottomlistviewdialog.show()

        bottomlistviewdialog.cancel.setOnClickListener {
            bottomlistviewdialog.dismiss()
        }
        // The dialog closes before the request runs, so one tap sends one confirmRecharge call.
        bottomlistviewdialog.confirm.setOnClickListener {
            bottomlistviewdialog.dismiss()
            setPay()

        }

    }


//===========================计时器

    private fun getTime(hqtime: Long):Long{
        // Minutes left until one hour after hqtime, truncated: created 10 min 30 s ago gives
        // 3,600,000 − 630,000 = 2,970,000 ms, which is 49 minutes.
        var time = hqtime + 1000*60*60- System.currentTimeMillis()
        var ssr = time/1000/60
        return ssr;
    }


    //格式化时间

    fun formatTime(millisecond:Long): String {
        // Splits milliseconds into minutes and seconds and zero-pads each below 10: 65,000 ms
        // gives "01:05", 754,000 ms gives "12:34".
        var minute = (millisecond / 1000 / 60).toInt()
        var second = (millisecond / 1000 % 60).toInt()
        if (minute < 10) {//如果分钟为一位数
            return if (second < 10) {
                "0"+minute+":0"+second
            } else {
                "0"+ minute + ":" + second
            }
        } else {
            return if (second < 10) {
                "" + minute + ":0" + second
            } else {
                "" + minute + ":" + second
            }
        }

    }

    /**
     * Written by sendConf from the config response and read when btn_pay_alipay is tapped.
     */
    var urlcode =""
    /**
     * Kept so onDestroy can cancel the running timer.
     */
    private var countDownTimer: CountDownTimer? = null
    fun  timerStart() {
        val CountDownTime = mPayTime!!
        // Whole minutes back to milliseconds, so leftover seconds are dropped: 49 minutes gives 60
        // × 49,000 = 2,940,000 ms.
        var ssr = 60*((getTime(CountDownTime))*1000)

        val remainTimeTv = findViewById<TextView>(R.id.paytime)
        // Ticks once per second and writes the remaining time as mm:ss into paytime.
        val timer = object : CountDownTimer(ssr.toLong(),1000) {

            override fun onTick(millisUntilFinished: Long) {

                remainTimeTv.text = formatTime(millisUntilFinished)

            }
            override fun onFinish() {
                remainTimeTv.text = "00:00"
                // When the timer ends, the Alipay button is disabled and the title shows the order
                // as cancelled. The timer is cancelled in onDestroy.
                findViewById<Button>(R.id.btn_pay_alipay).setEnabled(false)
                findViewById<TextView>(R.id.toolbar_title).text = "订单已取消"
            }

        }
        timer.start()
        countDownTimer = timer
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Has no observeOn, unlike closeOrder and setPay; onNext stores retData.url in urlcode.
     */
    fun sendConf(){
        showProgress()
        RetrofitManager.model.inmoneyConf()
                .filterApiError()
                .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
                .subscribeBy(
                        onError = {
                            hideProgress()
                            showLongToast(if (it.isApiExcetion()) it.message else getString(rwp.user.R.string.network_error))
                        },
                        onNext = {
                            hideProgress()
                            var code:BaseReponse<InMoneyConf> = it
                            urlcode= code.retData.url



                        }
                )
    }
}
