/*
 * Response carrying an order's address fields as a string map, with a helper that joins them into
 * one line.
 */
package com.welriza.app.bean.address;

import java.util.HashMap;

import base.BaseResponse;

public class OrderAddressResponse extends BaseResponse {
    public HashMap<String, String> address_info;


    public String getFullAddress(){
        // Parts are joined without separators, province first, and a missing key appears as the
        // text null.
        return address_info!=null? address_info.get("province")+address_info.get("city")+address_info.get("district")+address_info.get("address") : "";
    }
}
