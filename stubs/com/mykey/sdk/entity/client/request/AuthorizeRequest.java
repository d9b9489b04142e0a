/* Plain stand-in for the MYKEY wallet SDK (com.mykey.sdk): only the members that the app calls. */
package com.mykey.sdk.entity.client.request;

/** A sign-in request: the account to sign in, where the wallet posts the result, and extra info. */
public class AuthorizeRequest {
    private String userName;
    private String callbackUrl;
    private String info;

    public AuthorizeRequest setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public AuthorizeRequest setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    public AuthorizeRequest setInfo(String info) {
        this.info = info;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getInfo() {
        return info;
    }
}
