/*
 * Implements the update library's HttpManager on top of OkGo. asyncGet and asyncPost send the
 * given params and pass the raw string body to the callback without parsing it. download saves the
 * file under path and fileName and relays start, progress and the finished File. Every failure
 * reaches the callback as the same fixed message, not the response's error detail.
 */
package rwp.profile

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.vector.update_app.HttpManager

import java.io.File

open class OkGoUpdateHttpUtil : HttpManager {
    /**
     * GET request; OkGo attaches params to the URL, and the success callback receives the body
     * unchanged.
     */
    override fun asyncGet(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        OkGo.get<String>(url)
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        callBack.onResponse(response.body())
                    }

                    override fun onError(response: Response<String>) {
                        // The superclass handler runs first so OkGo's default error handling still
                        // happens before the callback.
                        super.onError(response)
                        callBack.onError("异常")
                    }
                })
    }

    /**
     * Same flow as asyncGet, except the params go with a POST request.
     */
    override fun asyncPost(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {

        OkGo.post<String>(url)
                .params(params)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {
                        callBack.onResponse(response.body())
                    }

                    override fun onError(response: Response<String>) {
                        super.onError(response)
                        callBack.onError("异常")
                    }
                })
    }

    /**
     * No params are sent; FileCallback writes the response body to the file named fileName in the
     * directory path.
     */
    override fun download(url: String, path: String, fileName: String, callback: HttpManager.FileCallback) {
        OkGo.get<File>(url)
                .execute(object : FileCallback(path, fileName) {
                    override fun onSuccess(response: Response<File>) {
                        callback.onResponse(response.body())
                    }

                    // onBefore fires when OkGo starts the request, before any progress call.
                    override fun onStart(request: Request<File, out Request<*, *>>?) {
                        super.onStart(request)
                        callback.onBefore()
                    }

                    override fun onError(response: Response<File>) {
                        super.onError(response)
                        callback.onError("异常")
                    }

                    override fun downloadProgress(progress: Progress?) {
                        super.downloadProgress(progress)
                        // A null progress reports 0 for both values; otherwise, for example, 512
                        // of 2048 bytes reports a fraction of 0.25 and a total of 2048.
                        callback.onProgress(progress?.fraction ?: 0F, progress?.totalSize ?: 0)
                    }
                })
    }
}
