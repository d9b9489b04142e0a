/* Stand-in for HappyBubble (com.xujiaji.happybubble): only the members that the app calls. */
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A borderless dialog that shows its content in a rounded white bubble next to the clicked
 * view: with Position.BOTTOM, below it and centered on it, kept inside the screen.
 */
public class BubbleDialog extends Dialog {
    /**
     * Only BOTTOM exists here, while the real library can also place the bubble to the left of,
     * above or to the right of the clicked view.
     */
    public enum Position {
        BOTTOM
    }

    /**
     * This stub draws a plain white rounded rectangle with no arrow, while the real library draws
     * its bubble with an arrow that points at the clicked view.
     */
    private final FrameLayout bubble;
    private View clickedView;
    private Position position = Position.BOTTOM;
    private boolean calBar;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int margin;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bubble = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics()));
        bubble.setBackground(background);
    }

    public BubbleDialog addContentView(View view) {
        bubble.addView(view);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        this.position = position;
        return this;
    }

    /** Whether the status bar height is taken off the clicked view's screen position. */
    public BubbleDialog calBar(boolean calBar) {
        this.calBar = calBar;
        return this;
    }

    /** Bubble size in pixels, and its gap to the clicked view. */
    public BubbleDialog setLayout(int width, int height, int margin) {
        this.width = width;
        this.height = height;
        this.margin = margin;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bubble);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.width = width;
        params.height = height;
        if (clickedView != null && position == Position.BOTTOM) {
            int[] location = new int[2];
            clickedView.getLocationOnScreen(location);
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int bubbleWidth = width > 0 ? width : screenWidth;
            int x = location[0] + clickedView.getWidth() / 2 - bubbleWidth / 2;
            params.x = Math.max(0, Math.min(x, screenWidth - bubbleWidth));
            params.y = location[1] + clickedView.getHeight() + margin - (calBar ? statusBarHeight() : 0);
        }
        window.setAttributes(params);
    }

    private int statusBarHeight() {
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
    }
}
