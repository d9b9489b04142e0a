/* Plain stand-in for the MYKEY wallet SDK (com.mykey.sdk): only the members that the app calls. */
package com.mykey.sdk.entity.client.request;

import android.content.Context;

/** What the dapp tells the SDK about itself. */
public class InitSimpleRequest {
    private String dappName;
    private String dappIcon;
    private String callback;
    private boolean disableInstall;
    private boolean contractPromptFree;
    private Context context;

    public InitSimpleRequest setDappName(String dappName) {
        this.dappName = dappName;
        return this;
    }

    public InitSimpleRequest setDappIcon(String dappIcon) {
        this.dappIcon = dappIcon;
        return this;
    }

    public InitSimpleRequest setCallback(String callback) {
        this.callback = callback;
        return this;
    }

    public InitSimpleRequest setDisableInstall(boolean disableInstall) {
        this.disableInstall = disableInstall;
        return this;
    }

    public InitSimpleRequest setContractPromptFree(boolean contractPromptFree) {
        this.contractPromptFree = contractPromptFree;
        return this;
    }

    public InitSimpleRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getDappName() {
        return dappName;
    }

    public String getDappIcon() {
        return dappIcon;
    }
}
