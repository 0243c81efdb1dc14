package com.welriza.app.activity.live.live_play;

import com.welriza.app.bean.NetType;

/**
 * 网络类型变化回调，由 App.addNetworkListener 注册，NetworkChangeReceiver 经 App 分发。
 */
public interface NetTypeListener {
    void onNetTypeChanged(NetType netType);
}
