/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.formatter.IAxisValueFormatter): turns an axis value into its label. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);

    /** For callers that pass an index as an Int (CustomCombinedChartRenderer does); same as the float form. */
    default String getFormattedValue(int value, AxisBase axis) {
        return getFormattedValue((float) value, axis);
    }
}
