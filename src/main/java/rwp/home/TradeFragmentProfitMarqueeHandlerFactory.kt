/*
 * Singleton factory that returns a new profit marquee handler on each call.
 */
package rwp.home

internal object TradeFragmentProfitMarqueeHandlerFactory : () -> TradeFragmentProfitMarqueeResponseHandler {
    override operator fun invoke() = TradeFragmentProfitMarqueeResponseHandler()
}
