/*
 * Each call builds a new TLS SSLContext. Passing null key managers, trust managers and random
 * source to init selects the platform defaults. A GeneralSecurityException is rethrown unchecked
 * as IllegalStateException.
 */
package com.welriza.app.network.gson_convert;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 非正式包使用的 SSLSocketFactory：TLS 上下文，使用系统默认的密钥与信任证书
 */
public class SslSocketFactories {

    public static SSLSocketFactory getSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
