/*
 * Stand-in for the Aliyun player SDK's ErrorCode enum (com.aliyun.sdk.android:AliyunPlayer is not
 * served here); only the codes the app tests for. The stand-in player raises none of them.
 */
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_NETWORK_UNKNOWN(0x20010000),
    ERROR_NETWORK_COULD_NOT_CONNECT(0x20010005),
    ERROR_GENERAL_UNKNOWN(0x20050000),
    ERROR_GENERAL_EPERM(0x20050001);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
