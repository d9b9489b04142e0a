package ai.rrr.rwp.chart.interfaces

/**
 * K-line container exposing the timestamps of its first and last lines.
 */
interface MainKLinesContainer : KLinesContainer {

    /**
     * Timestamps are in seconds; null when no lines are held.
     */
    fun getFirstKLineTimestamp(): Int?

    fun getLastKLineTimestamp(): Int?
}
