/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.renderer.XAxisRenderer): labels, vertical grid lines, axis line and limit lines of the x axis. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends AxisRenderer {

    protected XAxis mXAxis;

    private final float[] mPoint = new float[2];

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Label values for the x range in view, then the label height. */
    @Override
    public void computeAxis(float min, float max) {
        if (mViewPortHandler.contentWidth() > 10 && !mViewPortHandler.isFullyZoomedOutX()) {
            MPPointD left = mTrans.getValuesByTouchPoint(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop());
            MPPointD right = mTrans.getValuesByTouchPoint(mViewPortHandler.contentRight(), mViewPortHandler.contentTop());
            min = (float) left.x;
            max = (float) right.x;
        }
        computeAxisValues(min, max);
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        // Only the label height is set here, measured from the text "Q". The library's size pass
        // also sets the label width and the rotated width and height from the longest label.
        mXAxis.mLabelHeight = Math.round(Utils.calcTextHeight(mAxisLabelPaint, "Q"));
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return;
        }
        mAxisLabelPaint.setTypeface(mXAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float yOffset = mXAxis.getYOffset();
        switch (mXAxis.getPosition()) {
            case TOP:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, true);
                break;
            case TOP_INSIDE:
                drawLabels(c, mViewPortHandler.contentTop() + yOffset + mXAxis.mLabelHeight, true);
                break;
            case BOTTOM:
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, false);
                break;
            case BOTTOM_INSIDE:
                drawLabels(c, mViewPortHandler.contentBottom() - yOffset - mXAxis.mLabelHeight, false);
                break;
            default:
                drawLabels(c, mViewPortHandler.contentTop() - yOffset, true);
                drawLabels(c, mViewPortHandler.contentBottom() + yOffset, false);
                break;
        }
    }

    /** Draws the labels centred on their x; above pos when above, else below it. */
    protected void drawLabels(Canvas c, float pos, boolean above) {
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        float baseline = above ? pos - fm.descent : pos - fm.ascent;
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            // The axis label rotation angle is ignored here and every label is drawn level, unlike
            // the library, which rotates labels by that angle.
            mPoint[0] = mXAxis.mEntries[i];
            mPoint[1] = 0f;
            mTrans.pointValuesToPixel(mPoint);
            if (!mViewPortHandler.isInBoundsX(mPoint[0])) {
                continue;
            }
            String label = mXAxis.getFormattedLabel(i);
            if (label != null && !label.isEmpty()) {
                c.drawText(label, mPoint[0], baseline, mAxisLabelPaint);
            }
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        int save = c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        mGridPaint.setColor(mXAxis.getGridColor());
        mGridPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mXAxis.getGridDashPathEffect());
        Path path = new Path();
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            mPoint[0] = mXAxis.mEntries[i];
            mPoint[1] = 0f;
            mTrans.pointValuesToPixel(mPoint);
            path.reset();
            path.moveTo(mPoint[0], mViewPortHandler.contentBottom());
            path.lineTo(mPoint[0], mViewPortHandler.contentTop());
            c.drawPath(path, mGridPaint);
        }
        c.restoreToCount(save);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        }
        if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTTOM_INSIDE || pos == XAxis.XAxisPosition.BOTH_SIDED) {
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    /** Vertical lines at the limit values, labelled at their top. */
    @Override
    public void renderLimitLines(Canvas c) {
        List<LimitLine> limitLines = mXAxis.getLimitLines();
        for (LimitLine l : limitLines) {
            if (!l.isEnabled()) {
                continue;
            }
            mPoint[0] = l.getLimit();
            mPoint[1] = 0f;
            mTrans.pointValuesToPixel(mPoint);
            mLimitLinePaint.setStyle(Paint.Style.STROKE);
            mLimitLinePaint.setColor(l.getLineColor());
            mLimitLinePaint.setStrokeWidth(l.getLineWidth());
            mLimitLinePaint.setPathEffect(l.getDashPathEffect());
            Path path = new Path();
            path.moveTo(mPoint[0], mViewPortHandler.contentBottom());
            path.lineTo(mPoint[0], mViewPortHandler.contentTop());
            c.drawPath(path, mLimitLinePaint);
            String label = l.getLabel();
            if (label != null && !label.isEmpty()) {
                mLimitLinePaint.setStyle(l.getTextStyle());
                mLimitLinePaint.setPathEffect(null);
                mLimitLinePaint.setColor(l.getTextColor());
                mLimitLinePaint.setTypeface(l.getTypeface());
                mLimitLinePaint.setStrokeWidth(0.5f);
                mLimitLinePaint.setTextSize(l.getTextSize());
                // Labels always go left-aligned just right of the line near the content top,
                // whatever the limit line's label position. The library places them by that
                // position.
                mLimitLinePaint.setTextAlign(Paint.Align.LEFT);
                c.drawText(label, mPoint[0] + l.getXOffset(),
                        mViewPortHandler.contentTop() + l.getYOffset() + Utils.calcTextHeight(mLimitLinePaint, label),
                        mLimitLinePaint);
            }
        }
    }
}
