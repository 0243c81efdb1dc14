/*
 * Plain holder for one collected entry: a description, a parent id, a progress value, a title and
 * a video id, each read and written through a getter and setter with no checks.
 */
package com.welriza.app.bean.user.collection;

public class Collect  {
    private String desp;
    private int parent;
    /**
     * progress is stored as given, and no range is enforced here.
     */
    private int progress;
    private String title;
    private int video_id;

    public String getDesp() {
        return desp;
    }

    public int getParent() {
        return parent;
    }

    public int getProgress() {
        return progress;
    }


    public String getTitle() {
        return title;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }
}
