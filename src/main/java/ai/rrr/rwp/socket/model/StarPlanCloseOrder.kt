/*
 * Serializable order record whose spradio, spprice, slprice and slradio fields can be changed,
 * while every other field is fixed at construction.
 */
package ai.rrr.rwp.socket.model

import java.io.Serializable

data class StarPlanCloseOrder(
    val orderid: String?,
    val symbol: String,
    val openamount: Double,
    val openfee: Double,//开仓手续费
    val bsflag: String?,
    val openprice: String,
    val opentime: Int,
    val lever: Int,
    var spradio: Int,
    var spprice: String,
    var slprice: String,
    var slradio: Int,
    val forceprice: String?,
    val closetype: Int?,
    val closeprice: String?,
    val closetime: Int,
    val pl: Double

) : Serializable{

    /**
     * Subtracts only the opening fee from pl, so pl 10.0 with openfee 0.5 gives 9.5.
     */
    fun getRealPl():Double = pl-openfee

}
