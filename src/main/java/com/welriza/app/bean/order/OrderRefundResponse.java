/*
 * Extends the refund breakdown with current_quark and a succeed flag, so a refund result also
 * carries every inherited amount field.
 */
package com.welriza.app.bean.order;

public class OrderRefundResponse extends OrderRefundAmountResponse {

    private int current_quark;

    private boolean succeed;

    public int getCurrent_quark() {
        return current_quark;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setCurrent_quark(int current_quark) {
        this.current_quark = current_quark;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }
}
