/* Stand-in for BizSocket (bizsocket.tcp): only the members that the app calls or overrides. */
package bizsocket.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * A TCP client: java.net.Socket plus Okio, one reader thread that reads packets through the
 * PacketFactory and hands them to the PacketListeners, one writer thread draining a write queue,
 * heartbeats on a timer and an optional ReconnectionManager.
 */
public abstract class SocketConnection {

    private static final int CONNECT_TIMEOUT_MILLIS = 15000;

    private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final Object connectLock = new Object();
    private final Object stateLock = new Object();
    final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bizsocket-timer");
        t.setDaemon(true);
        return t;
    });

    private PacketFactory packetFactory;
    private volatile String host;
    private volatile int port;
    private volatile int heartbeatSeconds = 30;
    private volatile Session session;
    private ReconnectionManager reconnectionManager;

    /** One live socket with its threads and write queue. */
    private static final class Session {
        Socket socket;
        BufferedSource source;
        BufferedSink sink;
        final LinkedBlockingQueue<Packet> writeQueue = new LinkedBlockingQueue<>();
        Thread reader;
        Thread writer;
        ScheduledFuture<?> heartbeat;
    }

    public SocketConnection() {
    }

    protected abstract PacketFactory createPacketFactory();

    public synchronized PacketFactory getPacketFactory() {
        if (packetFactory == null) {
            packetFactory = createPacketFactory();
        }
        return packetFactory;
    }

    public void setHeartbeat(int seconds) {
        heartbeatSeconds = seconds;
    }

    public void addPacketListener(PacketListener listener) {
        packetListeners.add(listener);
    }

    public void removePacketListener(PacketListener listener) {
        packetListeners.remove(listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isConnected() {
        Session s = session;
        return s != null && !s.socket.isClosed();
    }

    /** Connects synchronously (no-op when already connected); throws when it cannot. */
    public void connect(String host, int port) throws IOException {
        this.host = host;
        this.port = port;
        connect();
    }

    /** Connects again to the last host and port. */
    public void connect() throws IOException {
        synchronized (connectLock) {
            if (isConnected()) {
                return;
            }
            if (host == null) {
                throw new IOException("no host to connect to");
            }
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            final Session s = new Session();
            s.socket = socket;
            s.source = Okio.buffer(Okio.source(socket));
            s.sink = Okio.buffer(Okio.sink(socket));
            s.reader = new Thread(() -> readLoop(s), "bizsocket-reader");
            s.writer = new Thread(() -> writeLoop(s), "bizsocket-writer");
            s.reader.setDaemon(true);
            s.writer.setDaemon(true);
            // The listeners hear of the new connection before anything can be sent on it: a request
            // queue that waits for each connection's login must not send on the state of the last one.
            for (ConnectionListener listener : connectionListeners) {
                listener.connected(this);
            }
            synchronized (stateLock) {
                session = s;
            }
            s.writer.start();
            s.reader.start();
        }
    }

    /** Queues the packet for the writer thread; false when there is no connection. */
    public boolean send(Packet packet) {
        Session s = session;
        if (s == null || packet == null) {
            return false;
        }
        return s.writeQueue.offer(packet);
    }

    /** Drops the packets that are queued but not yet written. */
    public void clearWriteQuete() {
        Session s = session;
        if (s != null) {
            s.writeQueue.clear();
        }
    }

    /** Sends a heartbeat packet every configured interval until the connection closes. */
    public void startHeartBeat() {
        final Session s = session;
        if (s == null) {
            return;
        }
        synchronized (s) {
            if (s.heartbeat != null) {
                s.heartbeat.cancel(false);
            }
            long period = Math.max(1, heartbeatSeconds);
            s.heartbeat = scheduler.scheduleAtFixedRate(() -> {
                if (session == s) {
                    send(getPacketFactory().getHeartBeatPacket(null));
                }
            }, period, period, TimeUnit.SECONDS);
        }
    }

    /** Closes on purpose: listeners get connectionClosed and no reconnect follows. */
    public void disconnect() {
        Session s;
        synchronized (stateLock) {
            s = session;
            session = null;
        }
        // A connection that broke earlier has no session left, but may have a reconnect pending.
        ReconnectionManager manager = getReconnectionManager();
        if (manager != null) {
            manager.cancel();
        }
        if (s != null) {
            close(s);
            for (ConnectionListener listener : connectionListeners) {
                listener.connectionClosed();
            }
        }
    }

    /** Treats the current connection as broken: closes it and reports connectionClosedOnError. */
    public void handleReadWriteError(Exception e) {
        Session s = session;
        if (s != null) {
            fail(s, e);
        }
    }

    public synchronized void bindReconnectionManager() {
        if (reconnectionManager == null) {
            reconnectionManager = new ReconnectionManager(this);
            addConnectionListener(reconnectionManager);
        }
    }

    public synchronized void unbindReconnectionManager() {
        if (reconnectionManager != null) {
            removeConnectionListener(reconnectionManager);
            reconnectionManager.cancel();
            reconnectionManager = null;
        }
    }

    public synchronized ReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    /** Schedules a reconnect through the bound ReconnectionManager (none bound: nothing). */
    public void triggerReconnect() {
        ReconnectionManager manager = getReconnectionManager();
        if (manager != null) {
            manager.schedule();
        }
    }

    /** Called by the ReconnectionManager when it is time to reconnect. */
    public void doReconnect(SocketConnection connection) {
        try {
            connect();
        } catch (IOException e) {
            triggerReconnect();
        }
    }

    void notifyReconnectingIn(int seconds) {
        for (ConnectionListener listener : connectionListeners) {
            listener.reconnectingIn(seconds);
        }
    }

    private void readLoop(Session s) {
        try {
            while (true) {
                Packet packet = getPacketFactory().getRemotePacket(null, s.source);
                // A connection that was closed or replaced delivers nothing more: its late answers
                // must not reach the listeners once they have heard of the next connection.
                synchronized (connectLock) {
                    if (session != s) {
                        return;
                    }
                    for (PacketListener listener : packetListeners) {
                        try {
                            listener.processPacket(packet);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            fail(s, e);
        }
    }

    private void writeLoop(Session s) {
        try {
            while (true) {
                Packet packet = s.writeQueue.take();
                s.sink.write(packet.toBytes());
                s.sink.flush();
                packet.onSendSuccessful();
                for (PacketListener listener : packetListeners) {
                    try {
                        listener.onSendSuccessful(packet);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException e) {
            // closed
        } catch (Exception e) {
            fail(s, e);
        }
    }

    /** Reports an error once, and only for the session that is still the current one. */
    private void fail(Session s, Exception e) {
        synchronized (stateLock) {
            if (session != s) {
                return;
            }
            session = null;
        }
        close(s);
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosedOnError(e);
        }
    }

    private void close(Session s) {
        synchronized (s) {
            if (s.heartbeat != null) {
                s.heartbeat.cancel(false);
            }
        }
        s.writeQueue.clear();
        s.writer.interrupt();
        try {
            s.socket.close();
        } catch (IOException ignored) {
        }
    }
}
