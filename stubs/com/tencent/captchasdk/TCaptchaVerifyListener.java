/* Plain stand-in for the Tencent captcha SDK (com.tencent.captchasdk): only the members that the app calls. */
package com.tencent.captchasdk;

import org.json.JSONObject;

/** Told the captcha result: ret (0 = passed), ticket and randstr. */
public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}
