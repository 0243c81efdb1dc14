/*
 * Full-height bottom dialog for reporting a problem with a quiz question. The user ticks one or
 * more of eight fixed reasons and may add free text of up to 200 characters. The submit button is
 * enabled only while at least one reason is ticked. On submit, the question info from
 * setQuestionInfo, the current subject name, the ticked reasons and the text are joined into one
 * string and sent with device details through the feedback API. The submitting flag blocks
 * repeated submits while a request is pending.
 */
package com.welriza.app.widget.dialog;

import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.CallbackErrorHandler;
import com.welriza.app.network.SimpleResultCallback;
import com.welriza.app.util.AppUtil;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.ZXBottomFullDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import api.ErrorHandler;
import api.UserApi;
import base.BaseResponse;
import retrofit2.Call;

public class QuesReportProblemDialog extends ZXBottomFullDialog {

    private ZXProgressDialog mProgressDialog;
    /*************************ui start******************************/
    private List<CheckBox> mCheckBoxes = new ArrayList<>();
    private final int MAX_LENGTH = 200;//最大字符数
    private EditText mContentInput;
    private Button mSubmitButton;
    private TextView mCountText;
    /**
     * Labels follow the order checkBox_1 to checkBox_8; a label's index is also its checkbox's tag
     * and its key in checkedStates.
     */
    private final String[] options = {"单位错误", "错别字", "答案错误", "缺少参数", "参数不合题意", "解析有误", "缺少图片", "其它"};
    //各个选项的勾选状态
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    /*************************ui end******************************/

    //题目的相关信息
    private String questionId;
    private String sectionName;
    /**
     * Inserted into the report as-is, so 3 becomes 第3题.
     */
    private int questionIndex;
    /**
     * True from the start of submitReport until the request fails, or until 500 ms after a
     * response arrives; while it is set, submit clicks are ignored.
     */
    private boolean submitting = false;

    public void bindViews(View dialogView) {
        mProgressDialog = new ZXProgressDialog(getContext());

        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //多选按钮
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_1));
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_2));
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_3));
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_4));
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_5));
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_6));
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_7));
        mCheckBoxes.add((CheckBox) dialogView.findViewById(R.id.checkBox_8));
        for (int i=0;i<mCheckBoxes.size();i++) {
            mCheckBoxes.get(i).setText(options[i]);
            mCheckBoxes.get(i).setTag(i);//关联一个索引
            // checkListener is assigned by a field initializer, so it is already non-null when
            // bindViews runs from createContentView.
            mCheckBoxes.get(i).setOnCheckedChangeListener(checkListener);
            // Seeding every index with false lets the loops over checkedStates unbox each key 0 to
            // 7 without meeting a missing value.
            checkedStates.put(i,false);
        }

        mContentInput = (EditText) dialogView.findViewById(R.id.edittext);
        mSubmitButton = (Button) dialogView.findViewById(R.id.btn_confirm);
        // Starts disabled because nothing is ticked yet; checkListener turns it on and off
        // afterwards.
        mSubmitButton.setEnabled(false);
        mCountText = (TextView) dialogView.findViewById(R.id.tv_right);
        mCountText.setText("0/" + MAX_LENGTH);
        // The length filter caps typed or pasted text at MAX_LENGTH, so the counter below never
        // goes beyond 200/200.
        mContentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH), new SpecialCharFilter()});
        mContentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                mCountText.setText(content.length() + "/" + MAX_LENGTH);
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A click while a request is pending is tracked and otherwise dropped.
                if (submitting) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                String prefix = "题目ID"+questionId;
                //如：题目ID1931930_卡片1_基础题_第1题
                prefix += "_" + SubjectManager.getCurrentSubject().getName() + "_" +sectionName+ "_第"+questionIndex+"题";
                //拼接错误描述
                String desc = "";
                // Example: with options 0 and 2 ticked, desc becomes 单位错误,答案错误, with a trailing
                // comma, which is cut off below.
                int count = checkedStates.size();
                for (int i=0;i<count;i++) {
                    if (checkedStates.get(i))
                        desc += options[i] + ",";
                }
                // If no reason is ticked, nothing is sent; the disabled button normally keeps this
                // path from being reached.
                if (TextUtils.isEmpty(desc)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // 勾选多个的，中间需要逗号
                desc = desc.substring(0, desc.length()-1);
                String inputDesc = mContentInput.getText().toString().trim();
                // The typed text gets its own underscore separator only when present, so an empty
                // input adds no trailing underscore.
                if (!TextUtils.isEmpty(inputDesc))
                    inputDesc = "_" + inputDesc;
                // Continuing the example with typed text abc, the result is prefix_单位错误,答案错误_abc.
                String content = prefix + "_" + desc + inputDesc;
                submitReport(content);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private void submitReport(String value) {
        // Set before the request is queued, so a second click during the network call returns
        // early.
        submitting = true;
        mProgressDialog.show();
        String version = "v" + AppUtil.getVersionName(getContext());                        //反馈版本
        String system = "Android " + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;   //反馈系统版本
        String model = Build.MODEL + " " + Build.MANUFACTURER;                              //反馈手机型号

        UserApi api = ApiClient.getApiRetrofit().create(UserApi.class);

        // The report is sent with a fixed category string plus the app version, the OS release and
        // SDK level, and the device model and manufacturer.
        Call<BaseResponse> call = api.createFeedback(value, "题库刷题", version, system, model);
        call.enqueue(new CallbackErrorHandler<BaseResponse>(new SimpleResultCallback<BaseResponse>() {

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                // On failure the flag clears at once so the user can retry immediately.
                submitting = false;
                new ErrorHandler().handleError(getContext(), t);
            }

            @Override
            public void onSuccess(Call<BaseResponse> call, BaseResponse response) {
                mProgressDialog.dismiss();
                // On success the flag clears only after 500 ms, posted through the submit button,
                // so clicks in that window are still ignored.
                mSubmitButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitting = false;
                    }
                }, 500);
                // A result of 1 counts as success and closes the dialog; any other result leaves
                // it open and shows the server message, or a generic failure toast when the
                // message is empty.
                if (response.getResult() == 1) {
                    App.getInstance().showToast("提交成功");
                    dismiss();
                } else {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        App.getInstance().showToast(response.getMsg());
                    } else {
                        App.getInstance().showToast("提交失败");
                    }
                }
            }
        }));
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The tag set in bindViews is the option index, boxed as an Integer.
            int index = (int) compoundButton.getTag();
            checkedStates.put(index, b);
            //统计已选多少个，只要大于0，则可提交
            int count = 0;
            // All eight states are recounted on every change rather than kept as a running total,
            // so the button state always matches the current ticks.
            int total = checkedStates.size();
            for (int i=0;i<total;i++) {
                if (checkedStates.get(i))
                    count++;
            }
            if (count > 0) {
                mSubmitButton.setEnabled(true);
            } else {
                mSubmitButton.setEnabled(false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        View fragmentView = inflater.inflate(R.layout.layout_question_report_problem, parent, false);
        bindViews(fragmentView);
        return fragmentView;
    }

    /**
     * Call this before the user can submit; otherwise string concatenation puts null for the id
     * and section and 0 for the index into the prefix.
     */
    public void setQuestionInfo(String qid, String sectionName, int qindex) {
        this.questionId = qid;
        this.sectionName = sectionName;
        this.questionIndex = qindex;
    }
}
