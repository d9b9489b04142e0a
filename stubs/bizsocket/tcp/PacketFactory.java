/* Stand-in for BizSocket (bizsocket.tcp): only the members that the app calls or overrides. */
package bizsocket.tcp;

import java.io.IOException;

import okio.BufferedSource;

/** Builds outgoing packets and reads incoming ones; the app's subclass owns the byte layout. */
public abstract class PacketFactory {

    /** Builds the packet for a request; reusable is always null here (no pool). */
    public abstract Packet getRequestPacket(Packet reusable, Request request);

    public abstract Packet getHeartBeatPacket(Packet reusable);

    /** Reads exactly one packet from the stream, blocking until it is complete. */
    public abstract Packet getRemotePacket(Packet reusable, BufferedSource source) throws IOException;
}
