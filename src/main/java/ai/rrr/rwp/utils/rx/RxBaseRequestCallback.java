/*
 * Base for request callbacks. Subclasses must supply onIo, which does the work and may throw, and
 * onSuccess, which receives the result. The remaining hooks default to doing nothing.
 */
package ai.rrr.rwp.utils.rx;

/**
 * RxBase的各种Callback
 */

public abstract class RxBaseRequestCallback {

    /**
     * 全部做完之后的回调
     */
    public abstract void onSuccess(Object object);


    /**
     * 任何阶段异常执行的回调
     */
    public void onError(Throwable throwable) {

    }

    /**
     * 全部分支完成的时候执行的回调
     */
    public void onComplete() {

    }

    /**
     * 异步线程的回调
     */
    public abstract Object onIo() throws Exception;

    /**
     * 观察者线程的执行的回调
     */
    public void onStart() {

    }

    /**
     * Has an empty default, like onStart, onError and onComplete, so subclasses override it only
     * when needed.
     */
    public void onFinish() {

    }
}
