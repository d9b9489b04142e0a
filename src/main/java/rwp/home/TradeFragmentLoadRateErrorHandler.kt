/*
 * Error callback that ignores every Throwable, silently dropping rate-load failures.
 */
package rwp.home

internal object TradeFragmentLoadRateErrorHandler : (Throwable) -> Unit {

    override operator fun invoke(throwable: Throwable) = Unit

}
