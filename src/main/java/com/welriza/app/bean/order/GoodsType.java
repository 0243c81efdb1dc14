/*
 * Integer category codes for goods; the values skip 3 and 4.
 */
package com.welriza.app.bean.order;

public class GoodsType {
    //正式课
    public static final int camp = 1;
    //直播课
    public static final int live = 2;
    //线下课
    public static final int offline = 5;
}
