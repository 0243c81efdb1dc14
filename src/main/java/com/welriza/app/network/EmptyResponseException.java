/*
 * Unchecked exception that carries only a detail message.
 */
package com.welriza.app.network;

/**
 * 网络异常
 */

public class EmptyResponseException extends RuntimeException {
    public EmptyResponseException(String detailMessage) {
        super(detailMessage);
    }
}
