/* Plain stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): only the members that the app calls. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A pushed message: its id and its content. */
public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String content;

    public MiPushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", content=" + content + "}";
    }
}
