package rwp.home.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * Vertical LinearLayoutManager for lists that sit inside a scroll view (the rate and guess
 * screens' MyScrollView): the list lays out all its rows and never scrolls itself, so every drag
 * and fling goes to the outer scroll view.
 */
class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean = false
}
