/*
 * Takes a data string together with a CallBackFunction that it can call with a string result.
 */
package ai.rrr.rwp.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
