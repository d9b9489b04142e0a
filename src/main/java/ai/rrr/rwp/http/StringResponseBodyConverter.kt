/*
 * Converts an HTTP response body into its full text as a String.
 */
package ai.rrr.rwp.http

import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * 这是一个从字节流到字符串的简单转换
 */
object StringResponseBodyConverter : Converter<ResponseBody, String> {
    override fun convert(value: ResponseBody): String {
        return value.string()
    }
}
