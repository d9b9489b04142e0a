/*
 * Part of the backend stand-in (see BackendServer). The account jobs 7-15: registration, passwords, nickname, real-name check, third-party login.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class AccountArea implements Area {
    /** Seconds that a real-name submission stays under review before it is approved. */
    private static final long REVIEW_SECONDS = 2;

    private final BackendServer server;
    /** Wallet account (from the third-party login data) -> the phone account it is bound to. */
    private final Map<String, BackendServer.Account> wallets = new HashMap<>();
    /** Real-name submissions: name, cardNo, img_front, img_back, submitted (s). */
    private final Map<BackendServer.Account, Map<String, Object>> kyc = new HashMap<>();

    AccountArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public Map<String, Object> api(String path, Map<String, String> form, BackendServer.Account user) {
        switch (path) {
            case "user/api/visit": {
                return map("retCode", 0, "retMsg", "success", "token", UUID.randomUUID().toString().replace("-", ""));
            }
            case "user/api/registerUser":
                return registerUser(form.get("loginString"), form.get("code"), form.get("password"));
            case "site/third-part-login":
                return thirdPartLogin(form.get("data"));
            case "site/bind-mobile":
                return bindMobile(form.get("data"), form.get("mobile"), form.get("code"));
            case "site/password-reset":
                return passwordReset(form.get("mobile"), form.get("captcha"), form.get("password"), form.get("confirmPassword"));
            default:
                break;
        }
        if (!path.startsWith("user/")) {
            return null;
        }
        switch (path) {
            case "user/modify-nickname":
            case "user/modify-password":
            case "user/set-password":
            case "user/logout":
            case "user/qiniu-token":
            case "user/verified":
            case "user/api/kyc/status":
                if (user == null) {
                    return fail(100002, "登录已失效，请重新登录");
                }
                break;
            default:
                return null;
        }
        switch (path) {
            case "user/modify-nickname": {
                String nickname = form.get("nickname");
                if (nickname == null || nickname.isEmpty()) {
                    return fail(1, "请输入你的昵称");
                }
                user.nickname = nickname;
                return ok(null);
            }
            case "user/modify-password":
                if (form.containsKey("old_password")) {
                    if (user.password == null || !BackendServer.aes(user.password).equals(form.get("old_password"))) {
                        return fail(1, "原密码错误");
                    }
                    if (!String.valueOf(form.get("new_password")).equals(form.get("new_password_confirm"))) {
                        return fail(1, "两次输入的密码不一致");
                    }
                    return setPassword(user, form.get("new_password"));
                }
                // by SMS code, as user/set-password
            case "user/set-password":
                if (!useSmsCode(user.mobile, form.get("captcha"))) {
                    return fail(1, "验证码错误");
                }
                return setPassword(user, form.get("password"));
            case "user/logout":
                server.usersByToken.values().removeIf(a -> a == user);
                return ok(null);
            case "user/qiniu-token":
                return ok(map("token", "upload-" + user.uid + "-" + form.get("bucket")));
            case "user/verified": {
                String name = form.get("name");
                String idNo = form.get("id_no");
                if (user.kycStatus == 1) {
                    return fail(1, "已认证中...");
                }
                if (user.kycStatus == 2) {
                    return fail(1, "已完成实名认证");
                }
                if (name == null || name.isEmpty() || idNo == null || !(idNo.length() == 15 || idNo.length() == 18)) {
                    return fail(1, "证件信息不正确");
                }
                if (isEmpty(form.get("img_front")) || isEmpty(form.get("img_back"))) {
                    return fail(1, "请上传证件照片");
                }
                kyc.put(user, map("name", name, "cardNo", idNo, "img_front", form.get("img_front"),
                        "img_back", form.get("img_back"), "submitted", BackendServer.now()));
                user.kycStatus = 1;
                return ok(null);
            }
            case "user/api/kyc/status": {
                Map<String, Object> k = kyc.get(user);
                return map("retCode", 0, "retMsg", "success", "status", user.kycStatus,
                        "name", k == null ? "" : k.get("name"), "cardNo", k == null ? "" : k.get("cardNo"));
            }
            default:
                return null;
        }
    }

    /** Reviews end after REVIEW_SECONDS: the submission is approved. */
    @Override
    public void tick(long now) {
        for (Map.Entry<BackendServer.Account, Map<String, Object>> e : kyc.entrySet()) {
            if (e.getKey().kycStatus == 1 && now - (Long) e.getValue().get("submitted") >= REVIEW_SECONDS) {
                e.getKey().kycStatus = 2;
            }
        }
    }

    /** Register by phone or email with the SMS code: a bare User (not a BaseReponse) with rand. */
    private Map<String, Object> registerUser(String loginString, String code, String password) {
        if (isEmpty(loginString)) {
            return map("code", 1, "msg", "请输入手机号");
        }
        if (server.usersByMobile.containsKey(loginString)) {
            return map("code", 1, "msg", "该账号已注册");
        }
        if (!useSmsCode(loginString, code)) {
            return map("code", 1, "msg", "验证码错误");
        }
        BackendServer.Account a = server.addUser(loginString);
        a.password = decrypt(password);
        Map<String, Object> user = server.session(a);
        user.put("rand", UUID.randomUUID().toString().substring(0, 8));
        return user;
    }

    /** The wallet's signed login data; a wallet bound to a phone logs in, else an empty message asks to bind. */
    private Map<String, Object> thirdPartLogin(String data) {
        String wallet = walletOf(data);
        if (wallet == null) {
            return fail(1, "钱包授权数据无效");
        }
        BackendServer.Account a = wallets.get(wallet);
        if (a == null) {
            return fail(1, "");
        }
        return ok(server.session(a));
    }

    private Map<String, Object> bindMobile(String data, String mobile, String code) {
        String wallet = walletOf(data);
        if (wallet == null) {
            return fail(1, "钱包授权数据无效");
        }
        if (isEmpty(mobile)) {
            return fail(1, "请输入手机号");
        }
        if (!useSmsCode(mobile, code)) {
            return fail(1, "验证码错误");
        }
        BackendServer.Account a = server.usersByMobile.get(mobile);
        if (a == null) {
            a = server.addUser(mobile);
        }
        wallets.put(wallet, a);
        return ok(server.session(a));
    }

    private Map<String, Object> passwordReset(String mobile, String code, String password, String confirm) {
        BackendServer.Account a = mobile == null ? null : server.usersByMobile.get(mobile);
        if (a == null) {
            return fail(1, "该手机号尚未注册");
        }
        if (isEmpty(password) || !password.equals(confirm)) {
            return fail(1, "两次输入的密码不一致");
        }
        if (!useSmsCode(mobile, code)) {
            return fail(1, "验证码错误");
        }
        return setPassword(a, password);
    }

    /** A new password (AES from the app) ends every session of the account. */
    private Map<String, Object> setPassword(BackendServer.Account a, String encrypted) {
        String plain = decrypt(encrypted);
        if (isEmpty(plain)) {
            return fail(1, "请输入密码");
        }
        a.password = plain;
        server.usersByToken.values().removeIf(x -> x == a);
        return ok(null);
    }

    private boolean useSmsCode(String mobile, String code) {
        if (code == null || !code.equals(server.smsCodes.get(mobile))) {
            return false;
        }
        server.smsCodes.remove(mobile);
        return true;
    }

    private static String walletOf(String data) {
        if (isEmpty(data)) {
            return null;
        }
        try {
            String account = BackendServer.str(BackendServer.Json.object(data).get("account"));
            return isEmpty(account) ? null : account;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String decrypt(String text) {
        if (isEmpty(text)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BackendServer.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
