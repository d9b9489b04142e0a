/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import bizsocket.tcp.Packet;

/** Decides whether a packet may be kept (cache entries, sticky pushes). */
public interface PacketValidator {

    boolean verify(Packet packet);
}
