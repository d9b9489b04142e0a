/*
 * Part of the backend stand-in (see BackendServer). Jobs 22-24: the charts' quote and K-line endpoints, funding rates, the up/down guess game.
 */
package backend;

final class ChartArea implements Area {
    private final BackendServer server;

    ChartArea(BackendServer server) {
        this.server = server;
    }
}
