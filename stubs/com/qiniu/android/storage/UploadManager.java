/* Stand-in for the Qiniu upload SDK (com.qiniu.android): only the members that the app calls. */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a file with an upload token. Qiniu's cloud, where the SDK finds the upload host from the
 * token's access key and bucket, is out of reach; this stand-in posts the file instead to the URL
 * that the token's put policy (its third part, URL-safe Base64 JSON) names as "upHost": a form
 * with token, key and the file in Base64. The answer is Qiniu's: {key, hash} or {error}.
 */
public final class UploadManager {
    private final Handler main = new Handler(Looper.getMainLooper());

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                ResponseInfo info;
                try {
                    String upHost = upHost(token);
                    byte[] data = filePath == null ? null : read(new File(filePath));
                    if (upHost == null) {
                        info = new ResponseInfo(ResponseInfo.InvalidToken, "invalid token", null);
                    } else if (data == null) {
                        info = new ResponseInfo(ResponseInfo.InvalidFile, "no file: " + filePath, null);
                    } else if (data.length == 0) {
                        info = new ResponseInfo(ResponseInfo.ZeroSizeFile, "file or data size is zero", null);
                    } else {
                        HttpURLConnection c = (HttpURLConnection) new URL(upHost).openConnection();
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        String form = "token=" + URLEncoder.encode(token, "UTF-8")
                                + (key == null ? "" : "&key=" + URLEncoder.encode(key, "UTF-8"))
                                + "&file=" + URLEncoder.encode(Base64.encodeToString(data, Base64.NO_WRAP), "UTF-8");
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(form.getBytes(StandardCharsets.UTF_8));
                        }
                        int status = c.getResponseCode();
                        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                        response = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                        info = new ResponseInfo(status, response.has("error") ? response.optString("error") : null, response);
                    }
                } catch (IOException | JSONException e) {
                    info = new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e), null);
                }
                final ResponseInfo done = info;
                final JSONObject answer = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(answer == null ? key : answer.optString("key", key), done, answer);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    /** The put policy's upload URL, or null for a token that isn't access key:signature:policy. */
    private static String upHost(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3) {
            return null;
        }
        try {
            String policy = new String(Base64.decode(parts[2], Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
            String upHost = new JSONObject(policy).optString("upHost");
            return upHost.isEmpty() ? null : upHost;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static byte[] read(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
