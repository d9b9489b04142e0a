/*
 * Wraps a single integer count, with equality and copy from data class.
 */
package ai.rrr.rwp.socket.model

data class Count(val count: Int)
