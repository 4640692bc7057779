/*
 * Shows an about screen with three actions: a link that opens a fixed web address in a browser, a
 * return button that closes the screen, and an export action that shares the current display
 * metrics. onCreate sets the layout, then initViews fills the view fields, then setupListener
 * attaches handlers to them; the handlers cannot be attached before the fields are filled. The
 * export writes one line of metrics to the log, then to a file in the cache directory, and hands
 * that file to the system share chooser.
 */
package com.limelight.moonlight.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.limelight.LimeLog;
import com.limelight.R;
import com.limelight.moonlight.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AboutUsActivity extends BaseActivity {

    private TextView tv_icp;
    private TextView btn_return;
    private TextView tv_export_log;

    @Override
    public void initViews() {
        tv_icp = findViewById(R.id.tv_icp);
        btn_return = findViewById(R.id.btn_return);
        tv_export_log = findViewById(R.id.tv_export_log);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
        setupListener();
    }

    @Override
    public void setupListener() {
        tv_icp.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("https://beian.miit.gov.cn");
            intent.setData(url);
            startActivity(intent);
        });
        btn_return.setOnClickListener(v -> finish());

        // The export view may be absent from the layout, and in that case the export action is
        // simply not wired.
        if (tv_export_log != null) {
            tv_export_log.setOnClickListener(v -> exportDisplayMetricsLog());
        }
    }

    private void exportDisplayMetricsLog() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();

        // Builds a single space-separated line, for example "density=2.75 densityDpi=440 ..." on a
        // screen where 440 / 160 gives the 2.75 scale factor.
        String log = "density=" + displayMetrics.density
                + " densityDpi=" + displayMetrics.densityDpi
                + " scaledDensity=" + displayMetrics.scaledDensity
                + " widthDp=" + configuration.screenWidthDp
                + " heightDp=" + configuration.screenHeightDp
                + " fontScale=" + configuration.fontScale
                + " widthPx=" + displayMetrics.widthPixels
                + " heightPx=" + displayMetrics.heightPixels;

        LimeLog.info(log);

        File logFile = new File(getCacheDir(), "display_metrics_log.txt");
        // Passing false truncates the file, so each export replaces the previous one instead of
        // appending to it.
        try (FileOutputStream fileOutputStream = new FileOutputStream(logFile, false)) {
            fileOutputStream.write(log.getBytes(StandardCharsets.UTF_8));
            fileOutputStream.flush();
        } catch (IOException e) {
            // On a write failure it shows a toast and returns before any URI is built, so a partly
            // written file is never shared.
            Toast.makeText(this, "导出失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority must match a provider declared with the package name plus ".fileprovider",
        // and that provider's paths must cover the cache directory, or getUriForFile throws
        // IllegalArgumentException.
        Uri logUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", logFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_STREAM, logUri);
        // The same text also goes in EXTRA_TEXT, so a target that ignores the attached stream
        // still receives the metrics.
        shareIntent.putExtra(Intent.EXTRA_TEXT, log);
        // Without this grant, the receiving app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "导出日志"));
    }
}
