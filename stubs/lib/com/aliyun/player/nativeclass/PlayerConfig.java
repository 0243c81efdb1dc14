/*
 * Stand-in for the Aliyun player SDK's PlayerConfig (the SDK is not served here).
 */
package com.aliyun.player.nativeclass;

public class PlayerConfig {

    /**
     * Network timeout in milliseconds.
     */
    public int mNetworkTimeout = 15000;
}
