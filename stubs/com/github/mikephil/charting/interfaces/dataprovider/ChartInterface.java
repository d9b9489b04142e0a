/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.dataprovider.ChartInterface): what renderers may ask of any chart. */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ChartData;

public interface ChartInterface {

    ChartData<?> getData();

    /** Above this many entries (times the x zoom) no values are drawn. */
    int getMaxVisibleCount();
}
