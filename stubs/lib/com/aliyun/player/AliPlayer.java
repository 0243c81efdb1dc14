/*
 * Stand-in for the Aliyun player SDK's AliPlayer interface (the SDK is not served here): IPlayer
 * plus the VOD source.
 */
package com.aliyun.player;

import com.aliyun.player.source.VidAuth;

public interface AliPlayer extends IPlayer {

    void setDataSource(VidAuth source);
}
