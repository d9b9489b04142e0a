/*
 * Keeps at most one captcha dialog open through a static field. Any dialog already open is
 * dismissed, then a new one is built with a URL-encoded JSON payload and the caller's verify
 * listener. Any exception is printed and swallowed, so the caller gets no callback if construction
 * fails.
 */
package rwp.user.Util;

import android.content.Context;
import android.content.DialogInterface;

import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CheckTXUtil {
    private static  TCaptchaDialog dialog = null;

    private static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
        }
    };
    public static void showTXUtil(Context c, TCaptchaVerifyListener listener) { //参数二 腾讯验证码返回callback
        try {
            if(dialog != null) {
                dialog.dismiss();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uin", "1");
            String data = URLEncoder.encode(jsonObject.toString(), "utf-8");
            dialog = new TCaptchaDialog(c, true, cancelListener, "YOUR_CAPTCHA_APP_ID", listener, data);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The identity check stops a late dismiss of an older dialog from clearing the
                    // field that now holds the newer one.
                    if (dialog == dialogInterface) {
                        dialog = null;
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
