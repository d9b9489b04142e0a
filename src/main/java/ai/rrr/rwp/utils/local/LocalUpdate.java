/*
 * Manages an offline package stored in the app's files directory. initLocal keeps a context and
 * wipes the local directory along with its saved info. checkUpdate starts the update service only
 * when more than ten minutes have passed since the stored last-check time. zip2Data reads a zip
 * into memory, checks it against an expected MD5, and then unpacks it under files/local and saves
 * the version and domain. update relies on the context kept by initLocal, so initLocal must run
 * first.
 */
package ai.rrr.rwp.utils.local;

import ai.rrr.rwp.utils.IoUtils;
import ai.rrr.rwp.utils.MD5;
import ai.rrr.rwp.utils.SPUtils;
import ai.rrr.rwp.utils.services.LocalUpdateIntentService;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 离线包更新
 */

public class LocalUpdate {
    private static String TAG_LOCAL = "ttt";

    public static final String SP_KEY_LAST_CHECK_TIME="LocalUpdate_lastCheckTime";
    /**
     * 600000 ms is ten minutes. needUpdate compares the elapsed time since the last check against
     * it.
     */
    public static final long LOCKING_PERIOD= 600000L; //锁定周期 600s

    /**
     * Set by initLocal and read by update. It is null until initLocal has run.
     */
    private static Context mContext;

    public static void initLocal(Context context){

        mContext=context;

        //清空本地缓存
        clearLocal(context);

    }

    /**
     * 清空data/local file dir.
     *
     * @param context the context
     */
    public static void clearLocal(Context context){
        File localPathFile = new File(LocalIntercept.getHybridLocalDir(context));
        IoUtils.deleteFileOrDir(localPathFile);
        //删除SP本地文件信息
        LocalSpHelper.clear();
    }

    /**
     * 清空data/patch file dir.
     *
     * @param context the context
     */
    public static void clearPatch(Context context){
        File patchPath = LocalIntercept.getHybridPatchDir(context);
        IoUtils.deleteFileOrDir(patchPath);
        //删除SP补丁文件信息
        LocalSpHelper.clearFileName();
    }

    private static boolean needUpdate(Context context){
        long lastCheckTime=getLastCheckTime(context);
        long currentTime=System.currentTimeMillis();
        // Example: last check at 1,000,000 and now at 1,700,000 gives 700,000, which is more than
        // 600,000, so an update is needed. The comparison is strict, so a gap of exactly 600,000
        // does not trigger one. With the default of 0, the first check passes.
        if(currentTime-lastCheckTime>LOCKING_PERIOD)
            return true;
        else
            return false;
    }

    /**
     * Both accessors synchronize on the class, so a set and a get of the last-check time never
     * interleave.
     */
    public static synchronized void setLastCheckTime(Context context,long currentTime){
        SPUtils.setLong(context, SP_KEY_LAST_CHECK_TIME,currentTime);
    }


    public static synchronized long getLastCheckTime(Context context){
        return SPUtils.getLong(context, SP_KEY_LAST_CHECK_TIME,0);
    }

    public static void checkUpdate(final FragmentActivity context){

        Log.d(TAG_LOCAL, "checkUpdate");

            if(needUpdate(context)) {
                Log.d(TAG_LOCAL, "needUpdate");
                    update();
            }


    }

    public static void update(){
        // Uses the context saved by initLocal rather than the activity passed to checkUpdate.
        LocalUpdateIntentService.startActionLocalUpdate(mContext);
    }

    private static void zip2Data(Context context,InputStream is,
                                 String newVersion,String md5,String domain) {

        Log.d(TAG_LOCAL, "zip2Data");

        if (is != null) {
            try {
                // The whole stream is buffered in memory because it is read twice: once to compute
                // the MD5 and once to unzip.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) > -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();

                InputStream is1 = new ByteArrayInputStream(baos.toByteArray());

                // Computing the MD5 reads is1 to the end, which is why a fresh stream over the
                // same bytes is made before unzipping.
                String zipMD5 = MD5.getFileMD5(is1);
                Log.d(TAG_LOCAL, "zipMD5:" + zipMD5 +",md5:"+md5);
                // A null md5 throws NullPointerException here, which the outer catch swallows, so
                // nothing is unpacked or saved.
                if (md5.equals(zipMD5)) {

                    try {
                        is1 = new ByteArrayInputStream(baos.toByteArray());
                        // The target directory is the app's files directory followed by /local.
                        IoUtils.unZipApache(is1, context.getFilesDir().getAbsolutePath().
                                toString() + "/local");

                        //更新版本信息
                        LocalSpHelper.saveVersionInfo(newVersion, md5);
                        LocalSpHelper.saveDomain(domain);

                        Log.d(TAG_LOCAL, "zip解压至data成功");

                        //更新结束
                        LocalSpHelper.setUpdating(false);

                        //清空拦截域名列表
                        LocalIntercept.clearInterceptDomain();
                    } catch (Exception e) {
                        Log.e(TAG_LOCAL, Log.getStackTraceString(e));
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }

    }
}
