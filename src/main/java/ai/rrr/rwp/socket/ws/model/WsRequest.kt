/*
 * Builds a socket request with an mtype and its data, and serializes it to JSON with Gson, which
 * reflects over these fields. The cid constructor fills both CID and data from the same cid. The
 * kline constructor leaves CID null, which Gson's default output leaves out.
 */
package ai.rrr.rwp.socket.ws.model

import com.google.gson.Gson

class WsRequest {
    var mtype = 0
    var CID: String? = null
    var data: WsRequestData? = null

    constructor(mtype: Int, cid: String) :super(){
        this.mtype = mtype
        this.CID = cid
        this.data = WsRequestData(cid)
    }

    constructor(mtype: Int, ktype: String,BT: String,N: Int) :super(){
        this.mtype = mtype
        this.data = WsRequestData(ktype,BT,N)
    }

    fun toJson():String{
        val g = Gson()
        return g.toJson(this)
    }
}
