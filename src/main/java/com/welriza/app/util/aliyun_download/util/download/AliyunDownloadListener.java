/*
 * Listener of AliyunDownloadManager: one call for each change of a task.
 */
package com.welriza.app.util.aliyun_download.util.download;

import com.aliyun.player.bean.ErrorCode;

import java.util.List;

public interface AliyunDownloadListener {

    /**
     * Gets a one-element list, posted to the main thread, both for a newly created task and for
     * one already known.
     */
    void onPrepared(List<AliyunDownloadTask> tasks);

    /**
     * Fires only for a newly created task, right away on the thread that called prepareDownload.
     */
    void onAdd(AliyunDownloadTask task);

    void onStart(AliyunDownloadTask task);

    void onWait(AliyunDownloadTask task);

    void onStop(AliyunDownloadTask task);

    /**
     * progress rises in steps of 10 up to 100.
     */
    void onProgress(AliyunDownloadTask task, int progress);

    void onFileProgress(AliyunDownloadTask task);

    void onCompletion(AliyunDownloadTask task);

    void onError(AliyunDownloadTask task, ErrorCode code, String msg, String requestId);

    void onDelete(AliyunDownloadTask task);

    void onDeleteAll();
}
