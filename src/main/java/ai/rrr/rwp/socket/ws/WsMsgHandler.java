/*
 * Parses each incoming JSON frame. When its code is 0, it picks an event type by the mtype field
 * and posts it on the default EventBus, so subscribers get chart, fee, quote, news, order and
 * other notices without touching the socket. For 1012 and 1013 it takes only the entry keyed by
 * the current currency. Other types are mapped with Gson from the whole message or from its data
 * object. Empty or unparseable text and unknown mtypes post nothing, and so does a nonzero code.
 */
package ai.rrr.rwp.socket.ws;

import ai.rrr.rwp.socket.util.AppConfigSharedPreferences;
import ai.rrr.rwp.socket.util.GToast;
import ai.rrr.rwp.socket.ws.event.AppendEvent;
import ai.rrr.rwp.socket.ws.event.CloseOrderEvent;
import ai.rrr.rwp.socket.ws.event.DataPriceEvent;
import ai.rrr.rwp.socket.ws.event.DataShotEvent;
import ai.rrr.rwp.socket.ws.event.FeeEvent;
import ai.rrr.rwp.socket.ws.event.FeeNewEvent;
import ai.rrr.rwp.socket.ws.event.FeeOrderEvent;
import ai.rrr.rwp.socket.ws.event.KEvent;
import ai.rrr.rwp.socket.ws.event.KTimeEvent;
import ai.rrr.rwp.socket.ws.event.OpenPriceEvent;
import ai.rrr.rwp.socket.ws.event.PriceEvent;
import ai.rrr.rwp.socket.ws.event.RedEvent;
import ai.rrr.rwp.socket.ws.event.ShowFastNewsEvent;
import ai.rrr.rwp.socket.ws.event.UpDownEvent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WsMsgHandler {

    /**
     * c supplies the shared preferences for the currency key and the context for the 1018 toast.
     */
    public static void handle(String msg, Context c){
        if (TextUtils.isEmpty(msg)){
            return;
        }

        JSONObject json = null;
        try {
            // A parse failure is printed and leaves json null, so the check below returns without
            // posting.
            json = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null){
            return;
        }

        // optInt gives 0 when "code" is missing, so a frame without a code is handled as a
        // success.
        int code = json.optInt("code");
        if (code == 0){
            // The currency is read once per message and used as the key inside data for 1012 and
            // 1013.
            String cc = AppConfigSharedPreferences.getSharedPreferences(c).getNowCurrency();
            int mtype = json.optInt("mtype");
            // Gson maps JSON keys onto event fields by field name, so keys such as up_rate must
            // match the event classes exactly.
            Gson g = new Gson();
            switch (mtype) {
                /*
                    时分线数据
                */
                case 1001:
                    Log.v("ws-kline", "1001:" + json.toString());
                    // The data array is passed through unparsed; subscribers interpret it.
                    EventBus.getDefault().post(new KTimeEvent(json.optJSONArray("data")));
                    break;
                /*
                    K线数据
                */
                case 1002:
                    Log.v("ws-kline", "1002:" + json.toString());
                    // The KEvent constructor records the CID of the first object in the array.
                    EventBus.getDefault().post(new KEvent(json.optString("ktype"), json.optJSONArray("data")));
                    break;
                /*
                    手续费
                */
                case 1012:
                    // Example: with currency "ABC" and data {"ABC":{"buyrate":1}}, FeeEvent is
                    // built from {"buyrate":1}. If data or the currency entry is missing, the
                    // break skips posting.
                    JSONObject feeData = json.optJSONObject("data") == null ? null : json.optJSONObject("data").optJSONObject(cc);
                    if (feeData == null) {
                        break;
                    }
                    Log.d("ws-msg", "-----------------" + feeData.toString());
                    EventBus.getDefault().post(g.fromJson(feeData.toString(), FeeEvent.class));
                    break;
                /*
                    即时报价
                */
                case 1013:
                    JSONObject priceData = json.optJSONObject("data") == null ? null : json.optJSONObject("data").optJSONObject(cc);
                    if (priceData != null) {
                        EventBus.getDefault().post(g.fromJson(priceData.toString(), PriceEvent.class));
                    }
                    // DataPriceEvent is built from the whole message, including entries for other
                    // currencies. It is posted even when priceData is null.
                    EventBus.getDefault().post(g.fromJson(json.toString(), DataPriceEvent.class));
                    break;
                /*
                    快讯
                */
                case 1007:
                    Log.e("ws-msg","1007");
                    EventBus.getDefault().post(g.fromJson(json.optJSONObject("data").toString(), ShowFastNewsEvent.class));
                    break;
                /*
                    平仓提示
                */
                case 1006:
                    Log.e("ws-msg","1006");
                    EventBus.getDefault().post(g.fromJson(json.optJSONObject("data").toString(), CloseOrderEvent.class));
                    break;
                case 1008:
                    Log.e("ws-msg","1008");
                    EventBus.getDefault().post(g.fromJson(json.optJSONObject("data").toString(), OpenPriceEvent.class));
                    break;
                case 1014:
                    Log.d("ws-msg", "1003");
                    // Mapped from the whole message rather than its data object.
                    EventBus.getDefault().post(g.fromJson(json.toString(), DataShotEvent.class));
                    break;
                case 1016:
                    Log.d("ws-msg", "-----------------" + json.optJSONObject("data").toString());
                    EventBus.getDefault().post(g.fromJson(json.optJSONObject("data").toString(), AppendEvent.class));
                    break;
                case 1017:
                    Log.d("ws-msg", "-----------------" + json.optJSONObject("data").toString());
                    EventBus.getDefault().post(g.fromJson(json.optJSONObject("data").toString(), UpDownEvent.class));
                    break;
                case 1018:
                    Log.d("RedEventCode", "-----------------" + json.optJSONObject("data").toString());
                    EventBus.getDefault().post(g.fromJson(json.optJSONObject("data").toString(), RedEvent.class));
                    // The data object is parsed a second time here only to get the message text
                    // for the toast.
                    GToast.getInsance().show(g.fromJson(json.optJSONObject("data").toString(), RedEvent.class).getMsg(),c);
                    break;
                case 1020:
                    Log.d("FeeNewEventCode", "-----------------" + json.toString());
                    // Like 1021 below, this is mapped from the whole message rather than its data
                    // object.
                    EventBus.getDefault().post(g.fromJson(json.toString(), FeeNewEvent.class));
                    break;
                case 1021:
                    Log.d("FeeOrderEventCode", "-----------------" + json.toString());
                    EventBus.getDefault().post(g.fromJson(json.toString(), FeeOrderEvent.class));
                    break;
                default:
                    break;
            }

        }else{
            json.optString("error");
        }

    }
}
