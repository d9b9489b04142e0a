/*
 * Installs hybrid web resources on the IntentService worker thread, choosing the work by intent
 * action. The static starters build intents; onHandleIntent dispatches them. One action only
 * records the check time, one installs the zip bundled in assets, and one downloads either a
 * binary patch merged with the stored base zip or the whole zip. Each install path ends in
 * zipFileToLocal, which unpacks into files/local, records version, md5 and file name through
 * LocalSpHelper, and prunes the patch directory. LocalSpHelper's updating flag brackets the work,
 * and progress text collects in mLogStringBuilder, which is written to a timestamped file in debug
 * builds.
 */
package ai.rrr.rwp.utils.services;

import ai.rrr.rwp.BuildConfig;
import ai.rrr.rwp.utils.IoUtils;
import ai.rrr.rwp.utils.LogUtils;
import ai.rrr.rwp.utils.MD5;
import ai.rrr.rwp.utils.helper.PatchUtil;
import ai.rrr.rwp.utils.helper.StringUtils;
import ai.rrr.rwp.utils.local.LocalIntercept;
import ai.rrr.rwp.utils.local.LocalSpHelper;
import ai.rrr.rwp.utils.local.LocalUpdate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.compress.utils.IOUtils;

/**
 * This service updates hybrid resource files.
 */
public class LocalUpdateIntentService extends IntentService {

    /**
     * Progress text shared by every handler and appended to across calls; nothing in this class
     * clears it, so a later log file also holds text from earlier intents handled by the same
     * service instance.
     */
    private StringBuilder mLogStringBuilder = new StringBuilder();

    /**
     * Each starter sets one of these actions, and onHandleIntent compares the received action
     * against them with equals, so any other action is ignored.
     */
    private static final String ACTION_LOCAL_UPDATE = "ai.rrr.rwp.services.action.LOCAL_UPDATE";
    private static final String ACTION_ASSETS_COPY = "ai.rrr.rwp.services.action.ASSETS_COPY";
    private static final String ACTION_DOWNLOAD_ZIP = "ai.rrr.rwp.services.action.DOWNLOAD_ZIP";


    /**
     * Bundled package installed by assets2Data; the version and md5 are recorded as given, and the
     * md5 is not checked against the copied file.
     */
    private static final String LOCAL_FILE_NAME = "v1.1.9.zip";
    private static final String LOCAL_VERSION = "v1.1.9";
    private static final String LOCAL_MD5 = "7b9a1d1bd8c294168b12a7ca0f775def";


    /**
     * Extra keys written by startActionDownloadZip and read back in onHandleIntent; both sides
     * must use the same constants.
     */
    private static final String EXTRA_DOWNLOAD_ZIP_VERSION = "zip_version";
    private static final String EXTRA_DOWNLOAD_ZIP_MD5 = "zip_md5";
    private static final String EXTRA_DOWNLOAD_ZIP_URL = "download_url";
    private static final String EXTRA_DOWNLOAD_PATCH_URL = "patch_url";


    public LocalUpdateIntentService() {
        super("LocalUpdateIntentService");
    }

    /**
     * Queues an intent whose handler only stores the current time as the last check time.
     */
    public static void startActionLocalUpdate(Context context) {
        Intent intent = new Intent(context, LocalUpdateIntentService.class);
        intent.setAction(ACTION_LOCAL_UPDATE);
        context.startService(intent);
    }

    /***
     * 将assets里的文件拷贝到filedir目录, 并且解压
     */
    public static void startActionAssetsCopy(Context context) {
        Log.e("cfp_update", "startActionAssetsCopy11111");
        Intent intent = new Intent(context, LocalUpdateIntentService.class);
        intent.setAction(ACTION_ASSETS_COPY);
        context.startService(intent);
    }

    /**
     * All four values travel as string extras; an empty or null patchUrl makes
     * handleActionDownload go straight to the whole-zip download.
     */
    public static void startActionDownloadZip(Context context, String downloadUrl, String zipMd5, String zipVersion, String patchUrl) {
        Intent intent = new Intent(context, LocalUpdateIntentService.class);
        intent.setAction(ACTION_DOWNLOAD_ZIP);
        intent.putExtra(EXTRA_DOWNLOAD_ZIP_URL, downloadUrl);
        intent.putExtra(EXTRA_DOWNLOAD_ZIP_MD5, zipMd5);
        intent.putExtra(EXTRA_DOWNLOAD_ZIP_VERSION, zipVersion);
        intent.putExtra(EXTRA_DOWNLOAD_PATCH_URL, patchUrl);
        context.startService(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents over one at a time on a single worker thread, so these
        // handlers never run concurrently with each other; a null intent is skipped.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOCAL_UPDATE.equals(action)) {
                handleActionUpdateResource();
                // The log is written after the local-update and download actions only; the assets
                // copy branch does not call printLogToFile.
                printLogToFile();
            } else if (ACTION_ASSETS_COPY.equals(action)) {
                handleActionAssetsCopy();
            } else if (ACTION_DOWNLOAD_ZIP.equals(action)) {
                final String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_ZIP_URL);
                final String zipMd5 = intent.getStringExtra(EXTRA_DOWNLOAD_ZIP_MD5);
                final String zipVersion = intent.getStringExtra(EXTRA_DOWNLOAD_ZIP_VERSION);
                final String patchUrl = intent.getStringExtra(EXTRA_DOWNLOAD_PATCH_URL);
                handleActionDownload(downloadUrl, zipMd5, zipVersion, patchUrl);
                printLogToFile();
            }
        }
    }

    private void printLogToFile() {

        // Writes nothing when no progress text was collected, and nothing in release builds.
        if (mLogStringBuilder == null || mLogStringBuilder.length() == 0) {
            return;
        }

        if (!BuildConfig.DEBUG) {
            return;
        }

        Date datum = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        // The name is the formatted time followed by appLog.txt, so two writes within the same
        // second target one file, and the older one is deleted first.
        String fullName = df.format(datum) + "appLog.txt";
        final File file = new File(getExternalFilesDir(null), fullName);
        if (file.exists()) {
            file.delete();
        }

        try {
            // Text is encoded as GBK rather than the platform default, so the file must be read
            // with that charset.
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(file), "GBK");
            BufferedWriter writer = new BufferedWriter(write);
            writer.write(mLogStringBuilder.toString());
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将assets里面的文件复制到file目录并解压
     */
    private void handleActionAssetsCopy() {
        Log.d("cfp_update", "handleActionAssetsCopy2222");
        // Both the local resources and the patch directory are emptied before copying, so the
        // bundled package replaces whatever was installed, including any base zip used for
        // patching.
        LocalSpHelper.setUpdating(true);
        LocalUpdate.clearLocal(this);
        LocalUpdate.clearPatch(this);
        assets2Data(this);
        LocalSpHelper.setUpdating(false);
    }

    /**
     * Handle action update in the provided background thread with the provided
     * helper methods.
     */
    private void handleActionDownload(String downloadUrl, String zipMd5, String zipVersion, String patchUrl) {


        // Skips only when both md5 and version equal the stored ones; a matching version with a
        // different md5 still triggers an update.
        if (TextUtils.equals(zipMd5, LocalSpHelper.getMd5()) && TextUtils.equals(zipVersion, LocalSpHelper.getVersion())) {
            return;
        }
        LocalSpHelper.setUpdating(true);

        LogUtils.d(LogUtils.TAG_UPDATE, "local update start === md5:%s, version:%s, url:%s, patchUrl :%s",
                StringUtils.checkNull(zipMd5),
                StringUtils.checkNull(zipVersion),
                StringUtils.checkNull(downloadUrl),
                StringUtils.checkNull(patchUrl));

        mLogStringBuilder.append("开始更新..\n");
        mLogStringBuilder.append("本地资源包的version : " + LocalSpHelper.getVersion() + "\n");
        mLogStringBuilder.append("本地资源包的md5 : " + LocalSpHelper.getMd5() + "\n");
        mLogStringBuilder.append("新版本的version : " + zipVersion + "\n");
        mLogStringBuilder.append("新版本的md5 : " + zipMd5 + "\n");
        mLogStringBuilder.append("完整包的url : " + downloadUrl + "\n");
        mLogStringBuilder.append("差分包的url : " + patchUrl + "\n");

        // The whole zip is used when the stored base file is missing or no longer hashes to the
        // stored md5, or when no patch URL is given; otherwise a patch is tried and a false result
        // falls back to the whole zip.
        if (!checkBaseFileRight() || TextUtils.isEmpty(patchUrl)) {
            // 整包更新
            mLogStringBuilder.append("开始整包更新\n");
            downloadTheWholeZip(downloadUrl, zipMd5, zipVersion);
        } else {
            String patchFileName = LocalIntercept.getFileName(patchUrl);
            String newFileName = LocalIntercept.getFileName(downloadUrl);
            String baseFileName = LocalSpHelper.getFileName();

            boolean patchResult = downloadPatchAndMerge(patchUrl, zipMd5, zipVersion, patchFileName, newFileName, baseFileName);
            if (!patchResult) {
                mLogStringBuilder.append("差分包更新失败 : 开始整包更新\n");
                // 差分失败，整包更新
                downloadTheWholeZip(downloadUrl, zipMd5, zipVersion);
            }
        }
        LocalSpHelper.setUpdating(false);
    }

    /**
     * 检测本地的基础包和服务器记录的基础包是否一样
     */
    private boolean checkBaseFileRight() {
        // Recomputes the md5 of the stored base file in the patch directory and compares it with
        // the stored md5, so a corrupted or deleted base zip disables patching.
        File patchFold = LocalIntercept.getHybridPatchDir(this);
        String baseFileName = LocalSpHelper.getFileName();
        String md5 = LocalSpHelper.getMd5();

        File baseFile = new File(patchFold, baseFileName);
        if (baseFile.exists() && TextUtils.equals(MD5.getFileMD5(baseFile), md5)) {
            // 这次下载的文件名和md5都是本地有的
            return true;
        }
        return false;
    }

    // 下载差分文件并合成整包
    private boolean downloadPatchAndMerge(String downloadUrl, String zipMd5, String zipVersion, String patchFileName, String newFileName, String baseFileName) {
        // The patch is saved in the patch directory under the name derived from its URL, and the
        // merged output is written next to it under the name derived from the whole-zip URL.
        if (downloadZip(this, downloadUrl, patchFileName)) {
            mLogStringBuilder.append("下载成功  开始进行合并\n");
            File patchFold = LocalIntercept.getHybridPatchDir(this);
            File patchFile = new File(patchFold, patchFileName);
            LogUtils.d(LogUtils.TAG_UPDATE, "patchFile MD5 = " + MD5.getFileMD5(patchFile));

            File baseFile = new File(patchFold, baseFileName);
            File newFile = new File(patchFold, newFileName);
            // The output name comes from a URL, so a name that resolves outside the patch
            // directory, for example one containing "../", makes the merge fail and the caller
            // falls back to the whole zip.
            if (!isInsideDir(patchFold, newFile)) {
                return false;
            }
            if (!patchFile.exists() || !baseFile.exists()) {
                return false;
            }
            LogUtils.d(LogUtils.TAG_UPDATE, "PatchUtil.patch from %s +++ %s === %s",
                    baseFile.getAbsolutePath(),
                    patchFile.getAbsolutePath(),
                    newFile.getAbsolutePath()
            );
            // Starts at -1 so that a missing native library, caught below, counts as a failed
            // merge instead of a success.
            int result = -1;
            try {
                result = PatchUtil.patch(baseFile.getAbsolutePath(), newFile.getAbsolutePath(), patchFile.getAbsolutePath());
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
            }
            // A merge is accepted only when PatchUtil returns 0 and the merged file hashes to the
            // expected md5; the result of zipFileToLocal then becomes the result of this method.
            if (result == 0) {
                // 合并成功文件
                if (TextUtils.equals(zipMd5, MD5.getFileMD5(newFile))) {
                    mLogStringBuilder.append("合并成功 新文件名字: " + newFileName + "\n");
                    mLogStringBuilder.append("合并成功 新文件md5: " + zipMd5 + "\n");
                    LogUtils.d(LogUtils.TAG_UPDATE, "PatchUtil.patch successful  MD5 Right!! = " + zipMd5);
                    return zipFileToLocal(this, zipVersion, zipMd5, null, newFile, newFileName);
                } else {
                    mLogStringBuilder.append("合并失败\n");
                    LogUtils.d(LogUtils.TAG_UPDATE, "PatchUtil.patch Fail result = " + result);
                    return false;
                }
            } else {
                mLogStringBuilder.append("合并失败\n");
                LogUtils.d(LogUtils.TAG_UPDATE, "PatchUtil.patch Fail result = " + result);
            }
        }

        return false;
    }

    /**
     * 下载整包更新
     */
    private void downloadTheWholeZip(String downloadUrl, String zipMd5, String zipVersion) {
        // The downloaded file is unpacked only when its md5 matches; on a mismatch it stays in the
        // patch directory without being installed, and the caller is not told either way.
        String newFileName = LocalIntercept.getFileName(downloadUrl);
        if (downloadZip(this, downloadUrl, newFileName)) {
            File patchFold = LocalIntercept.getHybridPatchDir(this);
            File wholeFile = new File(patchFold, newFileName);
            LogUtils.d(LogUtils.TAG_UPDATE, "wholeFile MD5 = " + MD5.getFileMD5(wholeFile));
            if (TextUtils.equals(MD5.getFileMD5(wholeFile), zipMd5)) {
                zipFileToLocal(this, zipVersion, zipMd5, null, wholeFile, newFileName);
            }
        }
    }


    /**
     * Handle action Update in the provided background thread with the provided
     * helper methods.
     */
    private void handleActionUpdateResource() {
        // Stores the current time in milliseconds as the last check time; no download happens
        // here.
        LocalUpdate.setLastCheckTime(this, System.currentTimeMillis());
    }

    /***
     * 下载zip包
     *
     * @param url     下载的url
     */
    private boolean downloadZip(Context context, String url, String fileName) {

        LogUtils.d(LogUtils.TAG_UPDATE, "downloadZip: Url = " + url);
        mLogStringBuilder.append("开始下载  : " + url + "\n");

        // Rejects any target name that resolves outside the patch directory before a request is
        // made.
        File patchDir = new File(LocalIntercept.getHybridPatchDirPath(context));
        File destFile = new File(patchDir, fileName);
        if (!isInsideDir(patchDir, destFile)) {
            LogUtils.d(LogUtils.TAG_UPDATE, "downloadZip_onFailure");
            return false;
        }

        InputStream inputStream = null;
        FileOutputStream fos = null;

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // The call runs synchronously, which is acceptable because onHandleIntent already runs
            // off the main thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                LogUtils.d(LogUtils.TAG_UPDATE, "downloadZip_success");
                inputStream = response.body().byteStream();
                if (inputStream != null) {
                    LogUtils.d(LogUtils.TAG_UPDATE, "downloadZip: to " + destFile.getAbsolutePath());
                    fos = new FileOutputStream(destFile);
                    byte[] buf = new byte[2 * 1024];
                    int len;
                    // Copies the body in 2 KB chunks until read returns -1 at end of stream.
                    while ((len = inputStream.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                }
            } else {
                // A non-2xx response returns false so callers skip installation; the body is not
                // read.
                response.close();
                return false;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.d(LogUtils.TAG_UPDATE, "downloadZip_onFailure");
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            LogUtils.d(LogUtils.TAG_UPDATE, "downloadZip_onFailure");
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fos);
        }
        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended so
     * that a sibling such as /x/patch2/a does not pass for the directory /x/patch; if either path
     * cannot be resolved, the file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the bundled zip into the patch directory and, only if the copy succeeds, installs it
     * with the constant version and md5 and a fixed domain.
     */
    private void assets2Data(Context context) {
        // 将assets内的文件拷贝到file内
        File patchFold = LocalIntercept.getHybridPatchDir(context);
        File patchFile = new File(patchFold, LOCAL_FILE_NAME);
        if (copyAssetsToData(context, LOCAL_FILE_NAME, patchFile)) {
            Log.d("cfp_update", "assets2Data================yes");
            zipFileToLocal(context, LOCAL_VERSION, LOCAL_MD5, "https://index.resources.example", patchFile, LOCAL_FILE_NAME);
        } else {
            Log.d("cfp_update", "assets2Data============no");
        }
    }

    private boolean zipFileToLocal(Context context, String version, String md5, String domain, File patchFile, String fileName) {
        LogUtils.d(LogUtils.TAG_UPDATE, "zipFileToLocal " + patchFile.getAbsolutePath());
        mLogStringBuilder.append("解压到本地\n");

        // The current local resources are removed before unzipping; if the unzip then fails, the
        // stored version info is left untouched while the extracted files are already gone.
        LocalUpdate.clearLocal(context);
        try {
            // Extracts into the local folder under the app files directory, the folder emptied
            // just above.
            IoUtils.unZipApache(new FileInputStream(patchFile), IoUtils.getFilesDirName(context) + "/local");
            // Version, md5 and file name are saved only after extraction succeeds, so the stored
            // file name always refers to a zip that was unpacked.
            LocalSpHelper.saveVersionInfo(version, md5);
            if (!TextUtils.isEmpty(domain)) {
                // 如果为空,则不改domain
                LocalSpHelper.saveDomain(domain);
            }
            LocalSpHelper.saveFileName(fileName);
            // Keeps only the new zip in the patch directory, which checkBaseFileRight later finds
            // as the base for the next patch.
            clearTheOldFiles(fileName);

            LogUtils.d(LogUtils.TAG_UPDATE, "zip to data Success");
            LocalSpHelper.setUpdating(false);
            LocalIntercept.clearInterceptDomain();


            mLogStringBuilder.append("解压成功， 本地更新完成！ 本地版本：" + version + " 本地md5 : " + md5);
            LogUtils.d(LogUtils.TAG_UPDATE, mLogStringBuilder.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.TAG_UPDATE, "zipFileToLocal失败");
            return false;
        }
    }


    /**
     * Deletes every entry in the patch directory except the one named newFileName, including the
     * patch file just used for merging.
     */
    private void clearTheOldFiles(String newFileName) {
        File file = LocalIntercept.getHybridPatchDir(this);
        if (file != null && file.exists()) {
            File[] li = file.listFiles();
            if (li != null) {
                for (File f : li) {
                    if (!f.getName().equals(newFileName)) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Streams the named asset into patchFile in 1 KB chunks, creating the file first if it does
     * not exist; a missing asset or write error returns false.
     */
    private static boolean copyAssetsToData(Context context, String zipFileName, File patchFile) {
        Log.d("ttt", "copyAssetsToData33333");

        LogUtils.d(LogUtils.TAG_UPDATE, "copyAssetsToData " + zipFileName + " to " + patchFile.getAbsolutePath());
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(zipFileName);
            if (!patchFile.exists()) {
                patchFile.createNewFile();
            }
            fos = new FileOutputStream(patchFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            Log.d("ttt", "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeee================" + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
        return true;
    }
}
