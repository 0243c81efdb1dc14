/*
 * Plain Serializable holder of one delivery address: contact name and mobile, province, city,
 * district, street address and the default flag. id and user_id have getters only, while every
 * other field can also be set. getFullAddress is the only derived value.
 */
package com.welriza.app.bean.address;

import java.io.Serializable;

/**
 * A delivery address of the user; also the item type of the province/city/district lists.
 * is_default is 1 for the default address.
 */
public class DeliveryAddress implements Serializable {
    private int id;
    private String user_id;
    private String name;
    private String mobile;
    private String province;
    private String city;
    private String district;
    private String address;
    /**
     * Any value other than 1 means the address is not the default.
     */
    private int is_default;

    public int getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    /**
     * Province, city, district and street joined without separators.
     */
    public String getFullAddress() {
        // String concatenation turns a null part into the text "null". With province "P", city
        // "C", district null and address "A", the result is "PCnullA".
        return province + city + district + address;
    }
}
