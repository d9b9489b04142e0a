/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.datasets.IBarDataSet): what the bar renderer reads from a bar set (its highlight alpha). */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IBarLineScatterCandleBubbleDataSet<BarEntry> {

    int getHighLightAlpha();
}
