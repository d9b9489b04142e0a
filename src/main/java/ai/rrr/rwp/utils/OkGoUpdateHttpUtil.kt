/*
 * Adapts the update library's HttpManager interface to OkGo: each method starts an asynchronous
 * OkGo request and passes its outcome to the library's callback. GET and POST hand back the
 * response body as a string. Download saves the file under the given directory and name, and
 * reports start, progress and completion along the way. Failures in all three are reported with
 * the same fixed message, so the caller never sees the status code or the exception.
 */
package ai.rrr.rwp.utils

import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.vector.update_app.HttpManager
import java.io.File

open class OkGoUpdateHttpUtil : HttpManager {

    override fun asyncGet(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        OkGo.get<String>(url)
                .params(params)
                .execute(object : StringCallback() {

                    override fun onSuccess(response: Response<String>) {
                        callBack.onResponse(response.body())
                    }

                    override fun onError(response: Response<String>) {
                        // The base class's error handling runs first, then the library's callback
                        // is told with the fixed message.
                        super.onError(response)
                        callBack.onError("异常")
                    }
                })
    }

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

    override fun download(url: String, path: String, fileName: String, callback: HttpManager.FileCallback) {
        OkGo.get<File>(url)
                .execute(object : FileCallback(path, fileName) {

                    override fun onStart(request: Request<File, out Request<*, *>>?) {
                        super.onStart(request)
                        callback.onBefore()
                    }

                    override fun onSuccess(response: Response<File>) {
                        callback.onResponse(response.body())
                    }

                    override fun onError(response: Response<File>) {
                        super.onError(response)
                        callback.onError("异常")
                    }

                    override fun downloadProgress(progress: Progress?) {
                        super.downloadProgress(progress)
                        // A null progress is reported as fraction 0 and total size 0 rather than
                        // skipped, so the callback still fires on every progress event.
                        callback.onProgress(progress?.fraction ?: 0f, progress?.totalSize ?: 0)
                    }
                })
    }
}
