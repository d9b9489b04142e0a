/*
 * Holds chart settings for type, count and period; only the two highlight-label flags can be
 * changed after construction.
 */
package ai.rrr.rwp.chart.widget

data class Config(val type: Type,
                  val count: Int,
                  val period: Int,
                  val zd: Boolean = false,
                  var highlightYLabelEnabled: Boolean = true,
                  var highlightXLabelEnabled: Boolean = true)
