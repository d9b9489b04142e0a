/*
 * Carries one nullable Int id and nothing else.
 */
package rwp.trade.export

class manualCloseEvent(val id: Int?)
