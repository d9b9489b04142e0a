/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import bizsocket.core.cache.CacheManager;
import bizsocket.tcp.ConnectionListener;
import bizsocket.tcp.Packet;
import bizsocket.tcp.SocketConnection;

/**
 * The requests waiting for their reply. A reply belongs to the request whose packet has the same
 * command and the same packet ID (sequence). A request that gets no reply within the configured
 * read timeout is failed with a timeout and removed. Requests that could not be sent (no
 * connection, or refused by sendPacket) stay queued until executeAllRequestContext.
 */
public class RequestQueue implements ConnectionListener {

    private static final long DEFAULT_TIMEOUT_MILLIS = 30000L;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bizsocket-request-timeout");
        t.setDaemon(true);
        return t;
    });

    protected final AbstractBizSocket bizSocket;
    private final List<RequestContext> contexts = new ArrayList<>();

    public interface Filter {
        boolean filter(RequestContext requestContext);
    }

    public RequestQueue(AbstractBizSocket bizSocket) {
        this.bizSocket = bizSocket;
    }

    /** Interceptors first, then the cache, then queue and send. */
    public void sendRequest(final RequestContext context) {
        if (bizSocket.getInterceptorChain().invokePostRequestHandle(context)) {
            onRequestIntercepted(context);
            return;
        }
        int command = context.getRequestCommand();
        CacheManager cacheManager = bizSocket.getCacheManager();
        Packet cached = cacheManager.get(command, CacheManager.keyOf(context.getRequest()));
        if (cached != null) {
            context.sendSuccessMessage(command, context.getRequest().body(), cached);
            return;
        }
        synchronized (contexts) {
            contexts.add(context);
        }
        TIMER.schedule(() -> {
            boolean removed;
            synchronized (contexts) {
                removed = contexts.remove(context);
            }
            if (removed) {
                context.callRequestTimeout();
                context.onRemoveFromQueue();
            }
        }, timeoutMillis(), TimeUnit.MILLISECONDS);
        if (sendPacket(context.getRequestPacket())) {
            context.setFlags(context.getFlags() | RequestContext.FLAG_REQUEST_SENT);
        }
    }

    /** Hands the packet to the connection; false when it cannot be sent now. */
    public boolean sendPacket(Packet requestPacket) {
        return bizSocket.getSocketConnection().send(requestPacket);
    }

    /** Sends every queued request that has not been sent yet. */
    public void executeAllRequestContext() {
        for (RequestContext context : getRequestContext(c -> (c.getFlags() & RequestContext.FLAG_REQUEST_SENT) == 0)) {
            if (sendPacket(context.getRequestPacket())) {
                context.setFlags(context.getFlags() | RequestContext.FLAG_REQUEST_SENT);
            }
        }
    }

    /** Interceptors, then the matching request (its reply is cached if a strategy wants it), then push subscribers. */
    public void dispatchPacket(Packet responsePacket) {
        responsePacket.onDispatch();
        int command = responsePacket.getCommand();
        if (bizSocket.getInterceptorChain().invokePostResponseHandle(command, responsePacket)) {
            return;
        }
        RequestContext match = null;
        synchronized (contexts) {
            for (RequestContext context : contexts) {
                Packet requestPacket = context.getRequestPacket();
                if (requestPacket.getCommand() == command
                        && String.valueOf(requestPacket.getPacketID()).equals(responsePacket.getPacketID())) {
                    match = context;
                    break;
                }
            }
        }
        if (match != null) {
            bizSocket.getCacheManager().put(command, CacheManager.keyOf(match.getRequest()), responsePacket);
            match.sendSuccessMessage(command, match.getRequest().body(), responsePacket);
            removeRequestContext(match);
        }
        bizSocket.getOne2ManyNotifyRouter().route(command, responsePacket);
    }

    public Collection<RequestContext> getRequestContext(Filter filter) {
        List<RequestContext> result = new ArrayList<>();
        synchronized (contexts) {
            for (RequestContext context : contexts) {
                if (filter.filter(context)) {
                    result.add(context);
                }
            }
        }
        return result;
    }

    /** Removes the context; onRemoveFromQueue is called only if it was queued. */
    public void removeRequestContext(RequestContext context) {
        boolean removed;
        synchronized (contexts) {
            removed = contexts.remove(context);
        }
        if (removed) {
            context.onRemoveFromQueue();
        }
    }

    public void removeRequestContexts(Collection<RequestContext> requestContexts) {
        for (RequestContext context : new ArrayList<>(requestContexts)) {
            removeRequestContext(context);
        }
    }

    /** An interceptor stopped the request (it was never queued): fail it. */
    protected void onRequestIntercepted(RequestContext context) {
        context.sendFailureMessage(context.getRequestCommand(), new RequestInterceptedException("request intercepted"));
        removeRequestContext(context);
    }

    private long timeoutMillis() {
        Configuration configuration = bizSocket.getConfiguration();
        return configuration == null ? DEFAULT_TIMEOUT_MILLIS : configuration.getReadTimeout(TimeUnit.MILLISECONDS);
    }

    @Override
    public void connected(SocketConnection connection) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }
}
