/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.CombinedData): line, bar and candle data drawn in one chart; its own set list is all their sets. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {

    private LineData mLineData;
    private BarData mBarData;
    private CandleData mCandleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(CandleData data) {
        mCandleData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public CandleData getCandleData() {
        return mCandleData;
    }

    /** The data objects that are set, in the order line, bar, candle; Highlight.getDataIndex() indexes this list. */
    public List<BarLineScatterCandleBubbleData<?>> getAllData() {
        List<BarLineScatterCandleBubbleData<?>> data = new ArrayList<>();
        if (mLineData != null) {
            data.add(mLineData);
        }
        if (mBarData != null) {
            data.add(mBarData);
        }
        if (mCandleData != null) {
            data.add(mCandleData);
        }
        return data;
    }

    public BarLineScatterCandleBubbleData<?> getDataByIndex(int index) {
        List<BarLineScatterCandleBubbleData<?>> all = getAllData();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    @Override
    public void notifyDataChanged() {
        for (BarLineScatterCandleBubbleData<?> data : getAllData()) {
            data.notifyDataChanged();
        }
        calcMinMax();
    }

    @Override
    protected void calcMinMax() {
        mDataSets.clear();
        for (BarLineScatterCandleBubbleData<?> data : getAllData()) {
            mDataSets.addAll(data.getDataSets());
        }
        super.calcMinMax();
    }

    /** The entry in data getDataIndex(), set getDataSetIndex(), at x getX() with y getY() (any y if NaN). */
    @Override
    public Entry getEntryForHighlight(Highlight h) {
        BarLineScatterCandleBubbleData<?> data = getDataByIndex(h.getDataIndex());
        if (data == null) {
            return null;
        }
        IBarLineScatterCandleBubbleDataSet<? extends Entry> set = data.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            return null;
        }
        for (Entry e : set.getEntriesForXValue(h.getX())) {
            if (e.getY() == h.getY() || Float.isNaN(h.getY())) {
                return e;
            }
        }
        return null;
    }

    /** The set a highlight points at, or null. */
    public IBarLineScatterCandleBubbleDataSet<? extends Entry> getDataSetByHighlight(Highlight h) {
        BarLineScatterCandleBubbleData<?> data = getDataByIndex(h.getDataIndex());
        return data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
    }
}
