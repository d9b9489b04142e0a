/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

/** Failure given to a request that an interceptor stopped. */
public class RequestInterceptedException extends Exception {

    public RequestInterceptedException(String message) {
        super(message);
    }
}
