/*
 * Builds a bottom-anchored unlock prompt. The constructor inflates the layout and looks up the
 * title, subtitle and icon views right away, so the chained setters can fill them in before show()
 * is called. setType picks one of two preset title-and-icon pairs. Each call to show() wraps the
 * same root view in a new DialogPlus and routes clicks by view id: the close icon only dismisses,
 * and the confirm button dismisses and then calls the confirm listener.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.welriza.app.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UnLockDialog {
    /**
     * Optional; when it is null, the confirm button only closes the dialog.
     */
    private OnConfirmClickListener confirmListener;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private View rootView;
    private Context context;

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnLockType {
    }

    public UnLockDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        // It is inflated with no parent, so the layout params on the layout's root are dropped and
        // DialogPlus's content holder sizes the view.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_unlock, null);
        titleView = rootView.findViewById(R.id.tv_title);
        subtitleView = rootView.findViewById(R.id.tv_subtitle);
        iconView = rootView.findViewById(R.id.iv_icon);
    }


    public UnLockDialog setIconRes(@DrawableRes int res) {
        iconView.setImageResource(res);
        return this;
    }

    public UnLockDialog setConfirmListener(OnConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }


    public UnLockDialog setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        return this;
    }


    public UnLockDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * TYPE_1 and TYPE_2 each set a title string and an icon, and any other value changes nothing
     * but still returns this for chaining. No subtitle is set here, so callers add one with
     * setSubtitle.
     */
    public UnLockDialog setType(@UnLockType int type) {
        if (type == TYPE_1) {
            setTitle(context.getString(R.string.unlock_title_1));
            setIconRes(R.drawable.icon_popup_unlock_pay);
        } else if (type == TYPE_2) {
            setTitle(context.getString(R.string.unlock_title_2));
            setIconRes(R.drawable.icon_popup_answer_pay);
        }
        return this;
    }


    public void show() {
        // Being cancelable, the dialog can also be closed by back press without the confirm
        // listener running.
        DialogPlus dialogPlus = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(rootView))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.iv_close:
                                dialog.dismiss();
                                break;
                            case R.id.btn_confirm:
                                // The dialog is dismissed before the listener runs, and the
                                // listener receives the tapped confirm view rather than the
                                // dialog.
                                dialog.dismiss();
                                if (confirmListener != null) {
                                    confirmListener.onConfirm(view);
                                }
                                break;
                        }
                    }
                }).create();
        dialogPlus.show();
    }

    public interface OnConfirmClickListener {
        void onConfirm(View view);
    }
}
