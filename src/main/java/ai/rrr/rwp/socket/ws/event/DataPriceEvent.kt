/*
 * Holds a map of string keys to price events for one incoming message.
 */
package ai.rrr.rwp.socket.ws.event

class DataPriceEvent {
    var data: HashMap<String, PriceEvent>? = null
}
