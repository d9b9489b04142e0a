/*
 * Right-side text or image row; it only supplies its own layout.
 */
package rwp.im

import android.content.Context
import android.view.View

class RightViewHolder(context: Context) :
    TextAndImageViewHolder(context, View.inflate(context, R.layout.im_item_right_text, null))
