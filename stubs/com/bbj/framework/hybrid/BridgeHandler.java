/* Stand-in for the BBJ hybrid framework (com.bbj.framework.hybrid): only the members that the app calls. */
package com.bbj.framework.hybrid;

/** Handles one message from the page; the reply goes back through the function. */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
