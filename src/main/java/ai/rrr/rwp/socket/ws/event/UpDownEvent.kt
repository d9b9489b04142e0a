/*
 * Holds the nullable id and user id for one event.
 */
package ai.rrr.rwp.socket.ws.event

class UpDownEvent {
    var id: String? = null
    var uid: String? = null
}
