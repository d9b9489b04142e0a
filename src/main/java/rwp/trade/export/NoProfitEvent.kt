/*
 * Wraps one nullable ShareOrder and carries nothing else.
 */
package rwp.trade.export

import ai.rrr.rwp.socket.model.ShareOrder

class NoProfitEvent(val order: ShareOrder?)
