/* Stand-in for BizSocket (bizsocket.base): only the members that the app calls or overrides. */
package bizsocket.base;

import java.util.Map;

import org.json.JSONObject;

/** JSON body: a JSONObject as it is, a Map as a JSON object, nothing as "{}". */
public class JSONRequestConverter implements RequestConverter {

    @Override
    public String convert(Object queryMap) {
        if (queryMap == null) {
            return "{}";
        }
        if (queryMap instanceof Map) {
            return new JSONObject((Map<?, ?>) queryMap).toString();
        }
        return queryMap.toString();
    }
}
