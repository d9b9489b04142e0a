/*
 * Dismisses the fragment's current mDialog on click; throws if mDialog is null.
 */
package rwp.home

import android.view.View

internal class TradeFragmentInitViewDismissListener(private val listener: TradeFragmentInitViewListener) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = listener.fragment.mDialog!!
        dialog.dismiss()
    }

}
