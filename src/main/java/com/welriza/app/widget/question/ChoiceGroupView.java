/*
 * A vertical list of answer options, with one QuestionOptionItem row built for each string passed
 * to setData. Answers go in and out as int bit masks, where bit i stands for option i. The
 * checkStates and rightStates arrays keep one 0/1 flag per option. applyAnswer turns incoming
 * masks into flags and row visuals. Taps on a row reach itemCheckListener, which updates the
 * flags, clears the other rows in single-choice mode, and reports the new mask to the group
 * listener. setData reads the mode when it builds rows, so setMode must be called first for
 * multi-choice rows to get their checkbox drawables.
 */
package com.welriza.app.widget.question;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.util.AnswerParser;
import com.welriza.app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项组
 */
public class ChoiceGroupView extends LinearLayout {

    /**
     * setData gives checkbox drawables only for MULTIPLE_CHOICE. The tap listener handles every
     * mode other than SINGLE_CHOICE as multi-choice.
     */
    public static int SINGLE_CHOICE = 1;
    public static int MULTIPLE_CHOICE = 2;

    //检查模式
    private int mode = SINGLE_CHOICE;

    //选项个数
    private int itemCount;

    //各选项选中状态
    private int[] checkStates;

    /**
     * Flag set to 1 for each option in the right-answer mask. Like checkStates, it is null until
     * the first setData.
     */
    private int[] rightStates;

    /**
     * Rows in the same order as the data strings, so list index i is option i and bit i of every
     * mask.
     */
    private List<QuestionOptionItem> items = new ArrayList<>();

    public ChoiceGroupView(Context context) {
        super(context);
        initView(context);
    }

    public ChoiceGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChoiceGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        //设置竖向排列
        setOrientation(LinearLayout.VERTICAL);
    }

    //选项数据列表
    private List<String> data = new ArrayList<>();

    /**
     * 设置选项数据
     */
    public void setData(List<String> data) {
        // A null list is ignored, so the existing rows, flags and masks stay as they were.
        if (data == null) {
            return;
        }

        this.data = data;

        if (getChildCount() > 0) {
            removeAllViews();
        }
        items.clear();

        for (String choice : this.data) {
            QuestionOptionItem item = new QuestionOptionItem(getContext());
            if(mode == MULTIPLE_CHOICE)
                item.setCheckBgResIds(new int[]{R.drawable.question_multiplechoice_normal,
                        R.drawable.question_multiplechoice_checked});
            item.setText(choice);
            //设置检查变化监听器
            item.setOnCheckChangeListener(itemCheckListener);
            //添加到视图组里
            this.addView(item);

            //设置每个视图之间的间隔
            LayoutParams lp = (LayoutParams) item.getLayoutParams();
            lp.bottomMargin = DensityUtil.dp2px(getContext(), 10);

            items.add(item);
        }
        //记录选项(可选项目)个数
        itemCount = this.data.size();
        //初始化检查状态选项组(模式选项组)
        checkStates = new int[itemCount];
        // Both arrays are newly allocated at the new option count, which drops every flag from
        // earlier data.
        rightStates = new int[itemCount];
    }

    //是否可修改
    private boolean enabled;

    //设置是否可点击
    public void setEnable(boolean enable){
        // Only rows that exist now receive the flag. Rows built by a later setData are new
        // objects.
        enabled = enable;
        //设置子项目是否可编辑
        for (QuestionOptionItem item : items) {
            item.setEnable(enable);
        }
    }
    //选项模式(单选/多选)
    public void setMode(int mode){
        this.mode = mode;
    }

    //检查标记
    private int checkMask;

    //对错标记
    private int rightMask;

    //清除检查状态
    public void reset(){
        // Clears the masks, the state flags and the item visuals.
        checkMask = 0;
        rightMask = 0;
        clearStates(checkStates);
        clearStates(rightStates);
        for (QuestionOptionItem item : items) {
            item.setCheck(false);
            item.setRight(-1);
        }
    }

    //应用答案
    public void applyAnswer(int newCheckMask, int newRightMask){
        // A bit position at or beyond itemCount (for example mask 8, which is bit 3, with three
        // options) throws an index exception. It is caught here, and the steps already done stay
        // applied.
        try{
            checkMask = newCheckMask;
            rightMask = newRightMask;

            // A zero mask is skipped. So is a negative one, which is any mask with bit 31 set.
            if(newCheckMask > 0){
                //解析选择状态
                List<Integer> checkPos = AnswerParser.getBitPositions(newCheckMask);
                for(int i=0;i<checkPos.size();i++){
                    // Only sets flags to 1 and never clears them, so flags from an earlier call
                    // remain unless setData, reset or a single-choice tap resets them.
                    checkStates[checkPos.get(i)] = 1;
                }
            }

            if(rightMask > 0){
                //解析正确结果
                List<Integer> rightPos = AnswerParser.getBitPositions(rightMask);
                for(int i=0;i<rightPos.size();i++){
                    rightStates[rightPos.get(i)] = 1;
                }

            }

            for(int i=0;i<itemCount;i++){
                QuestionOptionItem item = items.get(i);

                // Rows are updated only for a mask above zero, so applyAnswer(0, 0) just stores
                // the masks.
                if(checkMask > 0){
                    if(checkStates[i] == 1){
                        //选择
                        item.setCheck(true);
                    }else{
                        item.setCheck(false);
                    }
                }

                // The correct mark wins over the chosen one. Check mask 2 with right mask 4 marks
                // option 2 as right (1), option 1 as wrong (0) and option 0 as neutral (-1).
                if(rightMask > 0){
                    if(rightStates[i] == 1){
                        //正确
                        item.setIsRight(1);
                    }else if(checkStates[i] == 1){
                        //错误
                        item.setIsRight(0);
                    }else{
                        item.setIsRight(-1);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    //获取当前选种的答案
    private int getCurrentChoiceResult(){
        // Built from the rows' own checked state, not from checkStates. With rows 0 and 2 checked
        // the result is (1<<0) + (1<<2) = 5.
        int currentCheck = 0;
        int pos = 1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                currentCheck += pos << i;
            }
        }
        return currentCheck;
    }

    /**
     * position is the tapped row's index, enable is its new checked state, and currentCheckMask is
     * the resulting answer mask.
     */
    public interface OnGroupItemChangeListener{
        //选中改变项目
        void onGroupItemChanged(int position, boolean enable, int currentCheckMask);
    }

    //选择组项目变化监听器
    private OnGroupItemChangeListener groupItemChangeListener;

    public void setOnGroupItemChangeListener(OnGroupItemChangeListener onGroupItemChangeListener) {
        groupItemChangeListener = onGroupItemChangeListener;
    }

    //选项勾选事件监听
    private QuestionOptionItem.OnCheckChangeListener itemCheckListener = new QuestionOptionItem.OnCheckChangeListener() {
        @Override
        public void onCheckChanged(QuestionOptionItem checkedView, boolean enable) {
            int curCheck = 0;
            int curChangePos = items.indexOf(checkedView);

            // In single-choice mode, unchecking the only checked row leaves curCheck at 0.
            // Checking row 2 clears the other rows and gives 1 << 2 = 4.
            if (mode == SINGLE_CHOICE) {
                //清空检查状态值
                clearStates(checkStates);

                //选中项标记为被选中状态
                checkStates[curChangePos] = enable ? 1 : 0;

                if (enable) {
                    //遍历所有选项设置其他项为不选中
                    for (int pos = 0; pos < items.size(); pos++) {
                        if (curChangePos != pos) {
                            items.get(pos).setCheck(false);
                        }
                    }
                    curCheck = 1 << curChangePos;
                }


            } else {
                //多选：获取所有被选中的项标记
                for (int pos = 0; pos < items.size(); pos++) {
                    if (items.get(pos).isChecked()) {
                        checkStates[pos] = 1;
                        curCheck += 1 << pos;
                    } else {
                        checkStates[pos] = 0;
                    }
                }
            }
            // The listener runs only after the flags and the other rows are updated, so it sees
            // the final state.
            if(groupItemChangeListener != null){
                groupItemChangeListener.onGroupItemChanged(curChangePos, enable, curCheck);
            }
        }
    };

    //清空状态组
    private void clearStates(int[] states) {
        // The arrays are null until the first setData, so reset can run before any data is set.
        if (states != null) {
            for (int i = 0; i < states.length; i++) {
                states[i] = 0;
            }
        }
    }
}
