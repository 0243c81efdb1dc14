/*
 * Stand-in for the Aliyun player SDK's TrackInfo (the SDK is not served here): a stream track with
 * its index and VOD definition ("LD", "SD", ...).
 */
package com.aliyun.player.nativeclass;

public class TrackInfo {

    private final int index;
    private final String vodDefinition;

    public TrackInfo(int index, String vodDefinition) {
        this.index = index;
        this.vodDefinition = vodDefinition;
    }

    public int getIndex() {
        return index;
    }

    public String getVodDefinition() {
        return vodDefinition;
    }
}
