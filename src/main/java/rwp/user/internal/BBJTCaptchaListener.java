package rwp.user.internal;

import com.tencent.captchasdk.TCaptchaVerifyListener;

//腾讯验证码callback接口
public interface BBJTCaptchaListener extends TCaptchaVerifyListener {

}
