/*
 * Tells the home page whether it is the tab on show, so it pushes prices to its page only then.
 */
package ai.rrr.rwp.socket.ws.event

class HomeShowPxEvent(val isShow: Boolean)
