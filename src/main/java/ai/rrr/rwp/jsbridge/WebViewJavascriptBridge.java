/*
 * Sends a data string across the bridge, either with a callback for the response or without one.
 */
package ai.rrr.rwp.jsbridge;

public interface WebViewJavascriptBridge {

    void send(String data);

    void send(String data, CallBackFunction responseCallback);

}
