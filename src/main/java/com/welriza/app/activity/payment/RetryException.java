/*
 * A checked exception that carries only a message string.
 */
package com.welriza.app.activity.payment;

public class RetryException extends Exception {
    public RetryException(String message) {
        super(message);
    }
}
