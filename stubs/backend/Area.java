/*
 * Part of the backend stand-in (see BackendServer): the endpoints, socket commands and WebSocket
 * messages of some of the app's jobs, answered from the server's state.
 */
package backend;

import java.util.Map;

interface Area {

    /** An HTTP API call; user is the account of the request's token header, or null. Null: not this area's path. */
    default Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        return null;
    }

    /** A trading socket command of a logged-in socket (s.user is null for a visitor). Null: not this area's. */
    default Map<String, Object> trade(BackendServer.TradeSession s, int cmd, Map<String, Object> req) {
        return null;
    }

    /** A WebSocket message. Null: not this area's mtype. */
    default Map<String, Object> quote(BackendServer.QuoteSession s, int mtype, String cid, Map<String, Object> data) {
        return null;
    }

    /** A file under static/ that this area makes (not on disk), or null. */
    default byte[] file(String relative) {
        return null;
    }

    /** Once a second, after the prices moved, under the server's lock. */
    default void tick(long now) {
    }
}
