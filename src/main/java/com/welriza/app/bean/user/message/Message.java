/*
 * Serializable message record in which date is a long and extras nests an Extras.
 */
package com.welriza.app.bean.user.message;

import java.io.Serializable;

public class Message implements Serializable {
    public String content;
    public long date;
    public Extras extras;
    public int index;
}
