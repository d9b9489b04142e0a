/*
 * A footer-style status view that inflates its own layout holding a spinner and a text line, then
 * switches between three states: loading, hidden, and an empty-result message.
 */
package ai.rrr.rwp.utils

import ai.rrr.rwp.R
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

class LoadingView : RelativeLayout {

    private var mContext: Context? = null
    private var layout: View? = null
    private var mProgressBar: ProgressBar? = null
    private var tv: TextView? = null

    /**
     * Every constructor stores the context and calls init, so the progress bar and text view are
     * set before any show method dereferences them with !!.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init()
    }


    private fun init() {
        // Passing this as the root attaches the inflated layout as a child, and the returned view
        // is this LoadingView itself, which is then searched for the two ids.
        layout = View.inflate(context, R.layout.item_bottom_layout, this)
        mProgressBar = layout!!.findViewById<View>(R.id.progressBar) as ProgressBar
        tv = layout!!.findViewById<View>(R.id.tv) as TextView
    }

    fun showLoading() {
        visibility = View.VISIBLE
        mProgressBar!!.visibility = View.VISIBLE
    }

    fun showSuccess() {
        // Hiding the whole view also hides the spinner and the text, whatever their own visibility
        // is.
        visibility = View.GONE
        mProgressBar!!.visibility = View.GONE
    }

    fun showSuccessForTxt() {
        visibility = View.VISIBLE
        mProgressBar!!.visibility = View.GONE
        tv!!.text = context.getText(R.string.show_empty)
        tv!!.visibility = View.VISIBLE
    }

}
