/*
 * Lists four refund kinds, each pairing an integer key with a Chinese display name: live class,
 * winter/summer camp, room and board, and lab class.
 */
package com.welriza.app.bean.order;

import java.io.Serializable;

public enum RefundType implements Serializable {

    /**
     * 直播课退款
     */
    REFUND_LIVE(1, "直播课退款"),

    /**
     * 冬夏令营退款
     */
    REFUND_CAMP(2, "冬/夏令营退款"),

    /**
     * 食宿费退款
     */
    REFUND_SHISU(3, "食宿费退款"),

    /**
     * 实验课退款
     */
    REFUND_EXP(4, "实验课退款");

    /**
     * Set only by the constructor; this enum has no getter for it, so only getName exposes a
     * value.
     */
    private int key;        //标识
    private String name;    //名称

    RefundType(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
