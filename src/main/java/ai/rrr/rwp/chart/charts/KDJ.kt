/*
 * Holds one bar's K, D and J indicator values together.
 */
package ai.rrr.rwp.chart.charts

data class KDJ(val k: Float, val d: Float, val j: Float)
