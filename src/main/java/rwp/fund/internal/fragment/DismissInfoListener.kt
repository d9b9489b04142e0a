/*
 * Stateless dialog click listener that dismisses whichever dialog delivered the click.
 */
package rwp.fund.internal.fragment

import android.content.DialogInterface

internal object DismissInfoListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

    }
}
