/* Stand-in for the BBJ hybrid framework (com.bbj.framework.hybrid): only the members that the app calls. */
package com.bbj.framework.hybrid;

import org.json.JSONException;
import org.json.JSONObject;

/** One bridge message: a call (handlerName, data, callbackId) or a reply (responseId, responseData). */
public class Message {

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("callbackId", callbackId);
            json.put("responseId", responseId);
            json.put("responseData", responseData);
            json.put("data", data);
            json.put("handlerName", handlerName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** Reads a message sent by the page; values that are objects or numbers are kept as their JSON text. */
    public static Message fromJson(JSONObject json) {
        Message message = new Message();
        message.callbackId = text(json, "callbackId");
        message.responseId = text(json, "responseId");
        message.responseData = text(json, "responseData");
        message.data = text(json, "data");
        message.handlerName = text(json, "handlerName");
        return message;
    }

    private static String text(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
