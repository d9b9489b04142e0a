/*
 * Ties socket subscriptions and pending requests to screen lifecycles. The app registers it as
 * both the activity callbacks and the fragment callbacks. When a fragment's view or the fragment
 * itself is destroyed, or an activity is destroyed, it calls TradeClient.unsubscribe and then
 * TradeClient.cancel with that object as the tag. Those are the tags screens pass when they
 * register. Most callbacks are left empty.
 */
package ai.rrr.rwp.socket

import ai.rrr.rwp.base.BaseActivity
import ai.rrr.rwp.base.BaseDialogFragment
import ai.rrr.rwp.base.BaseFragment
import ai.rrr.rwp.base.FragmentLifecycleCallbacks

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log

class LifecycleCallback : Application.ActivityLifecycleCallbacks, FragmentLifecycleCallbacks {

  override fun onFragmentAttach(fragment: Fragment) {

  }

  override fun onFragmentCreated(fragment: Fragment, savedInstanceState: Bundle?) {
  }

  override fun onFragmentActivityCreated(fragment: Fragment, savedInstanceState: Bundle?) {
  }

  override fun onFragmentStarted(fragment: Fragment) {
  }

  override fun onFragmentResumed(fragment: Fragment) {
  }

  override fun onFragmentPaused(fragment: Fragment) {
  }

  override fun onFragmentStopped(fragment: Fragment) {
  }

  override fun onFragmentDestroyView(fragment: Fragment) {
    // Only BaseFragment and BaseDialogFragment tags are cleared. Any other fragment type is
    // ignored here.
    if (fragment is BaseFragment || fragment is BaseDialogFragment) {
      TradeClient.unsubscribe(fragment)
      TradeClient.cancel(fragment)
      log("fragment destroyed")
    }
  }

  override fun onFragmentDestroyed(fragment: Fragment) {
    // The same cleanup as onFragmentDestroyView runs again here, so it can run twice for one
    // fragment.
    if (fragment is BaseFragment || fragment is BaseDialogFragment) {
      TradeClient.unsubscribe(fragment)
      TradeClient.cancel(fragment)
      log("fragment destroyed")
    }
  }

  override fun onFragmentDetach(fragment: Fragment) {

  }

  override fun onActivityPaused(activity: Activity?) {
  }

  override fun onActivityResumed(activity: Activity?) {
  }

  override fun onActivityStarted(activity: Activity?) {
  }

  /**
   * Unlike the other hooks, this one does no type check, so any activity, or null, is passed on as
   * the tag.
   */
  override fun onActivityDestroyed(activity: Activity?) {
    log("activity destroyed")
    TradeClient.unsubscribe(activity)
    TradeClient.cancel(activity)
  }

  override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
  }

  override fun onActivityStopped(activity: Activity?) {
  }

  override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    // Clears any subscriptions and requests already held under this activity's tag before it
    // starts using the socket.
    if (activity is BaseActivity) {
      TradeClient.unsubscribe(activity)
      TradeClient.cancel(activity)
    }
  }

  private fun log(msg: String) {
    // DEBUG is a compile-time true, so every log call writes to Logcat.
    if (DEBUG)
      Log.d(LifecycleCallback::class.java.simpleName, msg)
  }

  companion object {

    const val DEBUG = true
  }
}
