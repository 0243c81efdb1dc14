/*
 * Stand-in for ZBar's Image (the ZBar Android library is not served here): a frame with its size,
 * pixel format, crop and data.
 */
package net.sourceforge.zbar;

public class Image {

    private final int width;
    private final int height;
    private final String format;
    private int[] crop;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.crop = new int[]{0, 0, width, height};
    }

    public void setCrop(int x, int y, int w, int h) {
        crop = new int[]{x, y, w, h};
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int[] getCrop() {
        return crop;
    }

    byte[] getData() {
        return data;
    }
}
