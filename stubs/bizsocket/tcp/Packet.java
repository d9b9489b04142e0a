/* Stand-in for BizSocket (bizsocket.tcp): only the members that the app calls or overrides. */
package bizsocket.tcp;

/**
 * One frame on the wire. The byte layout belongs to the subclass (toBytes) and to its
 * PacketFactory (reading); this class only keeps the command and the hooks.
 */
public abstract class Packet {

    private int command;

    public Packet() {
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public abstract String getContent();

    public abstract String getPacketID();

    public abstract void setPacketID(String packetID);

    public abstract byte[] toBytes();

    public String getDescription() {
        return "command " + command;
    }

    /** Called by the connection after the packet was written and flushed. */
    public void onSendSuccessful() {
    }

    /** Called by the request queue when a received packet is about to be dispatched. */
    public void onDispatch() {
    }

    /** Hook for packet pools; this stand-in keeps no pool and never calls it. */
    public void onPrepareReuse() {
    }

    /** Hook for packet pools; this stand-in keeps no pool and never calls it. */
    public void onRecycle() {
    }
}
