/*
 * Downloads one URL into a local file on a worker thread, resuming from the bytes already on disk,
 * and reports each stage as a numbered message to a main-thread Handler. doDownload sends 10 on
 * start, probes the length with a separate request, sends 11 with offset and total, opens a ranged
 * connection (12), streams into the file with progress 13 at most every 50 ms, and ends with 14 on
 * cancel, 15 on completion or 16 on error. The handler updates status, calls the listener and
 * writes sofar, total and the error flag into the DownloadInfo before saving it. cancel is the
 * only state written from outside the worker thread.
 */
package com.welriza.app.function.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welriza.app.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    private String url,path; // 要下载的文件的url
    private int id;   // 唯一标示此下载任务
    private volatile boolean cancelled = false; // 是否取消了下载
    /**
     * Read only when the handler processes a message, so a listener set after start still receives
     * later messages; while it is null every message is dropped.
     */
    private DownloadListener listener;
    private DownloadHandler handler;
    /**
     * Derives the id from url and path through the manager and leaves info unset.
     */
    @Deprecated
    public DownloadTask(String url, String path){
        this.url=url;
        this.path=path;
        this.id = DownloadManager2.getInstance().generateId(url, path);
        this.handler = new DownloadHandler(this);
    }
    /**
     * Last message code handled by the handler, written on the main thread; 0 before any message
     * is handled.
     */
    private int status;
    private DownloadInfo info; // 下载对象
    /**
     * url, path and id come from the record, so the task id matches the stored download.
     */
    public DownloadTask(DownloadInfo info) {
        this.info=info;
        this.url=info.getUrl();
        this.path=info.getPath();
        this.id = info.getId();
        this.handler = new DownloadHandler(this);
    }
    /**
     * 下载方法
     */
    private void doDownload(){
        LogUtil.debug(TAG,"开始下载 -- url = "+url);
        if(cancelled){
            // A task cancelled before it starts reports 14 with the counters already stored in
            // info.
            sendProgress(14,info.getSofar(),info.getTotal());
            return;
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        RandomAccessFile out = null;
        // downloadedLength is the resume offset and readLength the bytes read in this run; their
        // sum is the current file position.
        long downloadedLength = 0, contentLength, readLength = 0; // 累计下载大小
        sendProgress(10,0,0);
        try {
            File file = new File(path);
            if(file.exists()){
                // Bytes already on disk are the resume offset; the file is truncated only when the
                // server ignores the range (below), so a local file longer than the server copy is
                // not detected here.
                downloadedLength = file.length();
            }
            // 获取资源总长度
            contentLength = getContentLength(url);
            // Starts at 0 so the first chunk read always produces a progress message.
            long currTime=0;

            // Covers -1 from a non-200 probe or unknown length and 0 from a failed probe or an
            // empty resource.
            if( contentLength <= 0){
                LogUtil.error(TAG,"下载失败， 文件长度为 "+ contentLength);
                sendError(new Throwable("资源长度无效 contentLength = "+contentLength));
                return;
            }

            // A local file exactly as long as the server copy, for example 5000 of 5000 bytes, is
            // reported complete without opening a second connection.
            if(contentLength == downloadedLength){
                LogUtil.debug(TAG,"下载完成 downloadedLength = "+downloadedLength);
                sendProgress(15,contentLength,contentLength);
                return;
            }
            // Code 11 carries the resume offset and total so the handler stores them before any
            // body is read.
            sendProgress(11,downloadedLength,contentLength);
            connection = (HttpURLConnection) (new URL(url).openConnection());
            // 30 s to connect and 10 s allowed per blocking read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(true);
            // Asks only for bytes from the resume offset onward; a server that ignores the range
            // and sends the whole body makes the file restart from the beginning.
            connection.setRequestProperty("RANGE", "bytes=" + downloadedLength+"-");
            connection.connect();
            // Sent once connect returns and before the response body is requested.
            handler.obtainMessage(12).sendToTarget();
            inputStream = connection.getInputStream();
            out = new RandomAccessFile(file, "rw");
            // Only a 206 response keeps the offset; with a resume offset of 4096 and a 200 reply
            // the file is emptied and written again from byte 0.
            if(downloadedLength > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
                downloadedLength = 0;
                out.setLength(0);
            }
            // After truncation this is position 0; otherwise writing continues at the end of the
            // existing bytes.
            out.seek(downloadedLength);
            byte [] buffer = new byte[1024 * 10];
            int hasRead = 0;
            while ((hasRead = inputStream.read(buffer)) != -1){
                // Checked after a read but before the write, so the chunk just read is neither
                // written nor counted in the reported position.
                if(cancelled){
                    sendProgress(14,readLength+downloadedLength,contentLength);
                    return ;
                }
                readLength += hasRead;
                out.write(buffer,0,hasRead);
                long currLength = readLength + downloadedLength;
                // 发送数据给handle,让他转给listener
                long now = System.currentTimeMillis();
                // With chunks arriving 20 ms apart, chunks at 0, 60 and 120 ms are reported, so
                // about every third chunk sends 13.
                if(now - currTime >= 50){
                    sendProgress(13,currLength,contentLength);
                    currTime = now;
                }
                LogUtil.debug(TAG,String.format("已下载%s, 总共%s",currLength, contentLength));
            }
            // Completion is reported only when the stream delivered every byte up to contentLength.
            if(readLength + downloadedLength < contentLength){
                sendError(new Throwable("下载不完整 length = "+(readLength + downloadedLength)+", contentLength = "+contentLength));
                return;
            }
            // Sent even when the last chunk skipped its throttled 13, so listeners always see the
            // full length at the end.
            sendProgress(15,contentLength,contentLength);
            LogUtil.debug(TAG,"下载完成");
        }catch (Exception e){
            e.printStackTrace();
            sendError(e);
        }finally {
            try{
                if(inputStream != null){
                    inputStream.close();
                }
                if(connection != null){
                    connection.disconnect();
                }
                if(out != null){
                    out.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes a full GET only to read headers: returns the Content-Length on 200, -1 on any other
     * status or when HttpURLConnection reports the length as unknown or above Integer.MAX_VALUE,
     * and 0 when an exception is thrown.
     */
    private long getContentLength(String downloadUrl) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(downloadUrl).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(10000);
            con.setUseCaches(true);
            con.connect();

            long result = -1;
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = con.getContentLength();
            }
            return result;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception, since the try block returns on every other path.
        return 0;

    }
    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }
    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 下载时的handle,主要是将状态信息递给监听器
     */
    public static class DownloadHandler extends Handler{
        private WeakReference<DownloadTask> taskRef;
        public DownloadHandler(DownloadTask task) {
            super(Looper.getMainLooper());
            this.taskRef = new WeakReference<>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            if (taskRef.get() == null)
                return;
            // Without a listener the message is dropped entirely, so status and info are not
            // updated either.
            if (getListener(taskRef.get()) == null)
                return;
            DownloadTask task = taskRef.get();
            // Messages without a bundle, such as 12 and 16, read both values as 0.
            long sofar = msg.getData().getLong("sofar", 0);
            long total = msg.getData().getLong("total", 0);
            // Status is recorded for every code, including 17 and unknown codes, before
            // dispatching.
            setStatus(taskRef.get(),msg.what);
            LogUtil.debug(TAG,String.format("status=%d, sofar=%d, total=%d",msg.what,sofar,total));
            // 10 开始, 11 已获取长度, 12 已连接, 13 进度, 14 停止, 15 完成, 16 出错
            switch (msg.what) {
                case 10:
                    getListener(taskRef.get()).onStart(task, sofar, total);
                    break;
                case 11:
                    getListener(taskRef.get()).onProgress(task, sofar, total);
                    // Code 11 stores the resume offset and total and clears the error flag, so a
                    // restarted download no longer counts as failed.
                    getInfo(taskRef.get()).setSofar(sofar);
                    getInfo(taskRef.get()).setTotal(total);
                    getInfo(taskRef.get()).setError(0);
                    getInfo(taskRef.get()).save();
                    break;
                case 12:
                    getListener(taskRef.get()).onConnecting(task);
                    break;
                case 13:
                    getListener(taskRef.get()).onProgress(task, sofar, total);
                    getInfo(taskRef.get()).setSofar(sofar);
                    getInfo(taskRef.get()).setTotal(total);
                    getInfo(taskRef.get()).setError(0);
                    getInfo(taskRef.get()).save();
                    break;
                case 14:
                    // A stop reports through onUpdate and stores the position reached, keeping it
                    // available for the next resume.
                    getListener(taskRef.get()).onUpdate(task, sofar, total);
                    getInfo(taskRef.get()).setSofar(sofar);
                    getInfo(taskRef.get()).setTotal(total);
                    getInfo(taskRef.get()).setError(0);
                    getInfo(taskRef.get()).save();
                    break;
                case 15:
                    getListener(taskRef.get()).onComplete(task, sofar, total);
                    getInfo(taskRef.get()).setSofar(sofar);
                    getInfo(taskRef.get()).setTotal(total);
                    getInfo(taskRef.get()).setError(0);
                    getInfo(taskRef.get()).save();
                    break;
                case 16:
                    Throwable t = (Throwable) msg.getData().getSerializable("error");
                    getListener(taskRef.get()).onError(task, t);
                    // Only the error flag changes; sofar and total keep the values from the last
                    // 11, 13 or 14.
                    getInfo(taskRef.get()).setError(1);
                    getInfo(taskRef.get()).save();
                    break;
                case 17:
                    // doDownload never sends 17; it reaches onAdd only when posted to this handler
                    // through sendProgress or obtainMessage.
                    getListener(taskRef.get()).onAdd(task);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static helpers let the static nested handler read and write the task's private fields.
     */
    private static int setStatus(DownloadTask downloadTask, int what) {
        downloadTask.status=what;
        return downloadTask.status;
    }

    private static DownloadInfo getInfo(DownloadTask downloadTask) {
        return downloadTask.info;
    }

    private static DownloadListener getListener(DownloadTask downloadTask) {
        return downloadTask.listener;
    }

    /**
     * Messages are queued on the main looper, so the listener sees codes in the order they were
     * sent from the worker thread.
     */
    public void sendProgress(int downloading,long current,long total){
        Message msg = handler.obtainMessage(downloading);
        Bundle bundle = new Bundle();
        bundle.putLong("sofar",current);
        bundle.putLong("total",total);
        msg.setData(bundle);
        msg.sendToTarget();
    }
    public void sendError(Throwable throwable){
        Message msg = handler.obtainMessage(16);
        Bundle bundle = new Bundle();
        // Throwable is Serializable, which lets it travel in the Bundle under the key the handler
        // reads for code 16.
        bundle.putSerializable("error",throwable);
        msg.setData(bundle);
        msg.sendToTarget();
    }
    public void setListener(DownloadListener listener){
        this.listener = listener;
    }


    public void cancel(){
        // Volatile field written here and read by the worker thread; cancellation is only seen at the
        // start or between reads.
        this.cancelled = true;
    }
    /**
     * Runs on a pool thread when the manager submits the task; all work happens synchronously
     * inside doDownload.
     */
    @Override
    public void run() {
        doDownload();
    }
}
