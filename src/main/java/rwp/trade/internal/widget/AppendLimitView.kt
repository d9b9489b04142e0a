/*
 * Provides a minus/plus stepper for adjusting the margin on an open order. The two buttons move an
 * integer amount by step, and the adapter's range test decides whether a candidate goes into value
 * or is only sent to check. Setting value redraws the text through the adapter and calls
 * valueChangedBlock. check validates a candidate against the order given to setOrder and against
 * MoneyCenter's balance and latest price, recomputing max as it goes, and then either shows a
 * toast or posts an AppendUpdateEvent. Holding a button repeats its click through a shared
 * CountDownTimer, which touch-up, cancel or detaching stops.
 */
package rwp.trade.internal.widget

import ai.rrr.rwp.socket.model.Order
import ai.rrr.rwp.socket.util.angle2yuan

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.SizeUtils

import kotlin.math.ceil

import org.greenrobot.eventbus.EventBus

import rwp.fund.export.MoneyCenter
import rwp.trade.R
import rwp.trade.export.AppendUpdateEvent

@SuppressLint("SetTextI18n")
class AppendLimitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_range, this)
    }
    /**
     * Holds the last candidate computed by a button. check reads this field, not v, for its max
     * test and for the event, so it always reflects the latest tap.
     */
    var localValue=0
    /**
     * One timer is shared by both buttons, and a new long press replaces the reference. Every
     * cancel goes through this field.
     */
    private var countDownTimer: CountDownTimer?=null
    fun syncView() {
        val TvText = findViewById<TextView>(R.id.tv_content)
        TvText.text = rangeAdapter.formatValue(value)
    }

    /**
     * Snaps an off-step value to the step grid before moving. With step 10, value 23 becomes 20
     * and then 30 when increasing, or 30 and then 20 when decreasing. A value already on the grid
     * moves by exactly step.
     */
    fun calcNextValue(increment: Boolean): Int {
        var positiveValue = value
        val module = value % step
        if (module == 0) {
        } else if (increment) {
            // At max with an off-step value, the value is not rounded down. With max 95 and step
            // 10 the result is 105, which the range test then rejects.
            if (value == max) {
                positiveValue = value

            } else {
                positiveValue =
                    value - module

            }
        } else {
            // When decreasing, the value is rounded up first, so one press lands on the next lower
            // multiple of step.
            positiveValue =
                value + (step - module)

        }
        if (increment) {
            positiveValue += step
        } else {
            positiveValue -= step
        }
        return positiveValue
    }

    /**
     * 设置文字大小(sp)
     *
     * @param size 文字大小
     */
    fun setTextSize(size: Float) {
        val content = findViewById<TextView>(R.id.tv_content)
        content.textSize = size
    }

    var min = 10 // 最小输入
    var max = 100 // 最大输入
    var step = 1
    /**
     * The property initializer sets the field without calling this setter. The first render
     * therefore happens at value = 0 in the second init block.
     */
    var value = 0
        set(value) {
            field = value
            syncView()
            valueChangedBlock(value)
        }

    interface RangeAdapter {
        fun testValue(value: Int, increment: Boolean): Boolean
        fun formatValue(value: Int): CharSequence
    }

    /**
     * This default adapter is replaced in the second init block, so its formatting is never shown.
     */
    var rangeAdapter: RangeAdapter = object : RangeAdapter {

        override fun testValue(value: Int, increment: Boolean): Boolean {
            return value < min || value > max
        }

        override fun formatValue(value: Int): CharSequence {
            return value.toString()
        }
    }
    var valueChangedBlock: (Int) -> Unit = {}

    /**
     * This block runs after rangeAdapter and valueChangedBlock are initialized. Only then can
     * value = 0 safely call syncView and the block.
     */
    init {
        step = 10
        rangeAdapter = object : RangeAdapter {
            override fun testValue(value: Int, increment: Boolean) = value < min || value > max
            override fun formatValue(value: Int): CharSequence {
                val text = "$value"
                val spannable = SpannableStringBuilder(text)
                val span = AbsoluteSizeSpan(SizeUtils.sp2px(14f))
                // The span covers the whole text with a pixel size converted from 14sp. The digits
                // are drawn at that size, not at the 16sp set by setTextSize.
                spannable.setSpan(span, 0, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                return spannable
            }
        }
        setTextSize(16f)
        value = 0
        findViewById<Button>(R.id.btn_sub).setOnClickListener {
            localValue = calcNextValue(false)
            // A candidate inside min..max is accepted without check. An out-of-range candidate
            // goes to check, whose toast explains the rejection.
            if(!rangeAdapter.testValue(localValue!!, false)) {
                value=localValue
                syncView()
            } else {
                check(localValue!!)
            }
        }
        findViewById<Button>(R.id.btn_plus).setOnClickListener {
            localValue=calcNextValue(true)
            if(!rangeAdapter.testValue(localValue!!, true)) {
                value=localValue
                // check's default argument reads value after this assignment, so v here equals
                // localValue.
                check()
                syncView()
            } else {
                check(localValue!!)
            }
        }
        findViewById<Button>(R.id.btn_sub).setOnLongClickListener {
            if (value > min) {
                // This sets the number of repeats needed to reach min. For example, value 55, min
                // 10 and step 10 give ceil(4.5) = 5, so the timer runs 5 × 200 ms.
                val count = ceil((value - min).toDouble() / step).toLong()
                countDownTimer = object : CountDownTimer(count * interval, interval) {
                    override fun onFinish() {
                        countDownTimer?.cancel()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        // Each tick replays a click, so every repeat goes through the same range
                        // test and check.
                        findViewById<Button>(R.id.btn_sub)?.callOnClick()
                    }
                }
                countDownTimer?.start()
            }
            return@setOnLongClickListener true
        }
        // Returning false lets the button still receive click and long-click events. Lifting or
        // cancelling the touch ends the repeat.
        findViewById<Button>(R.id.btn_sub).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                countDownTimer?.cancel()
            }
            return@setOnTouchListener false
        }
        findViewById<Button>(R.id.btn_plus).setOnLongClickListener {
            if (value < max) {
                val count = ceil((max - value).toDouble() / step).toLong()
                countDownTimer = object : CountDownTimer(count * interval, interval) {
                    override fun onFinish() {
                        countDownTimer?.cancel()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<Button>(R.id.btn_plus)?.callOnClick()
                    }
                }
                countDownTimer?.start()
            }
            return@setOnLongClickListener true
        }
        findViewById<Button>(R.id.btn_plus).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                countDownTimer?.cancel()
            }
            return@setOnTouchListener false
        }
    }

    /**
     * This is declared below the init blocks. The listeners read it only on a long press, after
     * construction has set it to 200.
     */
    val interval = 200L
    var animator: ValueAnimator? = null

    override fun onDetachedFromWindow() {
        // Cancelling here stops pending ticks from clicking buttons after the view has left the
        // window.
        countDownTimer?.cancel()
        super.onDetachedFromWindow()
    }
    var max_open=false
    fun setOpen(value:Boolean){
        this.max_open=value
    }
    fun isMaxOpen():Boolean=max_open
    fun text():String{
        val TvText = findViewById<TextView>(R.id.tv_content)
        return TvText.text.toString()
    }

    /**
     * check dereferences this with !!. If setOrder was never called, check throws inside its try
     * block, and the exception is only printed.
     */
    private var order: Order? = null
    fun clear(){
        setButtonEnabled(true, Gravity.RIGHT)
        setButtonEnabled(true, Gravity.LEFT)

    }
    fun setOrder(o: Order){
        this.order=o
    }
    /**
     * This is added to the balance when check recomputes max in the low-balance branch.
     */
    var maxMoney=0

    fun setButtonEnabled(value: Boolean, gravity: Int) {

    }

    // 校验调整后的保证金,通过后发送更新事件
    fun check(v: Int =value) {
        try {
            // v is multiplied by 100 to match openamount and contract_e2. inner_openamount divides
            // by 100 to compare with v.
            val innerValue=v.toDouble()*100
            val inner_openamount=order!!.openamount/100.0
            val contract=order!!.contract_e2
            val balance=MoneyCenter.getBalance().toInt()
            // max is overwritten here, which also changes later stepping and range tests. For
            // example, with contract_e2 50000, a balance of 300 gives 300 + maxMoney, while a
            // balance of 800 gives 50000 / 100 / 2 = 250 by integer division.
            max=if (balance<order!!.contract_e2!!.toInt()/100) {
                MoneyCenter.getBalance().toInt()+maxMoney
            }else{
                val forceIOpenLever = order!!.contract_e2
                val forceOpenLever = forceIOpenLever!!.toInt()
                forceOpenLever/100/2
            }

            val openPrice=order!!.openprice


            // If v is 0, innerValue is 0 and forceLevel becomes Infinity. That falls into the
            // 0.002 tier and fails the > 200 test, unless an earlier check returns first.
            val forceLevel=contract!!.toDouble()/innerValue

            // For example, contract 100000 and innerValue 2000 give forceLevel 50, which falls in
            // the 0.0035 tier, so maintainDepositE2 is 350.
            val maintainDepositRatio = if (forceLevel < 50) {
                0.005
            } else if (forceLevel < 120) {
                0.0035
            } else {
                0.002
            }
            val maintainDepositE2 = contract.toDouble() * maintainDepositRatio
            // A bsflag of "1" takes the buy formula. Any other value, including null, takes the
            // sell formula.
            val isBuy=order!!.bsflag=="1"
            val max_ForcePx: Double
            if(isBuy){
                // Continuing the example with openfee 60: (2000 − 60 − 350) / 100000 = 0.0159, so
                // a buy gives openPrice × 1.0159 and a sell gives openPrice × 0.9841.
                val forceBuyPriceE2=
                        (innerValue - order!!.openfee - maintainDepositE2) / contract.toDouble()
                val forceBuyPriceE4=openPrice*(1+forceBuyPriceE2)
                max_ForcePx=forceBuyPriceE4
                val hk_px: Double = MoneyCenter.getLatestPx(order!!.currency_id)
                // A buy is rejected when the computed price is below the latest price. The sell
                // branch rejects when it is above.
                if(max_ForcePx<hk_px){
                    Toast.makeText(context,"低于最小杠杆,调整失败",Toast.LENGTH_SHORT).show()
                    return
                }
            }else{
                val forceBuyPriceE2=
                        (innerValue - order!!.openfee - maintainDepositE2) / contract.toDouble()
                val forceBuyPriceE4=openPrice*(1-forceBuyPriceE2)
                max_ForcePx=forceBuyPriceE4
                val hk_px: Double = MoneyCenter.getLatestPx(order!!.currency_id)
                if(max_ForcePx>hk_px){
                    Toast.makeText(context,"低于最小杠杆,调整失败",Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Only an increase checks the minimum balance. With openamount 800 (8) and v 20, the
            // balance must be at least 2 here and at least 12 below.
            if (v>inner_openamount){
              if(inner_openamount<10){
                  if(MoneyCenter.getBalance()<10-inner_openamount){
                      Toast.makeText(context,"余额不足,调整失败",Toast.LENGTH_SHORT).show()
                      return
                  }
              }else if(MoneyCenter.getBalance()<10){
                  Toast.makeText(context,"余额不足,调整失败",Toast.LENGTH_SHORT).show()
                  return
              }
            }
            // Uses v, so a candidate passed in from a button is checked against the balance
            // using the candidate amount.
            if(MoneyCenter.getBalance()<v-inner_openamount){
                Toast.makeText(context,"余额不足,调整失败",Toast.LENGTH_SHORT).show()
                return
            }
            if(forceLevel>200){
                Toast.makeText(context,"超出最大杠杆,调整失败",Toast.LENGTH_SHORT).show()
                return
            }
            // Both sides are in the ×100 scale. The amount added may not exceed half of
            // contract_e2.
            if(innerValue-order!!.openamount>contract.toDouble()/2){
                Toast.makeText(context,"低于最小杠杆,调整失败",Toast.LENGTH_SHORT).show()
                return
            }
            // This tests localValue, not v. A candidate the adapter rejected against the old max
            // can pass against the max recomputed above, and then be posted while value stays
            // unchanged.
            if(max<localValue!!){
                Toast.makeText(context,"低于最小杠杆,调整失败",Toast.LENGTH_SHORT).show()
                return
            }
            if (isBuy) {
                // Prices below 1000 are formatted with scale 4 and all others with scale 2. The
                // buy and sell branches post the same event.
                if(max_ForcePx<1000){
                    EventBus.getDefault().post(AppendUpdateEvent(this.value, localValue!!,angle2yuan(max_ForcePx, scale = 4).toPlainString()))
                }else
                    EventBus.getDefault().post(AppendUpdateEvent(this.value, localValue!!,angle2yuan(max_ForcePx, scale = 2).toPlainString()))
            } else {if(max_ForcePx<1000){
                EventBus.getDefault().post(AppendUpdateEvent(this.value, localValue!!,angle2yuan(max_ForcePx, scale = 4).toPlainString()))
            }else
                EventBus.getDefault().post(AppendUpdateEvent(this.value, localValue!!,angle2yuan(max_ForcePx, scale = 2).toPlainString()))
            }

        }catch (ev:Exception){
            // Any exception, including one from a missing order or field, ends the check with no
            // toast and no event.
            ev.printStackTrace()
        }
    }

}
