/*
 * On click, builds a new ForBBJDialog with a title, the yjsm string as its body, and two labelled
 * buttons.
 */
package rwp.home

import android.view.View
import rwp.home.widget.ForBBJDialog

internal class TradeFragmentInitViewListener(val fragment: TradeFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        try {
            // Stored in mDialog first, so both button listeners can find and dismiss it; setup
            // exceptions are only logged.
            fragment.mDialog = ForBBJDialog()
            fragment.mDialog!!.setDialog(
                    fragment.context,
                    "合约溢价说明",
                    fragment.getString(R.string.yjsm),
                    TradeFragmentInitViewDismissListener(this),
                    TradeFragmentInitViewRateListener(this),
                    "知道了",
                    "点击查看详情")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
