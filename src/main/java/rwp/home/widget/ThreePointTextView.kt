/*
 * Animates trailing dots on the view's own text. Every 500 ms the runnable appends one '.', and
 * once the text ends in three or more dots it strips that whole trailing run, so "Wait" cycles
 * through "Wait.", "Wait..", "Wait..." and back to "Wait". start() begins the loop and cancel()
 * stops it, and detaching from the window cancels it too. The running flag guards against double
 * starts and decides whether the runnable re-posts itself.
 */
package rwp.home.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.TextView

class ThreePointTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {
    private var running: Boolean = false
    private val maxPoint = 3
    private val delayMillis = 500L
    /**
     * Handler() binds to the looper of the thread that constructs the view.
     */
    private val processHandler = Handler()
    private val runnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            val textString = text.toString()
            var pointEnd = 0
            var pointSize = 0
            textString.toCharArray().run {
                if (this.isNotEmpty()) {
                    // Scans from the end and counts consecutive dots, leaving pointEnd at the
                    // first dot of that run. For example, "Wait..." gives pointSize 3 and pointEnd
                    // 4, so substring(0, 4) yields "Wait".
                    for (i in this.indices.reversed()) {
                        val c = this[i]
                        if (c == '.') {
                            pointSize++
                            pointEnd = i
                        } else {
                            break
                        }
                    }
                }
            }
            if (pointSize >= maxPoint) {
                setText(textString.substring(0, pointEnd), TextView.BufferType.NORMAL)
            } else {
                setText("$textString.", TextView.BufferType.NORMAL)
            }
            // running is checked after the text update, so a cancel() between posts ends the chain
            // at its next run.
            if (running) processHandler.postDelayed(this, delayMillis)
        }
    }

    fun start() {
        if (running) return
        running = true
        try {
            // Clearing pending posts first ensures only one self-re-posting chain of the runnable
            // exists.
            processHandler.removeCallbacksAndMessages(null)
        } catch (t: Throwable) {
        }
        processHandler.postDelayed(runnable, delayMillis)
    }

    fun cancel() {
        running = false
        try {
            processHandler.removeCallbacksAndMessages(null)
        } catch (t: Throwable) {
        }
    }

    override fun onDetachedFromWindow() {
        cancel()
        super.onDetachedFromWindow()
    }
}
