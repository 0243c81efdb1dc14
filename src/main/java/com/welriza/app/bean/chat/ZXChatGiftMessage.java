/*
 * A chat message that carries a gift: the sender id, name, icon, two resource strings, a count,
 * and a statistics list of per-gift tallies. getStaticNum finds a tally by name through
 * getStatistics. Because getStatistics returns an empty list when nothing was set, a lookup on
 * missing statistics gives 0 rather than failing.
 */
package com.welriza.app.bean.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ZXChatGiftMessage extends ZXChatMessage {

    private String code;
    /**
     * Maps the JSON key send_user_id onto uid in both directions when Gson reads or writes this
     * class.
     */
    @SerializedName("send_user_id")
    private String uid;
    private String name;
    private String icon;
    private String resource;
    private String resource_svga;
    private int num;
    private List<Item> statistics;
    private int messageType;

    public List<Item> getStatistics() {
        if (statistics == null){
            return Collections.EMPTY_LIST;
        }
        return statistics;
    }

    /**
     * Scans the statistics in order and returns the num of the first item whose name equals
     * content. With items rose=3 and cake=5, "rose" gives 3 and "tea" gives 0. With duplicate
     * names, the first one wins. A null content matches nothing, but an item with a null name
     * throws NullPointerException when it is reached.
     */
    public int getStaticNum(String content) {
        int layoutContent = 0;
        for (int i = 0; i < getStatistics().size(); i++) {
            ZXChatGiftMessage.Item item = getStatistics().get(i);
            if (item.getName().equals(content)) {
                return item.getNum();
            }
        }
        return  layoutContent;
    }

    public void setStatistics(List<Item> statistics) {
        this.statistics = statistics;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getResource_svga() {
        return resource_svga;
    }

    public void setResource_svga(String resource_svga) {
        this.resource_svga = resource_svga;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public static class Item implements Serializable {
        private String code;
        private String name;
        private int num;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }
}
