/* Plain stand-in for the Getui push SDK (com.igexin.sdk): only the members that the app calls. */
package com.igexin.sdk.message;

/** A transmitted (pass-through) message: its task, its id and the raw payload. */
public class GTTransmitMessage {
    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
