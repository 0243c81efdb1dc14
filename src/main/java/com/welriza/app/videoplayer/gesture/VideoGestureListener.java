/*
 * Sorts each drag on the player into one kind of slide and turns taps into callbacks. onDown marks
 * a new touch. The first onScroll of that touch fixes whether it is a seek (the step is at least
 * as horizontal as vertical) or a vertical slide, which is volume when the touch began in the
 * right half of the width and brightness otherwise. Each onScroll then reports the total offset
 * from the touch start as a fraction of the stored width or height. Nothing is reported until
 * setCurrentWH gives a positive area, or while no callback is set.
 */
package com.welriza.app.videoplayer.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 播放器手势识别，把滑动、单击、双击转为回调
 */
public class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * 手势的类型：进度还是调整声音、亮度
     */
    private boolean toSeek;
    private boolean volumeControl;
    private int width;
    private int height;
    /**
     * 手指刚接触屏幕
     */
    private boolean firstTouch;
    private OnVideoGestureListener onVideoGestureListener;

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (onVideoGestureListener != null) {
            return onVideoGestureListener.onDoubleTap();
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Makes the next onScroll choose the gesture type again.
        firstTouch = true;
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 is the down event and e2 the current one, so x and y below are start minus current: y
        // is positive for an upward drag and x for a leftward one.
        float moveX = e1.getX();
        float moveY = e1.getY();
        float mOldX = e2.getX();
        float mOldY = e2.getY();
        //偏移量
        float y = moveY - mOldY;
        float x = moveX - mOldX;
        if (width * height > 0 && onVideoGestureListener != null) {// view的长度有效
            // 如果是第一次触摸，判断手势类型
            if (firstTouch) {
                // Compares only the first scroll step, so the type cannot change mid-gesture even
                // if the drag later turns.
                toSeek = Math.abs(distanceX) >= Math.abs(distanceY);
                volumeControl = moveX > width * 0.5;
                firstTouch = false;
            }
            if (toSeek) {// 具体手势滑动结果回调
                // Negating x makes a rightward drag positive; a 540 px rightward drag on a 1080 px
                // width reports 0.5.
                onVideoGestureListener.onProgressSlide(-x / width);
            } else {
                float percent = y / height;
                if (volumeControl) {
                    onVideoGestureListener.onVolumeSlide(percent);
                } else {
                    onVideoGestureListener.onBrightnessSlide(percent);
                }
            }
            // Returns the base class result, which is false, so scrolls are never reported as
            // consumed.
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else
            return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (onVideoGestureListener != null) {
            return onVideoGestureListener.onSingleTapConfirmed();
        }
        return super.onSingleTapConfirmed(e);
    }

    /**
     * 需要同时传入宽高，宽高无效时不处理滑动
     *
     * @param width  view的长
     * @param height view的宽
     */
    public void setCurrentWH(int width, int height) {
        // Both values are stored together so the area check in onScroll sees a matching pair.
        this.width = width;
        this.height = height;
    }

    /**
     * 手势实现回调
     */
    public interface OnVideoGestureListener {

        boolean onSingleTapConfirmed();

        boolean onDoubleTap();

        /**
         * 滑动时调整视频的进度，直到触摸事件结束才seek到新位置
         *
         * @param percent 滑动百分比：向右滑正、向左滑负
         */
        void onProgressSlide(float percent);

        /**
         * 调节音量，触摸事件结束取消
         *
         * @param percent 滑动百分比：下滑减小音量、上滑增加音量
         */
        void onVolumeSlide(float percent);

        /**
         * 调节亮度，触摸事件结束取消
         *
         * @param percent 滑动百分比：下滑减小亮度、上滑增加亮度
         */
        void onBrightnessSlide(float percent);

    }

    /**
     * @param onVideoGestureListener 传入回调
     */
    public void setOnVideoGestureListener(OnVideoGestureListener onVideoGestureListener) {
        this.onVideoGestureListener = onVideoGestureListener;
    }
}
