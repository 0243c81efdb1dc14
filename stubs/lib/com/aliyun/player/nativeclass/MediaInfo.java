/*
 * Stand-in for the Aliyun player SDK's MediaInfo (the SDK is not served here): the tracks of the
 * prepared source.
 */
package com.aliyun.player.nativeclass;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    private final List<TrackInfo> trackInfos = new ArrayList<>();

    public List<TrackInfo> getTrackInfos() {
        return trackInfos;
    }
}
