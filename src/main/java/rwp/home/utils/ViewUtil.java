package rwp.home.utils;

import android.content.Context;
import android.view.View;

import com.xujiaji.happybubble.BubbleDialog;

public class ViewUtil {

    /**
     * A single dialog is cached for the context that created it. Later calls with the same context
     * only re-show it and ignore the new view, parent and height.
     */
    private static BubbleDialog dialog;
    private static Context dialogContext;

    /**
     * 展示一个Bubble弹窗
     *
     * @param v
     */
    public static void showBubble(View v, Context context, View parent, int height) {
        if (dialog == null || dialogContext != context) {
            dialog = new BubbleDialog(context);
            dialogContext = context;
            dialog.addContentView(v)
                    .setClickedView(parent)
                    .setPosition(BubbleDialog.Position.BOTTOM)
                    .calBar(true)
                    .setLayout(ViewUtil.dip2px(context, 180.0f), height, 0)
                    .show();
        } else {
            dialog.show();

        }
    }

    public static void dismissBubble() {
        if (dialog != null) dialog.dismiss();
    }

    public static int dip2px(Context context, Float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 180dp at density 2.75 gives 495.
        return (int) (dpValue * scale + 0.5f);
    }

}
