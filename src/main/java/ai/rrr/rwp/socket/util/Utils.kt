/*
 * Top-level helpers for money and time units. They build BigDecimals, format numbers with
 * DecimalFormat, and divide or multiply by 100 between the two money units. They also turn seconds
 * into milliseconds and milliseconds into whole days. Every toYuan extension delegates to the
 * matching angle2yuan overload.
 */
package ai.rrr.rwp.socket.util

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * toBigDecimal (CharSequence,Double)
 */
fun CharSequence.toBigDecimal(): BigDecimal {
    // Non-numeric text throws NumberFormatException.
    return BigDecimal(this.toString())
}

fun Double.toBigDecimal(): BigDecimal {
    // Within this package this overrides the standard extension, keeping the exact binary value,
    // so 0.1 does not become exactly 0.1.
    return BigDecimal(this)
}

/**
 * 金额的格式化转换
 */

fun BigDecimal.toFormatString(pattern: String): String {//0.00
    // DecimalFormat rounds half-even, so 2.345 with "0.00" gives "2.34".
    return DecimalFormat(pattern).format(this)
}

fun Double.toBigDecimalFormatString(pattern: String): String {//0.00
    return DecimalFormat(pattern).format(this)
}

fun Float.toBigDecimalFormatString(pattern: String): String {//0.00
    return DecimalFormat(pattern).format(this)
}

/*
* 单位换算 fen ->yuan
* */
fun angle2yuan(angle: String?, scale: Int = 4): BigDecimal {
    // Scale -1 divides exactly; otherwise the result is rounded half-up to scale places: "5" with
    // scale 1 gives 0.1, and "12345" gives 123.4500 by default.
    return if (scale == -1) BigDecimal(
        angle ?: "0"
    ).divide(100.0.toBigDecimal())
    else
        BigDecimal(
            angle ?: "0"
        ).divide(100.0.toBigDecimal(), scale, BigDecimal.ROUND_HALF_UP)
}

fun angle2yuan(angle: Double?, scale: Int = 4): BigDecimal {
    return if (scale == -1) BigDecimal(
        angle ?: 0.0
    ).divide(100.0.toBigDecimal())
    else
        BigDecimal(angle ?: 0.0).divide(100.0.toBigDecimal(), scale, BigDecimal.ROUND_HALF_UP)
}

fun angle2yuan(angle: Int?, scale: Int = 4): BigDecimal {
    return if (scale == -1) {
        BigDecimal(
            angle ?: 0
        ).divide(100.0.toBigDecimal())
    } else {
        BigDecimal(angle ?: 0).divide(100.0.toBigDecimal(), scale, BigDecimal.ROUND_HALF_UP)
    }
}

fun angle2yuan(angle: BigDecimal?, scale: Int = 4): BigDecimal {
    return if (scale == -1) {
        (angle ?: 0.0.toBigDecimal()).divide(100.0.toBigDecimal())
    } else {
        (angle ?: 0.0.toBigDecimal()).divide(
            100.0.toBigDecimal(),
            scale,
            BigDecimal.ROUND_HALF_UP
        )
    }
}

/**
 * Same null and scale rules as angle2yuan.
 */
fun String.toYuan(scale: Int = 4): BigDecimal {
    return angle2yuan(this, scale)
}

fun Int.toYuan(scale: Int = 4): BigDecimal {
    return angle2yuan(this, scale)
}

fun Double.toYuan(scale: Int = 4): BigDecimal {
    return angle2yuan(this, scale)
}

fun Float.toYuan(scale: Int = 4): BigDecimal = angle2yuan(this.toDouble(), scale)

fun BigDecimal.toYuan(scale: Int = 4): BigDecimal {
    return angle2yuan(this, scale)
}

/*
* 单位换算 yuan -> fen
* */
fun yuan2angle(yuan: String?): BigDecimal {
    // Like the other overloads, a null string here is treated as 0.
    return BigDecimal(yuan ?: "0").multiply(100.0.toBigDecimal())
}

fun yuan2angle(yuan: Double?): BigDecimal {
    return BigDecimal.valueOf(yuan ?: 0.0).multiply(100.0.toBigDecimal())
}

/**
 * Plain Int multiply, so values beyond about 21 million wrap around.
 */
fun Int.toAngle(): Int {
    return this.times(100)
}

fun Double.toAngle(): BigDecimal {
    // The Double is converted through its decimal string before the multiply, so 0.07 becomes 7.00.
    return BigDecimal.valueOf(this).multiply(BigDecimal(100))
}

/**
 * Time转换
 */

fun Long.toMillisecond(): Long {
    return this.times(1000L)
}

fun Int.toMillisecond(): Long {
    return this.times(1000L)
}

/**
 * Text that is not a whole number, such as "1.5", becomes 0.
 */
fun String.toMillisecond(): Long {
    return (this.toLongOrNull() ?: 0L).toMillisecond()
}

fun Long.toDay(): Int {
    // Integer division truncates toward zero: 86,399,999 ms gives 0 days.
    return (this / (24 * 60 * 60 * 1000L)).toInt()
}
