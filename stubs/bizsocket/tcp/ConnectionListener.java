/* Stand-in for BizSocket (bizsocket.tcp): only the members that the app calls or overrides. */
package bizsocket.tcp;

/** Connection state callbacks; they arrive on the connection's own threads, not the main one. */
public interface ConnectionListener {

    void connected(SocketConnection connection);

    /** The connection was closed on purpose (disconnect). */
    void connectionClosed();

    /** The connection broke (read/write error, heartbeat timeout, ...). */
    void connectionClosedOnError(Exception e);

    /** A reconnect will be tried in the given number of seconds. */
    void reconnectingIn(int seconds);
}
