/*
 * Part of the backend stand-in (see BackendServer). The trading jobs 16-21: orders, positions, take-profit and stop-loss, history, coupons.
 */
package backend;

final class TradeArea implements Area {
    private final BackendServer server;

    TradeArea(BackendServer server) {
        this.server = server;
    }
}
