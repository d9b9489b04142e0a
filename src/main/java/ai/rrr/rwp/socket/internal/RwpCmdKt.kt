/*
 * Maps a wire command number to its first matching RwpCmd, otherwise throws.
 */
@file:JvmName("RwpCmdKt")

package ai.rrr.rwp.socket.internal

fun valueOf(value: Int): RwpCmd {
    return RwpCmd.values().find { it.value == value } ?: throw RuntimeException("Cmd not found: $value")
}
