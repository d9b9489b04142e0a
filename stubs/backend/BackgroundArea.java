/*
 * Part of the backend stand-in (see BackendServer). The background jobs 44-50: push binding, app update, the offline H5 package.
 */
package backend;

final class BackgroundArea implements Area {
    private final BackendServer server;

    BackgroundArea(BackendServer server) {
        this.server = server;
    }
}
