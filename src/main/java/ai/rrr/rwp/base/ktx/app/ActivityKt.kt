/*
 * Extension helpers for activities: long or short toasts for a text or a string resource, and
 * forced hiding of the soft keyboard.
 */
@file:JvmName("ActivityKt")

package ai.rrr.rwp.base.ktx.app

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

/**
 * 显示时间较长的吐司.
 */
fun Activity.showLongToast(text: CharSequence?) {
    // Building the toast on the application context keeps the toast from holding on to this
    // activity.
    Toast.makeText(application, text, Toast.LENGTH_LONG).show()
}

/**
 * 显示时间较长的吐司.
 */
fun Activity.showLongToast(resId: Int) {
    Toast.makeText(application, resId, Toast.LENGTH_LONG).show()
}

/**
 * 显示时间较短的吐司.
 */
fun Activity.showShortToast(text: CharSequence?) {
    Toast.makeText(application, text, Toast.LENGTH_SHORT).show()
}

/**
 * 显示时间较短的吐司.
 */
fun Activity.showShortToast(resId: Int) {
    // Unlike the other three overloads, this one builds the toast on the activity itself.
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/**
 * 强行隐藏键盘
 */
fun Activity.hideSoftInput() {
    val focus = currentFocus
    // With no focused view there is no window token to pass, so nothing is hidden.
    if (focus != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard even when it was opened explicitly.
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
