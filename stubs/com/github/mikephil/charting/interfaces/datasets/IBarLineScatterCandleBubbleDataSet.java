/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet): a data set of an x/y chart, with its highlight colour. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IBarLineScatterCandleBubbleDataSet<T extends Entry> extends IDataSet<T> {

    int getHighLightColor();
}
