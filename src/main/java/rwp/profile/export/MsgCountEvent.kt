/*
 * Event object carrying a message count as an Int.
 */
package rwp.profile.export

class MsgCountEvent(val count: Int)
