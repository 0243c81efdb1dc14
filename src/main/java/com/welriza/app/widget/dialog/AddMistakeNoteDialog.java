/*
 * Collects a note of up to 200 characters in a bottom sheet and submits it for the mistake id
 * given through setMistakeId. createContentView inflates the layout and hands it to initViews,
 * which wires the buttons, the input filters and a counter that enables the confirm button only
 * while text is present. submitNote sends the trimmed text through MistakeNoteApi and closes the
 * sheet when the response reports success. dismiss always hides the keyboard first.
 */
package com.welriza.app.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.ZXBottomDialog;

import api.MistakeNoteApi;
import base.BaseResponse;

public class AddMistakeNoteDialog extends ZXBottomDialog {
    private EditText editText;
    private TextView tvTip;
    private TextView confirmButton;
    private String mistakeId;

    public void initViews(View view){
        tvTip = view.findViewById(R.id.tv_tip);
        editText = view.findViewById(R.id.edittext);
        confirmButton = view.findViewById(R.id.tv_confirm);
        view.findViewById(R.id.tv_cancel).setOnClickListener(v->dismiss());
        confirmButton.setOnClickListener(v->submitNote());

        // Starts disabled because the field is empty when the sheet opens; the text watcher
        // enables it once text is entered.
        setConfirmEnabled(false);

        // The length filter caps input at 200 characters, the same figure the counter divides by,
        // so the counter never goes past 200/200.
        editText.setFilters(new InputFilter[]{new SpecialCharFilter(),new InputFilter.LengthFilter(200)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts raw characters, spaces included; e.g. typing "ab " shows 3/200 and
                // enables confirm.
                int length = editable.toString().length();
                tvTip.setText(String.format("%s/200",length));
                setConfirmEnabled(length > 0);
            }
        });

        KeyboardUtil.showKeyboard(editText,getContext());
    }

    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        confirmButton.setTextColor(Color.parseColor(enabled ? "#FFAC1B" : "#b2b2b2"));
    }

    private void submitNote(){
        // Nothing is sent without a mistake id, so setMistakeId must be called before the user can
        // submit.
        if (TextUtils.isEmpty(mistakeId))
            return;
        String notes = editText.getText().toString().trim();
        // The text is trimmed here, so input made only of whitespace enables the button, but
        // submitting it sends nothing.
        if (TextUtils.isEmpty(notes)){
            return;
        }
        MistakeNoteApi getMistakeAnalyze = ApiClient.getApiRetrofit().create(MistakeNoteApi.class);
        getMistakeAnalyze.addWrongNote(mistakeId,notes).compose(RxSchedulers.<BaseResponse>applySchedulers()).subscribe(new ZXSubscriber<BaseResponse>(){
            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                // Only code 1 counts as success; any other code keeps the sheet open and shows the
                // server's message.
                if (response.getCode() == 1){
                    AddMistakeNoteDialog.this.dismiss();
                    App.getInstance().showToast("添加成功");
                }else {
                    App.getInstance().showToast(response.getMsg());
                }
            }
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    @Override
    public void dismiss() {
        // The context is cast to Activity, so this dialog must be hosted in an activity context.
        KeyboardUtil.hideKeyboard((Activity) getContext());
        super.dismiss();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_add_mistake_note_dialog,container,false);
        initViews(view);
        return view;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public float getDimAmount() {
        return 0.08f;
    }

    public void setMistakeId(String mistakeId) {
        this.mistakeId = mistakeId;
    }
}
