/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.CandleData): the candle sets of a chart. */
package com.github.mikephil.charting.data;

import java.util.List;

public class CandleData extends BarLineScatterCandleBubbleData<CandleDataSet> {

    public CandleData(List<? extends CandleDataSet> dataSets) {
        super(dataSets);
    }
}
