/*
 * Error callback that ignores every Throwable from the held-orders query.
 */
package rwp.home

internal object TradeFragmentQueryHoldOrdersErrorHandler : (Throwable) -> Unit {

    override operator fun invoke(throwable: Throwable) = Unit

}
