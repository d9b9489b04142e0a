/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.PieData): the one slice set of a pie chart. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() {
        return mDataSets.get(0);
    }

    /** A pie highlight carries the slice index as its x. */
    @Override
    public Entry getEntryForHighlight(Highlight h) {
        return getDataSet().getEntryForIndex((int) h.getX());
    }

    /** Sum of all slice values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : getDataSet().getValues()) {
            sum += e.getValue();
        }
        return sum;
    }
}
