/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider): a chart that holds candle data. */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.CandleData;

public interface CandleDataProvider extends BarLineScatterCandleBubbleDataProvider {

    CandleData getCandleData();
}
