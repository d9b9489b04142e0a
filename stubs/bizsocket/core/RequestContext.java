/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import java.net.SocketTimeoutException;

import bizsocket.tcp.Packet;
import bizsocket.tcp.Request;

import okio.ByteString;

/**
 * One request waiting in the RequestQueue: the request, the packet built for it and its handler.
 * The flags are free for callers, except FLAG_REQUEST_SENT which the queue sets once the packet
 * was handed to the connection.
 */
public class RequestContext implements ResponseHandler {

    public static final int FLAG_REQUEST_SENT = 1;

    private final Request request;
    private final Packet requestPacket;
    private final ResponseHandler responseHandler;
    private volatile int flags;

    public RequestContext(Request request, Packet requestPacket, ResponseHandler responseHandler) {
        this.request = request;
        this.requestPacket = requestPacket;
        this.responseHandler = responseHandler;
    }

    public Request getRequest() {
        return request;
    }

    public Packet getRequestPacket() {
        return requestPacket;
    }

    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public int getRequestCommand() {
        return request.command();
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public void sendSuccessMessage(int command, ByteString requestBody, Packet responsePacket) {
        if (responseHandler != null) {
            responseHandler.sendSuccessMessage(command, requestBody, responsePacket);
        }
    }

    @Override
    public void sendFailureMessage(int command, Throwable error) {
        if (responseHandler != null) {
            responseHandler.sendFailureMessage(command, error);
        }
    }

    /** Fails the request with a SocketTimeoutException. */
    public void callRequestTimeout() {
        sendFailureMessage(getRequestCommand(), new SocketTimeoutException("request timeout, command " + getRequestCommand()));
    }

    /** Called once when the queue removes this context (answered, timed out or cancelled). */
    public void onRemoveFromQueue() {
    }
}
