/*
 * ORMLite-mapped row of the download_video table describing one downloaded video, keyed by videoId
 * in the video_id column. Fields are public and written directly, each maps to the column named in
 * its annotation, and is_error defaults to 0 in the table.
 */
package com.welriza.app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "download_video")
public class DownloadVideoInfo{
    @DatabaseField(id = true,columnName = "video_id")
    public int videoId;
    @DatabaseField(columnName = "parent_id")
    public String parent_id;
    @DatabaseField(columnName = "vid")
    public String vid;
    @DatabaseField(columnName = "defination")
    public int defination;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "file_path")
    public String file_path;
    @DatabaseField(columnName = "title")
    public String title;
    @DatabaseField(columnName = "progress")
    public int progress;
    /**
     * Stored as a long, unlike the int progress column.
     */
    @DatabaseField(columnName = "completed")
    public long completed;
    @DatabaseField(columnName = "length")
    public long length;
    @DatabaseField(columnName = "parent_title")
    public String parent_title;
    @DatabaseField(columnName = "is_error",defaultValue = "0")
    public int is_error;
}
