package ai.rrr.rwp.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

/**
 * File helpers for the offline H5 package: unpacking its zip and clearing its folders.
 */
public class IoUtils {

    /**
     * The app's private files folder, without a trailing separator.
     */
    public static String getFilesDirName(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is left as it is.
     */
    public static void deleteFileOrDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
        file.delete();
    }

    /**
     * Unpacks the zip read from in into destDir, creating folders as needed and overwriting files
     * already there, then closes in. An entry whose name would land outside destDir stops the
     * unpacking with an IOException.
     */
    public static void unZipApache(InputStream in, String destDir) throws IOException {
        File dest = new File(destDir);
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipArchiveInputStream zip = new ZipArchiveInputStream(in);
        try {
            ZipArchiveEntry entry;
            while ((entry = zip.getNextZipEntry()) != null) {
                File target = new File(dest, entry.getName());
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    IOUtils.copy(zip, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
