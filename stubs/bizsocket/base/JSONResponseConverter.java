/* Stand-in for BizSocket (bizsocket.base): only the members that the app calls or overrides. */
package bizsocket.base;

import java.lang.reflect.Type;

import bizsocket.tcp.Packet;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/** The reply's JSON content as a String, JSONObject, JSONArray, or any other type through Gson. */
public class JSONResponseConverter implements ResponseConverter {

    private final Gson gson = new Gson();

    @Override
    public Object convert(Type type, Packet packet) throws Exception {
        String content = packet.getContent();
        if (type == String.class) {
            return content;
        }
        if (type == JSONObject.class || type == Object.class) {
            return new JSONObject(content);
        }
        if (type == JSONArray.class) {
            return new JSONArray(content);
        }
        return gson.fromJson(content, type);
    }
}
