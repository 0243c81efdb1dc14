package com.welriza.app.function.download;

/**
 * 用来监听各种下载状态
 */
public interface DownloadListener {
  /**
   * 任务添加成功
   */
  void onAdd(DownloadTask task);

  /**
   * 下载触发了错误
   */
  void onError(DownloadTask task, Throwable e);

  /**
   * 已连接到下载地址
   */
  void onConnecting(DownloadTask task);

  /**
   * 下载过程回调
   */
  void onProgress(DownloadTask task, long sofar, long total);

  /**
   * 下载被移除
   */
  void onCancel(DownloadTask task);

  /**
   * 下载开始
   */
  void onStart(DownloadTask task, long sofar, long total);

  /**
   * 下载完成时回调
   */
  void onComplete(DownloadTask task, long sofar, long total);

  /**
   * 下载更新时回调
   */
  void onUpdate(DownloadTask task, long sofar, long total);

  /**
   * 下载的状态
   */
  int STATE_ADDED = 17;       //已添加
  /**
   * State codes run from 10 to 17 and must stay distinct, since each one tells the listener which
   * callback a task's progress report stands for; they are the codes DownloadTask's handler
   * dispatches on.
   */
  int STATE_UPDATED = 11;     //已更新
  int STATE_FINISHED = 12;    //完成
  int STATE_PROGRESS = 13;    //进度改变
  int STATE_CANCELED = 14;    //被删除
  int STATE_STARTED = 10;     //开始
  int STATE_COMPLETED = 15;   //已完成
  int STATE_ERROR = 16;       //出错

}
