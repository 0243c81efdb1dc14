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
import master.flame.danmaku.danmaku.model.m_2;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanmuController implements DanmuView {


    private static final String TAG = "e";

    private DanmakuView danmakuView;

    private Context context;

    private DanmuSeekListener seekListener;

    private DanmuType danmuType = DanmuType.CHAT;

    private l4.a_2 danmuParser;
    private k4.d_2 danmakuConfig;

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
     * shows the view. It only runs when q() returns true.
     */
    public void start3() {
        if (danmakuView != null && danmakuView.q()) {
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
     * Takes a new item from danmakuConfig.A, giving up silently when none is returned. It copies
     * the text and the current style onto the item, with textSize converted from dp to px.
     */
    public void addDanmu(String text, long time) {
        if (danmakuView != null) {
            LogUtil.debug(TAG, "addDanmuItem " + text + "  " + time);
            master.flame.danmaku.danmaku.model.d_2 danmaku = danmakuConfig.A.b(1);
            if (danmaku == null) {
                return;
            }

            DanmuStyle style = styles.get(danmuType);
            danmaku.c = text;
            danmaku.n = style.strokeWidth;
            danmaku.l = DensityUtil.dpToPx(context, style.textSize);
            danmaku.g = style.textColor;
            danmaku.j = style.strokeColor;

            // A time of zero or less places the item 1200 ms ahead of the view's clock, so at
            // 50000 ms it lands at 51200.
            if (time <= 0) {
                danmaku.G(danmakuView.getCurrentTime() + 1200);
            } else {
                danmaku.G(time);
            }

            danmakuView.a(danmaku);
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
            l4.a_2 parser = new l4.a_2() {
                @Override
                public m_2 f() {
                    return new k4.f_2();
                }
            };

            danmakuView.o(parser, danmakuConfig);

        } else {

            File file = new File(path);

            master.flame.danmaku.danmaku.loader.a_2 loader = j4.c_2.a(j4.c_2.a);

            // If loading fails, the exception is printed and danmuParser is still handed to the
            // view below.
            try {
                loader.a(new FileInputStream(file));
                l4.b_2 dataSource = loader.b();
                danmuParser.e(dataSource);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            danmakuView.o(danmuParser, danmakuConfig);
        }
    }

    public void restart() {
        if (danmakuView != null && danmakuView.q()) {
            LogUtil.debug(TAG, "danmuRestart");
            danmakuView.H();
        }
    }

    /**
     * Only runs when q() returns true. Afterwards every field it nulls is unavailable, and init
     * would fail if called again.
     */
    public void release() {

        if (danmakuView != null && danmakuView.q()) {
            LogUtil.debug(TAG, "danmuRelease");
            danmakuView.release();
            danmakuView = null;
            danmuParser.g();
            danmuParser = null;
            danmakuConfig = null;
        }

    }

    public void resume() {
        if (danmakuView != null && danmakuView.q()) {
            LogUtil.debug(TAG, "danmuResume");
            danmakuView.p();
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
            if (danmakuView != null && danmakuView.q()) {
                LogUtil.debug(TAG, "danmuSeek");
                danmakuView.g(position);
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
        danmakuView.w(true);
        App.getInstance().isReleaseBuild();
        danmakuView.setCallback(new master.flame.danmaku.controller.c_2.d_2() {//弹幕加载回调
            @Override
            public void k() {

            }

            @Override
            public void u() {
                if (autoStart) {
                    danmakuView.start();
                }
            }

            @Override
            public void n(master.flame.danmaku.danmaku.model.f_2 timer) {
            }

            @Override
            public void v(master.flame.danmaku.danmaku.model.d_2 danmaku) {
            }
        });

        danmakuConfig = k4.d_2.f(); //弹幕配置
        danmakuConfig.X(2f);//滚动速度
        danmuParser = new DanmuParser();//弹幕解析器
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>(); //最大同屏行数
        maxLinesPair.put(1, 8);
        danmakuConfig.S(maxLinesPair);


        HashMap<Integer, Boolean> typeEnable = new HashMap<>();
        typeEnable.put(1, true);
        typeEnable.put(5, true);
        danmakuConfig.v(typeEnable);
    }

    public boolean isShown() {
        if (danmakuView != null) {
            return danmakuView.isShown();
        }
        return false;
    }

    public void pause() {
        if (danmakuView != null && danmakuView.q()) {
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
