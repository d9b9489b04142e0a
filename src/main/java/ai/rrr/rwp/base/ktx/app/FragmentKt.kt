/*
 * Toast helpers for support fragments, each built on the fragment's context for a text or a string
 * resource.
 */
@file:JvmName("FragmentKt")

package ai.rrr.rwp.base.ktx.app

import android.support.v4.app.Fragment
import android.widget.Toast

/**
 * 显示时间较长的吐司.
 */
fun Fragment.showLongToast(text: CharSequence?) {
    // The fragment's context is null while it is not attached to a host, so call these helpers
    // only between attach and detach.
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

/**
 * 显示时间较长的吐司.
 */
fun Fragment.showLongToast(resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
}

/**
 * 显示时间较短的吐司.
 */
fun Fragment.showShortToast(text: CharSequence?) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/**
 * 显示时间较短的吐司.
 */
fun Fragment.showShortToast(resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}
