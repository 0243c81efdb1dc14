/*
 * One video download of AliyunDownloadManager: the source (vid, quality), where it is saved, its
 * sizes and state.
 */
package com.welriza.app.util.aliyun_download.util.download;

public class AliyunDownloadTask {

    /**
     * A task is Prepare when created; the manager moves it to Start, then to Complete or Stop, and
     * removal also sets Stop.
     */
    public enum TaskState {
        Prepare, Wait, Start, Stop, Complete
    }

    private final int id;
    private final String vid;
    private final String quality;
    private final String title;
    private final String savePath;
    private long duration;
    private long size;
    private long totalSize;
    private int progress;
    private TaskState state = TaskState.Prepare;

    /**
     * Package-private, so tasks are created only by code in this package, such as the manager,
     * which passes the vid as title.
     */
    AliyunDownloadTask(int id, String vid, String quality, String title, String savePath) {
        this.id = id;
        this.vid = vid;
        this.quality = quality;
        this.title = title;
        this.savePath = savePath;
    }

    /**
     * Null-safe log line; a null task gives the text "null".
     */
    public static String getTaskInfo(AliyunDownloadTask task) {
        if (task == null) {
            return "null";
        }
        return "id=" + task.id + ", vid=" + task.vid + ", quality=" + task.quality + ", state=" + task.state
                + ", progress=" + task.progress + ", path=" + task.savePath;
    }

    public int getId() {
        return id;
    }

    public String getVid() {
        return vid;
    }

    public String getQuality() {
        return quality;
    }

    public String getTitle() {
        return title;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Returns the same path as getSavePath.
     */
    public String getFilePath() {
        return savePath;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Both setters are package-private, so only code in this package, such as the manager's
     * progress ticks, changes progress and state.
     */
    void setProgress(int progress) {
        this.progress = progress;
    }

    public TaskState getState() {
        return state;
    }

    void setState(TaskState state) {
        this.state = state;
    }
}
