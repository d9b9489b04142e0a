/*
 * Converts numbers to BigDecimal by dividing and rounding half-up to a fixed scale. For example,
 * "12345".toYuan() gives 12345/100 = 123.45, and 12345.toYuan(scale = 1) gives 123.5. The
 * currentCategory variants take the divisor and scale from CategoryService's current config.
 */
@file:JvmName("UtilsKt")

package rwp.quote

import java.math.BigDecimal

fun String.toYuan(scale: Int = 2, dividend: Int = 100) = BigDecimal(this).divide(BigDecimal(dividend.toDouble()), scale, BigDecimal.ROUND_HALF_UP)
fun Int.toYuan(scale: Int = 2, dividend: Int = 100) = BigDecimal(this).divide(BigDecimal(dividend.toDouble()), scale, BigDecimal.ROUND_HALF_UP)
/**
 * Divides the exact binary value of the double, so the result can differ from the String version
 * for the same decimal text.
 */
fun Double.toYuan(scale: Int = 2, dividend: Int = 100) = BigDecimal(this).divide(BigDecimal(dividend.toDouble()), scale, BigDecimal.ROUND_HALF_UP)
fun BigDecimal.toYuan(scale: Int = 2, dividend: Int = 100) = this.divide(BigDecimal(dividend.toDouble()), scale, BigDecimal.ROUND_HALF_UP)

/**
 * The unit and decimal places are read at call time, so the result follows whichever category is
 * current. Non-numeric text throws NumberFormatException.
 */
fun String.currentCategoryToYuan() = BigDecimal(this).divide(BigDecimal(CategoryService.currentConfigUnit.toDouble()), CategoryService.currentConfigDecimal, BigDecimal.ROUND_HALF_UP)
fun Int.currentCategoryToYuan() = BigDecimal(this).divide(BigDecimal(CategoryService.currentConfigUnit.toDouble()), CategoryService.currentConfigDecimal, BigDecimal.ROUND_HALF_UP)
fun Double.currentCategoryToYuan() = BigDecimal(this).divide(BigDecimal(CategoryService.currentConfigUnit.toDouble()), CategoryService.currentConfigDecimal, BigDecimal.ROUND_HALF_UP)
