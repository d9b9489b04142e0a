/*
 * Part of the backend stand-in (see BackendServer). The content jobs 37-43: news, web pages, live room, messages, FAQ, support chat.
 */
package backend;

final class ContentArea implements Area {
    private final BackendServer server;

    ContentArea(BackendServer server) {
        this.server = server;
    }
}
