/*
 * Wraps a DanmakuView with a configuration, a parser and two text styles. The constructor builds
 * the styles and then calls init, which installs the view callback and creates danmakuConfig and
 * danmuParser. loadDanmu records autoStart and goPosStart, and these later govern the callback and
 * seek. addDanmu styles each item by the current DanmuType. release nulls the view, parser and
 * config, after which every view-guarded method quietly does nothing.
 */
package com.welriza.app.activity.live.live_play.danmu;

import android.content.Context;
import android.graphics.Color;

import com.welriza.app.activity.App;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmuController implements DanmuView {


    private static final String TAG = "e";

    private DanmakuView danmakuView;

    private Context context;

    private DanmuSeekListener seekListener;

    private DanmuType danmuType = DanmuType.CHAT;

    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmuParser;
    private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuConfig;

    /**
     * Both enum values are registered in the constructor, so styles.get never returns null for a
     * DanmuType.
     */
    private HashMap<DanmuType, DanmuStyle> styles = new HashMap<>();

    public DanmuStyle chatStyle;

    public DanmuStyle giftStyle;


    /**
     * Set by loadDanmu. autoStart is read by the view callback and goPosStart by seek.
     */
    private boolean autoStart;
    private boolean goPosStart;


    /**
     * danmakuView must not be null, because init uses it directly.
     */
    public DanmuController(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
        this.context = danmakuView.getContext();
        chatStyle = new DanmuStyle(5, 20, Color.WHITE, Color.DKGRAY);
        giftStyle = new DanmuStyle(5, 20, Color.parseColor("#00c7bf"), Color.DKGRAY);
        styles.put(DanmuType.CHAT, chatStyle);
        styles.put(DanmuType.GIFT, giftStyle);
        init();
    }

    private void notifySeek(long positionMs) {
        if (seekListener != null) {
            seekListener.seek(positionMs);
        }
    }

    @Override
    public void setSeekListener(DanmuSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void setDanmuType(DanmuType danmuType) {
        this.danmuType = danmuType;
    }

    /**
     * Continues when the view already has a current time above 0, starts fresh otherwise, and then
     * shows the view. It only runs when isPrepared() returns true.
     */
    public void start3() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            LogUtil.debug(TAG, "danmuStart");
            if (danmakuView.getCurrentTime() > 0) {
                resume();
            } else {
                danmakuView.start();
            }
            show();

        }
    }

    /**
     * Takes a new item from danmakuConfig.mDanmakuFactory, giving up silently when none is
     * returned. It copies the text and the current style onto the item, with textSize converted
     * from dp to px.
     */
    public void addDanmu(String text, long time) {
        if (danmakuView != null) {
            LogUtil.debug(TAG, "addDanmuItem " + text + "  " + time);
            master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakuConfig.mDanmakuFactory.createDanmaku(1);
            if (danmaku == null) {
                return;
            }

            DanmuStyle style = styles.get(danmuType);
            danmaku.text = text;
            danmaku.padding = style.strokeWidth;
            danmaku.textSize = DensityUtil.dp2px(context, style.textSize);
            danmaku.textColor = style.textColor;
            danmaku.textShadowColor = style.strokeColor;

            // A time of zero or less places the item 1200 ms ahead of the view's clock, so at
            // 50000 ms it lands at 51200.
            if (time <= 0) {
                danmaku.setTime(danmakuView.getCurrentTime() + 1200);
            } else {
                danmaku.setTime(time);
            }

            danmakuView.addDanmaku(danmaku);
        }
    }

    /**
     * The flags are stored before the null check, so the callback still sees them. A null or empty
     * path hands the view an anonymous parser instead of reading a file.
     */
    public void loadDanmu(String path, boolean autoStart, boolean goPosStart) {
        this.autoStart = autoStart;
        this.goPosStart = goPosStart;
        if (danmakuView == null) {
            return;
        }
        if (path == null || "".equals(path)) {
            master.flame.danmaku.danmaku.parser.BaseDanmakuParser parser = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
                @Override
                public IDanmakus parse() {
                    return new master.flame.danmaku.danmaku.model.android.Danmakus();
                }
            };

            danmakuView.prepare(parser, danmakuConfig);

        } else {

            File file = new File(path);

            master.flame.danmaku.danmaku.loader.ILoader loader = master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.create(master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.TAG_BILI);

            // If loading fails, the exception is printed and danmuParser is still handed to the
            // view below.
            try {
                loader.load(new FileInputStream(file));
                master.flame.danmaku.danmaku.parser.IDataSource<?> dataSource = loader.getDataSource();
                danmuParser.load(dataSource);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            danmakuView.prepare(danmuParser, danmakuConfig);
        }
    }

    public void restart() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            LogUtil.debug(TAG, "danmuRestart");
            danmakuView.restart();
        }
    }

    /**
     * Runs whenever the view is still held. Afterwards every field it nulls is unavailable, and
     * init would fail if called again.
     */
    public void release() {

        if (danmakuView != null) {
            LogUtil.debug(TAG, "danmuRelease");
            danmakuView.release();
            danmakuView = null;
            danmuParser.release();
            danmuParser = null;
            danmakuConfig = null;
        }

    }

    public void resume() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            LogUtil.debug(TAG, "danmuResume");
            danmakuView.resume();
            show();
        }
    }

    public void hide() {
        if (danmakuView != null) {
            LogUtil.debug(TAG, "danmu hide");
            danmakuView.hide();
        }
    }

    /**
     * When the last loadDanmu set goPosStart, the method returns early, so neither the view nor
     * seekListener hears about it. Otherwise the listener is notified even if the view was
     * skipped. Exceptions are printed, not rethrown.
     */
    public void seek(long position) {
        try {
            if(goPosStart){
                return;
            }
            if (danmakuView != null && danmakuView.isPrepared()) {
                LogUtil.debug(TAG, "danmuSeek");
                danmakuView.seekTo(position);
            }

            notifySeek(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces danmakuConfig and danmuParser, and the callback starts the view only while
     * autoStart is set.
     */
    @Override
    public void init() {
        danmakuView.enableDanmakuDrawingCache(true);
        App.getInstance().isReleaseBuild();
        danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {//弹幕加载回调
            @Override
            public void drawingFinished() {

            }

            @Override
            public void prepared() {
                if (autoStart) {
                    danmakuView.start();
                }
            }

            @Override
            public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(master.flame.danmaku.danmaku.model.BaseDanmaku danmaku) {
            }
        });

        danmakuConfig = master.flame.danmaku.danmaku.model.android.DanmakuContext.create(); //弹幕配置
        danmakuConfig.setScrollSpeedFactor(2f);//滚动速度
        danmuParser = new DanmuParser();//弹幕解析器
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>(); //最大同屏行数
        maxLinesPair.put(1, 8);
        danmakuConfig.setMaximumLines(maxLinesPair);


        HashMap<Integer, Boolean> typeEnable = new HashMap<>();
        typeEnable.put(1, true);
        typeEnable.put(5, true);
        danmakuConfig.preventOverlapping(typeEnable);
    }

    public boolean isShown() {
        if (danmakuView != null) {
            return danmakuView.isShown();
        }
        return false;
    }

    public void pause() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            LogUtil.debug(TAG, "danmuPause");
            danmakuView.pause();
        }
    }

    public void show() {
        if (danmakuView != null) {
            LogUtil.debug(TAG, "danmu show");
            danmakuView.show();
        }
    }

    /**
     * Chooses which DanmuStyle addDanmu applies.
     */
    public enum DanmuType {
        CHAT, GIFT
    }

    /**
     * textSize is in dp, and addDanmu converts it to px. strokeWidth is passed through unchanged.
     */
    public class DanmuStyle {
        public int strokeWidth;
        public int textSize;
        public int textColor;
        public int strokeColor;

        public DanmuStyle(int strokeWidth, int textSize, int textColor, int strokeColor) {
            this.strokeWidth = strokeWidth;
            this.textSize = textSize;
            this.textColor = textColor;
            this.strokeColor = strokeColor;
        }
    }
}
