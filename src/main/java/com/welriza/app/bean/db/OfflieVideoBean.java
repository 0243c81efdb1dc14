/*
 * LitePal row, also Serializable, describing one offline video download. It holds the course and
 * parent ids and names, playback parameters, byte counts, the url and file path, a position with
 * an upload flag, and a type string. Fields annotated with defaultValue "0" get 0 as their column
 * default; the rest start as null or Java zero. Completion is read only from total_size and
 * downloaded_size in isFinished, independent of the stored progress float.
 */
package com.welriza.app.bean.db;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/*
数据库记录 - 离线视频缓存
 */
public class OfflieVideoBean extends DataSupport implements Serializable{
    /**
     * Written out because the seven-argument constructor below would otherwise suppress Java's
     * implicit no-argument constructor; it keeps new OfflieVideoBean() available for empty
     * instances filled through setters.
     */
    public OfflieVideoBean() {
    }

    /**
     * Compare type against these with equals, e.g. TYPE_STUDY.equals(getType()), which stays false
     * rather than throwing when type is null.
     */
    public static final String TYPE_LIVEBACK = "liveback";
    public static final String TYPE_STUDY = "study";



    /**
     * 基本信息
     */
    //课程id
    private int c_id;
    //父节点 课程id
    private int parent_id;
    /**
     * Has no annotation and is not set by the seven-argument constructor, so it stays 0 until
     * setTask_id is called.
     */
    private int task_id;
    /**
     * Kept as plain text; nothing in this class parses or formats it.
     */
    private String create_time;
    //课程名
    private String name;
    //父节点 课程名
    private String parent_name;


    /**
     * 播放参数
     */
    //视频id
    private String vid;
    //视频播放凭证
    private String play_auth;
    //服务区域
    private String region;
    //是否加密 0-否 1-是
    @Column(defaultValue = "0")
    private int is_encrypt;
    //视频质量
    private String quality;

    /**
     * 存储处理相关
     */
    //视频大小
    @Column(defaultValue = "0")
    private long total_size;
    //已下载大小
    @Column(defaultValue = "0")
    private long downloaded_size;
    //下载截止日期
    @Column(defaultValue = "0")
    private long deadline_at;
    //是否错误 0-否 1-是
    @Column(defaultValue = "0")
    private int is_error;
    //存储
    @Column(defaultValue = "0")
    private int storage;
    //下载url
    private String url;
    //文件保存地址
    private String file_path;
    //下载进度
    @Column(defaultValue = "0")
    private float progress;



    //crm视频位置上传
    //位置
    @Column(defaultValue = "0")
    private long crm_need_position;
    //标志 【0-未上传或者非最新】 【1-已上传服务器】
    @Column(defaultValue = "0")
    private int flag_upload_crm_pos;

    /**
     * 是否直播回看  "study" - 不是回看  "liveback" - 直播回看
     */
    private String type;

    /**
     * 视频总时间长度
     */
    @Column(defaultValue = "0")
    private long video_duration;

    public int getC_id() {
        return c_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public long getCrm_need_position() {
        return crm_need_position;
    }

    public long getDeadline_at() {
        return deadline_at;
    }

    public long getDownloaded_size() {
        return downloaded_size;
    }

    public String getFile_path() {
        return file_path;
    }

    public int getFlag_upload_crm_pos() {
        return flag_upload_crm_pos;
    }

    public int getIs_encrypt() {
        return is_encrypt;
    }

    public int getIs_error() {
        return is_error;
    }

    public String getName() {
        return name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getParent_name() {
        return parent_name;
    }

    public String getPlay_auth() {
        return play_auth;
    }

    /**
     * Turns a null or empty region into "", so callers always get a non-null string. The accessor
     * pair is named play_region while the stored field is region.
     */
    public String getPlay_region() {
        if (region == null || region.isEmpty()) {
            return "";
        }
        return region;
    }

    public float getProgress() {
        return progress;
    }

    public String getQuality() {
        return quality;
    }

    public int getStorage() {
        return storage;
    }

    public int getTask_id() {
        return task_id;
    }

    public long getTotal_size() {
        return total_size;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVid() {
        return vid;
    }

    public long getVideo_duration() {
        return video_duration;
    }

    /**
     * Needs a known, positive size and an exact match. With total 0 and downloaded 0 (the
     * defaults) it returns false. With total 1000 and downloaded 1000 it returns true. With
     * downloaded 1200 it returns false, since equality, not greater-or-equal, is tested.
     */
    public boolean isFinished() {
        return total_size > 0 && downloaded_size == total_size;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCrm_need_position(long crm_need_position) {
        this.crm_need_position = crm_need_position;
    }

    public void setDeadline_at(long deadline_at) {
        this.deadline_at = deadline_at;
    }

    /**
     * Stored as given with no bounds check; because isFinished compares exactly, a value past
     * total_size reads as unfinished.
     */
    public void setDownloaded_size(long downloaded_size) {
        this.downloaded_size = downloaded_size;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setFlag_upload_crm_pos(int flag_upload_crm_pos) {
        this.flag_upload_crm_pos = flag_upload_crm_pos;
    }

    public void setIs_encrypt(int is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public void setIs_error(int is_error) {
        this.is_error = is_error;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public void setPlay_auth(String play_auth) {
        this.play_auth = play_auth;
    }

    /**
     * Writes the region field directly; null is accepted and only hidden later by getPlay_region.
     */
    public void setPlay_region(String region) {
        this.region = region;
    }

    /**
     * Independent of the byte counts: setting progress changes neither size, and isFinished
     * ignores it.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setStorage(int storage) {
        this.storage = storage;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setVideo_duration(long video_duration) {
        this.video_duration = video_duration;
    }

    /**
     * Prints region raw, so it shows null where getPlay_region would return "". Type is printed
     * last, out of declaration order.
     */
    @Override
    public String toString() {
        return "OfflieVideoBean{" +
                "c_id=" + c_id +
                ", parent_id=" + parent_id +
                ", task_id=" + task_id +
                ", create_time='" + create_time + '\'' +
                ", name='" + name + '\'' +
                ", parent_name='" + parent_name + '\'' +
                ", vid='" + vid + '\'' +
                ", play_auth='" + play_auth + '\'' +
                ", region='" + region + '\'' +
                ", is_encrypt=" + is_encrypt +
                ", quality='" + quality + '\'' +
                ", total_size=" + total_size +
                ", downloaded_size=" + downloaded_size +
                ", deadline_at=" + deadline_at +
                ", is_error=" + is_error +
                ", storage=" + storage +
                ", url='" + url + '\'' +
                ", file_path='" + file_path + '\'' +
                ", progress=" + progress +
                ", crm_need_position=" + crm_need_position +
                ", flag_upload_crm_pos=" + flag_upload_crm_pos +
                ", video_duration=" + video_duration +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Sets only the two ids, the two names, url, file_path and type. task_id, create_time,
     * playback parameters and sizes stay null or 0 until set, so a fresh instance reports
     * isFinished as false.
     */
    public OfflieVideoBean(int c_id, int parent_id, String name, String parent_name, String url, String file_path, String type) {
        this.c_id = c_id;
        this.parent_id = parent_id;
        this.name = name;
        this.parent_name = parent_name;
        this.url = url;
        this.file_path = file_path;
        this.type = type;
    }

}
