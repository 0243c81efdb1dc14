/*
 * Download manager for encrypted Aliyun VOD videos, kept as a task list. The Aliyun VOD downloader
 * SDK is not served here, so this stand-in fetches nothing: it walks each task through the SDK's
 * steps and tells the listeners on the main thread. prepareDownload gives onAdd and onPrepared;
 * startDownload gives onStart, then onProgress in steps of 10 and onCompletion; stopTask gives
 * onStop and removeTask onDelete. The queues hold the tasks by state: pending (prepared, not
 * started), start (downloading), wait, stop.
 */
package com.welriza.app.util.aliyun_download.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.downloader.DownloaderConfig;
import com.aliyun.player.source.VidAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A new instance starts with empty task lists, and tasks are kept only in these in-memory queues.
 */
public class AliyunDownloadManager {

    /**
     * Delay between two progress ticks; with PROGRESS_STEP of 10, a task goes from 0 to 100 in ten
     * ticks, about 2 seconds.
     */
    private static final long PROGRESS_STEP_MS = 200;
    private static final int PROGRESS_STEP = 10;

    private static AliyunDownloadManager instance;

    /**
     * Progress ticks and onPrepared run on the main thread through this handler; the other
     * callbacks run on whichever thread made the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File saveDir;
    /**
     * Callbacks loop over a copy of this list, so a listener may add or remove listeners from
     * inside a callback without disturbing the loop.
     */
    private final List<AliyunDownloadListener> listeners = new ArrayList<>();
    /**
     * Holds every known task in creation order; besides this queue, a task sits in at most one of
     * the four state queues, and a Complete task sits in none.
     */
    private final ConcurrentLinkedQueue<AliyunDownloadTask> allTasks = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<AliyunDownloadTask> pendingQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<AliyunDownloadTask> startQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<AliyunDownloadTask> waitQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<AliyunDownloadTask> stopQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds the current tick runnable of each started task; a tick that finds a different runnable
     * here belongs to an older start and ends, so stopping and restarting never runs two tickers
     * at once.
     */
    private final Map<AliyunDownloadTask, Runnable> progressRunners = new ConcurrentHashMap<>();
    private DownloaderConfig downloaderConfig;
    /**
     * Ids start at 1 and rise by one for each new task.
     */
    private int nextId = 1;

    private AliyunDownloadManager(Context context) {
        saveDir = new File(context.getFilesDir(), "aliyun_download");
    }

    /**
     * The first caller's context fixes the save folder, aliyun_download under the app's internal
     * files folder; contexts passed on later calls are ignored.
     */
    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Summary of the queue sizes for logs, e.g. "tasks=2, pending=1, start=1, wait=0, stop=0".
     */
    public String getInfo() {
        return "tasks=" + allTasks.size() + ", pending=" + pendingQueue.size() + ", start=" + startQueue.size()
                + ", wait=" + waitQueue.size() + ", stop=" + stopQueue.size();
    }

    public void setDownloaderConfig(DownloaderConfig config) {
        this.downloaderConfig = config;
    }

    /**
     * Null and duplicate listeners are ignored, so each listener gets each event once.
     */
    public void addDownloadListener(AliyunDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDownloadListener(AliyunDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Finds or adds the task for this vid and quality, then reports it prepared.
     */
    public void prepareDownload(VidAuth vidAuth) {
        AliyunDownloadTask task = null;
        for (AliyunDownloadTask t : allTasks) {
            // Tasks match on vid and quality; comparing the text forms of the qualities also lets
            // two null qualities match.
            if (t.getVid().equals(vidAuth.getVid()) && String.valueOf(t.getQuality()).equals(String.valueOf(vidAuth.getQuality()))) {
                task = t;
                break;
            }
        }
        if (task == null) {
            // A new task saves to <vid>_<quality>.mp4 in the save folder, e.g. vid v1 at quality q
            // gives v1_q.mp4, and uses the vid as its title.
            String name = vidAuth.getVid() + "_" + vidAuth.getQuality() + ".mp4";
            task = new AliyunDownloadTask(nextId++, vidAuth.getVid(), vidAuth.getQuality(), vidAuth.getVid(),
                    new File(saveDir, name).getAbsolutePath());
            allTasks.add(task);
            pendingQueue.add(task);
            // onAdd fires here on the caller's thread, before onPrepared, which is posted and so
            // comes later.
            for (AliyunDownloadListener l : new ArrayList<>(listeners)) {
                l.onAdd(task);
            }
        }
        // onPrepared always gets this one task, even when it was already listed and is in any
        // state.
        final List<AliyunDownloadTask> prepared = Collections.singletonList(task);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AliyunDownloadListener l : new ArrayList<>(listeners)) {
                    l.onPrepared(prepared);
                }
            }
        });
    }

    public void startDownload(final AliyunDownloadTask task) {
        // Ignored for null, for a task this manager does not hold, and for one already running or
        // finished; Prepare, Wait and Stop tasks can start.
        if (task == null || !allTasks.contains(task)
                || task.getState() == AliyunDownloadTask.TaskState.Start
                || task.getState() == AliyunDownloadTask.TaskState.Complete) {
            return;
        }
        // The task leaves whichever queue held it, so afterwards it sits only in the start queue.
        pendingQueue.remove(task);
        waitQueue.remove(task);
        stopQueue.remove(task);
        startQueue.add(task);
        task.setState(AliyunDownloadTask.TaskState.Start);
        for (AliyunDownloadListener l : new ArrayList<>(listeners)) {
            l.onStart(task);
        }
        // Each tick adds 10 and reports it; progress is not reset, so a task stopped at 40 and
        // started again needs six more ticks to reach 100.
        Runnable progress = new Runnable() {
            @Override
            public void run() {
                // Ends quietly once the task is stopped or removed, or when a newer start has put
                // another runnable in the map.
                if (task.getState() != AliyunDownloadTask.TaskState.Start || progressRunners.get(task) != this) {
                    return;
                }
                task.setProgress(Math.min(100, task.getProgress() + PROGRESS_STEP));
                for (AliyunDownloadListener l : new ArrayList<>(listeners)) {
                    l.onProgress(task, task.getProgress());
                }
                if (task.getProgress() < 100) {
                    handler.postDelayed(this, PROGRESS_STEP_MS);
                    return;
                }
                // At 100 the task leaves the start queue and the ticker map before turning
                // Complete, so getUnfinishedTasks no longer returns it.
                startQueue.remove(task);
                progressRunners.remove(task);
                task.setState(AliyunDownloadTask.TaskState.Complete);
                for (AliyunDownloadListener l : new ArrayList<>(listeners)) {
                    l.onCompletion(task);
                }
            }
        };
        progressRunners.put(task, progress);
        // The first tick comes one step delay after onStart.
        handler.postDelayed(progress, PROGRESS_STEP_MS);
    }

    public void stopTask(AliyunDownloadTask task) {
        // Only a Start or Wait task can stop; a Prepare, Stop or Complete task is left as it is,
        // with no callback.
        if (task == null || (task.getState() != AliyunDownloadTask.TaskState.Start
                && task.getState() != AliyunDownloadTask.TaskState.Wait)) {
            return;
        }
        startQueue.remove(task);
        waitQueue.remove(task);
        stopQueue.add(task);
        // The state change alone ends the pending tick when it next runs.
        task.setState(AliyunDownloadTask.TaskState.Stop);
        for (AliyunDownloadListener l : new ArrayList<>(listeners)) {
            l.onStop(task);
        }
    }

    public void stopDownloads(ConcurrentLinkedQueue<AliyunDownloadTask> tasks) {
        if (tasks == null) {
            return;
        }
        // Loops over a copy, since stopTask changes the queues and the caller may pass
        // getStartQueue() itself.
        for (AliyunDownloadTask task : new ArrayList<>(tasks)) {
            stopTask(task);
        }
    }

    public void removeTask(AliyunDownloadTask task) {
        // A task this manager does not hold is ignored, so removing the same task twice gives
        // onDelete only once.
        if (task == null || !allTasks.remove(task)) {
            return;
        }
        pendingQueue.remove(task);
        startQueue.remove(task);
        waitQueue.remove(task);
        stopQueue.remove(task);
        progressRunners.remove(task);
        // Setting Stop, after the runnable was dropped from the map, makes any tick still posted
        // return without reporting.
        task.setState(AliyunDownloadTask.TaskState.Stop);
        for (AliyunDownloadListener l : new ArrayList<>(listeners)) {
            l.onDelete(task);
        }
    }

    /**
     * Returns the live queue, not a copy.
     */
    public ConcurrentLinkedQueue<AliyunDownloadTask> getDownloadTasks() {
        return allTasks;
    }

    /**
     * Builds a fresh queue of every task not yet Complete, Prepare and Stop included; later
     * changes in the manager do not show in it.
     */
    public ConcurrentLinkedQueue<AliyunDownloadTask> getUnfinishedTasks() {
        ConcurrentLinkedQueue<AliyunDownloadTask> unfinished = new ConcurrentLinkedQueue<>();
        for (AliyunDownloadTask task : allTasks) {
            if (task.getState() != AliyunDownloadTask.TaskState.Complete) {
                unfinished.add(task);
            }
        }
        return unfinished;
    }

    /**
     * Like the other queue getters, returns the live queue that the manager itself changes.
     */
    public ConcurrentLinkedQueue<AliyunDownloadTask> getPendingQueue() {
        return pendingQueue;
    }

    public ConcurrentLinkedQueue<AliyunDownloadTask> getStartQueue() {
        return startQueue;
    }

    public ConcurrentLinkedQueue<AliyunDownloadTask> getWaitQueue() {
        return waitQueue;
    }

    public ConcurrentLinkedQueue<AliyunDownloadTask> getStopQueue() {
        return stopQueue;
    }
}
