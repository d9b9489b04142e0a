/*
 * Landscape line-chart highlight marker that differs from its parent only in its layout resource.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R

import android.content.Context

class LandscapeLineChartHighlightMarker(context: Context) : LineChartHighlightMarker(context, R.layout.chart_view_landscape_line_chart_highlight_marker)
