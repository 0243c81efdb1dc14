/*
 * Serializable holder for one label, made of a numeric id plus name and type strings, each read
 * and written through plain getters and setters with no checks or defaults.
 */
package com.welriza.app.bean.class_label;

import java.io.Serializable;

public class ClassLabel implements Serializable {
    private int id;

    private String label_name;

    private String label_type;

    public int getId() {
        return id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public String getLabel_type() {
        return label_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public void setLabel_type(String label_type) {
        this.label_type = label_type;
    }
}
