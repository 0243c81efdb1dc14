/*
 * Collects a feedback message and exactly one category, then posts them to the server together
 * with the app version, OS version and device name. Two 0/1 flags decide whether the submit button
 * is enabled: lengthOk is set by the text watcher and categorySelected by the category click
 * listener. The click handler checks the content and category again before it disables the button
 * and calls postFeedback, whose callbacks re-enable the button and close the screen on success.
 * Category checkboxes are built in CATEGORIES order, so a list index links each box to its name.
 */
package com.welriza.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.CallbackErrorHandler;
import com.welriza.app.network.SimpleResultCallback;
import com.welriza.app.util.AppUtil;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.TitleBar;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import api.ErrorHandler;
import api.UserApi;

import base.BaseResponse;

import retrofit2.Call;

public class FeedbackActivity extends BaseActivity {
    private static final int MAX_LENGTH = 500;
    /**
     * The last, empty entry still gets a box, which is made invisible. If it is ever checked,
     * findSelectedCategory returns "" and the submit handler rejects it.
     */
    private static final String[] CATEGORIES = {"知识点", "直播和回放", "题库刷题", "付款和退款", "线下班", "冬/夏令营", "测试和考试", "其他", ""};
    private TitleBar titleBar;
    private TextView countText;
    private EditText contentEdit;
    private Button submitButton;
    private FlexboxLayout categoryContainer;
    private List<CheckBox> categoryBoxes;
    /**
     * Set to 1 while some box is checked and back to 0 when the checked box is clicked again.
     */
    private int categorySelected = 0;
    /**
     * Starts at 0, so the button stays disabled until the user has typed something.
     */
    private int lengthOk;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void updateSubmitState() {
        // Both flags are 0 or 1, so the product is positive only when the text length is
        // acceptable and a category is checked.
        submitButton.setEnabled(lengthOk * categorySelected > 0);
    }

    /**
     * Returns the name of the first checked box, or "" if none is checked. The click listener
     * keeps at most one box checked.
     */
    private String findSelectedCategory() {
        for (int i = 0; i < categoryBoxes.size(); i++) {
            CheckBox checkBox = categoryBoxes.get(i);
            if (checkBox.isChecked()) {
                return CATEGORIES[i];
            }
        }
        return "";
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("用户反馈");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        countText = findViewById(R.id.text1);
        countText.setText("还能输入" + MAX_LENGTH + "字");
        contentEdit = findViewById(R.id.tv_content);
        // setFilters replaces the whole filter array, so SpecialCharFilter is the only input
        // filter on this field.
        contentEdit.setFilters(new InputFilter[]{new SpecialCharFilter()});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the untrimmed text. For example, 20 characters leave 480, so lengthOk
                // becomes 1. An empty field leaves 500 and 501 characters leave -1, and both set
                // it to 0. Whitespace-only text passes here but is caught by the trimmed check on
                // submit.
                int leftLength = MAX_LENGTH - s.toString().length();
                countText.setText("还能输入" + leftLength + "字");
                if (leftLength < 0) {
                    lengthOk = 0;
                } else if (leftLength < MAX_LENGTH) {
                    lengthOk = 1;
                } else {
                    lengthOk = 0;
                }
                updateSubmitState();
            }
        });

        submitButton = findViewById(R.id.btn_confirm);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> {
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                App.getInstance().showToast("请一定留下您宝贵的意见");
                return;
            }
            if (content.length() > MAX_LENGTH) {
                App.getInstance().showToast("您输入的内容过长，请限制在" + MAX_LENGTH + "字以内");
                return;
            }
            String category = findSelectedCategory();
            if (TextUtils.isEmpty(category)) {
                App.getInstance().showToast("请选择问题分类");
                return;
            }
            // Disabling before the request stops repeated taps from sending duplicate feedback.
            // Both callbacks turn the button back on.
            submitButton.setEnabled(false);
            SensorsTracker.INSTANCE.trackEventByName(this, "用户反馈_提交_点击");
            postFeedback(content, category);
        });
        categoryContainer = findViewById(R.id.category_container);
        categoryBoxes = new ArrayList<>();
        for (int i = 0; i < CATEGORIES.length; i++) {
            RelativeLayout layout = new RelativeLayout(this);
            CheckBox checkBox = new CheckBox(this);
            // The box itself ignores clicks. The surrounding RelativeLayout receives them and
            // CategoryClickListener toggles the box.
            checkBox.setClickable(false);
            checkBox.setText(CATEGORIES[i]);
            checkBox.setBackground(getResources().getDrawable(R.drawable.selector_feedback_category));
            checkBox.setTextColor(Color.parseColor("#3f3f3f"));
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            checkBox.setButtonDrawable(android.R.color.transparent);
            checkBox.setWidth(DensityUtil.dp2px(FeedbackActivity.this, 100));
            checkBox.setPadding(
                    DensityUtil.dp2px(FeedbackActivity.this, 4), DensityUtil.dp2px(FeedbackActivity.this, 8),
                    DensityUtil.dp2px(FeedbackActivity.this, 4), DensityUtil.dp2px(FeedbackActivity.this, 8));
            checkBox.setGravity(Gravity.CENTER);
            layout.setOnClickListener(new CategoryClickListener(checkBox, i));
            layout.addView(checkBox);
            categoryContainer.addView(layout);
            // The layout params exist only after addView, because the FlexboxLayout supplies them.
            // The 20 margins are raw pixels, unlike the dp-converted sizes above.
            FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMargins(0, 20, 0, 20);
            if (i == CATEGORIES.length - 1) {
                checkBox.setVisibility(View.INVISIBLE);
            }
            categoryBoxes.add(checkBox);
        }
    }

    private void postFeedback(String content, String category) {
        ApiClient.getApiRetrofit()
                .create(UserApi.class)
                .createFeedback(content, category, "v" + AppUtil.getVersionName(this),
                        "Android " + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT,
                        Build.MODEL + " " + Build.MANUFACTURER)
                .enqueue(new CallbackErrorHandler<>(new SimpleResultCallback<BaseResponse>() {
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        submitButton.setEnabled(true);
                        new ErrorHandler().handleError(activityContext, t);
                    }

                    @Override
                    public void onSuccess(Call<BaseResponse> call, BaseResponse data) {
                        submitButton.setEnabled(true);
                        // A result of 1 means success, which shows a toast and closes the screen.
                        // Otherwise the server message is shown, or a generic failure toast if it
                        // is empty.
                        if (data.getResult() == 1) {
                            App.getInstance().showToast("提交成功");
                            finish();
                        } else if (!TextUtils.isEmpty(data.getMsg())) {
                            App.getInstance().showToast(data.getMsg());
                        } else {
                            App.getInstance().showToast("提交失败");
                        }
                    }
                }));
    }

    /**
     * Inner class that changes the outer activity's categorySelected and categoryBoxes. index must
     * match the box's position in both lists.
     */
    public class CategoryClickListener implements View.OnClickListener {
        private CheckBox checkBox;
        private int index;

        public CategoryClickListener(CheckBox checkBox, int index) {
            this.checkBox = checkBox;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                checkBox.setTextColor(Color.parseColor("#3f3f3f"));
                // Clicking the checked box clears the only selection, so the submit button is
                // disabled again.
                categorySelected = 0;
                updateSubmitState();
            } else {
                checkBox.setChecked(true);
                checkBox.setTextColor(Color.parseColor("#ffffff"));
                categorySelected = 1;
                updateSubmitState();
                SensorsTracker.INSTANCE.trackEventByName(FeedbackActivity.this, "用户反馈_问题分类_选择");
            }
            //把其他的选中状态设为 false，确保一次只能选中一个
            for (int i = 0; i < categoryBoxes.size(); i++) {
                // Selecting a new box already set categorySelected to 1, so this loop only
                // unchecks the others and resets their text colour to the default.
                if (index != i) {
                    if (categoryBoxes.get(i).isChecked()) {
                        categoryBoxes.get(i).setChecked(false);
                        categoryBoxes.get(i).setTextColor(Color.parseColor("#3f3f3f"));
                    }
                }
            }
        }
    }
}
