/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.formatter.IFillFormatter): the y value down (or up) to which a filled line is filled. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface IFillFormatter {

    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
