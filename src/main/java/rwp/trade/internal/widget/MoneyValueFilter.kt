package rwp.trade.internal.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filter for money fields: accepts digits and at most one decimal point, and drops any
 * typed character that would put more than `digits` places after the point (2 unless setDigits
 * says otherwise).
 */
class MoneyValueFilter : InputFilter {

    private var digits = 2

    fun setDigits(digits: Int): MoneyValueFilter {
        this.digits = digits
        return this
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end).toString()
        // Deletions and replacements by nothing always pass.
        if (input.isEmpty()) return null

        val result = dest.subSequence(0, dstart).toString() + input + dest.subSequence(dend, dest.length).toString()
        if (result.any { it != '.' && !it.isDigit() }) return ""

        val point = result.indexOf('.')
        if (point >= 0) {
            if (result.indexOf('.', point + 1) >= 0) return ""
            if (result.length - point - 1 > digits) return ""
        }
        return null
    }
}
