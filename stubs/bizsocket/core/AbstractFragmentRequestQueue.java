/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bizsocket.tcp.Packet;

/**
 * A RequestQueue that joins fragmented replies: fragments with the same command and sequence are
 * collected until getFragmentCount of them arrived, ordered by getFragmentIndex, merged by the
 * subclass and then dispatched as one packet.
 */
public abstract class AbstractFragmentRequestQueue extends RequestQueue {

    private final Map<String, FragmentInfo> fragments = new HashMap<>();

    public AbstractFragmentRequestQueue(AbstractBizSocket bizSocket) {
        super(bizSocket);
    }

    public abstract Packet mergeFragment(FragmentInfo fragmentInfo);

    public abstract int getFragmentCount(Packet packet);

    public abstract boolean isFragment(Packet packet);

    public abstract int getSequence(Packet packet);

    public abstract int getFragmentIndex(Packet packet);

    @Override
    public void dispatchPacket(Packet responsePacket) {
        if (!isFragment(responsePacket)) {
            super.dispatchPacket(responsePacket);
            return;
        }
        String key = responsePacket.getCommand() + ":" + getSequence(responsePacket);
        FragmentInfo info;
        synchronized (fragments) {
            info = fragments.get(key);
            if (info == null) {
                info = new FragmentInfo();
                fragments.put(key, info);
            }
            info.packets.add(responsePacket);
            if (info.packets.size() < getFragmentCount(responsePacket)) {
                return;
            }
            fragments.remove(key);
        }
        info.packets.sort((a, b) -> Integer.compare(getFragmentIndex(a), getFragmentIndex(b)));
        super.dispatchPacket(mergeFragment(info));
    }

    /** The fragments of one reply, in fragment-index order. */
    public static class FragmentInfo {

        private final List<Packet> packets = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public <T extends Packet> List<T> getPackets() {
            return (List<T>) packets;
        }
    }
}
