/*
 * Keeps the whole live class list as one string beside an int id. Any structure inside that text
 * is encoded and decoded by callers, not by this class.
 */
package com.welriza.app.bean.db;

import org.litepal.crud.DataSupport;

/*
数据库存储 - 直播课列表信息
 */
public class LiveClassListDB extends DataSupport{
    private int id;

    private String liveClassListInfo;

    public int getId() {
        return id;
    }

    public String getLiveClassListInfo() {
        return liveClassListInfo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLiveClassListInfo(String liveClassListInfo) {
        this.liveClassListInfo = liveClassListInfo;
    }
}
