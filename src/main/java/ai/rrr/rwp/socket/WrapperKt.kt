/*
 * Adds Rx helpers used with the socket API. subscribeBy subscribes with Kotlin lambdas and
 * defaults to no-ops. filterApiError turns a nonzero response code into an ApiException that ends
 * the stream. bindUntilEvent ends a Flowable at a given lifecycle event.
 */
@file:JvmName("WrapperKt")

package ai.rrr.rwp.socket

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner

import com.alibaba.android.arouter.launcher.ARouter
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle

import ai.rrr.rwp.socket.util.ProtocolUtil

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Shared defaults let a caller pass only the handlers it needs. Because an error handler is always
 * supplied, errors are swallowed rather than sent to RxJava's global error handler.
 */
private val onErrorStub: (Throwable) -> Unit = {}

private val onCompleteStub: () -> Unit = {}

private val onNextStub: (Any?) -> Unit = {}

fun <T> Flowable<T>.subscribeBy(
  onError: (Throwable) -> Unit = onErrorStub,
  onComplete: () -> Unit = onCompleteStub,
  onNext: (T) -> Unit = onNextStub
): Disposable {
  // The lambdas are mapped to RxJava's order: onNext, onError, onComplete.
  return subscribe(Consumer(onNext), Consumer(onError), Action(onComplete))
}

fun <T> Observable<T>.subscribeBy(
  onError: (Throwable) -> Unit = onErrorStub,
  onComplete: () -> Unit = onCompleteStub,
  onNext: (T) -> Unit = onNextStub
): Disposable {
  return subscribe(Consumer(onNext), Consumer(onError), Action(onComplete))
}

fun <T> Flowable<T>.filterApiError(): Flowable<T> {
  return this.doOnNext {
    val code = ProtocolUtil.getResCode(it)
    val msg = ProtocolUtil.getErrorMsg(it)
    // Code 100002 first opens /rwp/main with action refresh_token. Since it is nonzero, the check
    // below still throws.
    if(code == 100002)  {// 重新登录
      ARouter.getInstance()
          .build("/rwp/main")
          .withString("action", "refresh_token").navigation()
    }
    // For example, code 0 passes the item through. Code 5 throws ApiException(msg, 5), and
    // doOnNext delivers it as onError.
    if (code != 0)
      throw ApiException(msg, code)
  }
}

/**
 * Same check as the Flowable version, but code 100002 gets no navigation here.
 */
fun <T> Observable<T>.filterApiError(): Observable<T> {
  return this.doOnNext {
    val code = ProtocolUtil.getResCode(it)
    val msg = ProtocolUtil.getErrorMsg(it)
    if (code != 0)
      throw ApiException(msg, code)
  }
}

fun <T> Flowable<T>.bindUntilEvent(owner: Any?, event: Lifecycle.Event): Flowable<T> {
  // A null owner, or one that is not a LifecycleOwner, returns the stream unbound.
  return if (owner != null && owner is LifecycleOwner)
    this.compose(AndroidLifecycle.createLifecycleProvider(owner).bindUntilEvent(event))
  else
    this
}
