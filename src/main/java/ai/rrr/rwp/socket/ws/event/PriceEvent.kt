/*
 * Holds one price update: P, T and the CID, which it converts into a Quote.
 */
package ai.rrr.rwp.socket.ws.event

import ai.rrr.rwp.socket.model.Quote

class PriceEvent {
    var MID: String? = null
    var CID: String? = null
    var P: Double = 0.0
    var T: Int = 0

    fun toQuote(): Quote {
        // P is divided by 100 before use, so 12345.0 becomes 123.45, filling both price slots.
        return Quote(T, P.div(100.0),
                P.div(100.0),
                0.0,
                0.0,
                0.0,
                0.0, 0.0,"1","2",CID)
    }
}
