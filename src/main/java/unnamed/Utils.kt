/*
 * Builds vertical RecyclerView divider decorations from a drawable or a drawable resource, and
 * adds or replaces one query parameter on a Uri. addQuery parses the encoded query into a map,
 * stores the encoded pair, then rebuilds the query with joinQueryString.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration

fun createVerticalDividerItemDecoration(context: Context, drawable: Drawable): DividerItemDecoration {
    val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    dividerItemDecoration.setDrawable(drawable)
    return dividerItemDecoration
}

fun createVerticalDividerItemDecoration(context: Context, @DrawableRes drawableId: Int): DividerItemDecoration {
    val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    // The !! turns a null drawable into a NullPointerException.
    val drawable = ContextCompat.getDrawable(context, drawableId)!!
    dividerItemDecoration.setDrawable(drawable)
    return dividerItemDecoration
}

fun addQuery(uri: Uri, key: String, value: String): Uri {
    val query = uri.encodedQuery
    val queryStringMap = if (query == null) hashMapOf<String, String>() else query.parseQueryString()
    // An existing encoded key is overwritten, so "a=1" plus ("a", "2") gives "a=2&".
    queryStringMap.put(Uri.encode(key), Uri.encode(value))
    // HashMap iteration order decides the output, so the original parameter order is not kept.
    val newQueryString = joinQueryString(queryStringMap)
    return uri.buildUpon().encodedQuery(newQueryString).build()
}

fun joinQueryString(map: Map<String, String>): String {
    val sb = StringBuilder()
    map.forEach { (k, v) ->
        sb.append("$k=$v")
        // Every pair, the last included, gets a trailing "&"; an empty map yields "".
        sb.append("&")
    }
    return sb.toString()
}

fun String.parseQueryString(): HashMap<String, String> {
    val map = hashMapOf<String, String>()
    this.split("&").forEach { pair ->
        // joinQueryString leaves a trailing "&", which yields an empty pair
        if (pair.isEmpty()) return@forEach
        // A pair without "=" gets an empty value; anything after a second "=" is dropped, so
        // "a=b=c" keeps "a" -> "b".
        val (key, value) = pair.split("=") + ""
        // A repeated key keeps its last value.
        map.put(key, value)
    }
    return map
}
