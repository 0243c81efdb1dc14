/*
 * Stand-in for DanmakuFlameMaster's DanmakuView (com.github.ctiao:DanmakuFlameMaster is not served
 * here). It draws nothing of its own. It keeps the danmaku state: prepare reads the parser's
 * danmakus and reports prepared() on the main thread; the clock runs from start or resume until
 * pause, and seekTo moves it; added items join the list; show and hide set whether danmakus are
 * shown. getCurrentVisibleDanmakus gives the items whose time has come.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DrawHandler.Callback callback;
    private boolean drawingCacheEnabled;
    private boolean prepared;
    private boolean running;
    private boolean danmakuVisible = true;
    private long baseTime;
    private long baseUptime;
    private Danmakus danmakus = new Danmakus();

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCacheEnabled = enable;
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(final BaseDanmakuParser parser, final DanmakuContext config) {
        prepared = false;
        // The parse runs on the main thread through this posted task, while the real view prepares
        // on its own drawing thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                parser.setConfig(config);
                danmakus = new Danmakus();
                IDanmakus parsed = parser.getDanmakus();
                if (parsed != null) {
                    for (BaseDanmaku item : parsed.getCollection()) {
                        danmakus.addItem(item);
                    }
                }
                prepared = true;
                // prepared() is the only callback this stub ever makes; the real view also calls
                // updateTimer, danmakuShown and drawingFinished while it draws.
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        start(0);
    }

    public void start(long position) {
        baseTime = position;
        baseUptime = SystemClock.uptimeMillis();
        running = true;
    }

    public void pause() {
        if (running) {
            baseTime = getCurrentTime();
            running = false;
        }
    }

    public void resume() {
        if (prepared && !running) {
            baseUptime = SystemClock.uptimeMillis();
            running = true;
        }
    }

    public void restart() {
        start(0);
    }

    public void seekTo(Long ms) {
        baseTime = ms;
        baseUptime = SystemClock.uptimeMillis();
    }

    public long getCurrentTime() {
        return running ? baseTime + SystemClock.uptimeMillis() - baseUptime : baseTime;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
    }

    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        if (danmakuVisible) {
            long now = getCurrentTime();
            for (BaseDanmaku item : danmakus.getCollection()) {
                // With no upper bound, an item stays in the result for good once its time has
                // passed; the real view returns only the danmakus that are on screen at that
                // moment.
                if (item.getTime() <= now) {
                    visible.addItem(item);
                }
            }
        }
        return visible;
    }

    public void show() {
        danmakuVisible = true;
    }

    public void hide() {
        danmakuVisible = false;
    }

    @Override
    public boolean isShown() {
        return danmakuVisible && super.isShown();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        running = false;
        prepared = false;
        baseTime = 0;
        danmakus = new Danmakus();
    }
}
