/* Stand-in for BizSocket (bizsocket.core.cache): only the members that the app calls or overrides. */
package bizsocket.core.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import bizsocket.core.PacketValidator;
import bizsocket.tcp.Packet;

/** Keeps the replies of one command for a fixed time after they arrived, if the validator accepts them. */
public class RelativeMillisCacheStrategy {

    private final int command;
    private final long millis;
    private final PacketValidator validator;
    private final Map<String, Packet> packets = new HashMap<>();
    private final Map<String, Long> times = new HashMap<>();

    public RelativeMillisCacheStrategy(int command, TimeUnit unit, long duration, PacketValidator validator) {
        this.command = command;
        this.millis = unit.toMillis(duration);
        this.validator = validator;
    }

    public int getCommand() {
        return command;
    }

    /** The cached reply for this request key, or null when there is none or it has expired. */
    public synchronized Packet get(String key) {
        Long time = times.get(key);
        if (time == null || System.currentTimeMillis() - time >= millis) {
            packets.remove(key);
            times.remove(key);
            return null;
        }
        return packets.get(key);
    }

    public synchronized void put(String key, Packet packet) {
        if (validator == null || validator.verify(packet)) {
            packets.put(key, packet);
            times.put(key, System.currentTimeMillis());
        }
    }

    public synchronized void clear() {
        packets.clear();
        times.clear();
    }
}
