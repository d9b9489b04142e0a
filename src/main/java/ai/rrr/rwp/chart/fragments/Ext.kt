package ai.rrr.rwp.chart.fragments

import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * Fills the fragment's arguments with block (a new Bundle when it has none yet) and returns the
 * fragment, so it can be built and configured in one expression.
 */
fun <T : Fragment> T.applyArguments(block: Bundle.() -> Unit): T {
    arguments = (arguments ?: Bundle()).apply(block)
    return this
}
