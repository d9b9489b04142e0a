/* Stand-in for the FloatBall library (com.huxq17.floatball.libarary): only the members that the app calls. */
package com.huxq17.floatball.libarary.floatball;

import android.graphics.drawable.Drawable;

/** How the ball looks and where it starts. */
public class FloatBallCfg {

    public enum Gravity {
        LEFT_CENTER(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);

        private final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }

    private final int size;
    private final Drawable icon;
    private final Gravity gravity;
    private boolean hideHalfLater = true;

    /** size in pixels, or 0 to fit the content; icon is the ball's background. */
    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        this.size = size;
        this.icon = icon;
        this.gravity = gravity;
    }

    public int getSize() {
        return size;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Gravity getGravity() {
        return gravity;
    }

    public boolean isHideHalfLater() {
        return hideHalfLater;
    }

    /** Whether the ball slides half off its screen edge a while after it settles there. */
    public void setHideHalfLater(boolean hideHalfLater) {
        this.hideHalfLater = hideHalfLater;
    }
}
