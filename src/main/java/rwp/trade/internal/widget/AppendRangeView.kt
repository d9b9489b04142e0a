/*
 * A stepper widget built on LinearLayout: it inflates view_range with minus and plus buttons and a
 * text view. A tap asks calcNextValue for a candidate and lets rangeAdapter.testValue veto it. An
 * accepted candidate is assigned to value, which fires valueChangedBlock, and then syncView
 * renders it through rangeAdapter.formatValue. A long press starts a CountDownTimer that re-clicks
 * the same button every interval ms for about as many ticks as there are steps left, and release,
 * cancel or detach stops it.
 */
package rwp.trade.internal.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import rwp.trade.R
import kotlin.math.ceil

@SuppressLint("SetTextI18n")
open class AppendRangeView : LinearLayout {
    /**
     * min and max bound the default adapter's check and the long-press timer length; nothing
     * enforces min <= max.
     */
    var min = 0

    var max = 100
    /**
     * Both the gap between repeated clicks and the unit that the remaining step count is
     * multiplied by.
     */
    val interval: Long = 200
    /**
     * calcNextValue computes value % step, so a step of 0 makes it throw ArithmeticException.
     */
    var step: Int = 1
    /**
     * Every assignment calls valueChangedBlock, even when the value does not change, including the
     * reset to max inside calcNextValue.
     */
    var value: Int = 0
        set(value) {
            field = value
            valueChangedBlock(value)
        }
    var valueChangedBlock: ((Int) -> Unit) = {}
    /**
     * Holds the candidate from the last tap, even one that the adapter rejected.
     */
    var localValue: Int = 0
    var takeProfit = true

    var isAppend = false

    var animator: ValueAnimator? = null
    /**
     * Rejects anything outside [min, max], whatever the direction, and formats values as plain
     * decimals.
     */
    var rangeAdapter: RangeAdapter = object : RangeAdapter {
        override fun testValue(value: Int , increment: Boolean): Boolean {
            return value < min || value > max
        }

        override fun formatValue(value: Int): CharSequence = value.toString()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_range, this)
        value = 0

        findViewById<Button>(R.id.btn_sub).setOnClickListener {
            localValue = calcNextValue(false)
            // A true result means reject: value stays as it was and the text is not re-rendered.
            if (rangeAdapter.testValue(localValue , false)) {
                return@setOnClickListener
            } else {
                value = localValue
            }
            syncView()
        }

        findViewById<Button>(R.id.btn_plus).setOnClickListener {
            localValue = calcNextValue(true)
            if (rangeAdapter.testValue(localValue , true)) {
                return@setOnClickListener
            }else{
                value = localValue
            }
            syncView()
        }

        findViewById<Button>(R.id.btn_sub).setOnLongClickListener {
            if (value > min) {
                // Timer length is ceil((value - min) / step) × interval; e.g. value 35, min 0,
                // step 10 gives ceil(3.5) = 4, so 800 ms of 200 ms ticks.
                countDownTimer = object : CountDownTimer(ceil((value - min).toDouble()/step.toDouble()).toLong() * interval , interval) {
                    override fun onFinish() {
                        countDownTimer?.cancel()
                    }

                    override fun onTick(time: Long) {
                        // callOnClick reruns the tap handler, so every tick goes through the same
                        // calcNextValue and veto.
                        findViewById<Button>(R.id.btn_sub)?.callOnClick()
                    }

                }
                countDownTimer?.start()
            }
            // Returning true consumes the long click, so releasing does not fire an extra tap.
            return@setOnLongClickListener true
        }
        // Returning false lets the button still receive the click and long-click; ACTION_UP or
        // ACTION_CANCEL only stops a running repeat.
        findViewById<Button>(R.id.btn_sub).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL){
                countDownTimer?.cancel()
            }
            return@setOnTouchListener false
        }
        findViewById<Button>(R.id.btn_plus).setOnLongClickListener {
            if (value < max) {
                // Same sizing toward max: value 35, max 100, step 10 gives ceil(6.5) = 7 ticks, so
                // 1400 ms.
                countDownTimer = object : CountDownTimer(ceil((max -value).toDouble()/step.toDouble()).toLong() * interval , interval) {
                    override fun onFinish() {
                        countDownTimer?.cancel()
                    }

                    override fun onTick(time: Long) {
                        findViewById<Button>(R.id.btn_plus)?.callOnClick()
                    }

                }
                countDownTimer?.start()
            }

            return@setOnLongClickListener true
        }
        findViewById<Button>(R.id.btn_plus).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL){
                countDownTimer?.cancel()
            }
            return@setOnTouchListener false
        }
    }

    /**
     * Renders value, not localValue, so a vetoed candidate never reaches the screen.
     */
    fun syncView() {
        findViewById<TextView>(R.id.tv_content).text =
            rangeAdapter.formatValue(value)
    }


    /**
     * One timer shared by both buttons; each long press replaces the reference.
     */
    private var countDownTimer: CountDownTimer? = null


    /**
     * TextView.setTextSize(float) takes the size in sp.
     */
    fun setTextSize(textSize: Float) {
        findViewById<TextView>(R.id.tv_content).textSize = textSize
    }

    // Intentionally does nothing; the buttons keep their state.
    fun setButtonEnabled(enabled: Boolean, index: Int) {
    }

    // With an open maximum, -1 stands for the value past max.
    open fun calcNextValue(plus: Boolean): Int {
        // Result is on the step grid, clamped to [min, max]; with an open maximum, -1 means past
        // max.
        var localValue: Int
        // Plus stays at -1, while minus writes max straight into value, firing the callback, and
        // returns it.
        if (value == -1 && isMaxOpen()) {
            if (plus) {
                setButtonEnabled(false, 5)
            } else {
                setButtonEnabled(true, 5)
                value = max
            }
            return value
        }
        // Off-grid values snap first: plus rounds down and minus rounds up, so step 10 with value
        // 35 gives 30 + 10 = 40 or 40 - 10 = 30.
        val mode = value % step
        localValue = value
        if (mode != 0) {
            localValue = when {
                plus && value == max -> {
                    value
                }
                plus -> {
                    value - mode
                }
                else -> {
                    value + step - mode
                }
            }
        }
        var inter = if (plus) {
            localValue + step
        } else {
            localValue - step
        }
        // Tests localValue, not inter: with an open max of 100, stepping from 95 gives 100, and
        // only the next plus gives -1.
        if (plus && isMaxOpen() && localValue >= max) {
            setButtonEnabled(false, 5)
            inter = -1
            return inter
        }
        // Clamps at min; e.g. value 5, step 10, min 0 snaps to 10, and 10 - 10 = 0 gives min.
        if (!plus && inter <= min) {
            inter = min
            setButtonEnabled(false, 3)
        } else {
            setButtonEnabled(true, 3)
            // Plus is clamped to max whether or not the maximum is open.
            if (plus && inter >= max && !isMaxOpen()){
                inter = max
                setButtonEnabled(false, 5)
            }else if (plus && inter >= max && isMaxOpen()){
                inter = max
                setButtonEnabled(true, 5)
            }else{
                setButtonEnabled(true, 5)
            }
        }
        return inter
    }

    var max_open = false
    fun setOpen(open :Boolean){
        max_open = open
    }
    fun isMaxOpen() : Boolean {
        return max_open
    }

    /**
     * Returns the shown text as a String, so any span styling is dropped.
     */
    fun text(): String {
        return findViewById<TextView>(R.id.tv_content).text.toString()
    }

    /**
     * Cancels repeating ticks so they do not keep clicking a detached view.
     */
    override fun onDetachedFromWindow() {
        countDownTimer?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * testValue returning true vetoes a candidate, and formatValue supplies the displayed text.
     */
    interface RangeAdapter {
        fun testValue(value: Int , increment: Boolean): Boolean
        fun formatValue(value: Int): CharSequence
    }
    fun clear(){
        // Indices 5 and 3 are the same ones calcNextValue uses for the plus-side and minus-side
        // limits.
        setButtonEnabled(true, 5)
        setButtonEnabled(true, 3)
    }
}
