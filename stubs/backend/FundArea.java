/*
 * Part of the backend stand-in (see BackendServer). The funds jobs 26-32: deposits, withdrawals, their histories, receiving accounts, balance.
 */
package backend;

final class FundArea implements Area {
    private final BackendServer server;

    FundArea(BackendServer server) {
        this.server = server;
    }
}
