/*
 * Carries a refund breakdown as cash and quark figures: the amount charged, the amount refunded
 * and the service charge, each split into cash and quark parts, plus the need_refund_quark flag.
 * Every current field is private and reached through its getter and setter, and
 * OrderRefundResponse inherits all of them.
 */
package com.welriza.app.bean.order;

import base.BaseResponse;

public class OrderRefundAmountResponse extends BaseResponse {

    private int charged_cash;

    private int charged_quark;

    private boolean need_refund_quark;

    private int refund_cash;

    private int refund_quark;

    /**
     * service_charge is stored beside its cash and quark parts; no code here derives one from the
     * others, so each must be set on its own.
     */
    private int service_charge;

    private int service_charge_cash;

    private int service_charge_quark;

    /**
     * Unlike the other fields, this one is public and is read and written directly, with no getter
     * or setter.
     */
    @Deprecated
    public int refund_amount;

    public int getCharged_cash() {
        return charged_cash;
    }

    public int getCharged_quark() {
        return charged_quark;
    }

    public int getRefund_cash() {
        return refund_cash;
    }

    public int getRefund_quark() {
        return refund_quark;
    }

    public int getService_charge() {
        return service_charge;
    }

    public int getService_charge_cash() {
        return service_charge_cash;
    }

    public int getService_charge_quark() {
        return service_charge_quark;
    }

    public boolean isNeed_refund_quark() {
        return need_refund_quark;
    }

    public void setCharged_cash(int charged_cash) {
        this.charged_cash = charged_cash;
    }

    public void setCharged_quark(int charged_quark) {
        this.charged_quark = charged_quark;
    }

    public void setNeed_refund_quark(boolean need_refund_quark) {
        this.need_refund_quark = need_refund_quark;
    }

    public void setRefund_cash(int refund_cash) {
        this.refund_cash = refund_cash;
    }

    public void setRefund_quark(int refund_quark) {
        this.refund_quark = refund_quark;
    }

    public void setService_charge(int service_charge) {
        this.service_charge = service_charge;
    }

    public void setService_charge_cash(int service_charge_cash) {
        this.service_charge_cash = service_charge_cash;
    }

    public void setService_charge_quark(int service_charge_quark) {
        this.service_charge_quark = service_charge_quark;
    }
}
