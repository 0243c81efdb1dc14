/*
 * Wraps the download-video DAO from DatabaseHelper with insert, delete, raw-SQL, lookup and upsert
 * calls. Each method fetches the DAO through getDownloadVideoDao on every call, then prints and
 * swallows any SQLException. A failed write therefore does nothing visible, and a failed query
 * returns null.
 */
package com.welriza.app.database;

import android.content.Context;

import com.welriza.app.bean.DownloadVideoInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class DownloadVideoDao extends BaseDao {


    public DownloadVideoDao(Context context) {
        super(context);
    }


    /**
     * create always inserts, so an id that already exists makes it fail, and that failure is only
     * printed.
     */
    public void insert(DownloadVideoInfo downloadVideoInfo) {
        try {
            databaseHelper.getDownloadVideoDao().create(downloadVideoInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById2(int downloadVideoId) {
        try {
            databaseHelper.getDownloadVideoDao().deleteById(downloadVideoId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The args bind to the ? placeholders in order, all as strings.
     */
    public void executeRaw2(String sql, String... args) {
        try {
            databaseHelper.getDownloadVideoDao().executeRaw(sql, args);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<DownloadVideoInfo> queryAll() {
        try {
            return databaseHelper.getDownloadVideoDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    public DownloadVideoInfo queryByVideoId(int videoId){
        try {
            // video_id is compared as a String, and queryForFirst returns the first matching row
            // or null when there is none.
            return databaseHelper.getDownloadVideoDao().queryBuilder().where().eq("video_id",videoId+"").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Deprecated
    public void updateProcess(int process,int videoId) {
        // Both numbers are turned into strings and bound to complete_process and video_id, in that
        // order.
        this.executeRaw2("update download_video set complete_process=? where video_id=?",process+"",videoId+"");
    }


    public void saveOrUpdate(DownloadVideoInfo info){
        try {
            // createOrUpdate inserts when the id is unset or has no row, and updates the existing
            // row otherwise.
            databaseHelper.getDownloadVideoDao().createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public QueryBuilder buildQuery() {
        // Queries here go through the methods above rather than through a builder.
        return null;
    }
}
