/*
 * Draws a horizontal bar in three colored bands: profit color from the left, empty color in the
 * middle and loss color for the rest. Band edges come from progress and progressEmpty, each as a
 * share of max. Colors are read from ColorThreeService.INSTANCE on construction and again whenever
 * onProfitLossSettingChanged is called.
 */
package rwp.newsstream.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScaleThreeView extends View {

    private Paint paint = new Paint();
    private int COLOR_RED ;
    private int COLOR_GRAY ;
    private int COLOR_GREEN ;


    public static final int DEFAULT_MAX_VALUE = 100;

    public static final int DEFAULT_PROGRESS_VALUE = 33;

    private int max = DEFAULT_MAX_VALUE;
    private int progress = DEFAULT_PROGRESS_VALUE;
    /**
     * Width of the middle band, in the same units as progress and max.
     */
    private int progressEmpty = DEFAULT_PROGRESS_VALUE ;

    public ScaleThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onProfitLossSettingChanged();
    }

    public int getProgressEmpty() {
        return progressEmpty;
    }

    public void setProgressEmpty(int progressEmpty) {
        this.progressEmpty = progressEmpty;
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
     * Only the field is stored here; the bar shows the new value once the view is next redrawn.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The products are int divisions, so the fractions are floored before becoming floats.
        // With width 300, max 100, progress 33 and progressEmpty 33, red is 99 and the gray edge
        // is 99 + 99 = 198, which leaves green from 198 to 300.
        float redWidth = (progress * getWidth()) / 3;
        float empty = 2 * redWidth;
        if (max != 0) {
            redWidth = (progress * getWidth()) / max;
            empty = ( progressEmpty *getWidth()) / max + redWidth ;
        }
        drawProgress(canvas, redWidth,empty, getWidth());
    }

    /**
     * Draws three rectangles: red from 0 to redWidth, gray from redWidth to empty, and green from
     * empty to width.
     */
    private void drawProgress(Canvas canvas, float redWidth, float empty,float width) {
        paint.setColor(COLOR_RED);
        canvas.drawRect(0, 0, redWidth, getMeasuredHeight(), paint);
        paint.setColor(COLOR_GRAY);
        canvas.drawRect(redWidth, 0, empty, getMeasuredHeight(), paint);
        paint.setColor(COLOR_GREEN);
        canvas.drawRect(empty, 0, width, getMeasuredHeight(), paint);
    }

    public void onProfitLossSettingChanged() {
        COLOR_RED = ColorThreeService.INSTANCE.getProfitColor();
        COLOR_GREEN = ColorThreeService.INSTANCE.getLossColor();
        COLOR_GRAY = ColorThreeService.INSTANCE.getEmptyColor();
        invalidate();
    }

}
