/*
 * A chat message holding an image: thumbnail and original strings, a GIF flag, width and height,
 * and a local file path. It adds only plain fields with getters and setters to the base message.
 */
package com.welriza.app.bean.chat;

/**
 * 图片消息类
 */
public class ZXChatImageMessage extends ZXChatMessage {
    private String thumb;
    private String origin;
    /**
     * The boolean field is named isGif, and its accessors follow the boolean style isGif and
     * setGif.
     */
    private boolean isGif;
    private int imgWidth;
    private int imgHeight;
    private String localPath;

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }
}
