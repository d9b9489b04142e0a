/* Stand-in for RxWebSocket (com.dhh.websocket): only the members that the app calls. */
package com.dhh.websocket;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Receives a socket's events as separate callbacks. onClose runs when the server closes the
 * socket and when the subscription ends. It has no send method, so that subclasses' calls to
 * send reach their enclosing class.
 */
public abstract class WebSocketSubscriber implements Observer<WebSocketInfo> {

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(WebSocketInfo info) {
        switch (info.kind) {
            case OPEN:
                onOpen(info.webSocket);
                break;
            case TEXT:
                onMessage(info.text);
                break;
            case BYTES:
                onMessage(info.bytes);
                break;
            case RECONNECT:
                onReconnect();
                break;
            case CLOSED:
                onClose();
                break;
        }
    }

    @Override
    public final void onError(Throwable e) {
        onClose();
    }

    @Override
    public final void onComplete() {
        onClose();
    }

    public void onOpen(WebSocket webSocket) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    protected void onReconnect() {
    }

    protected void onClose() {
    }
}
