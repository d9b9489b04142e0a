/*
 * Part of the backend stand-in (see BackendServer). The account jobs 7-15: registration, passwords, nickname, real-name check, third-party login.
 */
package backend;

final class AccountArea implements Area {
    private final BackendServer server;

    AccountArea(BackendServer server) {
        this.server = server;
    }
}
