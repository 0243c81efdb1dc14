/*
 * Holds a payment charge as an untyped object and turns it into a typed Charge on demand.
 * getChargeJson serializes chargeData with the Gson from ApiClient.createGson, and getCharge
 * parses that JSON text into a Charge. Each getCharge call repeats this round trip and returns a
 * new object.
 */
package com.welriza.app.bean.charge;

import com.welriza.app.network.ApiClient;

import java.io.Serializable;

import base.BaseResponse;

public class ChargeResponse extends BaseResponse{
    private Object chargeData;

    public Charge getCharge() {
        return ApiClient.createGson().fromJson(getChargeJson(), Charge.class);
    }

    public String getChargeJson() {
        return ApiClient.createGson().toJson(chargeData);
    }

    public static class Charge implements Serializable {

        private long created;
        private Credential credential;
        private int amount;
        private String order_no;

        /**
         * Divides the stored integer by 100 as a float, so an amount of 1999 becomes about 19.99.
         */
        public float getAmount() {
            return amount/100.0f;
        }

        public long getCreated() {
            return created;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public Credential getCredential() {
            return credential;
        }

        public void setCredential(Credential credential) {
            this.credential = credential;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }
    }

    public static class Credential implements Serializable {
        public String alipay_qr;
        public String wx_pub_qr;
    }
}
