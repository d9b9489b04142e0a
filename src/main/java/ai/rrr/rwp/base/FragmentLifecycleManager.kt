/*
 * Keeps a shared registry of FragmentLifecycleCallbacks and fans each fragment lifecycle event out
 * to them. Registration and removal lock the list, while every dispatch method first takes a
 * snapshot under that same lock and then calls the listeners outside it. Listeners are called in
 * the order they were registered, and the manager enforces no ordering between events; it forwards
 * whatever the caller dispatches.
 */
package ai.rrr.rwp.base

import android.os.Bundle
import android.support.v4.app.Fragment

object FragmentLifecycleManager {
    /**
     * Guarded by its own monitor. Because it is a list, the same callback can be registered twice
     * and is then called twice for every event.
     */
    private val mActivityLifecycleCallbacks: MutableList<FragmentLifecycleCallbacks> = mutableListOf()

    fun registerActivityLifecycleCallbacks(callback: FragmentLifecycleCallbacks) {
        synchronized(mActivityLifecycleCallbacks) { mActivityLifecycleCallbacks.add(callback) }
    }

    fun unregisterActivityLifecycleCallbacks(callback: FragmentLifecycleCallbacks) {
        // Removes only the first matching entry, so a callback added twice needs two calls;
        // removing an unknown callback does nothing.
        synchronized(mActivityLifecycleCallbacks) { mActivityLifecycleCallbacks.remove(callback) }
    }

    /**
     * Copies the list while holding the lock so dispatch loops never see it change. A callback
     * that registers or unregisters during an event therefore affects only later events.
     */
    private fun collectActivityLifecycleCallbacks(): Array<Any?>? {
        var callbacks: Array<Any?>? = null
        synchronized(mActivityLifecycleCallbacks) {
            // An empty registry yields null instead of an empty array, and the dispatchers then
            // skip their loop.
            if (mActivityLifecycleCallbacks.size > 0) {
                callbacks = mActivityLifecycleCallbacks.toTypedArray<Any?>()
            }
        }
        return callbacks
    }

    fun dispatchFragmentAttach(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            // The cast always succeeds because only FragmentLifecycleCallbacks are ever added. If
            // one callback throws, the exception leaves this loop and the callbacks after it are
            // not called for this event.
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentAttach(fragment)
            }
        }
    }

    fun dispatchFragmentCreated(fragment: Fragment, savedInstanceState: Bundle?) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentCreated(fragment, savedInstanceState)
            }
        }
    }

    fun dispatchFragmentActivityCreated(fragment: Fragment, savedInstanceState: Bundle?) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentActivityCreated(fragment, savedInstanceState)
            }
        }
    }

    fun dispatchFragmentStarted(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentStarted(fragment)
            }
        }
    }

    fun dispatchFragmentResumed(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentResumed(fragment)
            }
        }
    }

    fun dispatchFragmentPaused(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentPaused(fragment)
            }
        }
    }

    fun dispatchFragmentStopped(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentStopped(fragment)
            }
        }
    }

    fun dispatchFragmentDestroyView(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentDestroyView(fragment)
            }
        }
    }

    fun dispatchFragmentDestroyed(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentDestroyed(fragment)
            }
        }
    }

    fun dispatchFragmentDetach(fragment: Fragment) {
        val callbacks = collectActivityLifecycleCallbacks()
        if (callbacks != null) {
            for (o in callbacks) {
                (o as FragmentLifecycleCallbacks).onFragmentDetach(fragment)
            }
        }
    }
}
