/*
 * Lets the user pick an image with the system chooser, copies it into one fixed file in the app's
 * private files and sets it as an activity's window background. The activity hands the chooser
 * result to handleBackgroundPickerResult, which copies the image and applies it at once, while
 * applyBackground also runs alone to show the kept file. The decoded bitmap sits in static fields
 * with the file's modification time, so screens share one decode until the file changes.
 */
package com.limelight.moonlight.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The background picked by the user: a copy of the image is kept in the app's files and shown
 * behind every screen.
 */
public class BackgroundManager {
    private static final String FILE_NAME = "background_image";

    private static Bitmap cachedBitmap;
    private static long cachedModified;

    public static void openBackgroundPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, "选择背景图片"), requestCode);
    }

    public static void handleBackgroundPickerResult(Activity activity, Intent data) {
        if (data.getData() == null) {
            return;
        }
        File file = new File(activity.getFilesDir(), FILE_NAME);
        // Each pick overwrites the same file, so only the latest image is kept; an error while
        // opening or copying shows a short message and skips applying.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException | NullPointerException e) {
            Toast.makeText(activity, "背景设置失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Dropping the cache forces a new decode even when the new file reports the same
        // modification time as the old one.
        cachedBitmap = null;
        applyBackground(activity);
    }

    /**
     * Shows the kept image as the window background; the default background stays when none was
     * picked or the image cannot be decoded.
     */
    public static void applyBackground(Activity activity) {
        File file = new File(activity.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        // A file that cannot be decoded leaves cachedBitmap null, so each later call tries to
        // decode it again.
        if (cachedBitmap == null || cachedModified != file.lastModified()) {
            cachedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            cachedModified = file.lastModified();
        }
        if (cachedBitmap != null) {
            activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), cachedBitmap));
        }
    }
}
