/*
 * Close-position notice of the quote socket (mtype 1006), parsed from the message's data; id is
 * the closed order's id.
 */
package ai.rrr.rwp.socket.ws.event

class CloseOrderEvent {
    var id: Int? = null
}
