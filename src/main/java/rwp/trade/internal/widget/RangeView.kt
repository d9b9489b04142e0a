/*
 * Holds an integer value in a stepper widget with minus and plus buttons around a text field,
 * moving it by step on each click and repeating the click on a timer during a long press. Each
 * click asks calcNextValue for a candidate and lets the RangeAdapter veto it before assigning
 * value, whose setter redraws the text and calls valueChangedBlock. calcNextValue also enables or
 * disables both buttons, and in max-open mode it can return -1 to mark a full position. Both long
 * presses share one countDownTimer field, which release, cancel or detaching from the window
 * stops.
 */
package rwp.trade.internal.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.view_range.view.*
import kotlin.math.ceil
import rwp.trade.R

@SuppressLint("SetTextI18n")
open class RangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * When false and max is not 100, reaching max keeps the plus button disabled and shows a toast
     * unless isSimula is set.
     */
    var takeProfit: Boolean = true  //主要是止盈的用
    var max_open = false
    var animator: ValueAnimator? = null
    private var countDownTimer: CountDownTimer? = null

    var isSimula = false
    var isAppend = false
    /**
     * Milliseconds between repeated clicks during a long press.
     */
    val interval: Long = 200

    /**
     * Every assignment, including the one in init, redraws the text and fires valueChangedBlock,
     * so a block set after construction does not see the initial 0.
     */
    var value = 0
        set(value) {
            field = value
            syncView()
            valueChangedBlock(value)
        }
    var min = 1
    var max = 100
    var step = 1

    /**
     * Returning true rejects the candidate. The default rejects anything outside min..max, so with
     * min at 1 the -1 full-position marker is never stored.
     */
    var rangeAdapter: RangeAdapter = object : RangeAdapter {
        override fun testValue(value: Int, increment: Boolean): Boolean {
            return (value < min ||
                    value > max)
        }

        override fun formatValue(value: Int): CharSequence {
            return "$value"
        }
    }

    var valueChangedBlock: (value: Int) -> Unit = {}

    init {
        // Inflating must come first, because the synthetic btn_sub, btn_plus and tv_content
        // lookups below read the inflated children.
        inflate(context, R.layout.view_range, this)
        value = 0
        btn_sub.setOnClickListener {
            // The candidate is taken only if the adapter accepts it. From value 1 with min 1,
            // calcNextValue returns 1 and the value stays.
            val value1 = calcNextValue(false)
            if (!rangeAdapter.testValue(value1, false)) {
                value = value1
                syncView()
            }
        }
        btn_plus.setOnClickListener {
            val value1 = calcNextValue(true)
            if (!rangeAdapter.testValue(value1, true)) {
                value = value1
            }
        }

        //减少
        btn_sub.setOnLongClickListener {
            if (this.value > this.min) {
                // The timer length covers the remaining steps. With value 50, min 1 and step 10,
                // ceil(49 / 10) = 5 gives a 1000 ms timer ticking every 200 ms, and each tick
                // presses minus again.
                val length = ceil((this.value - this.min).toDouble() / this.step).toLong()
                countDownTimer = object : CountDownTimer(length * interval, interval) {
                    override fun onFinish() {
                        countDownTimer?.cancel()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        btn_sub?.callOnClick()
                    }
                }
                countDownTimer?.start()
            }
            true
        }
        btn_sub.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                countDownTimer?.cancel()
            }
            // Returning false leaves the event to the normal click and long-click handling; this
            // listener only stops the repeat on release or cancel.
            false
        }

        //增加
        btn_plus.setOnLongClickListener {
            if (value < max) {
                // Same timing as the minus side, counting steps up to max: value 20, max 100 and
                // step 30 give ceil(80 / 30) = 3.
                val length = ceil((max - value).toDouble() / step).toLong()
                countDownTimer = object : CountDownTimer(length * interval, interval) {
                    override fun onFinish() {
                        countDownTimer?.cancel()
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        btn_plus?.callOnClick()
                    }
                }
                countDownTimer?.start()
            }
            true
        }
        btn_plus.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                countDownTimer?.cancel()
            }
            false
        }
    }

    fun setSim(b: Boolean) {
        this.isSimula = b
        // Switching simulation mode also puts max back to 100.
        this.max = 100
    }


    interface RangeAdapter {
        fun testValue(value: Int, increment: Boolean): Boolean
        fun formatValue(value: Int): CharSequence
    }

    //判断是不是最大模式
    fun isMaxOpen(): Boolean {
        return max_open
    }

    private fun syncView() {
        tv_content.text = rangeAdapter.formatValue(value)

    }

    // 返回最新的加减符号的值
    open fun calcNextValue(increment: Boolean): Int {
        // -1 代表满仓状态
        if (value == -1 && isMaxOpen()) {
            // In max-open mode -1 stands for the full position. Plus stays disabled, while minus
            // leaves that state by setting value to max through the setter.
            if (increment) {
                setButtonEnabled(false, Gravity.RIGHT)
            } else {
                setButtonEnabled(true, Gravity.RIGHT)
                //减就直接回到最大
                value = max
            }
            return value
        }
        //先按步长对齐当前值
        val result1 = value % step

        // Off-step values are aligned first, down for plus and up for minus. With value 7 and step
        // 5, plus gives 5 then 10, and minus gives 10 then 5. A plus at max keeps the value
        // unaligned.
        var result = value
        if (result1 != 0) {
            if (increment && value == max) {
                result = value
            } else {
                if (increment) {
                    //这个加
                    result = value - result1
                } else {
                    //这个减
                    result = value + (step - result1)
                }

            }
        }
        //过滤说加满，就过滤了不执行的
        if (increment && isMaxOpen() && result >= max) {
            // In max-open mode, a plus at or past max yields the -1 marker instead of a higher
            // number.
            setButtonEnabled(false, Gravity.RIGHT)
            return -1
        }


        //先计算新的值，在开始判断
        val new_result = if (increment) {
            result + step
        } else {
            result - step
        }


        //减到最小值就不能再减
        if (!increment && new_result <= min) {
            //满足了要显示最小值就让他按钮不能用
            setButtonEnabled(false, Gravity.LEFT)
            // Any result at or under min is clamped to min with minus disabled; every other path
            // re-enables minus.
            return min
        } else {
            //反正除了上面这个最小，剩下的都还可以用只是加到最大了，就加不了
            setButtonEnabled(true, Gravity.LEFT)

        }


        // Outside max-open mode, reaching max returns max. Plus is re-enabled only when takeProfit
        // is true or max is 100.
        if (increment && new_result >= max && !isMaxOpen()) {
            setButtonEnabled(false, Gravity.RIGHT)
            //过滤止损的自己有说明的也不能加了
            if (!takeProfit && max != 100) {
                if (!isSimula) {
                    //判断不是模拟，显示你风控原因说明不能用
                    ToastUtils.showShort("止损率过高将无法覆盖手续费")
                }
            } else {
                //剩下的才是止盈了的自己能加到最大，然后可以使用了
                setButtonEnabled(true, Gravity.RIGHT)
            }
            return max

        } else if (increment && new_result >= max && isMaxOpen()) {
            //满仓模式下到最大后还能再加一次进入满仓
            setButtonEnabled(true, Gravity.RIGHT)
            // Returns max with plus still enabled, so the next plus reaches the branch above and
            // returns -1.
            return max
        } else {
            //这样子加是正常的
            setButtonEnabled(true, Gravity.RIGHT)
            return new_result
        }
    }

    fun setTextSize(size: Float) {
        tv_content.textSize = size
    }

    override fun onDetachedFromWindow() {
        // Stops any running repeat so no tick presses a button after the view leaves the window.
        countDownTimer?.cancel()
        super.onDetachedFromWindow()
    }

    fun setOpen(value: Boolean) {
        max_open = value
    }

    /**
     * Re-enables both buttons without touching value.
     */
    fun clear() {
        //清空的就把按钮给他设置为正常了
        setButtonEnabled(true, Gravity.RIGHT)
        setButtonEnabled(true, Gravity.LEFT)
    }

    fun setButtonEnabled(value: Boolean, gravity: Int) {

        // 3 and 5 are Gravity.LEFT and Gravity.RIGHT, selecting minus or plus. Enabled uses the
        // normal background and darker text, disabled uses the disable background and lighter
        // text, and any other gravity changes nothing.
        if (gravity == 3 && value) {
            btn_sub.isEnabled = value
            btn_sub.setBackgroundResource(R.drawable.shape_range_bg_left_round)
            btn_sub.setTextColor(context.resources.getColor(R.color.text_content666))

        } else if (gravity == 3) {
            btn_sub.isEnabled = value
            btn_sub.setBackgroundResource(R.drawable.shape_range_bg_left_round_disable)
            btn_sub.setTextColor(context.resources.getColor(R.color.text_content999))

        } else if (gravity == 5 && value) {
            btn_plus.isEnabled = value
            btn_plus.setBackgroundResource(R.drawable.shape_range_bg_right_round)
            btn_plus.setTextColor(context.resources.getColor(R.color.text_content666))
        } else if (gravity == 5) {
            btn_plus.isEnabled = value
            btn_plus.setBackgroundResource(R.drawable.shape_range_bg_right_round_disable)
            btn_plus.setTextColor(context.resources.getColor(R.color.text_content999))

        }
    }
}
