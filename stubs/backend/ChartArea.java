/*
 * Part of the backend stand-in (see BackendServer). The chart job 22: the TradeService quote and K-line endpoints.
 */
package backend;

final class ChartArea implements Area {
    private final BackendServer server;

    ChartArea(BackendServer server) {
        this.server = server;
    }
}
