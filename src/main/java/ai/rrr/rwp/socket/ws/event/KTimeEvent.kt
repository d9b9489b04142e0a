/*
 * Time-share lines from the quote socket (mtype 1001), read like KEvent's K lines: each element
 * has the currency in CID, the time in T as "yyyy-MM-dd HH:mm:ss", and the prices O, C, H, L and
 * the averages M5, M10, M30 in hundredths.
 */
package ai.rrr.rwp.socket.ws.event

import ai.rrr.rwp.socket.model.KLine
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONArray

class KTimeEvent(data: JSONArray?) {

    /**
     * Currency of the lines, from the first element; empty when there is none.
     */
    var cid: String = ""

    /**
     * The lines in the order received.
     */
    val kList: ArrayList<KLine> = ArrayList()

    init {
        if (data != null) {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            for (i in 0 until data.length()) {
                val json = data.optJSONObject(i) ?: continue
                if (cid.isEmpty()) {
                    cid = json.optString("CID")
                }
                val open = json.optInt("O") / 100.0
                // A line whose time does not parse is skipped, as KEvent does.
                val time = try {
                    (format.parse(json.optString("T")).time / 1000).toInt()
                } catch (e: ParseException) {
                    continue
                }
                kList.add(
                    KLine(
                        time, 0.0,
                        json.optInt("C") / 100.0,
                        open,
                        json.optInt("H") / 100.0,
                        json.optInt("L") / 100.0,
                        open,
                        json.optInt("M5") / 100.0,
                        json.optInt("M10") / 100.0,
                        json.optInt("M30") / 100.0,
                        null
                    )
                )
            }
        }
    }
}
