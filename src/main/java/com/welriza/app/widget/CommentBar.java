/*
 * A bottom input bar slides in with the soft keyboard to take either free text or, in gift mode, a
 * number, and passes the trimmed text to a SendListener when send is tapped. The show methods pick
 * the visible box and set numberMode. getText, setHint, resetInputs and hidePanel all act on
 * whichever box numberMode selects, so the flag must match the box that is shown. panelShown stops
 * a second show, and stops a hide when the bar is already hidden. A release on the root view hides
 * the bar and clears its input.
 */
package com.welriza.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welriza.app.R;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.util.KeyboardUtil;

/**
 * 评论输入栏
 */
public class CommentBar {
    private Context context;
    private SendListener sendListener;

    private View rootView;
    private EditText commentInput;

    private EditText numberInput;  // 礼物模式使用的输入框

    private ImageButton sendButton;

    /**
     * True between a show call and the next hidePanel; it starts false, so hidePanel before any
     * show does nothing.
     */
    private boolean panelShown;

    /**
     * Chooses numberInput over commentInput for reading, hinting and clearing; only showChat and
     * showInput set it.
     */
    private boolean numberMode;

    public CommentBar(final View view, Context context) {
        this.context = context;
        this.rootView = view;

        commentInput = (EditText) view.findViewById(R.id.et_comment);
        // Only the comment box gets the character filter; the number box takes whatever its layout
        // allows.
        commentInput.setFilters(new InputFilter[]{ new SpecialCharFilter() });
        numberInput = (EditText) view.findViewById(R.id.et_number);

        sendButton = (ImageButton) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be unset; the text is still sent when it is empty after
                // trimming.
                if (getSendListener(CommentBar.this) != null) {
                    getSendListener(CommentBar.this).send(getText());
                }
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Runs only for touches that no child consumed; returning true on the down event
                // keeps the gesture on the root so the release that hides the bar arrives here.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hidePanel();
                }
                return true;
            }
        });
    }

    public static View getRootView(CommentBar commentBar) {
        return commentBar.rootView;
    }

    public static SendListener getSendListener(CommentBar commentBar) {
        return commentBar.sendListener;
    }

    private void switchMode(String mode) {
        // Any mode other than "gift" shows the comment box.
        if ("gift".equals(mode)) {
            commentInput.setVisibility(View.GONE);
            numberInput.setVisibility(View.VISIBLE);
        } else {
            commentInput.setVisibility(View.VISIBLE);
            numberInput.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the hint as well as the text, so a hint set before a show call is wiped; call setHint
     * after showChat or showInput.
     */
    private void resetInputs() {
        if (numberMode) {
            numberInput.setHint("");
            numberInput.setText("");
        } else {
            commentInput.setHint("");
            commentInput.setText("");
        }
    }

    /**
     * Surrounding whitespace is trimmed, so input of only spaces gives an empty string.
     */
    public String getText() {
        if (numberMode) {
            return numberInput.getText().toString().trim();
        } else {
            return commentInput.getText().toString().trim();
        }
    }

    public void hidePanel() {
        if (!panelShown) return;

        // Slides the bar 100 pixels down over 300 ms and sets it GONE only when the animation
        // ends, so it stays visible during the slide.
        rootView.animate()
                .translationY(100)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getRootView(CommentBar.this).setVisibility(View.GONE);
                    }
                })
                .start();
        // The input is cleared at once, not after the animation, so text must be read before
        // hiding.
        resetInputs();

        if (numberMode) {
            KeyboardUtil.hideKeyboardFromView(numberInput, context);
        } else {
            KeyboardUtil.hideKeyboardFromView(commentInput, context);
        }

        panelShown = false;
    }

    public CommentBar setHint(String str) {
        if (numberMode) {
            numberInput.setHint(str);
        } else {
            commentInput.setHint(str);
        }

        return this;
    }

    public void setSendListener(SendListener listener) {
        sendListener = listener;
    }

    public void showChat() {
        if (panelShown) return;
        numberMode = false;
        switchMode("chat");
        // Slides back to rest in 50 ms; the view becomes VISIBLE only when that animation ends.
        rootView.animate()
                .translationY(0)
                .setDuration(50)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getRootView(CommentBar.this).setVisibility(View.VISIBLE);
                    }
                })
                .start();

        resetInputs();
        // Focus is requested first so the keyboard that opens attaches to this box.
        commentInput.requestFocus();
        KeyboardUtil.showKeyboard(commentInput, context);
        panelShown = true;
    }

    public void showInput(String mode) {
        if (panelShown) return;
        // numberMode is true only for "gift", so text and hint go to the box that is shown.
        numberMode = "gift".equals(mode);
        switchMode(mode);
        rootView.animate()
                .translationY(0)
                .setDuration(50)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getRootView(CommentBar.this).setVisibility(View.VISIBLE);
                    }
                })
                .start();

        resetInputs();
        // This is the box switchMode just made visible, so focus and keyboard go to it.
        EditText input = numberMode ? numberInput : commentInput;
        input.requestFocus();
        KeyboardUtil.showKeyboard(input, context);
        panelShown = true;
    }

    public interface SendListener {
        void send(String comment);
    }
}
