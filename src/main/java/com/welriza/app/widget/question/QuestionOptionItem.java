/*
 * Shows one option of a choice question: a layout holding formula text, a check-box icon, a
 * correct/wrong icon and a colored border. Tapping the content area toggles the checked state
 * through setCheck, which swaps the icon and border color, and the new state is then passed to the
 * listener. setIsRight shows or hides the correct/wrong icon, and setEnable turns the tap area on
 * or off.
 */
package com.welriza.app.widget.question;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 选择题选项
 */
public class QuestionOptionItem extends FrameLayout {
  private View    contentView;                    //选项内容布局

  private ZXFormulaTextView textView;                      //选项内容text
  private ImageView stateIcon;                    //选项的选中状态
  private ImageView rightIcon;                    //选项的对/错icon

  private View    border;                         //选中状态边框

  /**
   * Index 0 is the unchecked image and index 1 the checked one; arrays passed to setCheckBgResIds
   * must keep this two-entry order.
   */
  private int[] checkImageResIds = new int[] {R.drawable.question_singlechoice_normal,
      R.drawable.question_singlechoice_checked};   //选框、钩icon
  private boolean checked;                        //当前选中状态
  /**
   * Starts at 0, so the setIsRight(-1) call in initView counts as a change and really hides the
   * icon.
   */
  private int     rightState;                     //当前显示对/错
  private boolean enabled;                        //是否启用

  /**
   * Same order as checkImageResIds: index 0 is the unchecked border, index 1 the checked border.
   */
  private int[]   borderColors = new int[] {Color.parseColor("#DDE4EE"),
      Color.parseColor("#7385D0")};     //边框颜色：未选中、选中


  private OnCheckChangeListener checkChangeListener;

  public QuestionOptionItem(Context context) {
    super(context);
    initView(context);
  }

  public QuestionOptionItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public QuestionOptionItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.layout_question_option, this);

    contentView = findViewById(R.id.content);
    textView = (ZXFormulaTextView) findViewById(R.id.text1);
    stateIcon = (ImageView) findViewById(R.id.imageView);
    rightIcon = (ImageView) findViewById(R.id.view_state);
    border = findViewById(R.id.border);

    contentView.setOnClickListener(new OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // The state is toggled before the callback, so the listener receives the new value.
        setCheck(!isChecked());

      //使用回调控制事件
        if (checkChangeListener != null) {
          checkChangeListener.onCheckChanged(QuestionOptionItem.this, isChecked());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    //默认状态框的设置
    stateIcon.setImageResource(checked ? checkImageResIds[1] : checkImageResIds[0]);
    border.setBackgroundColor(checked ? borderColors[1] : borderColors[0]);

    // Starts with the correct/wrong icon hidden.
    setIsRight(-1);
  }

  public boolean isChecked() {
    return checked;
  }

  /** 设置选中状态，同时更新选框图标和边框颜色 */
  public void setCheck(boolean checked) {
    // Setting the same value again does nothing, so repeated calls leave the views untouched.
    if (this.checked != checked) {
      this.checked = checked;

      stateIcon.setImageResource(this.checked ? checkImageResIds[1] : checkImageResIds[0]);
      border.setBackgroundColor(this.checked ? borderColors[1] : borderColors[0]);
    }

  }

  /** 设置选择框的选中/未选中样式 */
  public void setCheckBgResIds(int[] ids) {
    checkImageResIds = ids;
    stateIcon.setImageResource(checked ? checkImageResIds[1] : checkImageResIds[0]);
  }

  /** 设置是否可以点击和选中 */
  public void setEnable(boolean enable) {
    // Disabling the content view stops taps from toggling the option; setCheck can still change
    // the state from code.
    enabled = enable;
    contentView.setEnabled(enabled);
  }

  /** 设置该选项是/否正确：小于0时隐藏图标，1为正确，其他为错误 */
  public void setIsRight (int state) {
    // Only a changed state updates the icon. INVISIBLE keeps the icon's space in the layout while
    // it is hidden.
    if (rightState != state) {
      rightState = state;

      if(rightState < 0) {
        rightIcon.setVisibility(View.INVISIBLE);
      } else {
        rightIcon.setVisibility(View.VISIBLE);
        // Only 1 shows the correct icon; every other non-negative value shows the wrong icon.
        rightIcon.setImageResource(rightState == 1 ? R.drawable.icon_answer_right : R.drawable.icon_answer_wrong);
      }
    }
  }

  public void setOnCheckChangeListener (OnCheckChangeListener listener) {
    checkChangeListener = listener;
  }

  public void setText (String text) {
    textView.setFormulaStr(text);
  }

  public interface OnCheckChangeListener{
    void onCheckChanged(QuestionOptionItem item, boolean isChecked);
  }
}
