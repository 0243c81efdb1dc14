/*
 * Process-wide singleton that registers download tasks by integer id and runs them on a shared
 * two-thread pool. start submits a task only when no task with the same id is registered;
 * cancelTask only flags the task, while stopTask also drops it from the registry. Entries stay
 * registered until removeTask or stopTask removes them, so a later start with that id is ignored
 * until then. generateId turns a url and path pair into an int id by hashing.
 */
package com.welriza.app.function.download;

import android.util.SparseArray;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {

    private DownloadManager2() {

    }

    public static DownloadManager2 getInstance() {
        return SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        /**
         * Created once when the holder class is first loaded, which happens on the first
         * getInstance call.
         */
        private static DownloadManager2 instance = new DownloadManager2();

        private SingletonHolder() {
        }

        public static DownloadManager2 getInstance() {
            return instance;
        }
    }

    /**
     * At most two downloads run at once; further submitted tasks wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    private SparseArray<DownloadTask> tasks = new SparseArray<DownloadTask>();

    public int generateId(String url, String path) {
        // The MD5 hex string is reduced to an int with String.hashCode, so distinct url/path pairs
        // can share an id; the separator keeps ("ab","c") and ("a","bc") from producing the same
        // input.
        return md5(url + "$@$" + path).hashCode();
    }

    private String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(string.getBytes());
            // Signum 1 makes the digest a non-negative number, but toString(16) drops leading
            // zeros, so a digest starting with byte 0x0f yields 31 digits and the loop pads it to
            // 32.
            BigInteger bi = new BigInteger(1, bytes);
            String result = bi.toString(16);
            while (result.length() < 32) {
                result = "0" + result;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public void start(DownloadTask task) {
        int id = task.getId();
        // A duplicate id returns without replacing or restarting the task already registered.
        if (tasks.get(id) != null) return;
        tasks.put(id, task);
        executor.execute(task);
    }

    public DownloadTask getTask(int id) {
        return tasks.get(id);
    }

    public void removeTask(int id) {
        tasks.remove(id);
    }

    public void stopTask(int taskId) {
        // Cancelling first means the task is still looked up in the map before it is removed.
        cancelTask(taskId);
        removeTask(taskId);
    }


    public void cancelTask(int taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task != null) task.cancel();
    }

}
