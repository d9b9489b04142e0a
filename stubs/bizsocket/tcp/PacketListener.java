/* Stand-in for BizSocket (bizsocket.tcp): only the members that the app calls or overrides. */
package bizsocket.tcp;

/** Told about every packet written to and read from the connection (heartbeats included). */
public interface PacketListener {

    void onSendSuccessful(Packet packet);

    void processPacket(Packet packet);
}
