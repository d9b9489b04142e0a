package ai.rrr.rwp.base.ktx.v7.widget

import android.support.v7.widget.RecyclerView

fun RecyclerView.scrollToBottom() = adapter?.run {
    // Does nothing without an adapter, or on an empty list, because position -1 is not valid.
    if (itemCount > 0) scrollToPosition(itemCount - 1)
}
