/*
 * A custom View that draws a row of text labels (each value followed by a string-resource suffix)
 * above a thin rounded track, with a bitmap handle marking the selected item. Data comes in
 * through setNewData or setCurrentValue, which both post their work to the view's queue. A
 * relayout reaches onMeasure, which fills itemCenterXArray with one x per label; onDraw and
 * onSingleTapUp then read that array. A tap goes through the GestureDetector to onSingleTapUp,
 * which animates currentCenterX to the nearest label and then commits the selection through
 * setCurrent, which reports it through positionChangedBlock.
 */
package rwp.trade.internal.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.blankj.utilcode.util.SizeUtils

import rwp.trade.R

class LeverRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), GestureDetector.OnGestureListener {
    companion object {
        internal val TAG = LeverRadioGroup::class.java.simpleName
    }

    /**
     * Called with the view as receiver each time setCurrent runs, even when the index did not
     * change; the default does nothing.
     */
    var positionChangedBlock: LeverRadioGroup.(itemIndex: Int, itemValue: String) -> Unit = { _, _ -> }

    /**
     * Built only in calcItemCenterXArray during measure, so it cannot be read before the first
     * measure with non-empty values.
     */
    private lateinit var itemCenterXArray: Array<Float>
    private val bgRect = RectF()
    private val bgPaint = Paint().apply {
        color = Color.parseColor("#F6F6F6")
        style = Paint.Style.FILL
    }

    private val splitRect = RectF()
    private val selectedRadiusPaint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
    }
    private val splitPaint = Paint().apply {
        color = Color.parseColor("#999790")
        style = Paint.Style.FILL
    }
    private val selectedTextPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.ds_content)
        textSize = SizeUtils.sp2px(14f).toFloat()
        isAntiAlias = true
        isFakeBoldText = true
    }
    private val unselectedTextPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.ds_second_level_text)
        textSize = SizeUtils.sp2px(14f).toFloat()
        isAntiAlias = true
    }
    /**
     * Half-width of the tap zone around each label centre used by onSingleTapUp.
     */
    private val radius = SizeUtils.dp2px(25f) / 2f
    private var current = 0
    private val calcTextHeightRect = Rect()
    /**
     * True while a ValueAnimator runs; moveToPositionAnimated ignores new requests until it
     * clears.
     */
    private var moving = false
    /**
     * Where the handle is drawn. It follows animation frames and otherwise equals
     * itemCenterXArray[current].
     */
    private var currentCenterX = 0f

    private val handleBitmap: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.ic_lever_yellow)
    }

    private val detector = GestureDetector(context, this)

    private var values: List<String> = ArrayList()

    private var lastMeasureWidth = 0

    /**
     * The centre is only updated once the view has a width, because the array exists only after
     * measure; before that, calcItemCenterXArray takes current into account later. The callback
     * fires in both cases.
     */
    private fun setCurrent(value: Int) {
        post {
            current = value
            if(measuredWidth != 0) {
                currentCenterX = itemCenterXArray[current]
                invalidate()
            }
            this.positionChangedBlock(this, current, values[current])
        }
    }

    /**
     * An empty list is stored but triggers nothing else. Otherwise resetItem forces onMeasure to
     * rebuild the centres even if the width is unchanged, since the labels may differ. current is
     * clamped to the new last index, and with moveToFirst the selection moves to the last index.
     */
    fun setNewData(values: List<String>, moveToFirst: Boolean = true) {
        this.values = values
        if (values.isEmpty()) return
        post {
            resetItem = true
            if (current >= values.size) {
                setCurrent(values.size - 1)
            }
            requestLayout()
            if (moveToFirst) {
                moveToPosition(values.size - 1)
            }
        }
    }

    private var resetItem = false

    /**
     * Height is always forced to 36dp whatever the spec says. The track is 6dp tall and sits 4dp
     * above the bottom, so it spans y = 26dp to 32dp.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, SizeUtils.dp2px(36f))
        if ((lastMeasureWidth != measuredWidth && values.isNotEmpty()) || resetItem) {
            bgRect.left = 0f
            bgRect.right = measuredWidth.toFloat()
            bgRect.bottom = measuredHeight.toFloat() - SizeUtils.dp2px(4f)
            bgRect.top = bgRect.bottom - SizeUtils.dp2px(6f)
            calcItemCenterXArray()
            lastMeasureWidth = measuredWidth
            resetItem = false
        }
    }

    fun getData(): List<String> {
        return values
    }

    private fun moveToPosition(index: Int) {
        require(index < values.size) { "position must less then count" }
        setCurrent(index)
    }

    /**
     * current changes only when the animation ends or is cancelled, so until then onDraw still
     * styles the old item as selected while the handle moves. Both end and cancel commit the
     * target index.
     */
    private fun moveToPositionAnimated(index: Int) {
        require(index < values.size) { "position must less then count" }
        if (current == index) {
            return
        } else if (moving) {
            return
        }
        val va = ValueAnimator.ofFloat(itemCenterXArray[current], itemCenterXArray[index]).apply {
            duration = 330
            addUpdateListener {
                currentCenterX = it.animatedValue as Float
                invalidate()
            }
        }
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                moveToPosition(index)
                moving = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                moveToPosition(index)
                moving = false
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })

        moving = true
        va.start()
    }

    /**
     * Each equal entry calls moveToPosition, so with duplicates the last match wins and the
     * callback fires once per match. With no match, an empty string selects index 0 and any other
     * string selects the last index.
     */
    fun setCurrentValue(value: String) {
        post {
            var hasSet = false


            values.forEachIndexed { index, s ->
                if (value == s) {
                    moveToPosition(index)
                    hasSet = true
                }
            }
            if (!hasSet) {
                moveToPosition(if (value.isEmpty()) 0 else values.size - 1)
            }

        }
    }


    private fun getTextValueByPosition(position: Int): String {
        return values[position] + resources.getString(R.string.bei)
    }

    /**
     * The first centre is half the first label's width from the left edge, and the last is half
     * the last label's width from the right edge, so both end labels touch the edges. Example:
     * width 300, labels 20 and 40 wide, 4 values gives left 10, right 280, step 90 and centres 10,
     * 100, 190, 280. With one value its only centre is the right-aligned position.
     */
    private fun calcItemCenterXArray() {
        if (values.isEmpty()) {
            return
        }
        val list = mutableListOf<Float>()
        val horizontalLeftPadding = selectedTextPaint.measureText(getTextValueByPosition(0)) / 2f
        val horizontalRightPadding = measuredWidth - selectedTextPaint.measureText(getTextValueByPosition(values.lastIndex)) / 2f
        val width = horizontalRightPadding - horizontalLeftPadding
        val count = values.size
        val itemMargin = width / (count - 1)
        for (index in 0 until count) {
            if (index == count - 1) {
                list.add((horizontalRightPadding))
            } else {
                list.add(((index * itemMargin) + horizontalLeftPadding))
            }
        }
        itemCenterXArray = list.toTypedArray()
        // This overwrites any in-flight animated position with the committed selection.
        currentCenterX = itemCenterXArray[current]
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // draw background
        if (values.isEmpty()) return
        // When an end item is selected, the track is trimmed to stop at that label's centre
        // instead of running to the view edge.
        if (current == 0) {
            bgRect.left = selectedTextPaint.measureText(getTextValueByPosition(0)) / 2f
        } else {
            bgRect.left = 0f
        }
        if (current == itemCenterXArray.size - 1) {
            bgRect.right = measuredWidth - selectedTextPaint.measureText(getTextValueByPosition(values.lastIndex)) / 2f
        } else {
            bgRect.right = measuredWidth.toFloat()
        }
        canvas?.drawRoundRect(bgRect, SizeUtils.dp2px(3f).toFloat(), SizeUtils.dp2px(3f).toFloat(), bgPaint)
        Log.d(TAG, "measuredWidth: $measuredWidth, measuredHeight: ${measuredHeight}")

        // draw split marks and text
        itemCenterXArray.forEachIndexed { index, value ->
            if (index != current) {
                // A 1dp by 5dp tick sits just above the track at every unselected centre; the
                // handle covers the selected one.
                val splitWidth = SizeUtils.dp2px(1f)
                splitRect.bottom = bgRect.top
                splitRect.top = (splitRect.bottom - SizeUtils.dp2px(5f))
                splitRect.left = value - splitWidth / 2f
                splitRect.right = value + splitWidth / 2f
                canvas?.drawRect(splitRect, splitPaint)
            }
            val paint = if (current == index) {
                selectedTextPaint
            } else {
                unselectedTextPaint
            }
            val text = getTextValueByPosition(index)
            calcTextHeightRect.set(0, 0, 0, 0)
            paint.getTextBounds(text, 0, text.length, calcTextHeightRect)
            // fontMetrics.top is negative, so the baseline is (15dp - top - bottom) / 2. The text
            // box's middle is then at baseline + (top + bottom) / 2 = 7.5dp, which centres the
            // label vertically in the top 15dp.
            val height = SizeUtils.dp2px(15f) - paint.fontMetrics.bottom - paint.fontMetrics.top
            val baseline = height / 2f
            // Shifting left by half the measured width centres the label on its tick.
            canvas?.drawText(getTextValueByPosition(index), value - paint.measureText(text) / 2f, baseline, paint)
        }

        // draw selected item
        canvas?.let {
            // The bitmap is centred on currentCenterX and its bottom is aligned with the view's
            // bottom.
            it.drawBitmap(handleBitmap, currentCenterX - handleBitmap.width / 2f, measuredHeight - handleBitmap.height.toFloat(), selectedRadiusPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return detector.onTouchEvent(event)
    }

    /**
     * Returning true claims the gesture so the detector keeps receiving events and can report
     * onSingleTapUp.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent?) = Unit

    /**
     * left becomes the last centre whose zone starts at or before the tap; right becomes the first
     * centre whose zone extends past it, with 0 as the unset value. The nearer of the two wins.
     * Example: centres 10, 100, 190, 280, radius 25, tap at 150 gives left 1 and right 2;
     * distances are 50 and 40, so index 2 is chosen. A tap past the last zone leaves right at 0
     * and left greater, so it is ignored.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (values.isEmpty() || !::itemCenterXArray.isInitialized || itemCenterXArray.isEmpty()) {
            return false
        }
        val pos = itemCenterXArray
        var leftSearchedColumnIndex = 0
        var rightSearchedColumnIndex = 0

        pos.forEachIndexed { index, value ->
            if (e.x >= value - radius) {
                leftSearchedColumnIndex = index
            }
            if (e.x < value + radius) {
                if (rightSearchedColumnIndex == 0) {
                    rightSearchedColumnIndex = index
                }
            }
        }
        if (leftSearchedColumnIndex > rightSearchedColumnIndex) {
            return false
        }

        if (e.x - pos[leftSearchedColumnIndex] < pos[rightSearchedColumnIndex] - e.x) {
            moveToPositionAnimated(leftSearchedColumnIndex)
        } else {
            moveToPositionAnimated(rightSearchedColumnIndex)
        }
        return true
    }

    /**
     * Flings and scrolls are not consumed, so the handle cannot be dragged; only taps change the
     * selection.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) = Unit
}
