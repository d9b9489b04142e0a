/*
 * Holds a single fee rate as a Double, with no range check.
 */
package ai.rrr.rwp.socket.model

data class Rate(
    /**
     * 费率
     */
    val rate: Double
)
