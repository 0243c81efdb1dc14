/*
 * Integer holder for a LearnMap node's video, pairing user and video ids with counters and flags.
 * Each getter returns its field as stored, and each setter overwrites it without range checks. It
 * implements Serializable so it can travel inside a serialized LearnMap, and any field added must
 * be serializable too.
 */
package com.welriza.app.bean.learnmap;

import java.io.Serializable;

public class Video implements Serializable {
    private int collect;
    private int interesting;
    private int progress;
    private int step;
    private int top;
    private int user_id;
    private int video_id;

    public int getCollect() {
        return collect;
    }

    public int getInteresting() {
        return interesting;
    }

    public int getProgress() {
        return progress;
    }

    public int getStep() {
        return step;
    }

    public int getTop() {
        return top;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getVideo_id() {
        return video_id;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setInteresting(int interesting) {
        this.interesting = interesting;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }
}
