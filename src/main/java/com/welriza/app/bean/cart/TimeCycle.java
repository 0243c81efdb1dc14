/*
 * Pair of string begin and end values that GoodsInfo.getTimeCycle parses from JSON.
 */
package com.welriza.app.bean.cart;

import java.io.Serializable;

public class TimeCycle implements Serializable {
    public String begin_at;
    public String end_at;
}
