/* Stand-in for Android-SVProgressHUD (com.bigkoo.svprogresshud): only the members that the app calls. */
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning indicator in a dark rounded box, laid over the activity's content. The mask behind
 * it catches every touch; Black dims the screen, Clear leaves it visible.
 */
public class SVProgressHUD {
    /**
     * Only two mask types exist in this stub; Android-SVProgressHUD also has None, Gradient and
     * cancelable variants.
     */
    public enum SVProgressHUDMaskType {
        Clear, Black
    }

    private final Activity activity;
    private View overlay;

    public SVProgressHUD(Context context) {
        this.activity = (Activity) context;
    }

    /** Does nothing while the indicator is already showing. */
    public void showWithMaskType(SVProgressHUDMaskType maskType) {
        if (overlay != null) {
            return;
        }
        FrameLayout mask = new FrameLayout(activity);
        mask.setBackgroundColor(maskType == SVProgressHUDMaskType.Black ? 0x66000000 : Color.TRANSPARENT);
        mask.setClickable(true);

        FrameLayout box = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(8));
        box.setBackground(background);
        int padding = dp(20);
        box.setPadding(padding, padding, padding, padding);
        box.addView(new ProgressBar(activity));
        mask.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay = mask;
    }

    /** Fades the indicator out, then removes it. */
    public void dismiss() {
        final View view = overlay;
        if (view == null) {
            return;
        }
        overlay = null;
        view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                remove(view);
            }
        });
    }

    public void dismissImmediately() {
        View view = overlay;
        if (view == null) {
            return;
        }
        overlay = null;
        remove(view);
    }

    private static void remove(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
