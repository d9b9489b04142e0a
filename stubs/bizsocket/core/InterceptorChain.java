/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bizsocket.tcp.Packet;

/** Runs the interceptors in the order they were added; the first that returns true wins. */
public class InterceptorChain {

    private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    public void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public boolean invokePostRequestHandle(RequestContext context) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor.postRequestHandle(context)) {
                return true;
            }
        }
        return false;
    }

    public boolean invokePostResponseHandle(int command, Packet responsePacket) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor.postResponseHandle(command, responsePacket)) {
                return true;
            }
        }
        return false;
    }
}
