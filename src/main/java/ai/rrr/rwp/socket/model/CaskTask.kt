/*
 * Immutable value record for a task: identifier, name, type and integer counters.
 */
package ai.rrr.rwp.socket.model

data class CaskTask(
    val id: String,
    val left: Int,
    val money: Int,
    val name: String,
    val number: Int,
    val total: Int,
    val type: Int,
    val use: Int
)
