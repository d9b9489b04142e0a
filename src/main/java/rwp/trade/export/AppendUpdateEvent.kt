/*
 * Holds two nullable ints and a nullable string, set from constructor arguments.
 */
package rwp.trade.export

class AppendUpdateEvent(v1: Int, v2: Int, s: String) {
    val value: Int? = v1
    val localValue: Int? = v2
    val str: String? = s
}
