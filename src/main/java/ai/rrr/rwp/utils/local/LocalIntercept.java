package ai.rrr.rwp.utils.local;

import ai.rrr.rwp.utils.IoUtils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Serves web requests from the offline H5 package. The package is unpacked into files/local; its
 * zips are downloaded into files/patch. A request under the saved domain is answered with the file
 * at the same path in files/local, when there is one.
 */
public class LocalIntercept {

    /**
     * The domain read from LocalSpHelper, kept until clearInterceptDomain; null means not read yet.
     */
    private static volatile String sInterceptDomain;

    /**
     * files/local, where the package is unpacked.
     */
    public static String getHybridLocalDir(Context context) {
        return IoUtils.getFilesDirName(context) + "/local";
    }

    /**
     * files/patch, where the package zips are downloaded; created when missing.
     */
    public static File getHybridPatchDir(Context context) {
        File dir = new File(context.getFilesDir(), "patch");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getHybridPatchDirPath(Context context) {
        return getHybridPatchDir(context).getAbsolutePath();
    }

    /**
     * The last segment of the url's path, such as "v1.2.0.zip" for
     * "https://host/res/v1.2.0.zip?t=1".
     */
    public static String getFileName(String url) {
        String path = stripQuery(url);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Makes the next request read the domain again, after an update may have saved a new one.
     */
    public static void clearInterceptDomain() {
        sInterceptDomain = null;
    }

    /**
     * The package's file for url, or null to load it from the network: while an update is under
     * way, when no domain is saved, when url is not under it, or when the package has no such
     * file. A path ending in "/" means its index.html.
     */
    public static WebResourceResponse getInterceptFile(Context context, String url) {
        if (LocalSpHelper.isUpdating()) {
            return null;
        }
        String domain = sInterceptDomain;
        if (domain == null) {
            domain = LocalSpHelper.getDomain();
            sInterceptDomain = domain;
        }
        if (TextUtils.isEmpty(domain) || !url.startsWith(domain)) {
            return null;
        }
        String path = stripQuery(url.substring(domain.length()));
        if (!path.isEmpty() && !path.startsWith("/")) {
            // Another host that only begins with the domain's name.
            return null;
        }
        if (path.isEmpty()) {
            path = "/";
        }
        if (path.endsWith("/")) {
            path += "index.html";
        }
        File localDir = new File(getHybridLocalDir(context));
        File file = new File(localDir, path);
        try {
            if (!file.getCanonicalPath().startsWith(localDir.getCanonicalPath() + File.separator) || !file.isFile()) {
                return null;
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private static String stripQuery(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}
