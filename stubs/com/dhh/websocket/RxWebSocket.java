/* Stand-in for RxWebSocket (com.dhh.websocket): only the members that the app calls. */
package com.dhh.websocket;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * WebSockets over OkHttp as Observables. One connection per url is shared by all its subscribers
 * and opened with the first of them; it reconnects after the configured interval when it fails,
 * is closed by the server, or stays silent longer than the timeout. A subscriber that joins an
 * open connection gets its open event first.
 */
public class RxWebSocket {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Map<String, Observable<WebSocketInfo>> observables = new HashMap<>();
    private static final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    private static volatile Config config = new Config.Builder().build();

    public static void setConfig(Config config) {
        RxWebSocket.config = config;
    }

    public static synchronized Observable<WebSocketInfo> get(final String url, long timeout, TimeUnit unit) {
        Observable<WebSocketInfo> shared = observables.get(url);
        if (shared == null) {
            final Config c = config;
            final AtomicInteger attempts = new AtomicInteger();
            shared = Observable.<WebSocketInfo>create(emitter -> {
                if (attempts.getAndIncrement() > 0) {
                    emitter.onNext(WebSocketInfo.reconnect());
                }
                log(c, "connect " + url);
                final WebSocket socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        log(c, "open " + url);
                        sockets.put(url, webSocket);
                        emitter.onNext(WebSocketInfo.open(webSocket));
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        emitter.onNext(WebSocketInfo.text(webSocket, text));
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, ByteString bytes) {
                        emitter.onNext(WebSocketInfo.bytes(webSocket, bytes));
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        webSocket.close(code, reason);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        log(c, "closed " + url + " " + code + " " + reason);
                        sockets.remove(url, webSocket);
                        emitter.onNext(WebSocketInfo.closed());
                        emitter.tryOnError(new IOException("closed by server: " + code + " " + reason));
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        log(c, "failure " + url + " " + t);
                        sockets.remove(url, webSocket);
                        emitter.tryOnError(t);
                    }
                });
                emitter.setCancellable(() -> {
                    sockets.remove(url, socket);
                    socket.close(1000, null);
                });
            })
                    .timeout(timeout, unit)
                    .retryWhen(errors -> errors.flatMap(e -> {
                        log(c, "reconnect " + url + " in " + c.reconnectInterval + " " + c.reconnectUnit + " after " + e);
                        return Observable.timer(c.reconnectInterval, c.reconnectUnit);
                    }))
                    .doFinally(() -> {
                        synchronized (RxWebSocket.class) {
                            observables.remove(url);
                        }
                    })
                    .share();
            observables.put(url, shared);
        }
        Observable<WebSocketInfo> alreadyOpen = Observable.defer(() -> {
            WebSocket socket = sockets.get(url);
            return socket == null ? Observable.<WebSocketInfo>empty() : Observable.just(WebSocketInfo.open(socket));
        });
        return shared.startWith(alreadyOpen).observeOn(AndroidSchedulers.mainThread());
    }

    /** Queues the bytes on the url's open socket; without one they are dropped. */
    public static void asyncSend(String url, ByteString bytes) {
        WebSocket socket = sockets.get(url);
        // Drops the bytes when no socket for the url is open. RxWebSocket's asyncSend instead
        // subscribes to the url's socket, waits until it opens and sends then.
        if (socket == null) {
            log(config, "not connected, dropped a message for " + url);
            return;
        }
        socket.send(bytes);
    }

    private static void log(Config c, String message) {
        if (c.showLog) {
            Log.d(c.logTag, message);
        }
    }
}
