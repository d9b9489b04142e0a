/*
 * Margin-append push of the quote socket (mtype 1016); posted as parsed from the message's data.
 */
package ai.rrr.rwp.socket.ws.event

class AppendEvent
