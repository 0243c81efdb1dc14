package com.welriza.app.bean.live;

import java.io.Serializable;

/**
 * A gift that can be sent in a live room; price is in protons, 0 means free.
 */
public class Gift implements Serializable {
    private String code;
    private String name;
    private int price;
    private String icon;
    private String resource_svga;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getIcon() {
        return icon;
    }

    public String getResource_svga() {
        return resource_svga;
    }
}
