/*
 * Handler for Marquee replies; onSuccess takes no action on the command or the response.
 */
package rwp.home

import ai.rrr.rwp.socket.RwpResponseHandler
import ai.rrr.rwp.socket.model.Marquee

internal class TradeFragmentProfitMarqueeResponseHandler : RwpResponseHandler<Marquee>() {

    override fun onSuccess(command: Int, response: Marquee) {

    }

}
