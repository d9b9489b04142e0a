/* Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.utils.Utils): dp conversion, text measuring, fling velocities and icon drawing. */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class Utils {

    private static DisplayMetrics sMetrics;
    private static int sMinimumFlingVelocity = 50;
    private static int sMaximumFlingVelocity = 8000;

    /** Called by every chart on creation: takes the screen density and the fling limits. */
    public static void init(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        sMinimumFlingVelocity = config.getScaledMinimumFlingVelocity();
        sMaximumFlingVelocity = config.getScaledMaximumFlingVelocity();
        sMetrics = context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(float dp) {
        // When init has not run, this stub falls back to the system display density, whereas
        // MPAndroidChart logs an error and returns dp unconverted.
        DisplayMetrics metrics = sMetrics != null ? sMetrics : Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }

    public static float calcTextWidth(Paint paint, String text) {
        // A null text measures as the empty string here, while MPAndroidChart hands it straight to
        // Paint.measureText, which throws on null.
        return paint.measureText(text == null ? "" : text);
    }

    public static float calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        // Null text is likewise read as empty here, whereas MPAndroidChart calls length() on it
        // and fails with a NullPointerException.
        String s = text == null ? "" : text;
        paint.getTextBounds(s, 0, s.length(), r);
        return r.height();
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getMinimumFlingVelocity() {
        return sMinimumFlingVelocity;
    }

    public static int getMaximumFlingVelocity() {
        return sMaximumFlingVelocity;
    }

    /** After a pointer goes up, drops the tracked velocity when the remaining pointers move the other way. */
    public static void velocityTrackerPointerUpCleanUpIfNecessary(MotionEvent ev, VelocityTracker tracker) {
        tracker.computeCurrentVelocity(1000, sMaximumFlingVelocity);
        int upIndex = ev.getActionIndex();
        int upId = ev.getPointerId(upIndex);
        float x1 = tracker.getXVelocity(upId);
        float y1 = tracker.getYVelocity(upId);
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i == upIndex) {
                continue;
            }
            int id = ev.getPointerId(i);
            float dot = x1 * tracker.getXVelocity(id) + y1 * tracker.getYVelocity(id);
            if (dot < 0) {
                tracker.clear();
                break;
            }
        }
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    /** Draws the drawable with the given size, centred on (x, y). */
    public static void drawImage(Canvas canvas, Drawable drawable, int x, int y, int width, int height) {
        Rect old = drawable.copyBounds();
        drawable.setBounds(x - width / 2, y - height / 2, x - width / 2 + width, y - height / 2 + height);
        drawable.draw(canvas);
        drawable.setBounds(old);
    }

    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }
}
