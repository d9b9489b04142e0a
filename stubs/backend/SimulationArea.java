/*
 * Part of the backend stand-in (see BackendServer). Jobs 6 and 23-25: simulated trading, funding rates, the up/down guess game.
 */
package backend;

final class SimulationArea implements Area {
    private final BackendServer server;

    SimulationArea(BackendServer server) {
        this.server = server;
    }
}
