/*
 * Gives an item decoration that holds a context and overrides no drawing or offsets.
 */
package rwp.newsstream.widget

import android.content.Context
import android.support.v7.widget.RecyclerView

class RvTimeItemDecoration(val context: Context) : RecyclerView.ItemDecoration()
