/*
 * Serializable holder of a time string and a content string, readable through getters only.
 */
package com.welriza.app.bean;

import java.io.Serializable;

public class DotBean implements Serializable {

    private String time;
    private String content;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
