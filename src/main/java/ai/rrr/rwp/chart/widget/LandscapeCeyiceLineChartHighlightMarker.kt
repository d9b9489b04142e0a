/*
 * Landscape ceyice highlight marker that differs from its parent only in the layout resource it
 * inflates.
 */
package ai.rrr.rwp.chart.widget

import ai.rrr.rwp.chart.R

import android.content.Context

class LandscapeCeyiceLineChartHighlightMarker(context: Context) : CeyiceLineChartHighlightMarker(context, R.layout.chart_view_landscape_ceyice_chart_highlight_marker)
