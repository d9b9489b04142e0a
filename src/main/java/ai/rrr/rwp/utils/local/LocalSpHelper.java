package ai.rrr.rwp.utils.local;

import ai.rrr.rwp.utils.SPUtils;

import com.blankj.utilcode.util.Utils;

/**
 * What the app has stored about its offline H5 package: the version and md5 of the unpacked
 * package, the zip it came from (kept in the patch folder as the base for the next patch), the
 * domain whose requests it answers, and whether an update is under way. Uses the application
 * context kept by Utils.
 */
public class LocalSpHelper {

    private static final String KEY_VERSION = "LocalSpHelper_version";
    private static final String KEY_MD5 = "LocalSpHelper_md5";
    private static final String KEY_DOMAIN = "LocalSpHelper_domain";
    private static final String KEY_FILE_NAME = "LocalSpHelper_fileName";
    private static final String KEY_UPDATING = "LocalSpHelper_updating";

    public static void saveVersionInfo(String version, String md5) {
        SPUtils.setString(Utils.getContext(), KEY_VERSION, version);
        SPUtils.setString(Utils.getContext(), KEY_MD5, md5);
    }

    /**
     * "" until a package has been unpacked.
     */
    public static String getVersion() {
        return SPUtils.getString(Utils.getContext(), KEY_VERSION, "");
    }

    public static String getMd5() {
        return SPUtils.getString(Utils.getContext(), KEY_MD5, "");
    }

    public static void saveDomain(String domain) {
        SPUtils.setString(Utils.getContext(), KEY_DOMAIN, domain);
    }

    public static String getDomain() {
        return SPUtils.getString(Utils.getContext(), KEY_DOMAIN, "");
    }

    public static void saveFileName(String fileName) {
        SPUtils.setString(Utils.getContext(), KEY_FILE_NAME, fileName);
    }

    public static String getFileName() {
        return SPUtils.getString(Utils.getContext(), KEY_FILE_NAME, "");
    }

    public static void setUpdating(boolean updating) {
        SPUtils.setBoolean(Utils.getContext(), KEY_UPDATING, updating);
    }

    public static boolean isUpdating() {
        return SPUtils.getBoolean(Utils.getContext(), KEY_UPDATING, false);
    }

    /**
     * Forgets the unpacked package's version and md5, as its files are deleted. The domain stays,
     * since an update that brings none keeps the one before.
     */
    public static void clear() {
        SPUtils.setString(Utils.getContext(), KEY_VERSION, null);
        SPUtils.setString(Utils.getContext(), KEY_MD5, null);
    }

    /**
     * Forgets the base zip's name, as the patch folder is deleted.
     */
    public static void clearFileName() {
        SPUtils.setString(Utils.getContext(), KEY_FILE_NAME, null);
    }
}
