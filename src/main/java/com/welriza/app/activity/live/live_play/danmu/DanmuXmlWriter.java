/*
 * Writes a list of chat messages as one danmu XML document into a fixed file under the app storage
 * path, replacing any earlier file. It returns that file's absolute path.
 */
package com.welriza.app.activity.live.live_play.danmu;

import com.welriza.app.activity.App;
import com.welriza.app.bean.live_chat.ChatMessage;
import com.welriza.app.util.StorageUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 外部生成XML
 */
public class DanmuXmlWriter {

    /**
     * messages must not be empty. get(0) supplies the chatid, so an empty list throws
     * IndexOutOfBoundsException.
     */
    public static String exportDanmuXml(List<ChatMessage> messages) throws Exception {

        String subs_id = messages.get(0).getSubclass_id()+"";

        // mkdir creates only the last directory level, so the storage path itself must already
        // exist.
        File outfile = new File(StorageUtil2.getStoragePath(App.getInstance())+"/danmu/");
        if(!outfile.exists()){
            outfile.mkdir();
        }

        File out_xml =new File(outfile,"danmu.xml");
        FileOutputStream out_stream=new FileOutputStream(out_xml);
        StringBuffer sb_xml=new StringBuffer();
        sb_xml.append("<?xml version='1.0' encoding='UTF-8'?>");
        sb_xml.append("<i>");
        sb_xml.append("<chatserver>"+"chat.example" +"</chatserver>");
        sb_xml.append("<chatid>"+subs_id +"</chatid>");
        sb_xml.append("<mission>"+0 +"</mission>");
        sb_xml.append("<maxlimit>"+8000 +"</maxlimit>");
        sb_xml.append("<source>k-v</source>");
        for (int i=0;i<messages.size();i++){
            ChatMessage message = messages.get(i);
            // The relative time is written with four decimals, so 12.5 becomes "12.5000".
            float time = message.getRelative_time();
            // 转义XML特殊字符
            String text = message.getMessage();
            if (text != null) {
                text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }
            // Fields 1 and 5 come from the message, field 8 is the list index, and the rest are
            // fixed values.
            String s =  String.format("<d p='%1$s,%2$s,%3$s,%4$s,%5$s,%6$s,%7$s,%8$s'>%9$s</d>",
                    new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(time),
                    "1",
                    "25",
                    "16777215",
                    String.valueOf(message.getChat_at()),
                    "0",
                    "fd3b921a",
                    String.valueOf(i),
                    text);
            sb_xml.append(s);
        }
        sb_xml.append("</i>");
        out_stream.write(sb_xml.toString().getBytes());
        out_stream.close();
        return out_xml.getAbsolutePath();
    }
}
