/*
 * Callback that receives a single string, the response passed back through the bridge.
 */
package ai.rrr.rwp.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);

}
