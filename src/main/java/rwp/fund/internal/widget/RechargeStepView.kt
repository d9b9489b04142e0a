/*
 * Draws a three-stage progress indicator for a top-up flow. It inflates a layout into this
 * LinearLayout and restyles the layout's markers, connectors and labels once, during construction.
 * The stage comes from the view's tag. Any tag other than the two handled leaves the inflated
 * layout's own styling untouched.
 */
package rwp.fund.internal.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import rwp.fund.R

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from XML.
 */
class RechargeStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    // The step to highlight is taken from the view's tag ("1" or "2")
    init {
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below search this view's own subtree.
        View.inflate(context, R.layout.view_recharge_step, this)
        // The View constructor reads android:tag from attrs before this init block runs. A tag set
        // from code afterwards is never seen, and a non-String tag matches neither branch.
        when (this.tag) {
            "1" -> {
                // Stage one gives the first two markers the active background and the third a
                // different drawable, and colors only the first connector.
                findViewById<TextView>(R.id.iv_select_amount_marker).setBackgroundResource(R.drawable.shap_top_up_bg)
                findViewById<TextView>(R.id.iv_transfer_marker).setBackgroundResource(R.drawable.shap_top_up_bg)
                findViewById<TextView>(R.id.iv_confirm_marker).setBackgroundResource(R.drawable.shap_top_upoff_bg)
                findViewById<View>(R.id.view_split1).setBackgroundColor(ContextCompat.getColor(context, R.color.ds_master))
                findViewById<TextView>(R.id.tv_select_amount_label).setTextColor(ContextCompat.getColor(context, R.color.step_selected))
                findViewById<TextView>(R.id.tv_transfer_label).setTextColor(ContextCompat.getColor(context, R.color.step_selected))
                findViewById<TextView>(R.id.tv_confirm_label).setTextColor(ContextCompat.getColor(context, R.color.step_unselected))
                findViewById<TextView>(R.id.tv_select_amount_label).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_transfer_label).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_confirm_label).typeface = Typeface.DEFAULT
            }
            "2" -> {
                // Stage two gives all three markers the active background and colors both
                // connectors, while the label styling repeats stage one.
                findViewById<TextView>(R.id.iv_select_amount_marker).setBackgroundResource(R.drawable.shap_top_up_bg)
                findViewById<TextView>(R.id.iv_transfer_marker).setBackgroundResource(R.drawable.shap_top_up_bg)
                findViewById<TextView>(R.id.iv_confirm_marker).setBackgroundResource(R.drawable.shap_top_up_bg)
                findViewById<View>(R.id.view_split1).setBackgroundColor(ContextCompat.getColor(context, R.color.ds_master))
                findViewById<View>(R.id.view_split2).setBackgroundColor(ContextCompat.getColor(context, R.color.ds_master))
                findViewById<TextView>(R.id.tv_select_amount_label).setTextColor(ContextCompat.getColor(context, R.color.step_selected))
                findViewById<TextView>(R.id.tv_transfer_label).setTextColor(ContextCompat.getColor(context, R.color.step_selected))
                findViewById<TextView>(R.id.tv_confirm_label).setTextColor(ContextCompat.getColor(context, R.color.step_unselected))
                findViewById<TextView>(R.id.tv_select_amount_label).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_transfer_label).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_confirm_label).typeface = Typeface.DEFAULT
            }
        }
    }
}
