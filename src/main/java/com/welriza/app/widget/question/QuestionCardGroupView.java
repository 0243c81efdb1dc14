/*
 * Draws a single row of question-number cells from a list of labels and a list of state codes,
 * where 1 is selected, 2 is right and 3 is wrong. In editable mode it fills selected cells and the
 * current cell as pills, joins neighbouring selected cells with connector bars, and draws a pencil
 * icon beside the current label. Otherwise it only colours the labels and puts a dot under
 * selected ones. onDraw rebuilds the cell rectangles on every pass, and onTouchEvent hit-tests
 * against them. Lifting the finger on a cell makes it current, switches to editable mode, redraws
 * and notifies the click listener.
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

//题卡(1-N)
public class QuestionCardGroupView extends View {

    //每行列数
    private static final int COLUMN_COUNT = 5;

    /**
     * One Paint is reused for the border, the fills, the text and the dots, so each step sets the
     * colour and style it needs.
     */
    private Paint paint;
    private int viewWidth;
    /**
     * Recomputed in every onDraw as one fifth of the view width. Cells after the fifth are placed
     * beyond the right edge.
     */
    private int cellWidth;//题标宽度
    private int cellHeight;//题标高度
    private int textSize;
    private int dotRadius;
    private int borderWidth;

    private int colorSelected;
    private int colorWrong;
    private int colorRight;
    private int colorGray;
    /**
     * -1 means no cell is under the finger. Only ACTION_DOWN and ACTION_MOVE set it.
     */
    private int pressedIndex;
    /**
     * In editable mode it must be below the number of states, because onDraw looks it up in
     * cellRects. A negative value draws no current cell.
     */
    private int currentIndex = 0;

    // value for the index of question   比如 1,2,3,4,5……
    private List<String> labels;
    // state value of questions, 1: selected, 2: right, 3: wrong
    private List<Integer> states;
    /**
     * Hit rectangles, one per cell, from the last draw.
     */
    private List<RectF> cellRects;
    /**
     * Connector bars, each one cell height wide and centred on the right edge of its cell, so it
     * covers the rounded ends of two neighbouring pills.
     */
    private List<RectF> markRects;
    private boolean editable;
    //是否显示边框
    private boolean drawBorder=true;

    public void setDrawbg_border(boolean drawbg){
        drawBorder=drawbg;
        invalidate();
    }
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnGCItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public QuestionCardGroupView(Context context) {
        super(context);
        initDimensions();
    }

    public QuestionCardGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public QuestionCardGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    /**
     * Colours and sizes are fixed here, and dp and sp values are converted to pixels once.
     */
    private void initDimensions() {
        labels = new ArrayList<>();
        states = new ArrayList<>();
        cellRects = new ArrayList<>();
        markRects = new ArrayList<>();
        paint = new Paint();
        colorSelected = Color.parseColor("#7385D0");
        colorWrong = Color.parseColor("#E33F3D");
        colorRight = Color.parseColor("#1CCFAC");
        colorGray = Color.parseColor("#C0C6CF");
        pressedIndex = -1;
        cellHeight = DensityUtil.dp2px(getContext(), 30);
        textSize = DensityUtil.sp2px(getContext(), 15);
        dotRadius = DensityUtil.dp2px(getContext(), 2);
        borderWidth = DensityUtil.dp2px(getContext(), 1);
    }

    /**
     * The lists are stored as given, not copied. labels needs at least as many entries as cStates,
     * because onDraw reads one label per state.
     */
    public void setData(List<String> resource, List<Integer> cStates,
                        int currIdx, boolean editable) {
        states = cStates;
        labels = resource;
        currentIndex = currIdx;
        this.editable = editable;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        cellWidth = viewWidth / COLUMN_COUNT;
        // 每次绘制重新计算题标区域
        cellRects.clear();
        markRects.clear();
        int count = states.size();
        RectF cellRectTemp, markRectTemp;
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);

        // With no states the rectangle lists stay empty, so no touch can hit a cell.
        if (count == 0) {
            return;
        }
        // editable 为true 时才显示边框
        if(editable&&drawBorder){
            paint.setColor(colorGray);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // The outline is inset by half the stroke width so the stroke stays inside the view.
            // It covers all count cells, not just the visible width.
            RectF rectF = new RectF(borderWidth / 2, borderWidth / 2, cellWidth * count - borderWidth / 2, cellHeight - borderWidth/2 );
            canvas.drawRoundRect(rectF, cellHeight / 2, cellHeight / 2, paint);
        }


        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            int left = i * cellWidth;
            cellRectTemp = new RectF(left, 0, left + cellWidth, cellHeight);
            // With cellHeight 60 and a cell whose right edge is at 100, the bar spans 70 to 130.
            markRectTemp = new RectF(cellRectTemp.right - cellHeight / 2, cellRectTemp.top,
                    cellRectTemp.right - cellHeight / 2 + cellHeight, cellRectTemp.bottom);

            cellRects.add(cellRectTemp);
            markRects.add(markRectTemp);

            boolean isMarkVisible = false;
            // States [1,1,0] with current 2 give a bar after cell 0 (both selected) and after cell
            // 1 (selected, next is current). When i is current, the bar depends only on whether
            // the next cell is selected.
            if (i < count - 1) {
                isMarkVisible = (states.get(i) == 1) && (states.get(i + 1) == 1);
                if (i == currentIndex) {
                    isMarkVisible = states.get(i + 1) == 1;
                }
                if ((states.get(i) == 1) && (i + 1 == currentIndex)) {
                    isMarkVisible = true;
                }
            }
            if (editable) {
                if (states.get(i) == 1) {
                    paint.setColor(colorSelected);
                    canvas.drawRoundRect(cellRectTemp, cellHeight / 2, cellHeight / 2, paint);
                } else {
                    paint.setColor(Color.WHITE);
                }
                if (isMarkVisible) {
                    paint.setColor(colorSelected);
                    canvas.drawRect(markRectTemp, paint);
                }
            }
        }

        // The current cell is drawn after the loop so it covers the selected fill. It is green for
        // state 2, red for 3, and the selected colour otherwise.
        if (editable) {
            if (currentIndex >= 0) {
                cellRectTemp = cellRects.get(currentIndex);
                if (states.get(currentIndex) == 2) {
                    paint.setColor(colorRight);
                } else if (states.get(currentIndex) == 3) {
                    paint.setColor(colorWrong);
                } else {
                    paint.setColor(colorSelected);
                }
                canvas.drawRoundRect(cellRectTemp, cellHeight / 2, cellHeight / 2, paint);
            }
        }

        paint.setColor(colorGray);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        // Labels on a filled pill, meaning the current cell or a selected one in editable mode,
        // are white. Right and wrong labels take their colours.
        for (int i = 0; i < count; i++) {
            int state = states.get(i);
            if (editable) {
                if (i == currentIndex) {
                    paint.setColor(Color.WHITE);
                } else if (state == 1) {
                    paint.setColor(Color.WHITE);
                } else if (state == 3) {
                    paint.setColor(colorWrong);
                } else if (state == 2) {
                    paint.setColor(colorRight);
                } else {
                    paint.setColor(colorGray);
                }
            } else {
                if (state == 1) {
                    paint.setColor(colorGray);
                } else if (state == 3) {
                    paint.setColor(colorWrong);
                } else if (state == 2) {
                    paint.setColor(colorRight);
                } else {
                    paint.setColor(colorGray);
                }
            }
            String label = labels.get(i);
            Rect mRect = new Rect();
            paint.getTextBounds(label, 0, label.length(), mRect);
            Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
            // fmi.top is negative, so centerY - (top + bottom) / 2 centres the font box. With top
            // -40, bottom 10 and centerY 30, the baseline is 45.
            int baseline = (int) (cellRects.get(i).centerY() - fmi.top / 2 - fmi.bottom / 2);
            int mHeight = fmi.bottom - fmi.top;
            canvas.drawText(label, cellRects.get(i).centerX(), baseline, paint);

            if (editable && i == currentIndex) {
                // The pencil bitmap is decoded on every draw. It sits 3dp to the right of the
                // label text and is centred vertically on the cell.
                Bitmap pencilBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_pencil);
                RectF r = new RectF();
                r.left = cellRects.get(i).centerX() + mRect.width() / 2 + DensityUtil.dp2px(getContext(), 3);
                r.top = cellRects.get(i).centerY() - pencilBitmap.getHeight() / 2;
                r.right = r.left + pencilBitmap.getWidth();
                r.bottom = r.top + pencilBitmap.getHeight();
                canvas.drawBitmap(pencilBitmap, null, r, null);
            }

            if (!editable) {
                // 非编辑状态下在状态为1的题号下方绘制一个点
                if (states.get(i) == 1) {
                    paint.setColor(colorGray);
                    canvas.drawCircle(cellRects.get(i).centerX(),
                            cellRects.get(i).centerY() + mHeight/1.6f,
                            dotRadius, paint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width follows the spec size whatever its mode. The height is always one cell height.
        setMeasuredDimension(width, cellHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int eventAction = event.getAction();

        float x, y; // touch position
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Strict comparisons mean a touch exactly on a cell edge misses. A hit is consumed
                // at once.
                pressedIndex = -1;
                x = event.getX();
                y = event.getY();
                for (int i = 0; i < cellRects.size(); i++) {
                    int left = (int) cellRects.get(i).left;
                    int right = (int) cellRects.get(i).right;
                    int top = (int) cellRects.get(i).top;
                    int bottom = (int) cellRects.get(i).bottom;
                    if (x > left && x < right && y > top && y < bottom) {
                        pressedIndex = i;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting on a cell switches the view to editable even if it was read-only before.
                if (pressedIndex != -1) {
                    currentIndex = pressedIndex;
                    editable = true;
                    invalidate();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(pressedIndex);
                    }
                }
                // ACTION_UP is consumed even when no cell was pressed.
                return true;
        }

        return super.onTouchEvent(event);
    }
}
