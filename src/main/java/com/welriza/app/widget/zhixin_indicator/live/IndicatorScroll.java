/*
 * Pager indicator for MagicIndicator that draws a white filled circle inside the blended bounds of
 * the current and next title. onPositionDataProvide stores the titles' content bounds. Each
 * onPageScrolled call mixes these bounds by the scroll offset through accelerate-decelerate
 * interpolators into rect and then invalidates. onDraw fits a circle whose radius is half the rect
 * height at the rect's centre. The other pager callbacks do nothing.
 */
package com.welriza.app.widget.zhixin_indicator.live;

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

    private Paint paint;
    private List<PositionData> positions;

    private int color;

    private int reserved;

    /**
     * Accelerate-decelerate curves make the dot start and finish each move slowly; at offset 0.5
     * both return 0.5, so halfway through a swipe the rect is halfway between titles.
     */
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

        color = Color.parseColor("#ffffff");  //白色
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
        // No padding is added, so the circle just touches the top and bottom of the title's
        // content box and is narrower than a wide title.
        float radius = rect.height() / 2f;
        canvas.drawCircle(x, y, radius, paint);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Before onPositionDataProvide() supplies anchors, nothing moves and the empty rect draws a zero-size dot.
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
