/*
 * Draws a horizontal bar split in two: the left part, sized by progress over max, in the profit
 * color and the rest in the loss color.
 */
package rwp.home.widget;

import ai.rrr.rwp.design.ColorService;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScaleView extends View {

    public static final int DEFAULT_MAX_VALUE = 100;

    public static final int DEFAULT_PROGRESS_VALUE = 50;

    private int max = DEFAULT_MAX_VALUE;
    private int progress = DEFAULT_PROGRESS_VALUE;
    private Paint paint = new Paint();

    private int COLOR_RED;
    private int COLOR_GREEN;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onProfitLossSettingChanged();
    }

    public int getMax() {
        return this.max;
    }

    /**
     * Does not redraw; set max before progress, whose setter invalidates, so the next draw uses
     * both.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer arithmetic truncates before the float conversion: progress 50, width 301 and max
        // 100 give 150. When max is 0 the division by max is skipped and progress times width is
        // halved instead.
        float rectF = (progress * getWidth()) / 2;
        if (max != 0) {
            rectF = (progress * getWidth()) / max;
        }
        drawProgress(canvas, rectF, getWidth());
    }

    private void drawProgress(Canvas canvas, float topLength, float bottomLength) {
        paint.setColor(COLOR_RED);
        canvas.drawRect(0, 0, topLength, getMeasuredHeight(), paint);

        paint.setColor(COLOR_GREEN);
        canvas.drawRect(topLength, 0, bottomLength, getMeasuredHeight(), paint);
    }

    /**
     * Re-reads both colors from ColorService and redraws; the constructor calls it so the first
     * draw has colors.
     */
    public void onProfitLossSettingChanged() {
        COLOR_RED = ColorService.INSTANCE.getProfitColor();
        COLOR_GREEN = ColorService.INSTANCE.getLossColor();
        invalidate();
    }
}
