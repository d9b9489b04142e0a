/*
 * Holds a nullable message text and user id for one event.
 */
package ai.rrr.rwp.socket.ws.event

class RedEvent {
    var msg: String? = null
    var uid: String? = null

}
