/*
 * Stand-in for the Aliyun player SDK's AliPlayerFactory (the SDK is not served here): it creates
 * the stand-in player, which renders no video.
 */
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {

    public static AliPlayer createAliPlayer(Context context) {
        return new StandInAliPlayer();
    }
}
