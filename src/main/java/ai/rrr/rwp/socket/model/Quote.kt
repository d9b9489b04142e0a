/*
 * Serializable market quote for one symbol; Gson maps short JSON keys such as LP or VL onto these
 * fields through SerializedName.
 */
package ai.rrr.rwp.socket.model

import ai.rrr.rwp.socket.util.angle2yuan
import android.util.Log
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * Fields are var, so a received quote can be updated in place; volume and amount stay nullable
 * strings rather than numbers.
 */
data class Quote(
    // 最新成交时间
    @SerializedName(value = "T")
    var tradeTime: Int,
    // 最新成交价
    @SerializedName(value = "LP")
    var latestPx: Double,
    // 收盘价
    @SerializedName(value = "C")
    var closePx: Double,
    // 开盘价
    @SerializedName(value = "O")
    var openPx: Double,
    // 最高价
    @SerializedName(value = "H")
    var highPx: Double,
    // 最低价
    @SerializedName(value = "L")
    var lowPx: Double,
    // 昨收价
    @SerializedName(value = "PC")
    var prevClosePx: Double,
    // 均价
    @SerializedName(value = "V")
    var avgPx: Double,
    // 成交量
    @SerializedName(value = "VL")
    var tradeVolume: String?,
    // 成交额
    @SerializedName(value = "VA")
    var tradeAmount: String?,
    // 产品symbol
    @SerializedName(value = "S")
    var symbol: String?
) : Serializable

/**
 * 得到最新报价
 */
fun Quote.formatLatestPx(): String? {
    Log.v("formatLatestPx", "formatLatestPx:${latestPx}")
    // Prices under 1000 are scaled up by 10000 before angle2yuan and divided back after, so they
    // keep more fractional digits than prices of 1000 and above, which use 2 places.
    return if (latestPx < 1000) {
        (angle2yuan(latestPx * 10000.0, 4).toDouble() / 10000.0).toString()
    } else angle2yuan(latestPx, 2).toPlainString()
}

/**
 * 得到最新报价的输入框
 *
 * @receiver Quote
 * @return String?
 */
fun Quote.formatLatestPxInput(): String? =
    if (latestPx < 1000) angle2yuan(latestPx, 4).toPlainString() else angle2yuan(latestPx, 2).toPlainString()

/**
 * Format latest px double
 *
 * @receiver Quote
 * @return String?
 */
fun Quote.formatLatestPxDouble(): String? = if (latestPx < 1000) {
    (angle2yuan(latestPx * 10000.0, 2).toDouble() / 10000.0).toString()
} else angle2yuan(latestPx, 2).toPlainString()

/**
 * Format high px
 *
 * @receiver Quote
 * @return String?
 */
fun Quote.formatHighPx(): String? =
    if (highPx < 1000) angle2yuan(highPx, 4).toPlainString() else angle2yuan(highPx, 2).toPlainString()


/**
 * Format low Px
 *
 * @receiver Quote
 * @return String?
 */
fun Quote.formatLowPx(): String? =
    if (lowPx < 1000) angle2yuan(lowPx, 4).toPlainString() else angle2yuan(lowPx, 2).toPlainString()

/**
 * Format high px double
 *
 * @receiver Quote
 * @return String?
 */
fun Quote.formatHighPxDouble(): String? =
    if (highPx < 1000) angle2yuan(highPx, 4).toPlainString() else angle2yuan(highPx, 2).toPlainString()


/**
 * Format low px double
 *
 * @receiver Quote
 * @return String?
 */
fun Quote.formatLowPxDouble(): String? =
    if (lowPx < 1000) angle2yuan(lowPx, 4).toPlainString() else angle2yuan(lowPx, 2).toPlainString()


/**
 * 计算涨跌
 *
 * @receiver Quote
 * @return Double
 */
val Quote.upsAndDownsValue: Double
    get() {
        var upsAndDowns: Double
        try {
            // BigDecimal(Double) keeps the exact binary value of the double, so the difference may
            // carry long tails until angle2yuan rounds it to 4 places.
            val priceDb = BigDecimal(latestPx)
            val preClosePriceDb = BigDecimal(prevClosePx)
            val upsAndDownsDb = priceDb.subtract(preClosePriceDb)
            upsAndDowns = angle2yuan(upsAndDownsDb, 4).toDouble()
        } catch (e: Throwable) {
            // Any failure while computing reports the change as 0.0 instead of propagating.
            upsAndDowns = 0.0
        }
        return upsAndDowns
    }

/**
 * 格式化涨跌
 *
 * @receiver Quote
 * @return String?
 */
val Quote.upsAndDowns: String?
    get() = if (latestPx < 1000) {
        // The decimal places follow the latest price's magnitude, so prices under 1000 show 4
        // places.
        DecimalFormat("0.0000").format(upsAndDownsValue)
    } else DecimalFormat("0.00").format(upsAndDownsValue)

/**
 * Ups and downs percent value
 *
 * @receiver Quote
 * @return Double
 */
val Quote.upsAndDownsPercentValue: Double
    get() {
        var upsAndDownsPercent: Double
        try {
            val priceDb = BigDecimal(latestPx)
            val preClosePriceDb = BigDecimal(prevClosePx)

            val subtract = priceDb.subtract(preClosePriceDb)
            val multiply = subtract.multiply(BigDecimal(100))
            // The percent is (latest − prevClose) × 100 / prevClose, rounded half-up to 4 places.
            // For example, latest 105 and prevClose 100 give 5.0000.
            val divide = multiply.divide(BigDecimal(prevClosePx), 4, BigDecimal.ROUND_HALF_UP)
            upsAndDownsPercent = divide.toDouble()
        } catch (e: Throwable) {
            // A zero prevClosePx makes divide throw, so the percent falls back to 0.0.
            upsAndDownsPercent = 0.0
        }

        return upsAndDownsPercent
    }

/**
 * 计算涨跌百分比
 *
 * @receiver Quote
 * @return String?
 */
val Quote.upsAndDownsPercent: String?
    get() {
        val upsAndDownsPercent2 = upsAndDownsPercentValue
        return DecimalFormat("0.00").format(upsAndDownsPercent2) + "%"
    }

/**
 * 转成 K 线
 *
 * @receiver Quote
 * @return KLine
 */
fun Quote.toKLine(): KLine {
    // highPx is passed twice, filling two adjacent KLine fields, and the three 0.0 values and null
    // are fixed.
    return KLine(tradeTime, avgPx, closePx, highPx, highPx, lowPx, prevClosePx, 0.0, 0.0, 0.0, null)
}
