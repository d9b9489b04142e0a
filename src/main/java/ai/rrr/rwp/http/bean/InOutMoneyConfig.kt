/*
 * Pairs an InMoneyConfig with an OutMoneyConfig; neither may be null, and equality compares both.
 */
package ai.rrr.rwp.http.bean

data class InOutMoneyConfig(
    val inmoney: InMoneyConfig,
    val outmoney: OutMoneyConfig
)
