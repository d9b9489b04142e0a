/*
 * Part of the backend stand-in (see BackendServer). The referral and copy-trading jobs 33-36: invitations, the agent centre, star plans.
 */
package backend;

final class BrokerArea implements Area {
    private final BackendServer server;

    BrokerArea(BackendServer server) {
        this.server = server;
    }
}
