/*
 * Response type carrying a list of delivery addresses in a nested holder whose getter never
 * returns null.
 */
package com.welriza.app.bean.address;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class AddressListResponse extends BaseResponse {
    public Data data;

    public static class Data implements Serializable {
        private List<DeliveryAddress> addresses;

        public List<DeliveryAddress> getAddresses() {
            // An unset list yields an immutable empty list, so adding to the returned list then
            // throws.
            return addresses == null ? Collections.emptyList() : addresses;
        }

        public void setAddresses(List<DeliveryAddress> addresses) {
            this.addresses = addresses;
        }
    }
}
