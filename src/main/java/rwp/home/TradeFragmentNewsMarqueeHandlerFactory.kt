/*
 * Factory creating a new news handler that reaches the fragment through this factory.
 */
package rwp.home

internal class TradeFragmentNewsMarqueeHandlerFactory(val fragment: TradeFragment) : () -> TradeFragmentNewsMarqueeResponseHandler {
    override operator fun invoke() = TradeFragmentNewsMarqueeResponseHandler(this)
}
