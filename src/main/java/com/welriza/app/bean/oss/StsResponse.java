/*
 * Holds an access key pair, a security token and Expiration alongside the Bucket, Endpoint and
 * ObjectKey, plus an integer status.
 */
package com.welriza.app.bean.oss;

import java.io.Serializable;

public class StsResponse implements Serializable {

    public String AccessKeyId;
    public String AccessKeySecret;
    public String Bucket;
    public String Endpoint;
    public String Expiration;
    public String ObjectKey;
    public String SecurityToken;

    public int status;
}
