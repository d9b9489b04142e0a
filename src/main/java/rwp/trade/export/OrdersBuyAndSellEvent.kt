/*
 * Empty class with no fields; only its type carries meaning.
 */
package rwp.trade.export

class OrdersBuyAndSellEvent
