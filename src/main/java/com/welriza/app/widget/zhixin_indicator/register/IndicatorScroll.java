/*
 * MagicIndicator pager indicator that paints a solid-colour circle following the titles as the
 * pager scrolls. onPositionDataProvide keeps the navigator's list of title content bounds.
 * onPageScrolled blends the current and next entries by the scroll offset, using
 * accelerate-decelerate interpolators for the left and right edges, stores the result in rect and
 * calls invalidate. onDraw then draws the circle at rect's centre with a radius of half its height
 * plus 10px.
 */
package com.welriza.app.widget.zhixin_indicator.register;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

public class IndicatorScroll extends View implements IPagerIndicator {

    private List<PositionData> positions;


    private Paint paint;
    private int color;

    private Interpolator rightInterpolator = new AccelerateDecelerateInterpolator();
    private Interpolator leftInterpolator = new AccelerateDecelerateInterpolator();
    private RectF rect = new RectF();


    public IndicatorScroll(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        color = Color.parseColor("#FFCA62");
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
        // The 10px margin makes the circle larger than the title's content box; for example, a
        // 17px-high box gives radius 8.5 + 10 = 18.5.
        float radius = rect.height() / 2f + 10;
        canvas.drawCircle(x, y, radius, paint);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without position data the rect stays empty, so onDraw paints a 10px-radius circle at the
        // view's origin.
        if (positions == null || positions.isEmpty()) {
            return;
        }


        //计算锚点位置
        PositionData current = positions.get(Math.min(positions.size() - 1, position));
        PositionData next = positions.get(Math.min(positions.size() - 1, position + 1));


        //计算出矩形
        rect.left = current.mContentLeft + (next.mContentLeft - current.mContentLeft) * leftInterpolator.getInterpolation(positionOffset);
        rect.top = current.mContentTop;
        rect.right = current.mContentRight + (next.mContentRight - current.mContentRight) * rightInterpolator.getInterpolation(positionOffset);
        rect.bottom = current.mContentBottom;


        invalidate();  //重新画图
    }

    @Override
    public void onPageSelected(int position) {
    }
}
