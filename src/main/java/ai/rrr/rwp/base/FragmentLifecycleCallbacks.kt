package ai.rrr.rwp.base

import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * Fragment lifecycle listener registered with [FragmentLifecycleManager]; each method is called
 * for the matching lifecycle step of every fragment that dispatches to the manager.
 */
interface FragmentLifecycleCallbacks {
    fun onFragmentAttach(fragment: Fragment)

    fun onFragmentCreated(fragment: Fragment, savedInstanceState: Bundle?)

    fun onFragmentActivityCreated(fragment: Fragment, savedInstanceState: Bundle?)

    fun onFragmentStarted(fragment: Fragment)

    fun onFragmentResumed(fragment: Fragment)

    fun onFragmentPaused(fragment: Fragment)

    fun onFragmentStopped(fragment: Fragment)

    fun onFragmentDestroyView(fragment: Fragment)

    fun onFragmentDestroyed(fragment: Fragment)

    fun onFragmentDetach(fragment: Fragment)
}
