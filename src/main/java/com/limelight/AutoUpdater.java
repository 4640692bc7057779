/*
 * Checks a remote JSON manifest for a newer version code, asks the user whether to update,
 * downloads the APK to app-specific storage and hands it to the system installer. CheckUpdate runs
 * the network check on a background thread and posts message 3 to a main-looper Handler, which
 * shows the prompt. Accepting the prompt builds the progress dialog and only then starts the
 * download thread. That thread shares progress and the intercept flag with the main thread,
 * posting message 1 for each read and message 2 at end of stream, which triggers installAPK.
 */
package com.limelight;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.limelight.moonlight.utils.MyX509TrustManager;
import com.limelight.utils.MyAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoUpdater {

    /* 私有属性 */
    private String apkUrl;
    private String updateContent = "有最新的软件包，请下载并安装!";
    private Context mContext;
    private String checkUrl;
    /**
     * Static, so every constructor call replaces the target path for all instances; the download
     * writes here and installAPK reads from here.
     */
    private static File apkFile;

    private ProgressBar mProgress;
    private TextView txtStatus;

    /**
     * Percent downloaded, 0 to 100, written by the download thread and read by the handler when it
     * handles message 1.
     */
    private int progress;
    private Thread downLoadThread;

    private boolean isNew = false;
    /**
     * Volatile because the cancel button sets it on the main thread while the download loop polls
     * it; nothing in this class sets it back to false, so a later download on the same instance
     * stops before its first read.
     */
    private volatile boolean intercept = false;

    private Runnable DownApkWork = new Runnable() {
        @Override
        public void run() {
            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                // 指定信任管理器
                sc.init(null, new TrustManager[]{new MyX509TrustManager()}, new SecureRandom());
                sc.getSocketFactory();

                URL url = new URL(apkUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.connect();

                int contentLenth = connection.getContentLength();
                InputStream is = connection.getInputStream();
                FileOutputStream fos = new FileOutputStream(apkFile);
                byte[] buff = new byte[1024];
                int len = 0, count = 0;
                // Reads in 1 KB chunks until the stream ends or the user cancels; a cancel breaks
                // out before the next read and sends no message 2, so nothing is installed.
                while (true) {
                    if (intercept) break;
                    len = is.read(buff);
                    // read returns -1 at end of stream, so clamping to zero keeps the byte count
                    // from dropping on the last pass.
                    count += Math.max(len, 0);
                    // For example 512 of 2048 bytes gives 25; when the server sends no length,
                    // getContentLength is -1 and progress stays 0 for the whole download.
                    progress = contentLenth > 0 ? (int) (count / (float) contentLenth * 100.0F) : 0;

                    //更新进度
                    mHandler.sendEmptyMessage(1);
                    if (len > 0) {
                        fos.write(buff, 0, len);
                    } else {
                        mHandler.sendEmptyMessage(2);
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                // The toast is posted through the main-looper handler because this catch runs on
                // the download thread.
                mHandler.post(() -> Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show());
            }
        }
    };

    /**
     * 从指定url读取json信息
     *
     * @param url 链接地址
     * @return json text
     */
    public static String doGet(String url) {
        String result = null;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(60 * 1000);
            urlConnection.connect();
            // Any status other than 200 leaves result null, the same as a network failure, so
            // callers treat both as no data.
            if (urlConnection.getResponseCode() == 200) {
                in = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String str = null;
                StringBuffer buffer = new StringBuffer();
                while ((str = reader.readLine()) != null) {
                    buffer.append(str);
                    // Each line, the last included, gets CRLF appended, so any non-empty result
                    // ends with one.
                    buffer.append("\r\n");
                }
                result = buffer.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Bound to the main looper so the progress bar, toasts and dialogs are touched only on the UI
     * thread, whichever thread sends the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //更新进度条
                    txtStatus.setText(progress+"%");
                    mProgress.setProgress(progress);
                    break;
                case 2:
                    Toast.makeText(mContext, "下载完毕", Toast.LENGTH_SHORT).show();
                    installAPK();
                    break;
                case 3:
                    ShowUpdateDialog();
                    break;
                default:
                    break;
            }
        }
    };


    public AutoUpdater(Context context, String url, String check, String content) {
        mContext = context;
        // App-specific external Downloads directory with the fixed name update.apk; each download
        // overwrites the previous file.
        apkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        apkUrl = url;
        checkUrl = check;
        updateContent = content;
    }

    // 判断是否有新版本是通过启动线程异步执行的
    public void CheckUpdate() {
        // Runs off the main thread since Android forbids network I/O there; only message 3 comes
        // back to the UI.
        new Thread(() -> {
            try {
                PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                int currentVer = pkgInfo.versionCode;

                String result = doGet(checkUrl);
                if (result == null || result.isEmpty()) {
                    LimeLog.info("配置为空，停止更新检查");
                    return;
                }
                JSONObject json = new JSONObject(result);
                JSONArray entries = json.getJSONArray("elements");
                if (entries.length() == 0) {
                    LimeLog.info("未找到任何版本信息");
                    return;
                }

                // Only the first element is compared; outputFile is logged, but the download uses
                // the apkUrl given to the constructor.
                JSONObject entry = entries.getJSONObject(0);
                int remoteVer = entry.getInt("versionCode");
                String apkPath = entry.getString("outputFile");

                LimeLog.info("远程版本号: " + remoteVer);
                LimeLog.info("本地版本号: " + currentVer);
                LimeLog.info("APK 文件名: " + apkPath);

                // Strictly greater: remote 12 against installed 11 shows the prompt, while 11
                // against 11 only logs.
                if (remoteVer > currentVer) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    LimeLog.info("当前已是最新版，无需更新");
                }
            } catch (Exception e) {
                LimeLog.info("检查更新失败：" + e.getMessage());
                e.printStackTrace();
            }
        }).start();
    }

    // 下载包
    public void DownloadApk() {
        // Each call starts a new thread writing to the same apkFile.
        downLoadThread = new Thread(DownApkWork);
        downLoadThread.start();
    }

    // 弹出对话框通知用户更新程序
    public void ShowUpdateDialog() {

        // Builds views, so it must run on the main thread; CheckUpdate reaches it through message
        // 3.
        new MyAlertDialog(mContext).setTitle("软件版本更新")
                .setMessage(updateContent).setPositiveButton("立即下载",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowDownloadDialog();
                            }
                        })
                .setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void ShowDownloadDialog() {
        // 构造软件下载对话框
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        // These views must be assigned before DownloadApk runs, because the handler writes into
        // them on message 1.
        mProgress = view.findViewById(R.id.progress);
        txtStatus = view.findViewById(R.id.txtStatus);

        new MyAlertDialog(mContext).setTitle("软件版本更新").setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only stops the download loop; the partially written file stays on disk.
                        intercept = true;
                    }
                }).show();
        // 下载文件
        DownloadApk();

    }

    public void installAPK() {
        try {
            // With no file there is nothing to install, and the method returns without any
            // feedback.
            if (!apkFile.exists()) {
                return;
            }
            // 通过Intent安装APK文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed to start an activity from a context that may not be an Activity; the read
            // grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri;  //显示申明URI类型
            // From Android 7.0, file URIs handed to other apps are rejected, so a FileProvider
            // with authority package name plus .fileprovider is used instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = new StringBuilder(mContext.getApplicationContext().getPackageName()).append(".fileprovider").toString();
                contentUri = FileProvider.getUriForFile(mContext, authority, apkFile);
            } else {
                contentUri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            mContext.startActivity(intent);
            // 结束掉当前的进程
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

}
