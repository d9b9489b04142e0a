/*
 * Predicate that is true when the account holds at least one coupon.
 */
package rwp.home

import ai.rrr.rwp.socket.model.Account

internal class TradeFragmentOnPositionsChangedCouponCheck(private val account: Account) : () -> Boolean {

    override operator fun invoke() = account.couponcount > 0

}
