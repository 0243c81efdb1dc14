/*
 * Parses the danmu XML written by DanmuXmlWriter (Bilibili layout: <d p='time,type,size,color,...'>
 * text</d>) into danmaku items. Time is in seconds; the color is RGB without alpha.
 */
package com.welriza.app.activity.live.live_play.danmu;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmuParser extends BaseDanmakuParser {

    @Override
    public IDanmakus parse() {
        Danmakus danmakus = new Danmakus();
        // With no source, or with data that is not an InputStream, an empty list is returned
        // rather than null.
        if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
            return danmakus;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput((InputStream) mDataSource.data(), "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"d".equals(parser.getName())) {
                    continue;
                }
                // A d tag without a p attribute makes getAttributeValue return null and the split
                // throw. The catch below then ends the parse.
                String[] p = parser.getAttributeValue(null, "p").split(",");
                // nextText moves the parser to the closing d tag, so the loop's next() resumes
                // after this element.
                String text = parser.nextText();
                // Elements with fewer than four fields are skipped after their text has been
                // consumed.
                if (p.length < 4) {
                    continue;
                }
                BaseDanmaku item = mContext.mDanmakuFactory.createDanmaku(Integer.parseInt(p[1]));
                // Seconds to milliseconds: "12.5" becomes 12500.
                item.setTime((long) (Float.parseFloat(p[0]) * 1000));
                item.textSize = Float.parseFloat(p[2]);
                // Full alpha is ORed in: 16777215 becomes 0xFFFFFFFF, which is -1 as an int.
                item.textColor = (int) (0xFF000000L | Long.parseLong(p[3]));
                item.text = text;
                danmakus.addItem(item);
            }
        } catch (Exception e) {
            // Any parse error stops the loop, but the items added before it are still returned.
            e.printStackTrace();
        }
        return danmakus;
    }
}
