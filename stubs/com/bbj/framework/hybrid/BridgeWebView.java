/* Stand-in for the BBJ hybrid framework (com.bbj.framework.hybrid): only the members that the app calls. */
package com.bbj.framework.hybrid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An X5 web view with a JS bridge. The page calls app handlers by name (see BridgeUtil for the
 * protocol) and gets their replies by callback id; the app calls the page's handlers with
 * callHandler. Messages sent before the first page has finished wait in the startup list.
 */
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Map<String, CallBackFunction> returnCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<Message> startupMessage = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public BridgeHandler getDefaultHandler() {
        return defaultHandler;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler of that name; its reply reaches the callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        Message m = new Message();
        m.setHandlerName(handlerName);
        m.setData(data);
        if (callBack != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.uptimeMillis();
            responseCallbacks.put(callbackId, callBack);
            m.setCallbackId(callbackId);
        }
        queueMessage(m);
    }

    /** Sends data to the page's default handler. */
    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction responseCallback) {
        callHandler(null, data, responseCallback);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /** Hands one message to the page's bridge script. */
    public void dispatchMessage(Message m) {
        runJavascript(String.format(BridgeUtil.JS_HANDLE_MESSAGE, JSONObject.quote(m.toJson())));
    }

    /** Asks the page for its queued messages; they come back as yy://return/_fetchQueue/[json]. */
    public void flushMessageQueue() {
        returnCallbacks.put(BridgeUtil.FETCH_QUEUE, this::handleQueue);
        runJavascript(BridgeUtil.JS_FETCH_QUEUE);
    }

    /** Takes a yy://return/[function]/[data] url and gives the data to the callback waiting for that function. */
    public void handlerReturnData(String url) {
        String rest = url.substring(BridgeUtil.YY_RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String functionName = slash < 0 ? rest : rest.substring(0, slash);
        String data = slash < 0 ? null : rest.substring(slash + 1);
        CallBackFunction f = returnCallbacks.remove(functionName);
        if (f != null) {
            f.onCallBack(data);
        }
    }

    private void handleQueue(String json) {
        JSONArray list;
        try {
            list = new JSONArray(json);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Message m = Message.fromJson(item);
            if (m.getResponseId() != null) {
                CallBackFunction f = responseCallbacks.remove(m.getResponseId());
                if (f != null) {
                    f.onCallBack(m.getResponseData());
                }
                continue;
            }
            final String callbackId = m.getCallbackId();
            CallBackFunction reply = data -> {
                if (callbackId != null) {
                    Message response = new Message();
                    response.setResponseId(callbackId);
                    response.setResponseData(data);
                    dispatchMessage(response);
                }
            };
            BridgeHandler handler = m.getHandlerName() == null ? null : messageHandlers.get(m.getHandlerName());
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(m.getData(), reply);
            }
        }
    }

    private void runJavascript(final String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(js, null));
        }
    }
}
