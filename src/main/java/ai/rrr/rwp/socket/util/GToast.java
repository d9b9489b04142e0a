/*
 * Shows long toasts through one shared instance while limiting repeats of the same message. A
 * toast that was just shown is remembered for 3.5 seconds. A call in that window drops its text if
 * it matches the last message shown; otherwise the text is shown after a 3.5-second delay.
 */
package ai.rrr.rwp.socket.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;

public class GToast {
    public static GToast i;
    private Context context;
    private String mTempStr = "";
    private Toast toast = null;
    /**
     * Bound to the Looper of the thread that first calls getInsance; the delayed runnables run on
     * that thread.
     */
    private Handler handler = new Handler();
    private Timer timer = new Timer();
    private int lasttime = 0;

    private GToast() {
    }

    public static GToast getInsance() {
        if (i == null) {
            i = new GToast();
        }
        return i;
    }

    public void show(final String text, Context context) {
        this.context = context.getApplicationContext();
        try {
            if (toast == null) {
                mTempStr = text;
                toast = Toast.makeText(this.context, text, Toast.LENGTH_LONG);
                toast.show();
                final Toast shown = toast;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the field only if no newer toast has replaced it in the meantime.
                        if (toast == shown) {
                            toast = null;
                        }
                    }
                }, 3500);
            } else {
                // Example: show("A") twice within 3.5 s drops the second call and resets mTempStr,
                // so a third "A" in the window no longer matches and is shown after the delay.
                if (mTempStr.equals(text)) {
                    mTempStr = "";
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            toast = Toast.makeText(GToast.this.context, text, Toast.LENGTH_LONG);
                            mTempStr = text;
                            toast.cancel();
                            toast.show();
                            // Leaves the field null, so the next call shows its text at once.
                            toast = null;
                        } catch (Exception e) {
                            Log.e("RedEventCode", "-----------------" + e.getMessage());
                        }
                    }
                }, 3500);
            }
        } catch (Exception e) {
            Log.e("RedEventCode", "-----------------" + e.getMessage());
        }

    }
}
