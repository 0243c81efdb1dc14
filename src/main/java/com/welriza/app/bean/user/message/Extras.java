/*
 * A Serializable pair of strings, content and redirect, nested inside Message.
 */
package com.welriza.app.bean.user.message;

import java.io.Serializable;

public class Extras implements Serializable {
    public String content;
    public String redirect;
}
