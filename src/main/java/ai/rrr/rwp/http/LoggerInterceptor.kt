package ai.rrr.rwp.http

import android.util.Log
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request (method, url, text body) and, when showResponse is set, each response (code,
 * time taken, url, text body) under tag. Headers are left out, since they carry the user's token.
 * Bodies of other media types are only named. The response body is read through peekBody, so the
 * caller still gets all of it.
 */
class LoggerInterceptor(private val tag: String, private val showResponse: Boolean) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val log = StringBuilder()
        log.append("--> ").append(request.method()).append(' ').append(request.url()).append('\n')
        request.body()?.let { body ->
            val type = body.contentType()
            if (isText(type)) {
                val buffer = Buffer()
                body.writeTo(buffer)
                log.append(buffer.readString(type?.charset() ?: UTF_8))
            } else {
                log.append("(").append(type).append(" body, ").append(body.contentLength()).append(" bytes)")
            }
        }
        Log.d(tag, log.toString())

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            Log.d(tag, "<-- HTTP FAILED " + request.url() + ": " + e)
            throw e
        }
        if (showResponse) {
            val tookMs = (System.nanoTime() - start) / 1000000
            val result = StringBuilder()
            result.append("<-- ").append(response.code()).append(' ').append(response.message())
                .append(" (").append(tookMs).append("ms) ").append(response.request().url()).append('\n')
            response.body()?.let { body ->
                val type = body.contentType()
                if (isText(type)) {
                    result.append(response.peekBody(MAX_LOGGED_BODY).string())
                } else {
                    result.append("(").append(type).append(" body)")
                }
            }
            Log.d(tag, result.toString())
        }
        return response
    }

    /**
     * Text, JSON, XML, HTML and form bodies are logged in full; a body with no type is not.
     */
    private fun isText(type: MediaType?): Boolean {
        if (type == null) return false
        if (type.type() == "text") return true
        val subtype = type.subtype().toLowerCase()
        return subtype.contains("json") || subtype.contains("xml") || subtype.contains("html") ||
                subtype.contains("x-www-form-urlencoded")
    }

    private companion object {
        val UTF_8: Charset = Charset.forName("UTF-8")

        /** At most this many bytes of a response body are logged. */
        const val MAX_LOGGED_BODY = 1024L * 1024L
    }
}
