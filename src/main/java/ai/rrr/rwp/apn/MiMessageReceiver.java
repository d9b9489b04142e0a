/*
 * Handles Xiaomi push callbacks. It logs arrivals, turns a clicked notification's JSON content
 * into navigation to the "/rwp/filter" route, binds the push account after a successful
 * registration, and opens PermissionActivity when the push SDK asks for runtime permissions. A
 * click flows through parseJSONObject, then the "optionMap" object, whose "_type" and "url" decide
 * whether a URI is attached.
 */
package ai.rrr.rwp.apn;

import ai.rrr.rwp.ui.activity.PermissionActivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver {

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(PushModule.INSTANCE.getTAG(), "MI onNotificationMessageArrived is called. " + message.toString());
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(PushModule.INSTANCE.getTAG(), "MI onNotificationMessageClicked is called. " + message.toString());
        String content = message.getContent();
        JSONObject pushMessage = parseJSONObject(content);
        if (pushMessage == null) {
            return;
        }
        // A missing or unparseable payload, or a payload without "optionMap", ends the click
        // quietly with no navigation.
        JSONObject optionMap = pushMessage.optJSONObject("optionMap");
        if (optionMap == null) {
            return;
        }
        String type = optionMap.optString("_type");
        String url = optionMap.optString("url");
        Uri uri = null;
        if ("nav".equals(type) && !TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        ARouter.getInstance()
                .build("/rwp/filter")
                .withParcelable("scheme_uri", uri)
                .navigation();
    }

    /**
     * Returns null instead of throwing when the content fails to parse, which the click handler
     * treats as having no payload.
     */
    private JSONObject parseJSONObject(String message) {
        JSONObject result = null;
        try {
            result = new JSONObject(message);
        } catch (Throwable e) {
            // not valid JSON: no payload
        }
        return result;
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(PushModule.INSTANCE.getTAG(), "MI onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        if ("register".equals(command)) {
            // A result code of 0 marks a successful registration; other codes and other commands
            // are only logged.
            if (message.getResultCode() == 0L) {
                PushAccountCallbackKt.bindMiPush();
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e(PushModule.INSTANCE.getTAG(),
                "onRequirePermissions is called. need permission" + arrayToString(permissions));

        // Runtime permission prompts apply only from API 23 on, and only to apps targeting it;
        // other combinations just log. NEW_TASK is needed because the context here is not an
        // Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.putExtra("permissions", permissions);
                intent.setComponent(new ComponentName(context.getPackageName(),
                        PermissionActivity.class.getCanonicalName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Joins the names with a space before each one and after the last, so {"a","b"} gives " a b "
     * and an empty array gives " ".
     */
    public String arrayToString(String[] strings) {
        String result = " ";
        for (String str : strings) {
            result = result + str + " ";
        }
        return result;
    }
}
