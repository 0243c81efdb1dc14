/*
 * Stand-in for the Aliyun player SDK's InfoCode enum (the SDK is not served here); only the codes
 * the stand-in player reports.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    BufferedPosition(1),
    CurrentPosition(2);

    private final int value;

    InfoCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
