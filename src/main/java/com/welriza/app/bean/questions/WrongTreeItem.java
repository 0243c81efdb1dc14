package com.welriza.app.bean.questions;

/**
 * A knowledge point of the skill tree with its count of wrong questions.
 */
public class WrongTreeItem {
    private String id;
    private String name;
    private int wrongNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWrongNum() {
        return wrongNum;
    }

    public void setWrongNum(int wrongNum) {
        this.wrongNum = wrongNum;
    }
}
