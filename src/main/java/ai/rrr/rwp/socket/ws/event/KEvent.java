/*
 * Holds one K-line push, a type string plus the raw JSON array, and converts it into chart KLine
 * objects on demand. The constructor stores the CID of the first object in the array. toKLineList
 * overwrites cid with each object it reads, so after a conversion cid holds the last object's CID.
 * Prices arrive as integers in hundredths and are divided by 100.
 */
package ai.rrr.rwp.socket.ws.event;

import ai.rrr.rwp.socket.model.KLine;
import ai.rrr.rwp.socket.ws.TimeConvertUtils;
import ai.rrr.rwp.socket.ws.WSClient;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KEvent {
    private String ktype;
    private JSONArray kList;
    private String cid ;

    public String getCid() {
        // optString yields "" for a missing CID, and this getter also maps a never-set null to "".
        return cid==null?"":cid;
    }

    public void setCid(String cid) {
        this.cid = cid==null?"":cid;
    }

    public KEvent(String ktype, JSONArray kList) {
        this.ktype = ktype;
        this.kList = kList;

        toCid();
    }

    public String getKtype() {
        return ktype;
    }

    public void setKtype(String ktype) {
        this.ktype = ktype;
    }

    /**
     * Returns an empty list when kList is null. An element that is not an object, or whose T does
     * not match the pattern, is skipped, so the list can be shorter than the array.
     */
    public ArrayList<KLine> toKLineList(){
        ArrayList<KLine> list = new ArrayList<>();
        if (kList != null){
            // One formatter serves the whole loop and parses T in the device's default time zone.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject json = null;
            for ( int i = 0 ; i< kList.length();i++){
                try {
                    json = kList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }

                if (json != null){
                    cid = json.optString("CID");
                    // optInt gives 0 for a missing field, so an absent price becomes 0.0 in the
                    // KLine.
                    int o = json.optInt("O");
                    int c = json.optInt("C");
                    int h = json.optInt("H");
                    int l = json.optInt("L");
                    int m5 = json.optInt("M5");
                    int m10 = json.optInt("M10");
                    int m30 = json.optInt("M30");
                    String t = json.optString("T");
                    Date date;
                    int time = 0;
                    try {
                        date = format.parse(t);
                        time = (int)(date.getTime()/1000);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Arguments follow KLine's constructor: time, 0.0, close, open, high, low,
                    // open again, the three moving averages, then null. Each price is divided by
                    // 100, for example C=12345 gives 123.45.
                    KLine kLine = new KLine(time,0.0,
                            c/100.0,
                            o/100.0,
                            h/100.0,
                            l/100.0,
                            o/100.0,
                            m5/100.0,
                            m10/100.0,
                            m30/100.0,
                            null
                            );
                    list.add(kLine);
                }
            }
        }

        if (!list.isEmpty()) {
            // The last bar's time is logged both as seconds and reformatted through toTimeStr.
            Log.d(WSClient.WS_LOG_TAG,
                    "last time:"+list.get(list.size()-1).getTradeTime()+",timestr:"+ TimeConvertUtils.toTimeStr(list.get(list.size()-1).getTradeTime()));
        }

        return list;
    }

    /**
     * Stops at the first element that reads as an object. If kList is null or has no object
     * element, cid stays null, which getCid reports as "".
     */
    public void toCid(){
        if (kList != null){
            JSONObject json = null;
            for ( int i = 0 ; i< kList.length();i++){
                try {
                    json = kList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (json != null){
                    cid = json.optString("CID");
                    break;
                }
            }
        }
    }
}
