/*
 * Toast helpers for dialogs that mirror the activity ones, except that they build every toast on
 * the dialog's own context.
 */
@file:JvmName("DialogKt")

package ai.rrr.rwp.base.ktx.app

import android.app.Dialog
import android.widget.Toast

/**
 * 显示时间较长的吐司.
 */
fun Dialog.showLongToast(text: CharSequence?) {
    // A Dialog always has a context, so these helpers work whether or not the dialog is showing.
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

/**
 * 显示时间较长的吐司.
 */
fun Dialog.showLongToast(resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
}

/**
 * 显示时间较短的吐司.
 */
fun Dialog.showShortToast(text: CharSequence?) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * 显示时间较短的吐司.
 */
fun Dialog.showShortToast(resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
