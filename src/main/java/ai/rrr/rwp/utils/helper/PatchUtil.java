/*
 * Loads the native bspatchhybrid library when the class is first initialised, trying a second time
 * if the first load fails, and exposes its native patch call, which takes old, new and patch file
 * paths.
 */
package ai.rrr.rwp.utils.helper;

public class PatchUtil {

    /**
     * 加载bspatchhybrid，失败时再尝试加载一次
     */
    static {
        try {
            System.loadLibrary("bspatchhybrid");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            try {
                System.loadLibrary("bspatchhybrid");
            } catch (UnsatisfiedLinkError ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the native int result. If neither load succeeded, calling this throws
     * UnsatisfiedLinkError.
     */
    public static native int patch(String oldApkPath, String newApkPath, String patchPath);
}
