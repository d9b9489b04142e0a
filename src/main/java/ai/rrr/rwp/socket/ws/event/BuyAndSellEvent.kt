/*
 * Share of buyers among all traders, as a whole percent; sellers make up the rest to 100.
 */
package ai.rrr.rwp.socket.ws.event

class BuyAndSellEvent(val rate: Int)
