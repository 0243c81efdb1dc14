/*
 * Stand-in for DanmakuFlameMaster's BiliDanmakuLoader (the library is not served here): it wraps
 * the stream of a Bilibili-style danmaku XML as the data source.
 */
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.android.AndroidFileSource;

import java.io.InputStream;

public class BiliDanmakuLoader implements ILoader {

    private static BiliDanmakuLoader instance;

    private AndroidFileSource dataSource;

    private BiliDanmakuLoader() {
    }

    public static synchronized BiliDanmakuLoader instance() {
        if (instance == null) {
            instance = new BiliDanmakuLoader();
        }
        return instance;
    }

    @Override
    public void load(InputStream in) throws IllegalDataException {
        if (in == null) {
            throw new IllegalDataException("no danmaku data");
        }
        dataSource = new AndroidFileSource(in);
    }

    @Override
    public AndroidFileSource getDataSource() {
        return dataSource;
    }
}
