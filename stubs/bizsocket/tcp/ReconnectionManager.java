/* Stand-in for BizSocket (bizsocket.tcp): only the members that the app calls or overrides. */
package bizsocket.tcp;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Bound to a SocketConnection, it reconnects after the connection breaks: it waits 1, 2, 3 ...
 * up to 10 seconds (growing with each failed try), reports reconnectingIn and then calls the
 * connection's doReconnect. A purposeful disconnect or a successful connect stops it.
 */
public class ReconnectionManager implements ConnectionListener {

    private static final int MAX_DELAY_SECONDS = 10;

    private final SocketConnection connection;
    private volatile boolean needReconnect;
    private int attempts;
    private ScheduledFuture<?> pending;

    ReconnectionManager(SocketConnection connection) {
        this.connection = connection;
    }

    /** True while the connection broke and has not been restored or closed on purpose. */
    public boolean isNeedRecnect() {
        return needReconnect;
    }

    void schedule() {
        int delay;
        synchronized (this) {
            needReconnect = true;
            if (pending != null) {
                return;
            }
            attempts++;
            delay = Math.min(attempts, MAX_DELAY_SECONDS);
            pending = connection.scheduler.schedule(() -> {
                synchronized (ReconnectionManager.this) {
                    pending = null;
                }
                connection.doReconnect(connection);
            }, delay, TimeUnit.SECONDS);
        }
        connection.notifyReconnectingIn(delay);
    }

    synchronized void cancel() {
        needReconnect = false;
        attempts = 0;
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }

    @Override
    public void connected(SocketConnection connection) {
        cancel();
    }

    @Override
    public void connectionClosed() {
        cancel();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        schedule();
    }

    @Override
    public void reconnectingIn(int seconds) {
    }
}
