/* Stand-in for BizSocket (bizsocket.android): only the members that the app calls or overrides. */
package bizsocket.android;

import android.os.Handler;
import android.os.Looper;

import bizsocket.core.AbstractBizSocket;
import bizsocket.core.RequestContext;
import bizsocket.core.ResponseHandler;
import bizsocket.tcp.Packet;
import bizsocket.tcp.Request;

/** A BizSocket whose replies and pushes reach their handlers on the main thread. */
public abstract class AndroidBizSocket extends AbstractBizSocket {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected RequestContext obtainRequestContext(Request request, Packet sendPacket, ResponseHandler responseHandler) {
        return new AndroidRequestContext(request, sendPacket, responseHandler, mainHandler);
    }

    @Override
    protected void deliver(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
