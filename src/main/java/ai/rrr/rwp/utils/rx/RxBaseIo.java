/*
 * Declares a single abstract onIo method that returns any Object and may throw.
 */
package ai.rrr.rwp.utils.rx;

/**
 * Rx的基类 -- IO线程
 */

public abstract class RxBaseIo {
    public abstract Object onIo() throws Exception;
}
