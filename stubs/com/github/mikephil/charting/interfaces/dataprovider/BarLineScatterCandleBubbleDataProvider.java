/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider): what renderers ask of an x/y chart. */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider extends ChartInterface {

    Transformer getTransformer(YAxis.AxisDependency axis);

    float getLowestVisibleX();

    float getHighestVisibleX();
}
