/*
 * Part of the backend stand-in (see BackendServer). Jobs 6 and 25: the simulation shell and simulated trading.
 */
package backend;

final class SimulationArea implements Area {
    private final BackendServer server;

    SimulationArea(BackendServer server) {
        this.server = server;
    }
}
