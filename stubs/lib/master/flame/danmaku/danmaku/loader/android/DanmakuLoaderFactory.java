/*
 * Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (the library is not served here); only
 * the Bilibili loader.
 */
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    public static ILoader create(String tag) {
        if (TAG_BILI.equalsIgnoreCase(tag)) {
            return BiliDanmakuLoader.instance();
        }
        return null;
    }
}
