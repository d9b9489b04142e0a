/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.IMarker): a view drawn at a highlighted value. */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Offset of the marker's top-left corner from the highlighted point. */
    MPPointF getOffset();

    /** getOffset, corrected so that the marker stays inside the chart when drawn at (posX, posY). */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    /** Fills the marker for the entry; called before each draw. */
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
