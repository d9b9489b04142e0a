/*
 * Requires implementers to expose the List of rx Subscriptions they hold.
 */
package ai.rrr.rwp.utils.rx;

import java.util.List;

import rx.Subscription;

/**
 * 自定义订阅生命周期的utils
 */

public interface RxBindLifecycle {
    List<Subscription> getSubList();
}
