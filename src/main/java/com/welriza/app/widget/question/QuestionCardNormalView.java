/*
 * Draws one row of answer-card cells, one per entry in the states list, each a fifth of the view
 * width and a fixed height, and lets the user pick a cell by tapping it. setData stores the texts,
 * states and selection and asks for a redraw. onDraw rebuilds the cell rectangles, fills a rounded
 * highlight behind the selected cell and draws each cell's text colored by its state, plus a
 * pencil icon beside the selected text and a dot under unselected state-1 cells. onTouchEvent
 * hit-tests against the rectangles from the last draw, so taps only register once data has been
 * drawn. The texts list must hold at least as many entries as states.
 */
package com.welriza.app.widget.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionCardNormalView extends View {
  private Paint paint;
  private int viewWidth;
  private int itemWidth; // 绘制每个item（矩形物体）宽度
  private int itemHeight; // 绘制每个item 物体高度
  private int textSize; // 文字字体大小
  private int dotRadius; // 圆点半径


  private static final int COLUMN_COUNT = 5;


  /**
   * -1 means no cell is highlighted; any other value must be a valid index into states, because
   * onDraw reads it directly.
   */
  private int selectedIndex = -1;

  private List<String> texts = new ArrayList<>();

  /**
   * Per-cell state: 2 is drawn in the correct color, 3 in the wrong color, and 1 in gray with a
   * dot beneath; any other value is plain gray.
   */
  private List<Integer> states = new ArrayList<>();

  /**
   * Rebuilt on every onDraw and read by onTouchEvent, so touches map to the cells as they were
   * last drawn.
   */
  private List<RectF> itemRects = new ArrayList<>();
  private List<RectF>    extraRects = new ArrayList<>();

  private int colorDefault = Color.parseColor("#7385D0");  //默认选中颜色
  private int colorWrong   = Color.parseColor("#E33F3D");    //错误颜色
  private int colorCorrect = Color.parseColor("#1CCFAC");  //正确颜色
  private int colorGray    = Color.parseColor("#C0C6CF");

  private OnCardItemClickListener itemClickListener;

  /**
   * Set by ACTION_DOWN/ACTION_MOVE to the cell under the finger (or -1), then consumed by
   * ACTION_UP.
   */
  private int pressedIndex = -1;

  public QuestionCardNormalView(Context context) {
    super(context);
    init();
  }



  public QuestionCardNormalView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public QuestionCardNormalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    paint       = new Paint();
    // itemHeight also becomes the measured height in onMeasure.
    itemHeight  = DensityUtil.dp2px(getContext(), 30f);
    textSize    = DensityUtil.sp2px(getContext(), 15f);
    dotRadius = DensityUtil.dp2px(getContext(), 2f);
  }

  /*设置整体卡片数据*/
  public void setData(List<String> texts, List<Integer> states, int selectedIndex) {
    this.states = states;
    this.texts = texts;
    this.selectedIndex = selectedIndex;
    invalidate();   // 更新视图
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    viewWidth   = getWidth();
    // Integer division: a 1080 px view gives 216 px cells, and cells from index 5 onward start at
    // or past the right edge.
    itemWidth   = viewWidth / COLUMN_COUNT;
    int num     = states.size();    // 总共数目

    paint.setColor(Color.GRAY);
    paint.setAntiAlias(true);


    // With no states nothing is drawn and itemRects keeps whatever the previous draw left in it.
    if (num == 0)
      return;

    paint.setStyle(Paint.Style.FILL);   // 用于绘制矩形


    // 绘制基本的矩形
    itemRects.clear();
    // Cell i spans x from i*itemWidth to (i+1)*itemWidth and the full height; with 216 px cells,
    // i=2 covers 432..648.
    for(int i = 0; i < num; i++){
      RectF rect = new RectF (
              i * itemWidth,
              0,
              (i ) * itemWidth + itemWidth,
              itemHeight
      );
      itemRects.add(rect);
    }

    if(selectedIndex > -1) {
      RectF rect = itemRects.get(selectedIndex);
      if(states.get(selectedIndex) == 2) { // right
        paint.setColor(colorCorrect);
      } else if (states.get(selectedIndex) == 3) { // wrong
        paint.setColor(colorWrong);
      } else {
        paint.setColor(colorDefault);
      }


      // A corner radius of half the height rounds both ends fully, so a 30dp-high cell gets 15dp
      // corners.
      canvas.drawRoundRect(rect,itemHeight / 2, itemHeight / 2, paint);

    }


    //配置paint的属性，使文字居中显示，
    paint.setColor(colorGray);
    paint.setTextAlign(android.graphics.Paint.Align.CENTER);
    paint.setTextSize(textSize);


    for(int i = 0; i < num; i++) {
      int state = states.get(i);

      // The selected text is white so it stands out on the filled highlight; other cells take
      // their state color.
      if(i == selectedIndex)
        paint.setColor(Color.WHITE);
      else if(state == 1) {
        paint.setColor(colorGray);
      } else if (state == 3) {
        paint.setColor(colorWrong);
      } else if(state == 2) {
        paint.setColor(colorCorrect);
      } else {
        paint.setColor(colorGray);
      }


      String text = texts.get(i);
      Rect textBound = new Rect();
      paint.getTextBounds(text, 0, text.length(), textBound);

      // 获取文字的高度，用来使其实现上下居中
      Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
      int fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
      // The baseline sits at centerY - (top + bottom) / 2, which centers the font box. For
      // example, top = -40 and bottom = 10 put the baseline 15 px below the cell center.
      int y = (int)(itemRects.get(i).centerY() - fontMetrics.top/2 - fontMetrics.bottom / 2);


      // 开始画字
      canvas.drawText(text, itemRects.get(i).centerX(), y, paint);


      // 判断是否显示铅笔icon
      if(i == selectedIndex) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pencil);

        RectF bitmapRec = new RectF();
        // The icon starts 3dp past the right edge of the text (center plus half the text width),
        // is vertically centered on the cell, and is drawn at the bitmap's own pixel size.
        bitmapRec.left = itemRects.get(i).centerX() + textBound.width() / 2
                + DensityUtil.dp2px(getContext(), 3f);
        bitmapRec.top = itemRects.get(i).centerY() - bitmap.getHeight() / 2;
        bitmapRec.right = bitmapRec.left + bitmap.getWidth();
        bitmapRec.bottom = bitmapRec.top + bitmap.getHeight();

        canvas.drawBitmap(bitmap, null, bitmapRec, null);
      }

      // 状态为1且未选中时，在文字下方绘制圆点
      if(states.get(i) == 1 && i != selectedIndex) {
        paint.setColor(colorGray);
        // The dot sits fontTotalHeight / 1.6 below the center, so a 48 px font box places it 30 px
        // down.
        canvas.drawCircle(itemRects.get(i).centerX(), itemRects.get(i).centerY() + fontTotalHeight/1.6f , dotRadius,
                paint);
      }

    }

  }


  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    MeasureSpec.getMode(widthMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    MeasureSpec.getMode(heightMeasureSpec);
    MeasureSpec.getSize(heightMeasureSpec);

    // The width follows the parent's spec size, while the height is always itemHeight, whatever
    // the height spec says.
    setMeasuredDimension(widthSpecSize, itemHeight);
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        pressedIndex = -1;
        float x = event.getX();
        float y = event.getY();


        int num = itemRects.size();

        for(int i = 0; i < num; i++){
          int left = (int) itemRects.get(i).left;
          int right = (int) itemRects.get(i).right;
          int top = (int) itemRects.get(i).top;
          int bottom = (int) itemRects.get(i).bottom;

          // The comparisons are strict, so a point exactly on a shared edge between two cells
          // matches neither.
          if(x > left && x < right && y > top && y < bottom) {
            pressedIndex = i;
            // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view; a miss
            // falls through to the default View handling.
            return true;
          }
        }
        break;

      case MotionEvent.ACTION_UP:
        // If the last DOWN/MOVE hit no cell, pressedIndex is -1 and ACTION_UP changes nothing;
        // otherwise the selection moves, a redraw is queued and the listener gets the index.
        if (pressedIndex != -1){
          selectedIndex = pressedIndex;

          invalidate();
          if (itemClickListener != null)
            itemClickListener.onItemClick(pressedIndex);
        }
        return true;
    }

    return super.onTouchEvent(event);
  }

  public void setOnGCItemClickListener(OnCardItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface OnCardItemClickListener {
    void onItemClick(int pos);
  }
}
