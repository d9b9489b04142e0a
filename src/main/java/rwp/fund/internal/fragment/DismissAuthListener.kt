/*
 * Click listener whose only action is to dismiss the dialog that reported the click.
 */
package rwp.fund.internal.fragment

import android.content.DialogInterface

internal object DismissAuthListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

    }
}
