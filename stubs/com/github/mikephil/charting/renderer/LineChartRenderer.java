/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.renderer.LineChartRenderer): draws line sets (straight or cubic), their fill, circles, values, icons and highlight lines. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {

    protected LineDataProvider mChart;

    private final float[] mPoint = new float[2];

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet set) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        mXBounds.set(mChart, set);
        int from = mXBounds.min;
        int to = mXBounds.min + mXBounds.range;
        if (to < from) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();
        Path path = new Path();
        // Only CUBIC_BEZIER is curved here. STEPPED and HORIZONTAL_BEZIER sets are drawn as
        // straight segments, unlike the library, which draws steps and horizontal curves for those
        // modes.
        boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        float intensity = set.getCubicIntensity();

        Entry first = set.getEntryForIndex(from);
        moveTo(path, trans, first.getX(), first.getY() * phaseY);
        for (int j = from + 1; j <= to; j++) {
            Entry cur = set.getEntryForIndex(j);
            if (cubic) {
                Entry prevPrev = set.getEntryForIndex(Math.max(j - 2, 0));
                Entry prev = set.getEntryForIndex(j - 1);
                Entry next = set.getEntryForIndex(Math.min(j + 1, set.getEntryCount() - 1));
                float prevDx = (cur.getX() - prevPrev.getX()) * intensity;
                float prevDy = (cur.getY() - prevPrev.getY()) * intensity;
                float curDx = (next.getX() - prev.getX()) * intensity;
                float curDy = (next.getY() - prev.getY()) * intensity;
                float[] pts = {
                        prev.getX() + prevDx, (prev.getY() + prevDy) * phaseY,
                        cur.getX() - curDx, (cur.getY() - curDy) * phaseY,
                        cur.getX(), cur.getY() * phaseY};
                trans.pointValuesToPixel(pts);
                path.cubicTo(pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]);
            } else {
                lineTo(path, trans, cur.getX(), cur.getY() * phaseY);
            }
        }

        if (set.isDrawFilledEnabled()) {
            drawFill(c, set, trans, path, set.getEntryForIndex(from), set.getEntryForIndex(to));
        }

        mRenderPaint.setStyle(Paint.Style.STROKE);
        // The whole line takes the set's first colour. In linear mode the library colours each
        // segment from the set's colour list when it holds more than one colour.
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        // The set's dash path effect is ignored here, so a dashed line comes out solid, unlike the
        // library, which applies it to the line.
        mRenderPaint.setPathEffect(null);
        c.drawPath(path, mRenderPaint);
    }

    private void drawFill(Canvas c, ILineDataSet set, Transformer trans, Path linePath, Entry first, Entry last) {
        float fillY = set.getFillFormatter() != null
                ? set.getFillFormatter().getFillLinePosition(set, mChart)
                : defaultFillLinePosition(set);
        Path fill = new Path(linePath);
        lineTo(fill, trans, last.getX(), fillY);
        lineTo(fill, trans, first.getX(), fillY);
        fill.close();

        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            int save = c.save();
            c.clipPath(fill);
            drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                    (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
            drawable.draw(c);
            c.restoreToCount(save);
        } else {
            int color = set.getFillColor();
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor((set.getFillAlpha() << 24) | (color & 0xffffff));
            c.drawPath(fill, mRenderPaint);
        }
    }

    /** 0 when the set crosses 0, else the bottom of its axis (the top for all-negative sets). */
    private float defaultFillLinePosition(ILineDataSet set) {
        if (set.getYMax() > 0 && set.getYMin() < 0) {
            return 0f;
        }
        YAxis axis = mChart.getAxis(set.getAxisDependency());
        return set.getYMin() >= 0 ? axis.mAxisMinimum : axis.mAxisMaximum;
    }

    private void moveTo(Path path, Transformer trans, float x, float y) {
        mPoint[0] = x;
        mPoint[1] = y;
        trans.pointValuesToPixel(mPoint);
        path.moveTo(mPoint[0], mPoint[1]);
    }

    private void lineTo(Path path, Transformer trans, float x, float y) {
        mPoint[0] = x;
        mPoint[1] = y;
        trans.pointValuesToPixel(mPoint);
        path.lineTo(mPoint[0], mPoint[1]);
    }

    @Override
    public void drawValues(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null || !isDrawingValuesAllowed(mChart)) {
            return;
        }
        List<ILineDataSet> dataSets = lineData.getDataSets();
        for (int i = 0; i < dataSets.size(); i++) {
            ILineDataSet set = dataSets.get(i);
            if (!shouldDrawValues(set) || set.getEntryCount() == 0) {
                continue;
            }
            applyValueTextStyle(set);
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            // With circles off, the offset is 5 dp here. The library instead halves 1.75 times the
            // circle radius.
            int valOffset = (int) (set.isDrawCirclesEnabled() ? set.getCircleRadius() * 1.75f : Utils.convertDpToPixel(5f));
            mXBounds.set(mChart, set);
            float[] positions = trans.generateTransformedValues(set, mAnimator.getPhaseX(), mAnimator.getPhaseY(),
                    mXBounds.min, mXBounds.max);
            MPPointF iconsOffset = set.getIconsOffset();
            for (int j = 0; j < positions.length; j += 2) {
                float x = positions[j];
                float y = positions[j + 1];
                if (!mViewPortHandler.isInBoundsRight(x)) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                Entry entry = set.getEntryForIndex(j / 2 + mXBounds.min);
                if (set.isDrawValuesEnabled()) {
                    drawValue(c, set.getValueFormatter(), entry.getY(), entry, i, x, y - valOffset,
                            set.getValueTextColor(j / 2));
                }
                Drawable icon = entry.getIcon();
                if (icon != null && set.isDrawIconsEnabled()) {
                    Utils.drawImage(c, icon,
                            (int) (x + Utils.convertDpToPixel(iconsOffset.x)),
                            (int) (y + Utils.convertDpToPixel(iconsOffset.y)),
                            icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                }
            }
        }
    }

    /** Draws the circles on the line points. */
    @Override
    public void drawExtras(Canvas c) {
        LineData lineData = mChart.getLineData();
        if (lineData == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        float phaseY = mAnimator.getPhaseY();
        for (ILineDataSet set : lineData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) {
                continue;
            }
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            float radius = set.getCircleRadius();
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                Entry e = set.getEntryForIndex(j);
                if (e == null) {
                    break;
                }
                mPoint[0] = e.getX();
                mPoint[1] = e.getY() * phaseY;
                trans.pointValuesToPixel(mPoint);
                if (!mViewPortHandler.isInBoundsRight(mPoint[0])) {
                    break;
                }
                if (!mViewPortHandler.isInBoundsLeft(mPoint[0]) || !mViewPortHandler.isInBoundsY(mPoint[1])) {
                    continue;
                }
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(mPoint[0], mPoint[1], radius, mRenderPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    // Holes are always white here, unlike the library, which fills them with the
                    // set's circle hole colour.
                    mRenderPaint.setColor(Color.WHITE);
                    c.drawCircle(mPoint[0], mPoint[1], radius / 2f, mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData lineData = mChart.getLineData();
        if (lineData == null || indices == null) {
            return;
        }
        for (Highlight high : indices) {
            ILineDataSet set = lineData.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) {
                continue;
            }
            MPPointD pix = mChart.getTransformer(set.getAxisDependency())
                    .getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY());
            high.setDraw((float) pix.x, (float) pix.y);
            drawHighlightLines(c, (float) pix.x, (float) pix.y, set);
        }
    }
}
