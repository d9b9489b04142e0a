/*
 * Declares a two-space string constant that Java reaches as a static field of QuotaChartKt.
 */
@file:JvmName("QuotaChartKt")

package ai.rrr.rwp.chart.charts

const val space = "  "
