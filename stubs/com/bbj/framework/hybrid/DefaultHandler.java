/* Stand-in for the BBJ hybrid framework (com.bbj.framework.hybrid): only the members that the app calls. */
package com.bbj.framework.hybrid;

/** Takes the page's messages that name no registered handler and answers them with an empty reply. */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
