/* Stand-in for ImageSelector (com.yuyh.library.imgsel): only the members that the app calls. */
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lets the user pick images with the system picker (or take a photo when the config allows the
 * camera), copies each into the cache folder, crops it when the config asks, and answers with
 * the file paths as a string list under INTENT_RESULT. It must be declared in the manifest.
 */
public class ISListActivity extends Activity {
    public static final String INTENT_RESULT = "result";
    public static final String INTENT_CONFIG = "config";
    private static final int REQUEST_PICK = 1;

    private ISListConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ISListConfig) getIntent().getSerializableExtra(INTENT_CONFIG);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (config.multiSelect && config.maxNum > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(pick, config.title);
        if (config.needCamera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(chooser, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    // Picks beyond maxNum are dropped without notice, because the system picker
                    // has no limit; the real library stops the user at maxNum inside its own grid.
                    for (int i = 0; i < clip.getItemCount() && paths.size() < config.maxNum; i++) {
                        paths.add(copy(clip.getItemAt(i).getUri(), i));
                    }
                } else if (data.getData() != null) {
                    paths.add(copy(data.getData(), 0));
                } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                    // The camera without an output file answers with a small bitmap.
                    File file = newFile(0);
                    write((Bitmap) data.getParcelableExtra("data"), file);
                    paths.add(file.getAbsolutePath());
                }
                if (config.needCrop) {
                    for (String path : paths) {
                        crop(new File(path));
                    }
                }
            } catch (IOException e) {
                paths.clear();
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, paths));
        }
        finish();
    }

    private File newFile(int index) {
        // Every returned path points at a copy in this app-private cache folder, whereas the real
        // library answers with the paths of the chosen images themselves.
        File dir = new File(getCacheDir(), "imgsel");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
    }

    private String copy(Uri uri, int index) throws IOException {
        File file = newFile(index);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return file.getAbsolutePath();
    }

    /** Cuts the largest centered aspectX:aspectY part and scales it to outputX by outputY. */
    private void crop(File file) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (source == null) {
            throw new IOException("not an image: " + file);
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (width * config.aspectY > height * config.aspectX) {
            width = height * config.aspectX / config.aspectY;
        } else {
            height = width * config.aspectY / config.aspectX;
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        write(Bitmap.createScaledBitmap(cut, config.outputX, config.outputY, true), file);
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
