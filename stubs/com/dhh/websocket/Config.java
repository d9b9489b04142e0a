/* Stand-in for RxWebSocket (com.dhh.websocket): only the members that the app calls. */
package com.dhh.websocket;

import java.util.concurrent.TimeUnit;

/** Logging and reconnect settings for RxWebSocket. */
public class Config {

    final boolean showLog;
    final String logTag;
    final long reconnectInterval;
    final TimeUnit reconnectUnit;

    private Config(Builder builder) {
        showLog = builder.showLog;
        logTag = builder.logTag;
        reconnectInterval = builder.reconnectInterval;
        reconnectUnit = builder.reconnectUnit;
    }

    public static class Builder {

        private boolean showLog = false;
        private String logTag = "RxWebSocket";
        private long reconnectInterval = 1;
        private TimeUnit reconnectUnit = TimeUnit.SECONDS;

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setShowLog(boolean showLog, String logTag) {
            this.showLog = showLog;
            this.logTag = logTag;
            return this;
        }

        public Builder setReconnectInterval(long interval, TimeUnit unit) {
            this.reconnectInterval = interval;
            this.reconnectUnit = unit;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
