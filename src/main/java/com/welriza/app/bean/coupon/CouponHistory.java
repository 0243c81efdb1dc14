/*
 * Records one past coupon use: the code, when it was used, the module and subject it applied to,
 * and the amount. Price is stored in hundredths and only getPrice divides by 100, so setPrice(500)
 * reads back as 5.0 while toString prints 500.0.
 */
package com.welriza.app.bean.coupon;

import java.io.Serializable;

public class CouponHistory implements Serializable{
    private String code;//优惠码
    private long used_at;//使用日期
    private String module;//模块
    private float price;//金额
    private String subject;//课程名称
    /**
     * The no-argument constructor leaves every field at its default, which is null for strings and
     * 0 for numbers.
     */
    public CouponHistory(){

    }
    public String getCode() {
        return code;
    }

    public String getModule() {
        return module;
    }

    public float getPrice() {
        return price/100f;
    }

    public String getSubject() {
        return subject;
    }

    public long getUsed_at() {
        return used_at;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUsed_at(long used_at) {
        this.used_at = used_at;
    }

    @Override
    public String toString() {
        return "CouponHistory{" +
                "code='" + code + '\'' +
                ", used_at=" + used_at +
                ", module='" + module + '\'' +
                ", price=" + price +
                ", subject='" + subject + '\'' +
                '}';
    }
}
