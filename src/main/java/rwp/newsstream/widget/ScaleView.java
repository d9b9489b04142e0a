/*
 * Draws a horizontal bar split in two: profit color on the left up to progress out of max, and
 * loss color for the rest. Colors come from ColorService.INSTANCE at construction and whenever
 * onProfitLossSettingChanged is called, and each call triggers a redraw.
 */
package rwp.newsstream.widget;

import ai.rrr.rwp.design.ColorService;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScaleView extends View {

    private Paint paint = new Paint();
    private int COLOR_RED ;
    private int COLOR_GREEN ;

    public static final int DEFAULT_MAX_VALUE = 100;

    public static final int DEFAULT_PROGRESS_VALUE = 50;

    private int max = DEFAULT_MAX_VALUE;
    private int progress = DEFAULT_PROGRESS_VALUE;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onProfitLossSettingChanged();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The int math floors the result, so width 250, progress 33 and max 100 gives 8250 / 100 =
        // 82. The /2 value is used only when max is 0.
        float redWidth = (progress * getWidth()) / 2;
        if (max != 0) {
            redWidth = (progress * getWidth()) / max;
        }
        drawProgress(canvas, redWidth, getWidth());
    }

    /**
     * Two rectangles split at redWidth, both spanning the measured height.
     */
    private void drawProgress(Canvas canvas, float redWidth, float width) {
        paint.setColor(COLOR_RED);
        canvas.drawRect(0, 0, redWidth, getMeasuredHeight(), paint);
        paint.setColor(COLOR_GREEN);
        canvas.drawRect(redWidth, 0, width, getMeasuredHeight(), paint);
    }

    public void onProfitLossSettingChanged() {
        COLOR_RED = ColorService.INSTANCE.getProfitColor();
        COLOR_GREEN = ColorService.INSTANCE.getLossColor();
        invalidate();
    }

}
