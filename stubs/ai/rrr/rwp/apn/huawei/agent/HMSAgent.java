/* Plain stand-in for the Huawei HMS push agent (ai.rrr.rwp.apn.huawei.agent): only the members that the app calls. */
package ai.rrr.rwp.apn.huawei.agent;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import ai.rrr.rwp.apn.huawei.agent.push.handler.GetTokenHandler;

/**
 * init readies the agent; a token request reports its result code to the handler on the main
 * thread. The token itself would reach an HMS push receiver, which the app does not have.
 */
public final class HMSAgent {
    public static final int SUCCESS = 0;
    public static final int NO_INIT = -1000;

    private static Application application;

    public static synchronized boolean init(Application app) {
        application = app;
        return true;
    }

    public static synchronized void destroy() {
        application = null;
    }

    public static final class Push {
        public static void getToken(final GetTokenHandler handler) {
            final int code;
            synchronized (HMSAgent.class) {
                code = application == null ? NO_INIT : SUCCESS;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(code);
                }
            });
        }
    }
}
