/* Stand-in for the BBJ hybrid framework (com.bbj.framework.hybrid): only the members that the app calls. */
package com.bbj.framework.hybrid;

/** Carries a reply back to the other side of the bridge. */
public interface CallBackFunction {

    void onCallBack(String data);
}
