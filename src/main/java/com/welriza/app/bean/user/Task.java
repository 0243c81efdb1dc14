/*
 * Serializable task record holding a task name, a count, a user id, a task id and a done_at time
 * stored as a long.
 */
package com.welriza.app.bean.user;

import java.io.Serializable;

public class Task implements Serializable {

    private String task;

    private int count;

    /**
     * user_id is an int here but a String in UserInfo, so comparing the two needs a conversion.
     */
    private int user_id;

    /**
     * done_at stays 0 when unset, and nothing here fixes its unit.
     */
    private long done_at;

    private int task_id;

    public int getCount() {
        return count;
    }

    public long getDone_at() {
        return done_at;
    }

    public String getTask() {
        return task;
    }

    public int getTask_id() {
        return task_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDone_at(long done_at) {
        this.done_at = done_at;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
