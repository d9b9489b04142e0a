/*
 * Retrofit converter that reads the whole response body as text and parses it into a JSONArray.
 * Malformed input throws JSONException.
 */
package ai.rrr.rwp.http

import okhttp3.ResponseBody
import org.json.JSONArray
import retrofit2.Converter

object JSONArrayResponseBodyConverter : Converter<ResponseBody, JSONArray> {
    override fun convert(value: ResponseBody): JSONArray {
        return JSONArray(value.string())
    }
}
