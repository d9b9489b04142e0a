/*
 * Holds a map of string keys to snapshot events for one incoming message.
 */
package ai.rrr.rwp.socket.ws.event

class DataShotEvent {
    var data: HashMap<String, SnapshotEvent>? = null

}
