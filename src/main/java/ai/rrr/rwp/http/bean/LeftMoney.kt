/*
 * Holds four account amounts as Double values: balance, freeze, grants and back_commition.
 */
package ai.rrr.rwp.http.bean

data class LeftMoney(val balance: Double,
                     val freeze: Double,
                     val grants: Double,
                     val back_commition: Double)
