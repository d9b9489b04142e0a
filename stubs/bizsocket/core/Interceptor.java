/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import bizsocket.tcp.Packet;

/** Sees every request before it is queued and every packet before it is dispatched. */
public interface Interceptor {

    /** @return true to intercept (the request is not sent) */
    boolean postRequestHandle(RequestContext context);

    /** @return true to consume the packet (no handler sees it) */
    boolean postResponseHandle(int command, Packet responsePacket);
}
