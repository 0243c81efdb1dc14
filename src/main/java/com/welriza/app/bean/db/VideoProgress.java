/*
 * LitePal row keeping a float progress and a type string per c_id. The unique column constraint on
 * c_id lets the table hold at most one row per id, so a second insert with the same c_id is
 * rejected by the database.
 */
package com.welriza.app.bean.db;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class VideoProgress extends DataSupport {

    @Column(unique = true)
    private String c_id;
    private float progress;
    private String type;

    public String getC_id() {
        return c_id;
    }

    public float getProgress() {
        return progress;
    }

    public String getType() {
        return type;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setType(String type) {
        this.type = type;
    }

}
