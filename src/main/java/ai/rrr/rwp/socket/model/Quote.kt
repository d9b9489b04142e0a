/*
 * Serializable market quote for one symbol; Gson maps short JSON keys such as LP or VL onto these
 * fields through SerializedName.
 */
package ai.rrr.rwp.socket.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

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
