/* Plain stand-in for the Huawei HMS push agent (ai.rrr.rwp.apn.huawei.agent): only the members that the app calls. */
package ai.rrr.rwp.apn.huawei.agent.push.handler;

/** Told the result code of a token request. */
public interface GetTokenHandler {
    void onResult(int rtnCode);
}
