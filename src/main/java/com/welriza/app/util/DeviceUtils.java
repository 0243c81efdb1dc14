/*
 * Reports display dimensions in pixels from the default display, reached through the App
 * singleton's window manager or, for getActivitySize, the activity's own. isTablet turns the pixel
 * size and the x and y dpi into a diagonal in inches. isLargeLayout requires both that test and
 * the configuration's size bucket.
 */
package com.welriza.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welriza.app.activity.App;

public class DeviceUtils {

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(outMetrics);// 给 DisplayMetrics 对象设置值

        // The default display's height in pixels, from its DisplayMetrics.
        return outMetrics.heightPixels;

    }


    /**
     * 获取屏幕大小
     */
    public static Point getScreenSize() {
        WindowManager windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


    /**
     * 获取Activity 大小
     */
    public static Point getActivitySize(Activity activity) {

        // Reads from the activity's window manager rather than the App singleton's.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(outMetrics);// 给 DisplayMetrics 对象设置值
        return outMetrics.widthPixels;
    }


    /**
     * These locals hold pixels despite their names, and dividing by dpi gives inches. Example:
     * 1080 x 1920 at 440 dpi gives 2.45 and 4.36 inches, about a 5.0-inch diagonal, so the result
     * is false.
     */
    public static boolean isTablet() {

        WindowManager windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        //计算得到屏幕尺寸
        int screenWidthDip = displayMetrics.widthPixels;
        int screenHeightDip = displayMetrics.heightPixels;

        //屏幕对角线尺寸（英寸）
        double screenDiagonal = (Math.sqrt(Math.pow(screenWidthDip / displayMetrics.xdpi, (double) 2)
                + Math.pow(screenHeightDip / displayMetrics.ydpi, (double) 2)));
        //对角线大于6英寸视为平板
        if (screenDiagonal > 6.0) {
            return true;

        } else {
            return false;
        }
    }


    /**
     * True only when the configuration reports a large or larger screen and the diagonal also
     * exceeds 6 inches.
     */
    public static boolean isLargeLayout(Context context) {
        return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) && isTablet();
    }


}
