/*
 * Runs downloads for two kinds of request in one Android service: generic ZX tasks, handed to
 * DownloadManager2, and Aliyun video downloads, run through AliyunDownloadManager with their state
 * kept in LitePal OfflieVideoBean rows. Callers start it with the static helpers, which send
 * intents carrying an action string and an "info" extra; onStartCommand routes on that action.
 * Bound clients get the service through LocalBinder and install a DownloadListener for ZX events
 * and a DownloadCallback for Aliyun events. onCreate must run before any Aliyun request, since it
 * creates the downloader and registers the listener that onDestroy later removes.
 */
package com.welriza.app.function.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.downloader.DownloaderConfig;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.VidAuth;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadListener;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadManager;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadTask;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.litepal.crud.DataSupport;

/**
 * 下载服务
 */
public class ZXDownloadService extends Service {
    /**
     * Prefix for every log line written by the service and its inner listener.
     */
    private final String tag = ZXDownloadService.class.getSimpleName();
    /**
     * Set in onCreate from a getInstance call with the application context, and used by
     * onPrepared, onDestroy and onStartCommand.
     */
    private AliyunDownloadManager downloader;               //阿里云下载
    private ServiceDownloadListener aliyunListener;         //阿里云下载监听事件
    /**
     * Bound clients cast this binder to LocalBinder and call getService to reach
     * setDownloadListener and setCallback.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public ZXDownloadService getService() {
            return ZXDownloadService.this;
        }
    }

    /**
     * 开启下载Service
     */
    public static void startDownloadService(Context context) {
        context.startService(new Intent(context, ZXDownloadService.class));
    }

    /**
     * 关闭下载Service
     */
    public static void stopDownloadService(Context context) {
        context.stopService(new Intent(context, ZXDownloadService.class));
    }

    /**
     * 启动阿里云下载
     */
    public static void startAliyunDownload(Context context, OfflieVideoBean offlieVideoBean) {
        // The action string and the "info" key must match the ones onStartCommand checks, or the
        // intent is ignored.
        Intent tixsy = new Intent(context, ZXDownloadService.class);
        tixsy.setAction("ali_video_download");
        tixsy.putExtra("info", offlieVideoBean);
        context.startService(tixsy);
    }

    /**
     * 启动ZX下载
     */
    public static void startZxDownload(Context context, DownloadInfo info) {
        // The DownloadInfo is passed as a Serializable extra and rebuilt into a DownloadTask in
        // onStartCommand.
        Intent tixsy = new Intent(context, ZXDownloadService.class);
        tixsy.setAction("zx_download");
        tixsy.putExtra("info", info);
        context.startService(tixsy);
    }

    /**
     * 转发下载事件到外部设置的监听
     */
    private DownloadListener proxyListener = new DownloadListener() {
        @Override
        public void onAdd(DownloadTask task) {
            if (listener != null) {
                listener.onAdd(task);
            }
        }

        @Override
        public void onError(DownloadTask task, Throwable e) {
            // An error ends the task, so it is taken out of DownloadManager2 by id before the
            // outer listener is told.
            DownloadManager2.getInstance().removeTask(task.getId());
            if (listener != null) {
                listener.onError(task, e);
            }
        }

        @Override
        public void onConnecting(DownloadTask task) {
            if (listener != null) {
                listener.onConnecting(task);
            }
        }

        @Override
        public void onProgress(DownloadTask task, long sofar, long total) {
            if (listener != null) {
                listener.onProgress(task, sofar, total);
            }

        }

        @Override
        public void onCancel(DownloadTask task) {
            if (listener != null) {
                listener.onCancel(task);
            }
        }

        @Override
        public void onStart(DownloadTask task, long sofar, long total) {
            if (listener != null) {
                listener.onStart(task, sofar, total);
            }
        }

        @Override
        public void onComplete(DownloadTask task, long sofar, long total) {
            // A completed task is likewise removed from DownloadManager2 before forwarding.
            DownloadManager2.getInstance().removeTask(task.getId());
            if (listener != null) {
                listener.onComplete(task, sofar, total);
            }
        }

        @Override
        public void onUpdate(DownloadTask task, long sofar, long total) {
            // Update events also remove the task by id, the same way as error and completion.
            DownloadManager2.getInstance().removeTask(task.getId());
            if (listener != null) {
                listener.onUpdate(task, sofar, total);
            }
        }
    };

    private DownloadListener listener;       //下载事件监听
    /**
     * Receives the Aliyun events relayed by ServiceDownloadListener after its database writes; it
     * may stay null, in which case only the database is updated.
     */
    private DownloadCallback callback;      //阿里云下载回调

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * 阿里云下载回调
     */
    public interface DownloadCallback {

        void onWait(AliyunDownloadTask task);

        void onStart(AliyunDownloadTask task);

        void onStop(AliyunDownloadTask task);

        void onProgress(AliyunDownloadTask task, int progress);

        void onError(AliyunDownloadTask task, int codeValue, String msg, String requestId);

        void onCompletion(AliyunDownloadTask task);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 创建服务时初始化阿里云下载
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.error(tag + "----->onCreate");
        // Connect timeout is 3 seconds and network timeout 5000 milliseconds. The listener
        // instance is kept in a field so onDestroy can unregister the same object.
        downloader = AliyunDownloadManager.getInstance(getApplicationContext());
        String p = downloader.getInfo();
        LogUtil.error(tag + "----->onCreate_" + p);
        DownloaderConfig config = new DownloaderConfig();
        //连接超时时间（秒）
        config.mConnectTimeoutS = 3;
        //网络超时时间（毫秒）
        config.mNetworkTimeoutMs = 5000;
        downloader.setDownloaderConfig(config);
        aliyunListener = new ServiceDownloadListener();
        downloader.addDownloadListener(aliyunListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.error(tag + "----->onDestroy");
        if (downloader != null) {
            // Both the full task queue and the unfinished queue are stopped before the listener is
            // detached.
            ConcurrentLinkedQueue<AliyunDownloadTask> aliyunDownloadTasks = downloader.getDownloadTasks();
            ConcurrentLinkedQueue<AliyunDownloadTask> unfinishTask = downloader.getUnfinishedTasks();
            downloader.stopDownloads(aliyunDownloadTasks);
            downloader.stopDownloads(unfinishTask);
            downloader.removeDownloadListener(aliyunListener);
            aliyunListener = null;
        }
    }

    /**
     * 阿里云下载监听事件
     */
    public class ServiceDownloadListener implements AliyunDownloadListener {
        /**
         * The private constructor means only the service creates this listener.
         */
        private ServiceDownloadListener() {
        }

        // 准备完成
        //在这里填充已加密视频的信息
        @Override
        public void onPrepared(List<AliyunDownloadTask> aliyunDownloadTasks) {
            LogUtil.debug(tag + "------>", "onPrepared: ");
            // Only rows stored with is_encrypt set to 1 are loaded. For each such row, the first
            // prepared task with the same vid and quality gets its save path, duration and size
            // written to the row, then its download is started, and the break ends the search for
            // that row. Prepared tasks that match no row are not started here.
            List<OfflieVideoBean> beans = DataSupport.where("is_encrypt=?", String.valueOf(1)).find(OfflieVideoBean.class);
            if (beans != null && beans.size() > 0) {
                for (OfflieVideoBean bean : beans) {
                    if (bean.getIs_encrypt() == 1) {
                        for (AliyunDownloadTask task : aliyunDownloadTasks) {
                            if (task.getVid().equals(bean.getVid()) && task.getQuality().equals(bean.getQuality())) {
                                bean.setFile_path(task.getSavePath());
                                bean.setVideo_duration(task.getDuration());
                                bean.setTotal_size(task.getSize());
                                bean.save();
                                downloader.startDownload(task);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 开始下载
        @Override
        public void onStart(AliyunDownloadTask aliyunDownloadTask) {
            LogUtil.info(tag + "------->", "onStart");
            if (callback != null) {
                callback.onStart(aliyunDownloadTask);
            }
        }

        // 停止下载
        @Override
        public void onStop(AliyunDownloadTask aliyunDownloadTask) {
            LogUtil.debug(tag + "------->", "onStop");
            if (callback != null) {
                callback.onStop(aliyunDownloadTask);
            }
        }

        // 下载进度回调
        @Override
        public void onProgress(AliyunDownloadTask aliyunDownloadTask, int progress) {
            LogUtil.debug(tag + "------>", "onProgress : title=" + aliyunDownloadTask.getTitle() + "  " + progress);
            // The row is found by vid alone, so with several rows for one vid only the first is
            // updated.
            OfflieVideoBean bean = DataSupport.where("vid=?", aliyunDownloadTask.getVid()).findFirst(OfflieVideoBean.class);
            if (bean != null) {
                // The size so far is derived from the percentage. For example, a 2,000,000-byte
                // task at progress 37 gives about 740,000. The error flag is also cleared, since
                // progress means the download is running again.
                bean.setDownloaded_size((long) (aliyunDownloadTask.getSize() * (progress / 100.0f)));
                bean.setIs_error(0);
                bean.save();
            }
            if (callback != null) {
                callback.onProgress(aliyunDownloadTask, progress);
            }
        }

        // 下载错误回调
        @Override
        public void onError(AliyunDownloadTask aliyunDownloadTask, ErrorCode errorCode, String s, String s1) {
            LogUtil.debug(tag + "------>", String.format("onError : code=%s, msg1=%s, msg2=%s", errorCode.getValue(), s, s1));
            // With a null task neither the database nor the callback is touched.
            if (aliyunDownloadTask != null) {
                OfflieVideoBean bean = DataSupport.where("vid=?", aliyunDownloadTask.getVid()).findFirst(OfflieVideoBean.class);
                if (bean != null) {
                    // Marks the row as failed, and onProgress or onCompletion clears the mark
                    // later.
                    bean.setIs_error(1);
                    bean.save();
                }
                if (callback != null) {
                    callback.onError(aliyunDownloadTask, errorCode.getValue(), s, s1);
                }
            }
        }

        // 等待下载
        @Override
        public void onWait(AliyunDownloadTask aliyunDownloadTask) {
            LogUtil.debug(tag, "----->onWait");
            if (callback != null) {
                callback.onWait(aliyunDownloadTask);
            }
        }

        // 下载结束回调
        @Override
        public void onCompletion(AliyunDownloadTask aliyunDownloadTask) {
            LogUtil.debug(tag, "onCompletion------vid：" + aliyunDownloadTask.getVid());
            OfflieVideoBean bean = DataSupport.where("vid=?", aliyunDownloadTask.getVid()).findFirst(OfflieVideoBean.class);
            if (bean != null) {
                // On completion the downloaded size is set to the full size and the final save
                // path is stored, replacing the path written in onPrepared.
                bean.setDownloaded_size(aliyunDownloadTask.getSize());
                bean.setIs_error(0);
                bean.setFile_path(aliyunDownloadTask.getSavePath());
                bean.save();
            }
            if (callback != null) {
                callback.onCompletion(aliyunDownloadTask);
            }
        }

        // 删除下载
        @Override
        public void onDelete(AliyunDownloadTask aliyunDownloadTask) {
            // Deletion is only logged, and the remaining callbacks below do nothing.
            LogUtil.debug(tag, "onDelete-------->" + AliyunDownloadTask.getTaskInfo(aliyunDownloadTask));
        }

        @Override
        public void onDeleteAll() {
        }

        @Override
        public void onAdd(AliyunDownloadTask aliyunDownloadTask) {

        }

        @Override
        public void onFileProgress(AliyunDownloadTask aliyunDownloadTask) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.error(tag + "----->onStartCommand");
        // A null intent or an intent without an action does nothing besides the default return.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if ("zx_download".equals(intent.getAction())) {
                DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
                // The task reports through proxyListener, so DownloadManager2 removal and outer
                // forwarding happen for it too.
                DownloadTask task = new DownloadTask(info);
                task.setListener(proxyListener);
                // The task is sent the added state before it starts, so the outer listener sees an
                // onAdd first.
                task.sendProgress(DownloadListener.STATE_ADDED, 0, 0);
                // Queuing happens only after the added state is sent.
                DownloadManager2.getInstance().start(task);
            }
            if ("ali_video_download".equals(intent.getAction())) {
                OfflieVideoBean videoBean = (OfflieVideoBean) intent.getSerializableExtra("info");
                // Only preparation is requested for Aliyun videos. The actual start happens in
                // onPrepared, for tasks matching rows saved with is_encrypt set to 1.
                VidAuth vidAuth = new VidAuth();
                vidAuth.setVid(videoBean.getVid());
                vidAuth.setPlayAuth(videoBean.getPlay_auth());
                vidAuth.setQuality(videoBean.getQuality(), true);
                // The region is set only when the row holds a non-empty one.
                if (!videoBean.getPlay_region().isEmpty()) {
                    vidAuth.setRegion(videoBean.getPlay_region());
                }
                downloader.prepareDownload(vidAuth);
            }
        }
        // The service's own start result is returned unchanged.
        return super.onStartCommand(intent, flags, startId);
    }
}
