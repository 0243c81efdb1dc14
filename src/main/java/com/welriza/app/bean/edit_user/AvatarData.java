/*
 * Plain holder of five public int fields giving an avatar's position, size and rotation values.
 */
package com.welriza.app.bean.edit_user;

public class AvatarData {
    public int height;
    public int rotate;
    public int width;
    public int x;
    public int y;
}
