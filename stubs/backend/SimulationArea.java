/*
 * Part of the backend stand-in (see BackendServer). Jobs 6 and 25: the simulation shell and simulated trading.
 *
 * Simulated orders (coupon_type 3) run as TradeArea's real ones do, on the same endpoints, but
 * against a simulated balance of each user (SIMULATED_START USDT at first) instead of the real one.
 * TradeArea comes first in the dispatch and leaves these requests to this area.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

final class SimulationArea implements Area {
    static final double SIMULATED_START = 100000;

    private final BackendServer server;
    private final Map<BackendServer.Account, Double> balances = new HashMap<>();
    private final TradeArea.Book book;

    SimulationArea(BackendServer server) {
        this.server = server;
        this.book = new TradeArea.Book(server, "3", 100) {
            @Override
            double balance(BackendServer.Account a) {
                return balances.computeIfAbsent(a, k -> SIMULATED_START);
            }

            @Override
            void credit(BackendServer.Account a, double usdt) {
                balances.put(a, BackendServer.round2(balance(a) + usdt));
            }
        };
    }

    /** The simulated balance of the user, as the stand-in keeps it. */
    double balance(BackendServer.Account a) {
        return book.balance(a);
    }

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        Map<String, Object> reply = book.api(path, form, user);
        if (reply == null && user != null && TradeArea.Book.PATHS.contains(path)) {
            // Neither TradeArea's book nor this one has it.
            return BackendServer.fail(1, path.startsWith("transaction/create") ? "不支持的下单类型" : "订单不存在");
        }
        return reply;
    }

    @Override
    public void tick(long now) {
        book.tick(now);
    }
}
