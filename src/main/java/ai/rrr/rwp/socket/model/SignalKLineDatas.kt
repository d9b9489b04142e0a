/*
 * Gson reads the JSON "datas" array into datas2, which is also passed to the Datas base
 * constructor.
 */
package ai.rrr.rwp.socket.model

import com.google.gson.annotations.SerializedName

data class SignalKLineDatas(
        val rightstatus: String?,
        val id: String?,
        val ktype: String?,
        @SerializedName("datas") val datas2: ArrayList<KLine>?
) : Datas<KLine>(datas2)
