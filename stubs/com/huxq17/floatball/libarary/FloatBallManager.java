/* Stand-in for the FloatBall library (com.huxq17.floatball.libarary): only the members that the app calls. */
package com.huxq17.floatball.libarary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.huxq17.floatball.libarary.floatball.FloatBallCfg;

/**
 * A small ball (text with an icon on its left) floating over other apps, added through the
 * WindowManager. It can be dragged; when let go it moves to the nearer side of the screen, and a
 * tap reports a click.
 */
public class FloatBallManager {

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    public interface IFloatBallPermission {
        /** Starts asking for the permission; true when the request was started. */
        boolean onRequestFloatBallPermission();

        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Context activity);
    }

    private static final long HIDE_HALF_DELAY_MS = 3000;

    private final Context context;
    private final FloatBallCfg cfg;
    private final WindowManager windowManager;
    private final TextView ball;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Runnable hideHalf = this::hideHalf;
    private OnFloatBallClickListener clickListener;
    private IFloatBallPermission permission;
    private boolean showing;

    public FloatBallManager(Context context, FloatBallCfg cfg) {
        this.context = context;
        this.cfg = cfg;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        ball = new TextView(context);
        int padding = dp(6);
        ball.setPadding(padding, padding, padding, padding);
        ball.setCompoundDrawablePadding(dp(4));
        ball.setGravity(Gravity.CENTER);
        ball.setSingleLine(true);
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ball.setBackground(cfg.getIcon());
        ball.setOnTouchListener(new DragListener());

        params.type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = cfg.getGravity().getGravity();
        params.width = cfg.getSize() > 0 ? cfg.getSize() : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = cfg.getSize() > 0 ? cfg.getSize() : WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        this.clickListener = listener;
    }

    public void setPermission(IFloatBallPermission permission) {
        this.permission = permission;
    }

    /** Shows the ball if the overlay permission is held, otherwise asks for it. */
    public void show() {
        if (permission == null || permission.hasFloatBallPermission(context)) {
            showSkipCheckPermission();
        } else {
            permission.onRequestFloatBallPermission();
        }
    }

    public void showSkipCheckPermission() {
        if (showing) {
            return;
        }
        windowManager.addView(ball, params);
        showing = true;
        scheduleHideHalf();
    }

    public void hide() {
        if (!showing) {
            return;
        }
        ball.removeCallbacks(hideHalf);
        windowManager.removeViewImmediate(ball);
        showing = false;
    }

    public void setText(String text) {
        ball.setText(text);
    }

    public void setTextColor(int color) {
        ball.setTextColor(color);
    }

    public void setLeftDrawable(Drawable drawable) {
        ball.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private void updateLayout() {
        if (showing) {
            windowManager.updateViewLayout(ball, params);
        }
    }

    private void scheduleHideHalf() {
        ball.removeCallbacks(hideHalf);
        if (cfg.isHideHalfLater()) {
            ball.postDelayed(hideHalf, HIDE_HALF_DELAY_MS);
        }
    }

    private boolean onLeftSide() {
        return params.x + ball.getWidth() / 2 < context.getResources().getDisplayMetrics().widthPixels / 2;
    }

    private void hideHalf() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        params.x = onLeftSide() ? -ball.getWidth() / 2 : screenWidth - ball.getWidth() / 2;
        updateLayout();
    }

    /** Drags the ball; a touch that does not move is a click. */
    private class DragListener implements View.OnTouchListener {

        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    ball.removeCallbacks(hideHalf);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        params.x = startX + Math.round(dx);
                        params.y = startY + Math.round(dy);
                        updateLayout();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        params.x = onLeftSide() ? 0 : screenWidth - ball.getWidth();
                        updateLayout();
                    } else if (clickListener != null) {
                        clickListener.onFloatBallClick();
                    }
                    scheduleHideHalf();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    scheduleHideHalf();
                    return true;
                default:
                    return false;
            }
        }
    }
}
