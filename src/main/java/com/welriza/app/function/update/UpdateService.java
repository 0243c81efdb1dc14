/*
 * Downloads an update APK through the system DownloadManager inside an IntentService, then
 * launches the package installer for it. start passes the URL as an extra. onHandleIntent runs on
 * the worker thread: it clears the old file, enqueues the download and polls its status until
 * success or failure. Progress goes to a Handler as codes 1 (queued), 2 (finished, with the file)
 * and 3 (failed).
 */
package com.welriza.app.function.update;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.util.LogUtil;

import java.io.File;

public class UpdateService extends IntentService {
    /**
     * TAG also names the IntentService worker thread through the super constructor.
     */
    private static final String TAG = UpdateService.class.getSimpleName();
    private static final String APK_DIR_NAME = "update_apk";
    /**
     * The name is fixed, so each download replaces the previous APK at the same path.
     */
    private static final String APK_FILE_NAME = "chiralzaixian.apk";
    public static final String DOWNLOAD_SUCCESS_ACTION = "UpdateService.DOWNLOAD_SUCCESS_ACTION";
    public static final String DOWNLOAD_ID_KEY = "UpdateService.DOWNLOAD_ID_KEY";

    private long downloadId;
    private DownloadManager downloadManager;
    private LocalBroadcastManager localBroadcastManager;

    private File apkFile;

    /**
     * Lets the handler install the file through a given service instance.
     */
    public static void startInstall(UpdateService updateService, File apkFile) {
        updateService.installApk(apkFile);
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because a Service, not an Activity, starts the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //android 7以上需要通过FileProvider提供apk文件的Uri
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //赋予对外临时读权限
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }


    /**
     * The no-argument Handler binds to the thread that constructs the service, so messages posted
     * from the worker thread run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    App.getInstance().showToast("开始下载");
                    // Once the download is queued, closes whatever activity App reports as
                    // current.
                    App.getInstance().getCurrentActivity().finish();
                    break;
                case 2: {
                    long downloadId = msg.getData().getLong("requestId");
                    File apkFile = (File) msg.getData().getSerializable("apkFile");
                    UpdateService.startInstall(UpdateService.this, apkFile);
                    break;
                }
                case 3:
                    App.getInstance().showToast("更新失败，请稍后尝试");
                    break;
                default:
                    break;
            }
        }
    };

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    public UpdateService() {
        super(TAG);
    }

    @Override
    public void onDestroy() {
        // Drops any messages still queued for this handler when the service is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        String url = "";
        // A missing intent, missing extras or a missing "url" all leave url empty, which posts
        // failure code 3.
        if (intent != null && intent.getExtras() != null) {
            url = intent.getExtras().getString("url", "");
        }
        Log.d(TAG, "download url = " + url);

        if (url.equals("")) {
            Message message = handler.obtainMessage();
            message.what = 3;
            handler.sendMessage(message);
            return;
        }

        Log.d(TAG, "准备下载");

        File destDir = getExternalFilesDir(APK_DIR_NAME);

        // If the folder is absent and cannot be created, the method returns without any message,
        // so no toast appears.
        if (!destDir.exists() && !destDir.mkdirs()) {
            return;
        }

        apkFile = new File(destDir, APK_FILE_NAME);

        // Removes an earlier APK at this path before the new download targets it.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Uses the same directory and name as apkFile, so the file handed to the installer is the
        // one downloaded.
        request.setDestinationInExternalFilesDir(UpdateService.this, APK_DIR_NAME, APK_FILE_NAME);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(getString(R.string.app_name) + "更新");
        request.setDescription("下载中");
        request.setMimeType("application/vnd.android.package-archive");

        // enqueue returns at once with an id; the transfer itself runs in the system download
        // service.
        downloadId = downloadManager.enqueue(request);

        Log.d(TAG, "download start, download_id = " + downloadId);

        // The toast and activity close run on the handler's thread while polling continues here.
        handler.obtainMessage(1).sendToTarget();

        boolean downloading = true;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        try {
            // Queries again immediately on each pass until the status is SUCCESSFUL or FAILED;
            // pending, running and paused states keep the loop going.
            while (downloading) {
                LogUtil.debug(TAG, "downloading...");

                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Message message = handler.obtainMessage();
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putLong("requestId", downloadId);
                        // File is Serializable, so the path travels to the handler inside the
                        // Bundle.
                        bundle.putSerializable("apkFile", apkFile);
                        message.setData(bundle);
                        handler.sendMessage(message);
                        downloading = false;
                    }
                    if (status == DownloadManager.STATUS_FAILED) {
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        handler.sendMessage(message);
                        downloading = false;
                    }
                }
                // Each pass closes its cursor, including one that had no rows.
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            // An exception ends polling with only a log entry; no failure message is sent to the
            // handler.
            e.printStackTrace();
            Log.d(TAG, "下载失败" + e.toString());
        }
    }
}
