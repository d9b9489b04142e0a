package ai.rrr.rwp.base.utils

import org.json.JSONObject

object JSONUtils {

    /**
     * Parses [text] as a JSON object; null when it is null or not a JSON object.
     */
    @JvmStatic
    fun parseJSONObject(text: String?): JSONObject? {
        return try {
            JSONObject(text)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * A new object with every key of [default], where a key also present in [override] takes the
     * value from [override]; keys only in [override] are added. A null [override] gives a copy of
     * [default]. Neither argument is changed, and the merge is one level deep.
     */
    @JvmStatic
    fun merge(default: JSONObject, override: JSONObject?): JSONObject {
        val ret = JSONObject()
        for (key in default.keys()) {
            ret.put(key, default.get(key))
        }
        if (override != null) {
            for (key in override.keys()) {
                ret.put(key, override.get(key))
            }
        }
        return ret
    }
}
