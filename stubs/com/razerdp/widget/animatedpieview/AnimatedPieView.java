/* Stand-in for AnimatedPieView (com.razerdp.widget.animatedpieview): only the members that the app calls. */
package com.razerdp.widget.animatedpieview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

/**
 * Draws the config's slices as arcs of a ring, each sized by its share of the sum of all values.
 * Nothing shows until start(), which sweeps the ring round from the start angle.
 */
public class AnimatedPieView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private AnimatedPieViewConfig config;
    private ValueAnimator animator;
    private float progress;

    public AnimatedPieView(Context context) {
        this(context, null);
    }

    public AnimatedPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void applyConfig(AnimatedPieViewConfig config) {
        this.config = config;
        progress = 0f;
        invalidate();
    }

    public void start() {
        if (config == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null || progress <= 0f) {
            return;
        }
        double total = 0;
        for (SimplePieInfo info : config.getData()) {
            total += info.getValue();
        }
        if (total <= 0) {
            return;
        }
        int stroke = config.getStrokeWidth();
        float radius = config.getPieRadius() > 0
                ? config.getPieRadius()
                : Math.min(getWidth(), getHeight()) / 2f - stroke / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(stroke);

        float angle = config.getStartAngle();
        float left = 360f * progress;
        for (SimplePieInfo info : config.getData()) {
            if (left <= 0f) {
                break;
            }
            float sweep = Math.min(left, (float) (360.0 * info.getValue() / total));
            paint.setColor(info.getColor());
            canvas.drawArc(bounds, angle, sweep, false, paint);
            angle += sweep;
            left -= sweep;
        }
    }
}
