/*
 * Holds three Int flags and a String-to-String usdt map, all required.
 */
package ai.rrr.rwp.http.bean

data class InMoneyConfig(
    val open_incurrency: Int,
    val open_OMMI: Int,
    val open_ERC20: Int,
    val usdt : HashMap<String,String>
)
