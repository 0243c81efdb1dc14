package com.welriza.app.bean;

/**
 * One province of the fixed list from /json/schools/provs.
 */
public class Province {
    private String name;

    public String getName() {
        return name;
    }
}
