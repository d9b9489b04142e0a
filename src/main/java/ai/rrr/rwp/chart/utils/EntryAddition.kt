/*
 * Holds the extras attached to a chart entry's data. Only tradeTime is required; numeric fields
 * default to 0.0 and the rest to null.
 */
package ai.rrr.rwp.chart.utils

import ai.rrr.rwp.socket.model.IndexSignal

data class EntryAddition(val tradeTime: Int, val preClose: Double = 0.0,
                         val ma5: Double = 0.0,
                         val ma10: Double = 0.0,
                         val ma30: Double = 0.0,
                         val desc: CharSequence? = null,
                         val indexSignal: IndexSignal? = null)
