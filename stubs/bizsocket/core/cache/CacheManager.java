/* Stand-in for BizSocket (bizsocket.core.cache): only the members that the app calls or overrides. */
package bizsocket.core.cache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bizsocket.tcp.Packet;
import bizsocket.tcp.Request;

/** Reply cache: the strategies added decide which commands are kept and for how long. */
public class CacheManager {

    private final List<RelativeMillisCacheStrategy> strategies = new CopyOnWriteArrayList<>();

    /** Requests with the same command and body share a cache entry. */
    public static String keyOf(Request request) {
        return request.body() == null ? "" : request.body().utf8();
    }

    public void add(RelativeMillisCacheStrategy strategy) {
        strategies.add(strategy);
    }

    public Packet get(int command, String key) {
        for (RelativeMillisCacheStrategy strategy : strategies) {
            if (strategy.getCommand() == command) {
                return strategy.get(key);
            }
        }
        return null;
    }

    public void put(int command, String key, Packet packet) {
        for (RelativeMillisCacheStrategy strategy : strategies) {
            if (strategy.getCommand() == command) {
                strategy.put(key, packet);
            }
        }
    }

    /** Drops every cached reply; the strategies stay. */
    public void removeAll() {
        for (RelativeMillisCacheStrategy strategy : strategies) {
            strategy.clear();
        }
    }

    /** Same as removeAll: drops every cached reply, keeping the strategies. */
    public void removeAllCache() {
        removeAll();
    }
}
