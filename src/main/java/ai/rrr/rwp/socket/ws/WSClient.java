/*
 * Keeps one RxWebSocket connection to the URL from the config center and routes every binary frame
 * to WsMsgHandler. init must run before connect so the library uses its logging setting and a
 * two-second reconnect interval. connect subscribes under the activity's lifecycle. Each time the
 * socket opens, connect sends three requests (1012, 1013, 1014) for the currency stored in shared
 * preferences. Both send overloads push bytes asynchronously, addressed by the same URL string
 * that connect used.
 */
package ai.rrr.rwp.socket.ws;

import ai.rrr.rwp.socket.util.AppConfigSharedPreferences;
import ai.rrr.rwp.socket.ws.model.WsRequest;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dhh.rxlifecycle2.RxLifecycle;
import com.dhh.websocket.Config;
import com.dhh.websocket.RxWebSocket;
import com.dhh.websocket.WebSocketSubscriber;

import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

import okio.ByteString;

public class WSClient {

    public static final String WS_LOG_TAG = "quote-socket";
    /**
     * Read once at class load. connect and both send methods pass this same string to RxWebSocket,
     * so a new value only takes effect after the class is reloaded.
     */
    private static  String WEBSOCKET_URL = ai.rrr.rwp.base.utils.ConfigCenter.INSTANCE.getString("ws_url");
    private static final String WEBSOCKET_URL_PROD ="ws://new-ws.quote-feed.example/info";
    private static final String WEBSOCKET_URL_DEBUG = "ws://test-nwss.quote-feed.example/info";


    public static void init() {
        Config config = new Config.Builder()
                .setShowLog(true)
                .setShowLog(true, WS_LOG_TAG)
                .setReconnectInterval(2, TimeUnit.SECONDS)
                .build();


        RxWebSocket.setConfig(config);
    }

    /**
     * RxLifecycle ends the subscription when the activity's lifecycle ends. The 10-second value is
     * passed to get as its timeout.
     */
    public static void connect(Activity activity) {
        final Activity ctx = activity;
        RxWebSocket.get(WEBSOCKET_URL, 10, TimeUnit.SECONDS)
                .compose(RxLifecycle.with(activity).bindToLifecycle())
                .subscribe(new WebSocketSubscriber() {
                    @Override
                    public void onOpen(@NonNull WebSocket webSocket) {
                        /*
                            连接成功后立刻发送 获取手续费  ；获取即时报价的接口
                        */
                        send(new WsRequest(1012, AppConfigSharedPreferences.getSharedPreferences(ctx).getNowCurrency()));
                        // The currency is reread from preferences for each request. The server's
                        // reply to 1014 is handled as a DataShotEvent in WsMsgHandler.
                        send(new WsRequest(1013, AppConfigSharedPreferences.getSharedPreferences(ctx).getNowCurrency()));
                        send(new WsRequest(1014, AppConfigSharedPreferences.getSharedPreferences(ctx).getNowCurrency()));
                    }

                    @Override
                    public void onMessage(@NonNull String text) {
                        // Text frames are only logged and are never dispatched. Every message
                        // meant for the app must arrive as a binary frame.
                        Log.d(WS_LOG_TAG, "Return String:" + text);
                    }

                    @Override
                    public void onMessage(@NonNull ByteString bytes) {
                        Log.d(WS_LOG_TAG, "Return Byte:" + bytes.utf8());
                        // The bytes are decoded as UTF-8 and handed on with the activity as
                        // context. WsMsgHandler uses that context to read the current currency and
                        // to show toasts.
                        WsMsgHandler.handle(bytes.utf8(),ctx);
                    }

                    @Override
                    protected void onReconnect() {
                        Log.d(WS_LOG_TAG, "onReconnect...");
                    }

                    @Override
                    protected void onClose() {
                        Log.d(WS_LOG_TAG, "onClose...");
                    }
                });
    }

    public static void send(String str) {
        Log.d(WS_LOG_TAG, "send:" + str);
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // UTF-8 decoding on receive.
        RxWebSocket.asyncSend(WEBSOCKET_URL, ByteString.of(str.getBytes()));
    }

    public static void send(WsRequest m){
        // The request is serialized through its own toJson, then sent the same way as a raw
        // string.
        String str = m.toJson();
        Log.d(WS_LOG_TAG, "send:" + str);
        RxWebSocket.asyncSend(WEBSOCKET_URL, ByteString.of(str.getBytes()));
    }
}
