/*
 * Holds open_outcurrency as an Int plus two string-to-string maps, usdt and btc.
 */
package ai.rrr.rwp.http.bean

data class OutMoneyConfig(
    val open_outcurrency: Int,
    val usdt:HashMap<String,String>,
    val btc:HashMap<String,String>
)
