/* Stand-in for BizSocket (bizsocket.android): only the members that the app calls or overrides. */
package bizsocket.android;

import android.os.Handler;
import android.os.Looper;

import bizsocket.core.RequestContext;
import bizsocket.core.ResponseHandler;
import bizsocket.tcp.Packet;
import bizsocket.tcp.Request;

import okio.ByteString;

/** A RequestContext that calls its handler on the given Handler's thread (the main one if null). */
public class AndroidRequestContext extends RequestContext {

    private final Handler handler;

    public AndroidRequestContext(Request request, Packet requestPacket, ResponseHandler responseHandler, Handler handler) {
        super(request, requestPacket, responseHandler);
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    @Override
    public void sendSuccessMessage(final int command, final ByteString requestBody, final Packet responsePacket) {
        final ResponseHandler responseHandler = getResponseHandler();
        if (responseHandler != null) {
            handler.post(() -> responseHandler.sendSuccessMessage(command, requestBody, responsePacket));
        }
    }

    @Override
    public void sendFailureMessage(final int command, final Throwable error) {
        final ResponseHandler responseHandler = getResponseHandler();
        if (responseHandler != null) {
            handler.post(() -> responseHandler.sendFailureMessage(command, error));
        }
    }
}
