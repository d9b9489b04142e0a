/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import java.util.concurrent.TimeUnit;

/** Server address, request timeout and heartbeat interval. */
public class Configuration {

    private String host;
    private int port;
    private long readTimeoutMillis = 30000L;
    private int heartbeat = 30;
    private boolean logEnable;

    public Configuration() {
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** How long a request waits for its reply. */
    public long getReadTimeout(TimeUnit unit) {
        return unit.convert(readTimeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Heartbeat interval in seconds. */
    public int getHeartbeat() {
        return heartbeat;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public static class Builder {

        protected Configuration configuration;

        public Builder() {
            createEmptyConfiguration();
        }

        protected void createEmptyConfiguration() {
            configuration = new Configuration();
        }

        public Builder host(String host) {
            configuration.host = host;
            return this;
        }

        public Builder port(int port) {
            configuration.port = port;
            return this;
        }

        public Builder readTimeout(TimeUnit unit, long duration) {
            configuration.readTimeoutMillis = unit.toMillis(duration);
            return this;
        }

        public Builder heartbeat(int seconds) {
            configuration.heartbeat = seconds;
            return this;
        }

        public Builder logEnable(boolean logEnable) {
            configuration.logEnable = logEnable;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
