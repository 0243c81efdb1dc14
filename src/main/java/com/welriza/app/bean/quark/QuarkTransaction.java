/*
 * Represents one quark transaction whose state is reported as timeout once it has waited too long.
 * getState rewrites a waiting state to timeout when isTimeout finds that more than 30 minutes have
 * passed since order_at, and it stores the rewrite in the field. The other members are plain
 * accessors.
 */
package com.welriza.app.bean.quark;

import java.io.Serializable;

public class QuarkTransaction implements Serializable {

    private int id;
    private String operation;
    private long order_at;      //交易时间, 单位: 秒
    private String order_no;
    private String original_amount;
    private String price;
    private int product_type;
    private String state;
    private String title;       //标题
    private int user_id;

    public int getId() {
        return id;
    }

    public String getOperation() {
        return operation;
    }

    public long getOrder_at() {
        return order_at;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOriginal_amount() {
        return original_amount;
    }

    public String getPrice() {
        return price;
    }

    public int getProduct_type() {
        return product_type;
    }

    public String getState() {
        // Example: with order_at at now minus 1801 seconds, a waiting state becomes timeout and
        // stays that way on later calls until setState changes it; at exactly 1800 seconds it
        // stays waiting. A null state is returned unchanged.
        if ("waiting".equals(state) && isTimeout()) {
            state = "timeout";
        }
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getUser_id() {
        return user_id;
    }

    public boolean isTimeout() {
        // order_at is in seconds, so the millisecond clock is divided by 1000 before subtracting;
        // an unset order_at of 0 always counts as timed out.
        return (System.currentTimeMillis() / 1000 - order_at) > 30 * 60;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOrder_at(long order_at) {
        this.order_at = order_at;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOriginal_amount(String original_amount) {
        this.original_amount = original_amount;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
