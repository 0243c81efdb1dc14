/*
 * An edit field that swaps the system soft keyboard for a numeric keypad shown in a PopupWindow at
 * the bottom of the hosting Activity's window. When the field is attached, it finds the Activity
 * window and its content view and turns off the soft input on focus. A touch-up requests focus and
 * shows the keypad; 200 ms later it checks whether the field is covered and scrolls the content
 * view up, and closing the keypad scrolls back by the same amount. Keys edit the text at the
 * current selection, and holding delete repeats deletion every 50 ms through a Handler until
 * release. Losing focus or detaching closes the keypad.
 */
package com.welriza.app.widget.question;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;

/**
 * 用于题目输入，输入时不调用系统软键盘
 */
public class ZXEditText extends AppCompatEditText {

    /**
     * The Activity's android.R.id.content view, which gets scrolled to keep the field above the
     * keypad; it is null while the field is detached.
     */
    private View contentView;

    private View.OnClickListener keyClickListener  = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Except for the fold key, any selection is removed first and the key is inserted at
            // its start. For example,
            // "12345" with 1..3 selected becomes "1945" after pressing 9.
            int position = getSelectionStart();
            int end = getSelectionEnd();
            Editable editable = getEditableText();

            if (end > position && v.getId() != R.id.btn_fold) {
                editable.delete(position, end);
            }

            switch (v.getId()) {
                case R.id.btn_1:
                    editable.insert(position, "1");
                    break;
                case R.id.btn_2:
                    editable.insert(position, "2");
                    break;
                case R.id.btn_3:
                    editable.insert(position, "3");
                    break;
                case R.id.btn_4:
                    editable.insert(position, "4");
                    break;
                case R.id.btn_5:
                    editable.insert(position, "5");
                    break;
                case R.id.btn_6:
                    editable.insert(position, "6");
                    break;
                case R.id.btn_7:
                    editable.insert(position, "7");
                    break;
                case R.id.btn_8:
                    editable.insert(position, "8");
                    break;
                case R.id.btn_9:
                    editable.insert(position, "9");
                    break;
                case R.id.btn_0:
                    editable.insert(position, "0");
                    break;
                case R.id.btn_del:
                    // Any selection was already removed above, so delete only removes the
                    // character before the cursor when nothing was selected and the cursor is past
                    // the start; "123" with the cursor at 2 becomes "13".
                    if (end == position && !TextUtils.isEmpty(editable) && position > 0) { //删除最左部时不奏效
                        editable.delete(position - 1, position);
                    }
                    break;
                case R.id.btn_dot:
                    editable.insert(position, ".");
                    break;
                case R.id.btn_middle_line:
                    editable.insert(position, "-");
                    break;
                case R.id.btn_fold:
                    dismissKeyboard();
                    break;
                case R.id.btn_e:
                    editable.insert(position, "e");
                    break;
                default:
                    break;

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Set in onAttachedToWindow and cleared on detach; showKeyboard does nothing while it is null.
     */
    private Window              window;
    private PopupWindow         keyboardPopup;
    /**
     * Screen height minus status bar height, computed once when the field is built.
     */
    private int                 availableHeight;
    /**
     * -1 before the first show. A positive value is how far the content view was scrolled up,
     * which the dismiss listener undoes before resetting it to 0.
     */
    private int                 keyboardOffset = -1;

    public ZXEditText(Context context) {
        this(context, null);
    }

    public ZXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLongClickable(false);

        availableHeight = computeAvailableHeight(context);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // This listener only runs after construction finishes, so keyboardPopup is
                    // already assigned.
                    keyboardPopup.dismiss();
                }
            }
        });

        keyboardPopup = new PopupWindow(getPopupView(),
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
        keyboardPopup.setAnimationStyle(R.style.BottomDialog_AnimationStyle);
        keyboardPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-focusable popup leaves focus with this field, so tapping keys does not make it
        // lose focus and close the keypad.
        keyboardPopup.setFocusable(false);

        keyboardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The scroll is undone only when one was applied; an offset of 120 scrolls back by
                // -120.
                if(keyboardOffset > 0) {
                    int off = keyboardOffset;
                    if(contentView != null) {
                        contentView.scrollBy(0, -1 * off);
                    }
                    keyboardOffset = 0;
                }
            }
        });

    }

    private View getPopupView() {
        // Inflated without a parent; the popup supplies the MATCH_PARENT x WRAP_CONTENT size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.zx_keyboard_view2, null);


        // Both rule views open the same dialog showing the scientific-notation rule text.
        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                new MaterialDialog.Builder(getContext()).content(R.string.question_scientific_notation_rule).positiveText("确定").show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        view.findViewById(R.id.tv_rule).setOnClickListener(dialogListener);
        view.findViewById(R.id.tv_rule_tip).setOnClickListener(dialogListener);


        view.findViewById(R.id.btn_1).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_2).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_3).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_4).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_5).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_6).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_7).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_8).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_9).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_0).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_del).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_dot).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_middle_line).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_fold).setOnClickListener(keyClickListener);
        view.findViewById(R.id.btn_e).setOnClickListener(keyClickListener);

        view.findViewById(R.id.btn_del).setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                //长按后，开始连续删除效果
                deleteHandler.obtainMessage(1).sendToTarget();
                return true;
            }
        });

        view.findViewById(R.id.btn_del).setOnTouchListener(new OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event) {
                //松手后移除handler中的消息,结束效果
                if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Returning false still lets the click and long-click listeners run; UP or
                    // CANCEL drops the pending message and ends the repeat.
                    deleteHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds the
     * view.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //这里执行删除逻辑
            if (msg.what == 1) {
                int position = getSelectionStart();
                int end = getSelectionEnd();
                Editable editable = getEditableText();

                // Each tick removes either the selection or one character before the cursor. After
                // a selection is deleted, end still exceeds position, so the single-character
                // branch is skipped for that tick.
                if (end > position) {
                    editable.delete(position, end);
                }

                if (end == position && !TextUtils.isEmpty(editable) && position > 0) { //删除最左部时不奏效
                    editable.delete(position - 1, position);
                }
                //50毫秒后继续删除
                deleteHandler.sendEmptyMessageDelayed(1, 50);
            }
        }
    };

    /**
     * Calls the public setShowSoftInputOnFocus(false) through reflection; if that throws, the
     * stack trace is printed and the field is left unchanged.
     */
    public static void disableSoftInput(EditText view) {
        try {
            Class<EditText> cls = EditText.class;
            Method mShowInputMethod;
            mShowInputMethod = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            mShowInputMethod.setAccessible(true);
            mShowInputMethod.invoke(view, false);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * dp转px
     */
    private float dpToPx(Context ctx, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.75 gives 8.25
        // + 0.5, truncated to 8.
        return (int) ((dp * ctx.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        try {
            // Looks up the internal status_bar_height dimension through reflection; any failure
            // leaves the result at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int resourceId = Integer.parseInt(clazz.getField("status_bar_height")
                                                  .get(object)
                                                  .toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 屏幕高度减去状态栏高度
     */
    public int computeAvailableHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();

        int physicalHeight = 0;

        WindowManager manager = (WindowManager) context.getSystemService(
            Context.WINDOW_SERVICE);
        Display display;
        if (manager != null) {
            display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            physicalHeight = dm.heightPixels;

            int sdkInt = Build.VERSION.SDK_INT;
            // On API 13 getRealHeight, and on later levels getRawHeight, is called by reflection;
            // if the call fails, heightPixels from getMetrics is kept.
            if (sdkInt == 13) {
                try {
                    Method method = display.getClass().getMethod("getRealHeight");
                    physicalHeight = (Integer) method.invoke(display);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (sdkInt > 13) {
                try {
                    Method method = display.getClass().getMethod("getRawHeight");
                    physicalHeight = (Integer) method.invoke(display);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        int statusBarHeight = getStatusBarHeight(context);
        return physicalHeight - statusBarHeight;
    }

    private void hideSystemKeyboard() {
        // Without a window token, meaning the view is not attached, there is nothing to hide.
        if (getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void showKeyboard() {
        // window is only set while attached, so the keypad cannot open on a detached field.
        if (keyboardPopup == null || window == null) {
            return;
        }

        if (keyboardPopup.isShowing()) {
            return;
        }

        keyboardPopup.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);

        if (window != null) {
            final View popupContent = keyboardPopup.getContentView();
            // The popup height and field position are read 200 ms after showing; the step is
            // skipped if the popup closed or the field detached in the meantime.
            popupContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (window == null || !keyboardPopup.isShowing())
                        return;
                    View decorView = window.getDecorView();

                    int[] location = new int[2];
                    getLocationOnScreen(location);

                    float keyboardHeight = popupContent.getMeasuredHeight();

                    Rect rect = new Rect();

                    decorView.getWindowVisibleDisplayFrame(rect);
                    int statusBarHeight = rect.top;
                    // Despite its name, this is the field's bottom edge measured below the status
                    // bar. For example, y 1500 plus height 100 minus a 60 px bar gives 1540.
                    int viewTop = location[1] + getMeasuredHeight() - statusBarHeight;
                    //现在适用窗口高度

                    int available = availableHeight;
                    // Overlap between the field's bottom and the keypad's top. With
                    // availableHeight 2280 and an 800 px keypad the top is at 1480, so 1540 gives
                    // 60, plus the 20 px margin makes a scroll of 80.
                    keyboardOffset = (int) (viewTop - (available - keyboardHeight));
                    if (keyboardOffset > 0) {
                        keyboardOffset += 20;
                        contentView.scrollBy(0, keyboardOffset);
                    }
                }
            }, 200);
        }
    }

    public void dismissKeyboard() {
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until it finds an Activity; if there is none it throws, so
        // the field must sit in an Activity context or attaching fails.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("The ZXEditText's Context is not an Activity.");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        window = getActivity().getWindow();
        contentView = window.getDecorView().findViewById(android.R.id.content);
        // Reapplied on each attach so focusing the field never brings up the system keyboard.
        disableSoftInput(this);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissKeyboard();
        // Cancels any pending repeat-delete so it does not keep editing after the view leaves the
        // window.
        deleteHandler.removeCallbacksAndMessages(null);
        window = null;
        contentView = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still handles cursor placement. Always returning true keeps the whole gesture
        // here, and the keypad opens on touch-up after focus is requested.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            showKeyboard();
        }
        return true;
    }
}
