/*
 * Downloads an APK from a URL with the system DownloadManager and opens the package installer once
 * that download succeeds. The constructor works out the target path under Downloads/.smH5, deletes
 * any old file there with the same name, and registers a receiver for download-complete
 * broadcasts. download() must then be called to enqueue the request and record its id. The
 * receiver ignores other downloads, checks the status, and launches installation from the same
 * path.
 */
package com.welvavex.runningHero.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.welvavex.runningHero.runningHero;

import java.io.File;

/**
 * @tag 下载apk更新
 */
public class DownloadApk {

    private Context mContext = null;
    private String mApkUrl = null;

    @SuppressLint("InlinedApi")
    public DownloadApk(Context context, String apkUrl) {
        this.mContext = context;
        this.mApkUrl = apkUrl;
        initStoragePath();
        // Registered here, before download() enqueues anything, so the receiver is already in
        // place when the completion broadcast arrives.
        mContext.registerReceiver(this.mReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private final String APK_DIR = ".smH5";
    private String mApkPath = null;
    private String mDirPath = null;
    private String mApkName = null;
    /**
     * Stays -1 until download() stores the id returned by enqueue; the receiver compares each
     * broadcast against it.
     */
    private long mDownloadId = -1;

    @SuppressLint("InlinedApi")
    public void download() {

        DownloadManager downloadManager = (DownloadManager) mContext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(mApkUrl));
        // Android 10 and later take only a standard public directory here, so .smH5 sits in Download
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_DIR + "/" + mApkName);
        request.allowScanningByMediaScanner();
        // The title is the app label. The description is the prefix, the label and the version
        // joined with no separator; for example, label "Hero" and version "1.2" give "Hero1.2"
        // after the prefix.
        request.setTitle(packageName());
        request.setDescription("正在下载:" + packageName() + versionName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // CompleteReceiver matches this id. Calling download() again replaces it, so only the
        // latest download triggers installation.
        mDownloadId = downloadManager.enqueue(request);
    }

    /**
     * Reads the version through the static runningHero.mainActivity rather than mContext, so that
     * field must be set before download(). If the lookup fails, the name stays empty.
     */
    private String versionName() {

        String versionName = "";

        // 获取packagemanager的实例
        PackageManager packageManager = runningHero.mainActivity
                .getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(
                    runningHero.mainActivity.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the app label from mContext and falls back to the built-in label string if the
     * lookup fails.
     */
    private String packageName() {
        String res = "应用更新";

        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    mContext.getPackageName(), 0);
            res = (String) pm.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return res;
    }

    // 构造函数中调用
    private void initStoragePath() {

        // mDirPath must name the same place as the request's destination, Downloads plus APK_DIR,
        // because the installer is pointed at mApkPath and not at a path reported by
        // DownloadManager.
        mDirPath = getStorageDir(APK_DIR);
        mApkName = getApkName(mApkUrl);
        mApkPath = mDirPath + "/" + mApkName;

        File _apk = new File(mApkPath);
        if (_apk.exists()) {
            _apk.delete();
        }
    }

    private String getApkName(String apkUrl) {
        // Takes the text after the last "/", so ".../files/game.apk" gives "game.apk"; a string
        // without "/" is returned whole.
        String[] segments = apkUrl.split("/");
        return segments[segments.length - 1];
    }

    private String getStorageDir(String dir) {

        File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dir);

        // Creates the folder and any missing parents when it does not exist as a directory; the
        // result of mkdirs is not checked.
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            dirFile.mkdirs();
        }

        return dirFile.getAbsolutePath();
    }

    private CompleteReceiver mReceiver = new CompleteReceiver();

    class CompleteReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // 只处理本次下载，且下载成功后才安装
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                return;
            }
            Cursor cursor = ((DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE))
                    .query(new DownloadManager.Query().setFilterById(mDownloadId));
            // moveToFirst is false for an empty result, and only STATUS_SUCCESSFUL leads to
            // installation.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                downComplete(mApkPath);
            }
            cursor.close();
        }

        /**
         * @tag 下载成功后启动安装应用
         */
        private void downComplete(String filePath) {
            File _file = new File(filePath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // A file URI with the APK MIME type asks the system to open the package installer on
            // the downloaded file.
            intent.setDataAndType(Uri.fromFile(_file), "application/vnd.android.package-archive");

            mContext.startActivity(intent);
            // The receiver is unregistered only here, after the install screen has been started.
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
