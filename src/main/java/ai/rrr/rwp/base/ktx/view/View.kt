/*
 * Visibility helpers for views: show (VISIBLE), hide (INVISIBLE), gone (GONE), a condition that
 * picks between VISIBLE and GONE, and a check for VISIBLE.
 */
package ai.rrr.rwp.base.ktx.view

import android.view.View

/**
 * 显示 View (VISIBLE).
 */
fun View.show() {
    visibility = View.VISIBLE
}

/**
 * 隐藏 View, 仍占位 (INVISIBLE).
 */
fun View.hide() {
    visibility = View.INVISIBLE
}

/**
 * 隐藏 View, 不占位 (GONE).
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * condition 为 true 时显示, 否则 GONE.
 */
inline fun View.showElseGone(condition: () -> Boolean) {
    visibility = if (condition()) View.VISIBLE else View.GONE
}

/**
 * 是否为 VISIBLE. Only the view's own flag is read, so a visible child of a hidden parent still
 * counts as showing.
 */
fun View.isShowing(): Boolean = visibility == View.VISIBLE
