/*
 * Splits a Uri's still-encoded query into an ordered map of decoded names to values. Splitting
 * happens before decoding, so an encoded '&' or '=' stays inside its value. A Uri with no query
 * gives an empty map.
 */
package ai.rrr.rwp.base.ktx.net

import android.net.Uri
import android.text.TextUtils
import java.util.Collections

/**
 * 返回url地址中的查询参数
 */
inline fun Uri.splitQueryParameters(): Map<String, String> = encodedQuery?.run {
    val paramMap = linkedMapOf<String, String>()
    var start = 0
    do {
        val next = indexOf('&', start)
        val end = if (next == -1) length else next

        var separator = indexOf('=', start)
        // An '=' found past this pair's end belongs to a later pair. For "a=1&b&c=x=y" this gives
        // a→1, b→"" and c→"x=y".
        if (separator > end || separator == -1) separator = end

        val name = substring(start, separator)
        if (!TextUtils.isEmpty(name)) {
            // A name without '=' gets an empty value.
            val value = if (separator == end) "" else substring(separator + 1, end)

            // If a name repeats, its last value wins but it keeps its first position.
            paramMap[Uri.decode(name)] = Uri.decode(value)
        }
        // Move start past the end of this pair.
        start = end + 1
    } while (start < length)
    Collections.unmodifiableMap(paramMap)
} ?: mapOf()
