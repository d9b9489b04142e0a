/*
 * Premium-rate push of the quote socket (mtype 1020), parsed from the whole message: the current
 * and previous rate per currency, in units of 0.0001%, the seconds left until the next rate
 * period, and the server's time in seconds.
 */
package ai.rrr.rwp.socket.ws.event

class FeeNewEvent {
    var data: HashMap<String, Rate> = HashMap()
    var lasttime: Int = 0
    var nowtime: Long = 0

    class Rate {
        var rate: Int = 0
        var pre_rate: Int = 0
    }
}
