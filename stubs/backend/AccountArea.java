/*
 * Part of the backend stand-in (see BackendServer). The account jobs 7-15: registration, passwords, nickname, real-name check, third-party login.
 */
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.map;
import static backend.BackendServer.ok;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class AccountArea implements Area {
    /** Seconds that a real-name submission stays under review before it is approved. */
    private static final long REVIEW_SECONDS = 2;

    private final BackendServer server;
    /** Wallet account (from the third-party login data) -> the phone account it is bound to. */
    private final Map<String, BackendServer.Account> wallets = new HashMap<>();
    /** Real-name submissions: name, cardNo, img_front, img_back, submitted (s). */
    private final Map<BackendServer.Account, Map<String, Object>> kyc = new HashMap<>();
    /** The image captcha's code shown to each visit token (the token of the picture's URL). */
    private final Map<String, String> captchas = new HashMap<>();
    /** Upload tokens of user/qiniu-token: token -> the user and the bucket that it may upload to. */
    private final Map<String, Object[]> uploadTokens = new HashMap<>();
    /** The pictures uploaded with them: bucket/key -> the user who uploaded it. */
    private final Map<String, BackendServer.Account> uploads = new HashMap<>();
    /** Each user's head image: the key of a picture that the user uploaded to the "bbj" bucket. */
    private final Map<BackendServer.Account, String> headImages = new HashMap<>();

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
            case "user/api/captcha": // sent as the picture itself (see BackendServer.serveHttp)
                return map("image/png", captcha(form.get("token")));
            case "user/api/sms/codes":
                return ok(Arrays.asList(map("name", "中国", "code", "+86"), map("name", "中国香港", "code", "+852"),
                        map("name", "中国台湾", "code", "+886"), map("name", "新加坡", "code", "+65"),
                        map("name", "美国", "code", "+1"), map("name", "日本", "code", "+81")));
            case "qiniu/upload":
                return upload(form.get("token"), form.get("key"), form.get("file"));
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
            case "user/modify-head-img":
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
                return ok(map("token", uploadToken(user, form.get("bucket"))));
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
                if (uploads.get("bbj-sfz/" + form.get("img_front")) != user || uploads.get("bbj-sfz/" + form.get("img_back")) != user) {
                    return fail(1, "请上传证件照片");
                }
                kyc.put(user, map("name", name, "cardNo", idNo, "img_front", form.get("img_front"),
                        "img_back", form.get("img_back"), "submitted", BackendServer.now()));
                user.kycStatus = 1;
                return ok(null);
            }
            case "user/modify-head-img": {
                String url = form.get("url");
                if (isEmpty(url) || uploads.get("bbj/" + url) != user) {
                    return fail(1, "请上传头像图片");
                }
                headImages.put(user, url);
                return ok(map("url", url));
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

    /** The user's head image as the login answer's head_img ("" while none is set). */
    String headImg(BackendServer.Account user) {
        return headImages.getOrDefault(user, "");
    }

    /** The visit token's image captcha: a new code each time, drawn as a PNG. */
    private byte[] captcha(String visitToken) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append((char) ('0' + server.random.nextInt(10)));
        }
        captchas.put(String.valueOf(visitToken), code.toString());
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, 120, 48);
        for (int i = 0; i < 6; i++) { // noise
            g.setColor(new Color(server.random.nextInt(0xFFFFFF)));
            g.drawLine(server.random.nextInt(120), server.random.nextInt(48), server.random.nextInt(120), server.random.nextInt(48));
        }
        for (int c = 0; c < 4; c++) { // each digit from a 5x7 dot font, 4 pixels a dot
            int glyph = code.charAt(c) - '0';
            g.setColor(new Color(0x1F3A93 + c * 0x200810));
            int left = 12 + c * 26;
            int top = 10 + server.random.nextInt(4);
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((DIGITS[glyph * 7 + row] >> (4 - col) & 1) != 0) {
                        g.fillRect(left + col * 4, top + row * 4, 4, 4);
                    }
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return png.toByteArray();
    }

    /** Rows of 0-9 in a 5x7 dot font, the high bit on the left. */
    private static final int[] DIGITS = {
            14, 17, 19, 21, 25, 17, 14, 4, 12, 4, 4, 4, 4, 14, 14, 17, 1, 2, 4, 8, 31, 30, 1, 1, 14, 1, 1, 30,
            2, 6, 10, 18, 31, 2, 2, 31, 16, 30, 1, 1, 17, 14, 6, 8, 16, 30, 17, 17, 14, 31, 1, 2, 4, 8, 8, 8,
            14, 17, 17, 14, 17, 17, 14, 14, 17, 17, 15, 1, 2, 12};

    /** The code that the visit token's last captcha picture showed, until it is used (null: none). */
    public String captchaOf(String visitToken) {
        synchronized (server) {
            return captchas.get(visitToken);
        }
    }

    /** Checks a typed captcha code against the one shown to the visit token; either way that picture is used up. */
    boolean useCaptcha(String visitToken, String code) {
        String shown = captchas.remove(String.valueOf(visitToken));
        return shown != null && shown.equalsIgnoreCase(code);
    }

    /**
     * A Qiniu upload token (access key, signature, URL-safe Base64 put policy). Qiniu's cloud is out
     * of reach here, so the policy also names this server's upload URL ("upHost"), where the
     * SDK's stand-in sends the file.
     */
    private String uploadToken(BackendServer.Account user, String bucket) {
        if (isEmpty(bucket)) {
            return null;
        }
        long deadline = BackendServer.now() + 3600;
        String policy = BackendServer.Json.write(map("scope", bucket, "deadline", deadline,
                "upHost", "http://" + BackendServer.HOST + ":" + BackendServer.HTTP_PORT + "/qiniu/upload"));
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, new Object[]{user, bucket, deadline});
        return token;
    }

    /** A form upload with a token of uploadToken; answers as Qiniu does: {key, hash} or {error}. */
    private Map<String, Object> upload(String token, String key, String file) {
        Object[] t = token == null ? null : uploadTokens.get(token);
        if (t == null || BackendServer.now() > (Long) t[2]) {
            return map("error", "bad token");
        }
        byte[] data;
        try {
            data = isEmpty(file) ? new byte[0] : Base64.getDecoder().decode(file);
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        if (isEmpty(key) || data.length == 0) {
            return map("error", "file or key is missing");
        }
        uploads.put(t[1] + "/" + key, (BackendServer.Account) t[0]);
        return map("key", key, "hash", String.format(Locale.ROOT, "%08x", Arrays.hashCode(data)), "fsize", data.length);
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
