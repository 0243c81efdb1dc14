package com.welriza.app.bean.cart;

import java.io.Serializable;

/**
 * A material (teaching aid) listed in the cart's material_info.
 */
public class MaterialInfo implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
