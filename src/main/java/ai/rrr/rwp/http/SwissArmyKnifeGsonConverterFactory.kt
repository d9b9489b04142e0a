package ai.rrr.rwp.http

import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Gives raw-body converters for String, JSONObject and JSONArray return types, and returns null
 * for any other type so Retrofit moves on to the next factory.
 */
class SwissArmyKnifeGsonConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): Converter<ResponseBody, *>? {
        // The check is exact Type equality, so subclasses and parameterized types fall through to
        // null.
        if (type == String::class.java) {
            return StringResponseBodyConverter
        } else if (type == JSONObject::class.java) {
            return JSONObjectResponseBodyConverter
        } else if (type == JSONArray::class.java) {
            return JSONArrayResponseBodyConverter
        }
        return null
    }
}
