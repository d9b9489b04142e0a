/*
 * One candlestick, read by Gson from short JSON keys, with an optional signal and a free-form map
 * that can be filled in afterwards.
 */
package ai.rrr.rwp.socket.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class KLine(
    @SerializedName("T") val tradeTime: Int,
    @SerializedName("V") val avg: Double,
    @SerializedName("C") val close: Double,
    @SerializedName("O") val open: Double,
    @SerializedName("H") val high: Double,
    @SerializedName("L") val low: Double,
    @SerializedName("PC") val preClose: Double,
    @SerializedName("MA5") val ma5: Double,
    @SerializedName("MA10") val ma10: Double,
    @SerializedName("MA30") val ma30: Double,

    /**
    信号
     */
    @Expose
    var indexSignal: IndexSignal? = null
){
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it; it
     * starts as an empty map.
     */
    @Expose
    var data:HashMap<String,Any>  = hashMapOf()
}
