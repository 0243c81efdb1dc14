/*
 * Holds the text keys under which preferences are stored, plus date, time and mobile patterns for
 * parsing and formatting. Several constants are aliases assigned from another constant, so code
 * using IS_LOGGED_IN, KEY_IS_LOGIN or LOGIN_FLAG reads and writes the very entry IS_LOGIN names.
 * Changing a key's text moves where values are looked up, and values stored under the old text are
 * no longer read.
 */
package prefs;

/**
 * 偏好设置的键与常用格式。一个偏好只有一个键值：写入方与读取方用不同名字时，名字指向同一个键。
 */
public final class PrefKeys {
    /**
     * Private constructor: the class only carries constants and cannot be instantiated from
     * outside.
     */
    private PrefKeys() {
    }

    // 格式
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Same text as TIME_FORMAT, to the minute; DATE_TIME_FORMAT below adds seconds.
     */
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Matches exactly eleven digits starting with 1: 13800000001 passes, while the ten-digit
     * 1380000000 or 23800000001 fails.
     */
    public static final String MOBILE_REGEX = "^1\\d{10}$";

    // 服务器地址（非正式包）
    public static final String API_URL = "api_url";
    public static final String LAPI_URL = "lapi_url";
    public static final String LAPI_ALT_URL = "lapi_alt_url";
    public static final String IMAPI_URL = "imapi_url";
    public static final String PASSPORT_URL = "passport_url";
    public static final String ENVIRONMENT = "environment";
    public static final String STATIC_URL = "static_url";

    // 登录
    public static final String IS_LOGIN = "is_login";
    /**
     * These three aliases all resolve to "is_login", so setting one sets them all; they are not
     * separate flags.
     */
    public static final String IS_LOGGED_IN = IS_LOGIN;
    public static final String KEY_IS_LOGIN = IS_LOGIN;
    public static final String LOGIN_FLAG = IS_LOGIN;
    /**
     * The test sign-in writes the literal "tokenValue", which reaches this entry only while this
     * key keeps that exact text.
     */
    public static final String TOKEN = "tokenValue";
    public static final String USER_ID = "user_id";
    public static final String FIRST_RESET_KEY = "first_reset_key";
    public static final String SECOND_RESET_KEY = "second_reset_key";
    public static final String THIRD_RESET_KEY = "third_reset_key";
    public static final String FOURTH_RESET_KEY = "fourth_reset_key";
    public static final String FIFTH_RESET_KEY = "fifth_reset_key";
    public static final String SIXTH_RESET_KEY = "sixth_reset_key";

    // 启动与引导
    public static final String FIRST_OPEN = "first_open";
    public static final String HAS_ENTERED = "has_entered";
    public static final String HAS_SPLASH_AD = "has_splash_ad";
    public static final String NEEDS_USER_GUIDE = "needs_user_guide";
    public static final String DISCLAIMER_AGREED = "disclaimer_agreed";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String INITIALIZED_FLAG = "initialized_flag";
    public static final String TRACKED_DEVICE_ID = "tracked_device_id";
    public static final String STAT_ENABLED = "stat_enabled";

    // IM
    public static final String IM_SERVER_URL = "im_server_url";
    public static final String IM_AUTHORIZATION = "im_authorization";
    public static final String IM_HEARTBEAT = "im_heartbeat";
    /**
     * Lower-case alias of IM_HEARTBEAT; both name the im_heartbeat entry.
     */
    public static final String heartbeatInterval = IM_HEARTBEAT;

    // 视频缓存位置：0 内部存储，1 外置 SD 卡
    public static final String OFFLINE_VIDEO_STORAGE = "offline_video_storage";
    /**
     * Four aliases of OFFLINE_VIDEO_STORAGE; all read and write the single 0-or-1 storage choice
     * described above.
     */
    public static final String VIDEO_STORAGE = OFFLINE_VIDEO_STORAGE;
    public static final String DOWNLOAD_STORAGE = OFFLINE_VIDEO_STORAGE;
    public static final String STORAGE_TYPE = OFFLINE_VIDEO_STORAGE;
    public static final String VIDEO_STORAGE_LOCATION = OFFLINE_VIDEO_STORAGE;
    public static final String SHOW_STORAGE_HINT = "show_storage_hint";

    // 其它
    public static final String SUBJECT = "subject";
    public static final String VIP_PLUS = "vip_plus";
    public static final String PAY_ANALYSIS_TIP = "pay_analysis_tip";
    public static final String UNSUBMITTED_SWITCH_TIP = "unsubmitted_switch_tip";
    public static final String SWITCH_SUBJECT_TIP = "switch_subject_tip";
    public static final String IS_WEB = "is_web";
    public static final String DONT_REMIND_COST = "dont_remind_cost";
    public static final String QUESTION_SWITCH_REMIND = "question_switch_remind";
    public static final String PUSH_ENABLED = "push_enabled";
    public static final String SHOW_YEAR_END = "show_year_end";
    public static final String SHIELD_GIFT = "shield_gift";
    public static final String SUBJECT_GUIDE_STATE = "subject_guide_state";
    public static final String SVIP_DIALOG_SHOWN = "svip_dialog_shown";
    public static final String USE_SPORTS_MODE = "use_sports_mode";
    public static final String EXPRESSION_DATA = "expression_data";
}
