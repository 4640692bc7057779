/*
 * Displays one promotional image named by an intent extra, and opens a linked page in a browser
 * when the image is tapped. If the image URL extra is empty, the screen shows a toast and closes
 * before any loading starts. loadImage works on a background thread. It reuses a single PNG stored
 * in the internal files directory only when the URL saved in shared preferences equals the
 * requested URL and the file decodes. Otherwise it downloads the image, writes the file, and
 * records the URL. The result is posted back to the UI thread, and a null bitmap closes the
 * screen.
 */
package com.limelight.moonlight.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityCenterActivity extends BaseActivity {
    private static final String PREF_ACTIVITY_IMAGE_CACHE = "activity_center_cache";
    private static final String KEY_ACTIVITY_IMAGE_URL = "activity_center_image_url";
    /**
     * There is only one cache file slot, so downloading an image from a different URL overwrites
     * the previous image.
     */
    private static final String CACHED_IMAGE_FILE_NAME = "activity_center_image_cache.png";

    private TextView btnReturn;
    private ImageView ivActivity;
    private String activityUrl;

    @Override
    public void initViews() {
        btnReturn = findViewById(R.id.btn_return);
        ivActivity = findViewById(R.id.iv_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_center);
        initViews();
        setupListener();

        // Both values come from the launching intent; the link URL may be missing, and that case
        // is handled only when the image is tapped.
        String activityImageUrl = getIntent().getStringExtra("extra_activity_image_url");
        activityUrl = getIntent().getStringExtra("extra_activity_url");
        // A missing or empty image URL closes the screen before any file or network work begins.
        if (TextUtils.isEmpty(activityImageUrl)) {
            Toast.makeText(this, "暂无活动", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        loadImage(activityImageUrl);
    }

    @Override
    public void setupListener() {
        if (btnReturn != null) {
            btnReturn.setOnClickListener(v -> finish());
        }
        if (ivActivity != null) {
            ivActivity.setOnClickListener(v -> openActivityUrl());
        }
    }

    private void loadImage(String imageUrl) {
        new Thread(() -> {
            File cachedImageFile = new File(getFilesDir(), CACHED_IMAGE_FILE_NAME);
            Bitmap bitmap = null;
            // This stays true unless a matching cached file exists and decodes successfully.
            boolean shouldDownload = true;
            // The cached file is only reused if it was downloaded from the same URL
            if (imageUrl.equals(getCachedImageUrl()) && cachedImageFile.exists()) {
                bitmap = BitmapFactory.decodeFile(cachedImageFile.getAbsolutePath());
                // A cached file that fails to decode gives null, which forces a fresh download.
                shouldDownload = bitmap == null;
            }

            if (shouldDownload) {
                bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    // The file is written before the URL is recorded. saveBitmapToCache swallows
                    // errors, though, so the URL can be stored even when the write failed; a later
                    // load then finds the file missing or undecodable and downloads again.
                    saveBitmapToCache(cachedImageFile, bitmap);
                    saveCachedImageUrl(imageUrl);
                }
            }

            Bitmap finalBitmap = bitmap;
            // View updates and finish must run on the UI thread, so the result is posted there
            // from the worker.
            runOnUiThread(() -> {
                // Network failures and undecodable data both arrive here as null and close the
                // screen.
                if (finalBitmap == null) {
                    Toast.makeText(ActivityCenterActivity.this, "暂无活动", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (ivActivity != null) {
                    ivActivity.setImageBitmap(finalBitmap);
                }
            });
        }).start();
    }

    private Bitmap downloadBitmap(String imageUrl) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            // These are 10-second limits on connecting and on each read, so a stalled server
            // blocks the worker for a bounded time.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();

            inputStream = connection.getInputStream();
            // decodeStream returns null when the response is not a decodable image, and that null
            // is treated like a failed download.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void openActivityUrl() {
        if (TextUtils.isEmpty(activityUrl)) {
            Toast.makeText(this, "暂无活动", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.parse(activityUrl);
        if (uri.getScheme() == null) {
            uri = Uri.parse("https://" + activityUrl);
        }
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private SharedPreferences getCachePreferences() {
        return getSharedPreferences(PREF_ACTIVITY_IMAGE_CACHE, MODE_PRIVATE);
    }

    private String getCachedImageUrl() {
        // When nothing has been cached it returns an empty string; loadImage is only reached with
        // a non-empty URL, so that default never matches.
        return getCachePreferences().getString(KEY_ACTIVITY_IMAGE_URL, "");
    }

    private void saveCachedImageUrl(String imageUrl) {
        // apply writes the preference asynchronously, which is acceptable here because only a
        // later load reads it.
        getCachePreferences().edit().putString(KEY_ACTIVITY_IMAGE_URL, imageUrl).apply();
    }

    private void saveBitmapToCache(File imageFile, Bitmap bitmap) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value of 100 is ignored by compress for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (Exception ignored) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
