/*
 * MagicIndicator pager indicator that draws one translucent grey filled circle following the tab
 * titles as the pager scrolls. The navigator hands it the titles' content bounds in
 * onPositionDataProvide. Each onPageScrolled call blends the bounds of the current and next title
 * by the scroll offset into rect and then invalidates. onDraw centres the circle in rect with a
 * radius 4px larger than half its height. Page selection and scroll-state callbacks do nothing.
 */
package com.welriza.app.widget.zhixin_indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class IndicatorScroll extends View implements IPagerIndicator {

    private Paint paint;
    private List<PositionData> positions;


    private int color;


    private Interpolator rightInterpolator = new LinearInterpolator();
    private Interpolator leftInterpolator = new LinearInterpolator();
    private RectF rect = new RectF();

    public IndicatorScroll(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // The leading 60 is the alpha byte of the ARGB string, which makes the grey partly
        // transparent.
        color = Color.parseColor("#60D5DAE7");  //透明的灰色
        paint.setColor(color);
    }

    @Override
    public void onPositionDataProvide(List<PositionData> list) {
        positions = list;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDraw(Canvas canvas) {

        // 绘制圆点
        float x = rect.left + rect.width() / 2f;
        float y = rect.top + rect.height() / 2f;
        // The extra 4px lets the circle reach past the title's content height; for example, a
        // 30px-high rect gives radius 15 + 4 = 19.
        float radius = rect.height() / 2f + 4;
        canvas.drawCircle(x, y, radius, paint);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Until anchor positions arrive through onPositionDataProvide(), the rect stays empty and the dot is drawn at
        // the origin with radius 4.
        if (positions == null || positions.isEmpty()) {
            return;
        }


        //计算锚点位置
        PositionData current = positions.get(Math.min(positions.size() - 1, position));
        PositionData next = positions.get(Math.min(positions.size() - 1, position + 1));


        //计算出矩形
        rect.left = current.mContentLeft + (next.mContentLeft - current.mContentLeft) * leftInterpolator.getInterpolation(positionOffset);
        // Top and bottom come only from the current title, so the vertical size is not blended
        // between titles.
        rect.top = current.mContentTop;
        rect.right = current.mContentRight + (next.mContentRight - current.mContentRight) * rightInterpolator.getInterpolation(positionOffset);
        rect.bottom = current.mContentBottom;


        invalidate();  //重新画图
    }

    @Override
    public void onPageSelected(int position) {
    }
}
