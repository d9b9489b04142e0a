/*
 * Invocation handler for a dynamic proxy: it forwards each call to the wrapped service by
 * reflection and moves RxJava streams onto threads, with subscription on the I/O scheduler and
 * delivery on the Android main thread. Results of any other type, including null, are returned
 * unchanged.
 */
package ai.rrr.rwp.socket.util;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class SchedulerInvocationHandler implements InvocationHandler {
    private final Object realService;

    public SchedulerInvocationHandler(Object realService) {
        this.realService = realService;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Exceptions thrown by the service arrive wrapped in InvocationTargetException, as
        // Method.invoke does for any failure in its target.
        Object result = method.invoke(realService, args);

        if (result != null && result instanceof Flowable) {
            Flowable flowable = (Flowable)result;
            result = flowable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        // Flowable and Observable are unrelated types, so at most one of the two wraps applies.
        if (result != null && result instanceof Observable) {
            Observable observable = (Observable)result;
            result = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return result;
    }


}
