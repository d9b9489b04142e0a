/*
 * Draws a horizontal bar split at a point given by progress/max. The left part is drawn in the
 * profit color and the rest in the loss color. Colors are read from ColorService at construction
 * and again each time onProfitLossSettingChanged is called, which also redraws. setProgress
 * redraws the bar but setMax does not, so max must be set before progress.
 */
package rwp.liveroom.widget;

import ai.rrr.rwp.design.ColorService;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScaleView extends View {

    public static final int DEFAULT_PROGRESS_VALUE = 50;

    public static final int DEFAULT_MAX_VALUE = 100;

    private int max = DEFAULT_MAX_VALUE;

    private int progress = DEFAULT_PROGRESS_VALUE;

    /**
     * These hold ColorService's profit and loss colors and are refreshed by
     * onProfitLossSettingChanged.
     */
    private int COLOR_RED;
    private int COLOR_GREEN;

    private Paint paint = new Paint();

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

    /**
     * Redraws the bar, so max is set first.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fallback for max 0 splits the bar in half.
        float redWidth = getWidth() / 2f;
        if (max != 0) {
            // The split is computed in integer arithmetic before conversion to float. With
            // progress 30, width 200 and max 100 it is 6000/100 = 60 px, and 1*250/100 truncates
            // to 2.
            redWidth = progress * getWidth() / max;
        }
        drawProgress(canvas, redWidth, getWidth());
    }

    /**
     * Left rectangle spans 0 to redWidth and the right one spans redWidth to width, both at the
     * full measured height.
     */
    private void drawProgress(Canvas canvas, float redWidth, float width) {
        paint.setColor(COLOR_RED);
        canvas.drawRect(0, 0, redWidth, getMeasuredHeight(), paint);
        paint.setColor(COLOR_GREEN);
        canvas.drawRect(redWidth, 0, width, getMeasuredHeight(), paint);
    }

    /**
     * The constructor calls this so colors exist before the first draw; call it again whenever the
     * profit or loss color setting changes.
     */
    public void onProfitLossSettingChanged() {
        COLOR_RED = ColorService.INSTANCE.getProfitColor();
        COLOR_GREEN = ColorService.INSTANCE.getLossColor();
        invalidate();
    }
}
