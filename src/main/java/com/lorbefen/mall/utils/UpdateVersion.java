/*
 * Checks for a newer app version, offers it in a dialog, and then downloads, verifies and opens
 * the new APK. update() shows a loading overlay and asks UpdateService for the server's Version.
 * When is_update is "1" and that version is numerically newer than the installed versionName, it
 * sets the target file and shows the forced or the optional dialog; update(Version) does the same
 * for a Version the caller already has. Confirming starts DownloadAPK, which streams the file into
 * app storage on a worker thread while a notification shows progress and a spinner runs on the UI
 * thread. The finished file is opened for install only if its package name and signing
 * certificates match the running app; otherwise it is deleted.
 */
package com.lorbefen.mall.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorbefen.mall.R;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.service.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateVersion {
    /**
     * A fixed id, so showNotify, updateNotify, finishNotify and the failure messages all replace
     * one and the same notification.
     */
    private static final int NOTIFY_UPGRADE_ID = 1234;
    /**
     * Set by both update paths before any dialog can start a download, and read by downloadAPK;
     * for server version "2.1.0" it becomes filesDir + "/2.1.0.apk".
     */
    private static String NEW_APK_FILE;
    /**
     * Created on the first showLoading call and reused afterwards; hideLoading only detaches
     * loadingView from root.
     */
    protected FrameLayout root;
    protected View loadingView;
    private Activity activity;
    private ProgressDialog progDialog = null;
    private NotificationManager notificationMgr;
    private Notification notification;
    private DownloadAPK taskApk;
    /**
     * The Content-Length of the current download, written and read on the download thread by
     * downloadAPK and updateNotify.
     */
    private long length;
    /**
     * Each of the three dialogs is built on first use and then reused with the content of that
     * first Version.
     */
    private Dialog newestDialog;
    private Dialog updateDialog;
    private Dialog forceUpdateDialog;

    public UpdateVersion(Activity activity) {
        this.activity = activity;
        notificationMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The dialog is built once and keeps the first Version it was given. Later calls show the same
     * title, text and download URL. It has a single button and cannot be cancelled.
     */
    protected void forceUpdateDialog(final Version version) {
        if (forceUpdateDialog == null) {
            forceUpdateDialog = new Dialog(activity, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_update, null);
            forceUpdateDialog.setContentView(viewToLoad);
            forceUpdateDialog.setCancelable(false);
            TextView title = (TextView) viewToLoad.findViewById(R.id.update_title);
            TextView details = (TextView) viewToLoad.findViewById(R.id.update_details);
            title.setText("检测到新版本v" + version.getVersion());
            details.setText(version.getDesc().trim());
            if (version.getDesc().contains(";"))
                details.setGravity(Gravity.LEFT);
            ((Button) viewToLoad.findViewById(R.id.method_three)).setText("确定升级");
            viewToLoad.findViewById(R.id.method_three).setVisibility(View.VISIBLE);
            viewToLoad.findViewById(R.id.method_three).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(version.getApp_url());
                    forceUpdateDialog.dismiss();
                }
            });
            viewToLoad.findViewById(R.id.method_one).setVisibility(View.GONE);
            viewToLoad.findViewById(R.id.method_two).setVisibility(View.GONE);
        }
        forceUpdateDialog.show();
    }

    /**
     * Built and cached the same way as forceUpdateDialog, but it can be cancelled: method_one just
     * closes it, method_two starts the download and closes it, and method_three is hidden.
     */
    protected void updateDialog(final Version version) {
        if (updateDialog == null) {
            updateDialog = new Dialog(activity, R.style.dialog_loaing);
            View viewToLoad = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_update, null);
            updateDialog.setContentView(viewToLoad);
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
            TextView title = (TextView) viewToLoad.findViewById(R.id.update_title);
            TextView details = (TextView) viewToLoad.findViewById(R.id.update_details);
            title.setText("检测到新版本v" + version.getVersion());
            details.setText(version.getDesc().trim());
            // A description containing ';' is left-aligned; any other description keeps the
            // layout's own gravity.
            if (version.getDesc().contains(";"))
                details.setGravity(Gravity.LEFT);
            viewToLoad.findViewById(R.id.method_one).setVisibility(View.VISIBLE);
            viewToLoad.findViewById(R.id.method_two).setVisibility(View.VISIBLE);
            viewToLoad.findViewById(R.id.method_one).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
            viewToLoad.findViewById(R.id.method_two).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(version.getApp_url());
                    updateDialog.dismiss();
                }
            });
            viewToLoad.findViewById(R.id.method_three).setVisibility(View.GONE);
        }
        updateDialog.show();
    }

    /**
     * Shows a Version's description under a fixed title with one closing button. Like the other
     * dialogs, later calls reuse the first text.
     */
    public void newestDialog(final Version version) {
        if (newestDialog == null) {
            newestDialog = new Dialog(activity, R.style.dialog_loaing);
            View newest = LayoutInflater.from(activity).inflate(
                    R.layout.dialog_update, null);
            TextView title = (TextView) newest.findViewById(R.id.update_title);
            TextView details = (TextView) newest.findViewById(R.id.update_details);
            title.setText("提示");
            details.setText(version.getDesc().trim());
            if (version.getDesc().contains(";"))
                details.setGravity(Gravity.LEFT);
            ((Button) newest.findViewById(R.id.method_three)).setText("确定");
            newest.findViewById(R.id.method_three).setVisibility(View.VISIBLE);
            newest.findViewById(R.id.method_three).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newestDialog.dismiss();
                }
            });
            newest.findViewById(R.id.method_one).setVisibility(View.GONE);
            newest.findViewById(R.id.method_two).setVisibility(View.GONE);
            newestDialog.setContentView(newest);
            newestDialog.setCancelable(true);
            newestDialog.setCanceledOnTouchOutside(true);
        }
        newestDialog.show();
    }

    public void update() {
        try {
            // The false argument hides the cover view inside the overlay. The overlay is removed
            // only inside the callback, after the matching dialog or toast.
            showLoading(false);
            Log.e("version", getVersionName());
            UpdateService.updateVersion(activity,
                    getVersionName(), new UpdateService.VersionListener() {
                        @Override
                        public void getVersion(final Version version) {
                            if (version.getIs_update().equals("1")
                                    && compareVersionName(getVersionName(),
                                    version.getVersion())) {
                                NEW_APK_FILE = activity
                                        .getFilesDir()
                                        + "/"
                                        + version.getVersion()
                                        + ".apk";
                                if (version.getIs_force_update().equals("1")) {
                                    forceUpdateDialog(version);
                                } else {
                                    updateDialog(version);
                                }
                            } else {
                                // Shown both when the server does not flag an update and when its
                                // version is not newer than the installed one.
                                UIUtil.toast(activity, "已经是最新版了");
                            }
                            hideLoading();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike update(), this shows no loading overlay and gives no toast when nothing newer is
     * available.
     */
    public void update(final Version version) {
        if (version.getIs_update().equals("1")
                && compareVersionName(getVersionName(), version.getVersion())) {
            NEW_APK_FILE = activity.getFilesDir() + "/"
                    + version.getVersion() + ".apk";
            if (version.getIs_force_update().equals("1")) {
                forceUpdateDialog(version);
            } else {
                updateDialog(version);
            }
        }
    }

    /**
     * 异步任务,下载
     */
    protected class DownloadAPK extends AsyncTask<String, Void, Void> {

        /**
         * Runs downloadAPK off the UI thread; params[0] is the APK URL passed to execute.
         */
        @Override
        protected Void doInBackground(String... params) {
            downloadAPK(params[0]);
            return null;
        }
    }

    protected void download(String url) {
        // A new task is needed for every download because an AsyncTask instance can only be
        // executed once.
        taskApk = new DownloadAPK();
        taskApk.execute(url);
    }

    /***
     * 获取本地软件版本号
     */
    public String getVersionName() {
        // Returns null if the package lookup fails, and compareVersionName then treats the check
        // as "not newer".
        String versionName = null;
        try {
            PackageManager pManager = activity.getPackageManager();
            PackageInfo packInfo = pManager.getPackageInfo(
                    activity.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /***
     * 逐段比较版本号,新版本号较大时返回true
     */
    private boolean compareVersionName(String oldVersionName,
                                       String newVersionName) {
        // Compares numeric segments left to right, and a missing old segment counts as 0. For
        // example, "1.2.9" against "1.10" gives true at the second segment, since 10 > 2. "1.2"
        // against "1.2.1" gives true, since 1 > 0. "1.2.1" against "1.2" gives false, because old
        // segments past the new length are never looked at. A segment whose parse throws is
        // skipped.
        boolean result = false;
        if (!TextUtils.isEmpty(oldVersionName)
                && !TextUtils.isEmpty(newVersionName)) {
            String[] oldVersion = oldVersionName.split("\\.");
            String[] newVersion = newVersionName.split("\\.");
            for (int i = 0; i < newVersion.length; i++) {
                try {
                    int oldInt = i < oldVersion.length ? NumberUtil.strToInt(oldVersion[i]) : 0;
                    int newInt = NumberUtil.strToInt(newVersion[i]);
                    if (newInt > oldInt) {
                        result = true;
                        break;
                    }
                    if (newInt < oldInt) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * 显示更新程序的进度
     */
    public void showProgressDialog(String message) {
        // A new dialog is created on every call, and dismissProgressDialog closes only the most
        // recent one. It can be closed with back but not by touching outside.
        progDialog = new ProgressDialog(activity);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage(message);
        progDialog.show();
    }

    public void dismissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 下载数据线程
     */
    protected void downloadAPK(final String apkUrl) {
        // Called first on the worker thread, so notification exists before updateNotify,
        // finishNotify or the failure branches use it.
        showNotify();

        InputStream input = null;
        FileOutputStream output = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在下载中");
            }
        });

        URL url;
        try {
            File apkFile = new File(NEW_APK_FILE);
            if (!apkFile.exists())
                apkFile.getParentFile().mkdirs();

            // The output file is created or truncated before the connection is made, so it exists
            // even when the server then fails.
            output = new FileOutputStream(apkFile);
            // 读取大文件
            url = new URL(apkUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Only HTTP 200 is streamed; any other status only changes the notification label.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                length = con.getContentLength();
                Log.e("length", length + "");
                input = con.getInputStream();

                byte b[] = new byte[1024];
                long read = 0;
                int i = 0;
                int len = 0;
                int progress = 0;
                while ((len = input.read(b)) != -1) {
                    output.write(b, 0, len);
                    // 计算已读的数据长度，更新显示

                    read += len; // 总读取长度
                    Log.e("loaded", read + "");
                    Log.e("length", length + "");
                    // i rises by at most one per chunk, so updateNotify runs on every chunk while
                    // i is at or below progress. For example, if one chunk takes progress from 0
                    // to 5, i becomes 1, and the following chunks keep notifying until i passes
                    // progress.
                    progress = (int) (read * 100 / length);
                    Log.e("i = progress", i * 100 + " = " + progress);
                    if (progress >= i) {
                        i++;
                        updateNotify(read);
                    }
                    Log.e("len", len + "");
                }
                // 刷新缓冲
                output.flush();
                // Dialogs may only be touched on the UI thread, so the dismiss is posted there
                // from the worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });

                finishNotify();
                // 安装软件
                if (hasSameSignature(apkFile)) {
                    // No other app can write the app's own storage; the installer is allowed to read the file.
                    apkFile.setReadable(true, false);
                    openFile(apkFile);
                } else {
                    apkFile.delete();
                    notification.contentView.setTextViewText(R.id.update_logo_label, "安装包校验失败");
                    notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
                }
            } else {
                notification.contentView.setTextViewText(R.id.update_logo_label, "连接服务器失败");
                notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on every failure path alike: it closes the spinner and both
            // streams, and only prints close errors.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            });
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tapping the notification sends a PendingIntent wrapping an empty Intent.
     */
    protected void showNotify() {
        // 状态栏显示的信息
        notification = new Notification(R.drawable.ic_launcher,
                "升级", System.currentTimeMillis());
        notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.custom_update);
        notification.contentIntent = PendingIntent.getActivity(activity, 0, new Intent(), 0);
        notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
    }

    protected void updateNotify(long read) {
        // Both values are scaled down by 10 before being passed. For length 2,000,000 and read
        // 500,000, the bar gets max 200,000 and progress 50,000, and the label shows "25%".
        notification.contentView.setProgressBar(R.id.update_progressBar, (int) length / 10, (int) read / 10, false);
        notification.contentView.setTextViewText(R.id.update_logo_label, read * 100 / length + "%");
        notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
    }

    protected void finishNotify() {
        notification.contentView.setViewVisibility(R.id.update_progressBar, View.INVISIBLE);
        notification.contentView.setTextViewText(R.id.update_logo_label, "下载完成");
        notificationMgr.notify(NOTIFY_UPGRADE_ID, notification);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean hasSameSignature(File file) {
        // Returns false if the archive cannot be parsed, if either side has no signatures, if the
        // package names differ, or on any exception. The certificates are compared as sets, so
        // order does not matter, but the two sets must be exactly equal.
        try {
            PackageManager pManager = activity.getPackageManager();
            PackageInfo archive = pManager.getPackageArchiveInfo(
                    file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pManager.getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0)
                return false;
            if (!activity.getPackageName().equals(archive.packageName))
                return false;
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开文件
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        // 执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public void showLoading(boolean isCover) {
        if (root == null)
            root = (FrameLayout) activity.getWindow().getDecorView().findViewById(
                    android.R.id.content);
        if (loadingView == null)
            loadingView = LayoutInflater.from(activity).inflate(
                    R.layout.loading, null);
        loadingView.findViewById(R.id.cover).setVisibility(
                isCover ? View.VISIBLE : View.GONE);
        // Removing the view first lets repeated calls re-add it; addView throws
        // IllegalStateException for a child that still has a parent.
        root.removeView(loadingView);
        root.addView(loadingView);
    }

    public void hideLoading() {
        // Does nothing before the first showLoading call, since root is still null then.
        if (root != null) {
            root.removeView(loadingView);
        }
    }
}
