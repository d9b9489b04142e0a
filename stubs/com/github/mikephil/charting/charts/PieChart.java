/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.PieChart, with PieRadarChartBase and the pie and legend renderers): a pie or ring of slices, rotatable by dragging, with entry labels, values and a legend below. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private float mRotationAngle = 270f;
    private boolean mRotateEnabled = true;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawSliceText = true;

    private final RectF mCircleBox = new RectF();
    private float mRadius;
    private float mLegendHeight;

    private Paint mSlicePaint;
    private Paint mHolePaint;
    private Paint mTransparentCirclePaint;
    private Paint mLabelPaint;
    private Paint mLegendPaint;

    private float mTouchStartX;
    private float mTouchStartY;
    private float mStartAngle;
    private boolean mRotating;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSlicePaint.setStyle(Paint.Style.FILL);
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setAlpha(105);
        mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    // ---- settings ----

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = (angle % 360f + 360f) % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /** When on, dragging a finger around the pie turns it. */
    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return mRotateEnabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    /** Radius of the hole in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setHoleColor(int color) {
        mHolePaint.setColor(color);
    }

    /** Radius (percent of the pie radius) of the half-transparent ring drawn around the hole; at or below the hole radius none shows. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    /** Whether each slice shows its entry label. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    // ---- layout ----

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mData.notifyDataChanged();
        calculateOffsets();
    }

    @Override
    protected void calculateOffsets() {
        float offsetBottom = 0f;
        mLegendHeight = 0f;
        if (mData != null && mLegend.isEnabled()) {
            mLegendHeight = layoutLegend(null);
            if (!mLegend.isDrawInside()) {
                offsetBottom += mLegendHeight + mLegend.getYOffset() * 2f;
            }
        }
        mViewPortHandler.restrainViewPort(getExtraLeftOffset(), getExtraTopOffset(),
                getExtraRightOffset(), getExtraBottomOffset() + offsetBottom);

        RectF content = mViewPortHandler.getContentRect();
        float shift = mData != null && mData.getDataSetCount() > 0 ? mData.getDataSet().getSelectionShift() : 0f;
        mRadius = Math.max(0f, Math.min(content.width(), content.height()) / 2f - shift);
        mCircleBox.set(content.centerX() - mRadius, content.centerY() - mRadius,
                content.centerX() + mRadius, content.centerY() + mRadius);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0) {
            return;
        }
        calculateOffsets();
        drawSlices(canvas);
        drawHole(canvas);
        drawLabels(canvas);
        if (mLegend.isEnabled()) {
            layoutLegend(canvas);
        }
        drawDescription(canvas);
        drawMarkers(canvas);
    }

    private boolean isHighlighted(int index) {
        if (!valuesToHighlight()) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if ((int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private void drawSlices(Canvas c) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        if (sum <= 0f) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();
        float spaceAngle = mRadius > 0 ? (float) Math.toDegrees(set.getSliceSpace() / mRadius) : 0f;
        float angle = 0f;
        List<PieEntry> entries = set.getValues();
        for (int i = 0; i < entries.size(); i++) {
            float sliceAngle = entries.get(i).getValue() / sum * 360f;
            float start = mRotationAngle + (angle + spaceAngle / 2f) * phaseY;
            float sweep = Math.max(0f, (sliceAngle - spaceAngle) * phaseY);
            RectF box = mCircleBox;
            if (isHighlighted(i)) {
                float shift = set.getSelectionShift();
                box = new RectF(mCircleBox.left - shift, mCircleBox.top - shift, mCircleBox.right + shift, mCircleBox.bottom + shift);
            }
            mSlicePaint.setColor(set.getColor(i));
            c.drawArc(box, start, sweep, true, mSlicePaint);
            angle += sliceAngle;
        }
    }

    private void drawHole(Canvas c) {
        if (!mDrawHole) {
            return;
        }
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
            c.drawCircle(cx, cy, mRadius * mTransparentCircleRadiusPercent / 100f, mTransparentCirclePaint);
        }
        c.drawCircle(cx, cy, mRadius * mHoleRadiusPercent / 100f, mHolePaint);
    }

    /** Values and entry labels in the middle of each slice's ring; also records where each highlight is. */
    private void drawLabels(Canvas c) {
        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        if (sum <= 0f) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();
        float inner = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
        float labelRadius = (mRadius + inner) / 2f;
        float cx = mCircleBox.centerX();
        float cy = mCircleBox.centerY();
        mLabelPaint.setTextSize(set.getValueTextSize());
        float lineHeight = Utils.calcTextHeight(mLabelPaint, "Q");
        float angle = 0f;
        List<PieEntry> entries = set.getValues();
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sliceAngle = e.getValue() / sum * 360f;
            double mid = Math.toRadians(mRotationAngle + (angle + sliceAngle / 2f) * phaseY);
            float x = cx + (float) (labelRadius * Math.cos(mid));
            float y = cy + (float) (labelRadius * Math.sin(mid));
            if (valuesToHighlight()) {
                for (Highlight h : mIndicesToHighlight) {
                    if ((int) h.getX() == i) {
                        h.setDraw(x, y);
                    }
                }
            }
            boolean drawValue = set.isDrawValuesEnabled();
            boolean drawLabel = mDrawSliceText && e.getLabel() != null;
            if (drawValue) {
                mLabelPaint.setColor(set.getValueTextColor(i));
                String text = set.getValueFormatter().getFormattedValue(e.getValue(), e, 0, mViewPortHandler);
                c.drawText(text, x, drawLabel ? y : y + lineHeight / 2f, mLabelPaint);
            }
            if (drawLabel) {
                mLabelPaint.setColor(Color.WHITE);
                c.drawText(e.getLabel(), x, drawValue ? y + lineHeight * 1.5f : y + lineHeight / 2f, mLabelPaint);
            }
            angle += sliceAngle;
        }
    }

    /**
     * Lays the legend entries (form and label per slice) out in rows at the bottom and returns the
     * legend height; also draws them when c is not null.
     */
    private float layoutLegend(Canvas c) {
        PieDataSet set = mData.getDataSetCount() > 0 ? mData.getDataSet() : null;
        if (set == null || set.getEntryCount() == 0) {
            return 0f;
        }
        mLegendPaint.setTextSize(mLegend.getTextSize());
        mLegendPaint.setTypeface(mLegend.getTypeface());
        Paint.FontMetrics fm = mLegendPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float formSize = Utils.convertDpToPixel(mLegend.getFormSize());
        float formToText = Utils.convertDpToPixel(mLegend.getFormToTextSpace());
        float xSpace = Utils.convertDpToPixel(mLegend.getXEntrySpace());
        float ySpace = Utils.convertDpToPixel(mLegend.getYEntrySpace());
        float maxWidth = getWidth() - mLegend.getXOffset() * 2f;

        List<List<Integer>> rows = new ArrayList<>();
        List<Float> rowWidths = new ArrayList<>();
        List<Integer> row = new ArrayList<>();
        float rowWidth = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            float w = formSize + formToText + Utils.calcTextWidth(mLegendPaint, label);
            float needed = row.isEmpty() ? w : rowWidth + xSpace + w;
            if (!row.isEmpty() && mLegend.isWordWrapEnabled() && maxWidth > 0 && needed > maxWidth) {
                rows.add(row);
                rowWidths.add(rowWidth);
                row = new ArrayList<>();
                needed = w;
            }
            row.add(i);
            rowWidth = needed;
        }
        rows.add(row);
        rowWidths.add(rowWidth);
        float height = rows.size() * lineHeight + (rows.size() - 1) * ySpace;
        if (c == null) {
            return height;
        }

        float top = getHeight() - mLegend.getYOffset() - height;
        for (int r = 0; r < rows.size(); r++) {
            float x;
            switch (mLegend.getPosition()) {
                case BELOW_CHART_RIGHT:
                    x = getWidth() - mLegend.getXOffset() - rowWidths.get(r);
                    break;
                case BELOW_CHART_CENTER:
                    x = (getWidth() - rowWidths.get(r)) / 2f;
                    break;
                default:
                    x = mLegend.getXOffset();
                    break;
            }
            float baseline = top + r * (lineHeight + ySpace) - fm.ascent;
            float formCenterY = top + r * (lineHeight + ySpace) + lineHeight / 2f;
            for (int i : rows.get(r)) {
                String label = set.getEntryForIndex(i).getLabel();
                mLegendPaint.setColor(set.getColor(i));
                if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                    c.drawCircle(x + formSize / 2f, formCenterY, formSize / 2f, mLegendPaint);
                } else {
                    c.drawRect(x, formCenterY - formSize / 2f, x + formSize, formCenterY + formSize / 2f, mLegendPaint);
                }
                mLegendPaint.setColor(mLegend.getTextColor());
                c.drawText(label == null ? "" : label, x + formSize + formToText, baseline, mLegendPaint);
                x += formSize + formToText + Utils.calcTextWidth(mLegendPaint, label) + xSpace;
            }
        }
        return height;
    }

    // ---- touch ----

    /** The slice under (x, y), as a highlight whose x is the slice index; null outside the pie. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSetCount() == 0) {
            return null;
        }
        float dx = x - mCircleBox.centerX();
        float dy = y - mCircleBox.centerY();
        if (Math.sqrt(dx * dx + dy * dy) > mRadius) {
            return null;
        }
        float sum = mData.getYValueSum();
        if (sum <= 0f) {
            return null;
        }
        // Unlike the library's pie highlighter, which divides the touch angle by the animator's
        // phaseY before finding the slice, this stub leaves the angle unscaled. While an animation
        // is running the drawn slices are compressed by phaseY, so a tap can resolve to a
        // different slice than the one drawn under the finger.
        float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle + 720f) % 360f;
        float acc = 0f;
        List<PieEntry> entries = mData.getDataSet().getValues();
        for (int i = 0; i < entries.size(); i++) {
            acc += entries.get(i).getValue() / sum * 360f;
            if (angle < acc) {
                return new Highlight(i, entries.get(i).getValue(), x, y, 0);
            }
        }
        return null;
    }

    private float angleForPoint(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - mCircleBox.centerY(), x - mCircleBox.centerX()));
    }

    /** Dragging turns the pie (when rotation is on); a tap highlights or clears a slice (when highlight per tap is on). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mStartAngle = angleForPoint(event.getX(), event.getY()) - mRotationAngle;
                mRotating = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mRotateEnabled && (mRotating || Math.hypot(event.getX() - mTouchStartX, event.getY() - mTouchStartY) > slop)) {
                    mRotating = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    setRotationAngle(angleForPoint(event.getX(), event.getY()) - mStartAngle);
                }
                break;
            // On lift, this stub leaves the pie where the finger stopped. The library's pie touch
            // listener has drag deceleration on by default and keeps the pie turning after
            // release, slowing by its friction coefficient.
            case MotionEvent.ACTION_UP:
                if (!mRotating && mHighLightPerTapEnabled) {
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    boolean same = h != null && valuesToHighlight() && h.equalTo(mIndicesToHighlight[0]);
                    highlightValue(same ? null : h, true);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
