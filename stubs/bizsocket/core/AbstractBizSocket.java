/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import bizsocket.core.cache.CacheManager;
import bizsocket.tcp.Packet;
import bizsocket.tcp.PacketFactory;
import bizsocket.tcp.PacketListener;
import bizsocket.tcp.Request;
import bizsocket.tcp.SocketConnection;

/**
 * Ties together the configuration, the SocketConnection, the RequestQueue, interceptors, the reply
 * cache and the push router. Packets read by the connection go to the queue's dispatchPacket.
 */
public abstract class AbstractBizSocket {

    private volatile Configuration configuration;
    private final PacketFactory packetFactory;
    private final SocketConnection socketConnection;
    private final InterceptorChain interceptorChain = new InterceptorChain();
    private final CacheManager cacheManager = new CacheManager();
    private final One2ManyNotifyRouter one2ManyNotifyRouter = new One2ManyNotifyRouter(this::deliver);
    protected final RequestQueue requestQueue;

    public AbstractBizSocket() {
        packetFactory = createPacketFactory();
        socketConnection = createSocketConnection(packetFactory);
        requestQueue = createRequestQueue(this);
        socketConnection.addConnectionListener(requestQueue);
        socketConnection.addPacketListener(new PacketListener() {
            @Override
            public void onSendSuccessful(Packet packet) {
            }

            @Override
            public void processPacket(Packet packet) {
                requestQueue.dispatchPacket(packet);
            }
        });
    }

    protected abstract PacketFactory createPacketFactory();

    /** The connection's doReconnect comes back to this object's doReconnect. */
    public SocketConnection createSocketConnection(final PacketFactory factory) {
        return new SocketConnection() {
            @Override
            protected PacketFactory createPacketFactory() {
                return factory;
            }

            @Override
            public void doReconnect(SocketConnection connection) {
                AbstractBizSocket.this.doReconnect();
            }
        };
    }

    public RequestQueue createRequestQueue(AbstractBizSocket bizSocket) {
        return new RequestQueue(bizSocket);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public SocketConnection getSocketConnection() {
        return socketConnection;
    }

    public InterceptorChain getInterceptorChain() {
        return interceptorChain;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public One2ManyNotifyRouter getOne2ManyNotifyRouter() {
        return one2ManyNotifyRouter;
    }

    /** Connects synchronously to the configured host and port; throws when it cannot. */
    public void connect() throws Exception {
        Configuration c = configuration;
        if (c == null) {
            throw new IllegalStateException("no configuration");
        }
        socketConnection.setHeartbeat(c.getHeartbeat());
        socketConnection.connect(c.getHost(), c.getPort());
    }

    /** Only tells the state; it never connects. */
    public boolean isConnected() {
        return socketConnection.isConnected();
    }

    public void disconnect() {
        socketConnection.disconnect();
    }

    /** Tries to connect again; on failure another reconnect is scheduled (if one is bound). */
    public void doReconnect() {
        try {
            connect();
        } catch (Exception e) {
            socketConnection.triggerReconnect();
        }
    }

    /** Sends the request; the handler (may be null) gets the reply, a timeout or another failure. */
    public void request(Request request, ResponseHandler responseHandler) {
        requestQueue.sendRequest(buildRequestContext(request, responseHandler));
    }

    protected RequestContext buildRequestContext(Request request, ResponseHandler responseHandler) {
        Packet packet = packetFactory.getRequestPacket(null, request);
        return obtainRequestContext(request, packet, responseHandler);
    }

    protected RequestContext obtainRequestContext(Request request, Packet sendPacket, ResponseHandler responseHandler) {
        return new RequestContext(request, sendPacket, responseHandler);
    }

    /** Pushed packets of this command go to the handler until unsubscribe(tag). */
    public void subscribe(Object tag, int command, ResponseHandler responseHandler) {
        one2ManyNotifyRouter.subscribe(tag, command, responseHandler);
    }

    public void unsubscribe(Object tag) {
        one2ManyNotifyRouter.unsubscribe(tag);
    }

    /** Removes the queued requests built with this tag. */
    public void cancel(final Object tag) {
        requestQueue.removeRequestContexts(requestQueue.getRequestContext(c -> c.getRequest().tag() == tag));
    }

    /** Runs a push delivery; here on the calling thread, AndroidBizSocket posts it to the main thread. */
    protected void deliver(Runnable runnable) {
        runnable.run();
    }
}
