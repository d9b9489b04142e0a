/*
 * Keeps a single highlight marker child chosen by entry type and orientation, filling the
 * container. Each setter checks the exact class of child 0. If it differs, the setter removes all
 * children and adds a new marker, then forwards the entry and highlight to it. Repeated calls of
 * the same kind reuse the existing child, while a change of kind rebuilds it.
 */
package ai.rrr.rwp.chart.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout

import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

class HighlightMarkerGroupView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun setHighlight(landscape: Boolean, e: Entry?, h: Highlight?) {
        // Any CandleEntry takes the candle path whatever the orientation. Every other entry,
        // including null, takes the line path.
        if (e is CandleEntry) {
            setCandleChartHighlight(landscape, e, h)
        } else {
            setLineChartHighlight(landscape, e, h)
        }
    }

    private fun setLineChartHighlight(landscape: Boolean, e: Entry?, h: Highlight?) {
        if (landscape) {
            // This is an exact class match, not an instanceof test.
            // LandscapeLineChartHighlightMarker extends LineChartHighlightMarker, so switching
            // orientation still replaces the child.
            if (childCount > 0 && getChildAt(0)::class.java != LandscapeLineChartHighlightMarker::class.java) {
                removeAllViews()
            }
            if (childCount == 0) {
                addView(LandscapeLineChartHighlightMarker(context), LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            (getChildAt(0) as LandscapeLineChartHighlightMarker).setHighlight(e, h)
        } else {
            if (childCount > 0 && getChildAt(0)::class.java != LineChartHighlightMarker::class.java) {
                removeAllViews()
            }
            if (childCount == 0) {
                addView(LineChartHighlightMarker(context), LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            (getChildAt(0) as LineChartHighlightMarker).setHighlight(e, h)
        }
    }

    /**
     * Forwards two entry and highlight pairs to the ceyice marker, using the same replace-or-reuse
     * steps as the line path.
     */
    fun setCeyiceHighlights(landscape: Boolean, e: Entry?, h: Highlight?, e2: Entry?, h2: Highlight?) {
        if (landscape) {
            if (childCount > 0 && getChildAt(0)::class.java != LandscapeCeyiceLineChartHighlightMarker::class.java) {
                removeAllViews()
            }
            if (childCount == 0) {
                addView(LandscapeCeyiceLineChartHighlightMarker(context), LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            (getChildAt(0) as LandscapeCeyiceLineChartHighlightMarker).setHighlight(e, h, e2, h2)
        } else {
            if (childCount > 0 && getChildAt(0)::class.java != CeyiceLineChartHighlightMarker::class.java) {
                removeAllViews()
            }
            if (childCount == 0) {
                addView(CeyiceLineChartHighlightMarker(context), LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            (getChildAt(0) as CeyiceLineChartHighlightMarker).setHighlight(e, h, e2, h2)
        }
    }

    private fun setCandleChartHighlight(landscape: Boolean, e: Entry?, h: Highlight?) {
        if (childCount > 0 && getChildAt(0)::class.java != CandleChartHighlightMarker::class.java) {
            removeAllViews()
        }
        if (childCount == 0) {
            addView(CandleChartHighlightMarker(context), LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        if (childCount > 0) {
            (getChildAt(0) as CandleChartHighlightMarker).setHighlight(e, h)
        }
    }

}
