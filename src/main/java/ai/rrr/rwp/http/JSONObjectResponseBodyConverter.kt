/*
 * Retrofit converter that reads the whole response body as text and parses it into a JSONObject.
 * Malformed input throws JSONException.
 */
package ai.rrr.rwp.http

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter

object JSONObjectResponseBodyConverter : Converter<ResponseBody, JSONObject> {
    override fun convert(value: ResponseBody): JSONObject {
        return JSONObject(value.string())
    }
}
