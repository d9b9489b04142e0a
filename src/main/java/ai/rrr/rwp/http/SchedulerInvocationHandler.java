/*
 * Forwards each call on the proxy to the wrapped service object. When the call returns an RxJava
 * Flowable or Observable, it rebinds that stream so subscription work runs on the io scheduler and
 * results arrive on the Android main thread. Other results, null included, pass through unchanged.
 */
package ai.rrr.rwp.http;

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
    Object result = method.invoke(realService, args);

    if (result!= null && result instanceof Flowable) {
      Flowable flowable = (Flowable)result;
      result = flowable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    // Flowable and Observable are separate types, so at most one of the two rewraps applies.
    if (result != null && result instanceof Observable) {
      Observable observable = (Observable)result;
      result = observable.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
    }

    return result;
  }
}
