/*
 * Filters decimal-amount input by turning a lone leading point into "0." and by rejecting edits in
 * a fraction that already has count digits.
 */
package rwp.fund.internal.widget

import android.text.InputFilter
import android.text.Spanned

class LengthFilter(c: Int) : InputFilter {
    private var count: Int = 2

    init {
        count = c
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (dest.isEmpty() && source == ".") {
            return "0."
        }

        val dValue = dest.toString()
        val splitArray = dValue.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (splitArray.size > 1) {
            val dotValue = splitArray[1]
            // With count 2 and dest "3.14", an edit at dstart 2 or 4 leaves fewer than 3
            // characters after it and is rejected, while an edit at dstart 1, before the point, is
            // allowed.
            if (dotValue.length == count && dest.length - dstart < count + 1) {
                return ""
            }
        }
        return null
    }
}
