/* Stand-in for the BBJ hybrid framework (com.bbj.framework.hybrid): only the members that the app calls. */
package com.bbj.framework.hybrid;

import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bridge's URL protocol and its page-side script.
 *
 * Page to app: the page queues a message and loads yy://__QUEUE_MESSAGE__/ in a hidden frame; the
 * app then asks for the queue, which comes back as yy://return/_fetchQueue/[json]. App to page: the
 * app runs WebViewJavascriptBridge._handleMessageFromNative(json) through evaluateJavascript.
 */
public class BridgeUtil {

    public static final String YY_OVERRIDE_SCHEMA = "yy://";
    public static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    public static final String FETCH_QUEUE = "_fetchQueue";
    public static final String JS_FETCH_QUEUE = "WebViewJavascriptBridge._fetchQueue();";
    public static final String JS_HANDLE_MESSAGE = "WebViewJavascriptBridge._handleMessageFromNative(%s);";

    /** The page side of the bridge; it installs itself once per page. */
    static final String BRIDGE_JS = ""
            + "(function() {\n"
            + "  if (window.WebViewJavascriptBridge) { return; }\n"
            + "  var sendQueue = [], handlers = {}, callbacks = {}, uid = 0, defaultHandler = null;\n"
            + "  var frame = document.createElement('iframe');\n"
            + "  frame.style.display = 'none';\n"
            + "  document.documentElement.appendChild(frame);\n"
            + "  function post(message, callback) {\n"
            + "    if (callback) {\n"
            + "      message.callbackId = 'cb_' + (++uid) + '_' + new Date().getTime();\n"
            + "      callbacks[message.callbackId] = callback;\n"
            + "    }\n"
            + "    sendQueue.push(message);\n"
            + "    frame.src = 'yy://__QUEUE_MESSAGE__/';\n"
            + "  }\n"
            + "  window.WebViewJavascriptBridge = {\n"
            + "    init: function(handler) { defaultHandler = handler; },\n"
            + "    registerHandler: function(name, handler) { handlers[name] = handler; },\n"
            + "    callHandler: function(name, data, callback) {\n"
            + "      post({handlerName: name, data: data == null ? '' : data}, callback);\n"
            + "    },\n"
            + "    send: function(data, callback) { post({data: data == null ? '' : data}, callback); },\n"
            + "    _fetchQueue: function() {\n"
            + "      var json = JSON.stringify(sendQueue);\n"
            + "      sendQueue = [];\n"
            + "      frame.src = 'yy://return/_fetchQueue/' + encodeURIComponent(json);\n"
            + "    },\n"
            + "    _handleMessageFromNative: function(json) {\n"
            + "      var message = JSON.parse(json);\n"
            + "      if (message.responseId) {\n"
            + "        var callback = callbacks[message.responseId];\n"
            + "        delete callbacks[message.responseId];\n"
            + "        if (callback) { callback(message.responseData); }\n"
            + "        return;\n"
            + "      }\n"
            + "      var respond = function() {};\n"
            + "      if (message.callbackId) {\n"
            + "        var callbackId = message.callbackId;\n"
            + "        respond = function(data) { post({responseId: callbackId, responseData: data}); };\n"
            + "      }\n"
            + "      var handler = (message.handlerName && handlers[message.handlerName]) || defaultHandler;\n"
            + "      if (handler) { handler(message.data, respond); }\n"
            + "    }\n"
            + "  };\n"
            + "  var event = document.createEvent('Events');\n"
            + "  event.initEvent('WebViewJavascriptBridgeReady');\n"
            + "  event.bridge = window.WebViewJavascriptBridge;\n"
            + "  document.dispatchEvent(event);\n"
            + "})();\n";

    /** Runs the script at path in the app's assets, or the built-in bridge script if there is no such asset. */
    public static void webViewLoadLocalJs(WebView view, String path) {
        String js;
        try (InputStream in = view.getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            js = out.toString("UTF-8");
        } catch (IOException e) {
            js = BRIDGE_JS;
        }
        view.evaluateJavascript(js, null);
    }
}
