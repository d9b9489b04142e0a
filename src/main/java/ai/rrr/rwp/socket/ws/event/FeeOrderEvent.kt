/*
 * Premium-rate order feed of the quote socket (mtype 1021), parsed from the whole message: one row
 * per order, with its currency, open time, close type (3 is a buy) and amount.
 */
package ai.rrr.rwp.socket.ws.event

class FeeOrderEvent {
    var data: ArrayList<OData> = ArrayList()

    class OData {
        var currency_id: String? = null
        var open_time: String? = null
        var close_type: Int = 0
        var amount: String? = null
    }
}
