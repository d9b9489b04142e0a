/*
 * Extends the Android BizSocket request context to record whether a success or failure result was
 * delivered. If the request leaves the queue with neither, it is reported as a timeout before the
 * normal removal handling runs.
 */
package ai.rrr.rwp.socket.internal

import android.os.Handler
import bizsocket.android.AndroidRequestContext
import bizsocket.core.ResponseHandler
import bizsocket.tcp.Packet
import bizsocket.tcp.Request
import okio.ByteString

/**
 * 描述：适配长链接问题的Android BizSocket
 */
@Suppress("DEPRECATION")
class RwpAndroidBizSocket(
    request: Request?,
    requestPacket: Packet?,
    responseHandler: ResponseHandler?,
    handler: Handler?
) : AndroidRequestContext(request, requestPacket, responseHandler, handler) {

    /**
     * Set after the superclass dispatch in either send method and never cleared, so a later
     * removal skips the timeout callback.
     */
    private var called = false

    override fun sendSuccessMessage(command: Int, requestBody: ByteString?, packet: Packet?) {
        super.sendSuccessMessage(command, requestBody, packet)
        called = true
    }

    override fun sendFailureMessage(command: Int, error: Throwable?) {
        super.sendFailureMessage(command, error)
        called = true
    }

    override fun onRemoveFromQueue() {
        // 移出队列时仍未收到响应，视为请求超时
        if (!called) {
            callRequestTimeout()
        }
        super.onRemoveFromQueue()
    }
}
