/*
 * Models one sub-class session and derives time-based values from it. begin_at, end_at and
 * deadline_at are numeric strings of epoch seconds, parsed on every call, and price is held in
 * cents. getState compares the current second with the session window, widened by 1800 seconds on
 * each side. Once the window has passed, getState checks deadlines to tell an expired session from
 * a done one, writing overTimeInterval as a side effect.
 */
package com.welriza.app.bean.live;

import android.text.TextUtils;

import com.welriza.app.bean.class_label.ClassLabel;

import java.io.Serializable;
import java.util.List;

public class LiveSubClass implements Serializable {

    public static final int STATE_NO = 0;
    public static final int STATE_LIVING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_OVERTIME = 3;

    public String subclass_id;
    public String class_id;
    public String subject;
    public String teachers;
    public String desp;
    public String cover;
    public String begin_at;
    public String end_at;
    public String deadline_at;
    public String replay_id;
    public String can_talk;
    public String chat_group_id;
    public String upstream_address;
    public String channel_id;
    public UserSubClass user_subclass;

    public boolean isUserClass; // 当前用户是否有大课
    public int subIndex;
    /**
     * Written only by getState when it returns STATE_OVERTIME, as {start ms, deadline ms}.
     * Otherwise it keeps its earlier value.
     */
    public long[] overTimeInterval; //(实际上课时间结束，过期时间),从user_subclass取charge_at最大的那个

    private int booked; //是否已预约，0=未预约，1=已预约
    private int price; //价格，单位：分
    private List<ClassLabel> labels_sub;

    /**
     * Returns -1 for a paid session or one starting within 1800 s, else booked. Example: now 1000
     * and begin_at "2800" gives -1, while "2801" gives booked. begin_at is parsed before the price
     * check, so a non-numeric value throws NumberFormatException.
     */
    public int getAppointment() {
        long nowTime = System.currentTimeMillis() / 1000;
        long start = Long.valueOf(begin_at);
        if (price != 0) {
            return -1;
        }

        if (start <= nowTime + 1800) {
            return -1;
        }
        return booked;
    }

    public List<ClassLabel> getLabels_sub() {
        return labels_sub;
    }

    /**
     * Divides the cents by 100: 1990 becomes 19.9f. getPriceF returns the raw cents.
     */
    public float getPrice() {
        return price * 1.0f / 100;
    }

    public int getPriceF() {
        return price;
    }

    /**
     * Example with begin_at 10000 and end_at 13600: current 8199 gives STATE_NO, and 8200 through
     * 15400 gives STATE_LIVING. Anything later goes to the deadline checks.
     */
    public int getState() {
        final long current = System.currentTimeMillis() / 1000;
        if (current < Long.valueOf(begin_at) - 1800) {
            return STATE_NO; // 未开课
        } else if (Long.valueOf(begin_at) - 1800 <= current
                && current <= Long.valueOf(end_at) + 1800) {
            return STATE_LIVING;
        } else {
            // The free-session deadline is checked first, so it wins when both deadlines have
            // passed. A zero or empty deadline skips its check.
            if (price == 0) {
                //普通子课，看过期时间
                if (!TextUtils.isEmpty(deadline_at)) {
                    long deadline = Long.valueOf(deadline_at);
                    if (deadline > 0 && current > deadline) {
                        overTimeInterval =
                                new long[]{Long.valueOf(end_at) * 1000, deadline * 1000};
                        return STATE_OVERTIME;
                    }
                }
            }
            if (isUserClass) {
                //报名子课,看充值时间
                if (user_subclass != null && !TextUtils.isEmpty(user_subclass.deadline_at)) {
                    long deadline = Long.valueOf(user_subclass.deadline_at);
                    if (deadline > 0 && current > deadline) {
                        // The interval starts at the later of end_at and charge_at, and both ends
                        // are scaled by 1000.
                        overTimeInterval =
                                new long[]{Math.max(Long.valueOf(end_at),
                                        Long.valueOf(user_subclass.charge_at)) * 1000,
                                        deadline * 1000};
                        return STATE_OVERTIME;
                    }
                }
            }
            return STATE_DONE;
        }
    }

    /**
     * @return 包含指定 id 的标签时为 true，否则为 false。
     **/
    public boolean isContainLabel(int labelId) {
        if (labels_sub != null) {
            for (ClassLabel label : getLabels_sub()) {
                if (labelId == label.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLabels_sub(List<ClassLabel> labels_sub) {
        this.labels_sub = labels_sub;
    }

    public class UserSubClass implements Serializable {
        public String deadline_at;
        public String state;// 用户与小课关系 已购 已秒杀

        public long charge_at;
        public String subclass_id;
    }

}
