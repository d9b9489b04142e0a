/* Plain stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): only the members that the app calls. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** The result of a command such as "register". */
public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + "}";
    }
}
