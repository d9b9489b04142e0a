/* Stand-in for BizSocket (bizsocket.tcp): only the members that the app calls or overrides. */
package bizsocket.tcp;

import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

/** A request to send: command, body and a tag used to cancel it. */
public class Request {

    private final int command;
    private final ByteString body;
    private final Object tag;
    private final Map<String, Object> attach;

    private Request(Builder builder) {
        command = builder.command;
        body = builder.body;
        tag = builder.tag;
        attach = new HashMap<>(builder.attach);
    }

    public int command() {
        return command;
    }

    public ByteString body() {
        return body;
    }

    public Object tag() {
        return tag;
    }

    public Object getFromAttach(String key) {
        return attach.get(key);
    }

    public static class Builder {
        private int command;
        private ByteString body;
        private Object tag;
        private final Map<String, Object> attach = new HashMap<>();

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder command(int command) {
            this.command = command;
            return this;
        }

        public Builder utf8body(String body) {
            this.body = body == null ? null : ByteString.encodeUtf8(body);
            return this;
        }

        public Builder attach(String key, Object value) {
            attach.put(key, value);
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
