/*
 * Shows the practice tab: a subject switcher and four entry buttons whose titles carry a tag with
 * the current subject name. initViews reads the subject from SubjectManager, labels the views and
 * routes all clicks to onClick. Picking a subject in the dialog calls the switchSubject API. On
 * success it stores the subject and posts EC_10020 on EventBus, which this fragment also receives
 * in onSubjectEvent, so refresh reloads the name and redraws every title. The subjectName field is
 * shared state that initViews and refresh both set before any title is built.
 */
package com.welriza.app.activity.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.activity.live.LiveRefreshable;
import com.welriza.app.activity.more.contest.ContestListActivity;
import com.welriza.app.activity.more.download.DataDownloadListAty;
import com.welriza.app.activity.study.KnowledgeActivity;
import com.welriza.app.activity.study.QuestionActivity;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.BoldTagSpan;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.StyledText;
import com.welriza.app.widget.dialog.SubjectSelectDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import api.UserApi;

import base.BaseResponse;

public class TabMoreFragment extends BaseFragment implements View.OnClickListener, LiveRefreshable {

    private TextView switchSubjectsView;
    /**
     * Current subject name; setTitleWithSubject builds its tag span from this field, so it must be
     * assigned before titles are drawn, as initViews and refresh both do.
     */
    private String subjectName;
    private TextView firstTitleView;
    private TextView secondTitleView;
    private TextView thirdTitleView;
    private TextView fourthTitleView;

    private void initViews(View view) {
        subjectName = SubjectManager.getCurrentSubject().getSubject_name();
        TextView fakeBoldTextView = view.findViewById(R.id.tv_fake_bold);
        fakeBoldTextView.setText(new StyledText("练习", new DefaultSpanStyle()));

        firstTitleView = view.findViewById(R.id.title1);
        secondTitleView = view.findViewById(R.id.title2);
        thirdTitleView = view.findViewById(R.id.title3);
        fourthTitleView = view.findViewById(R.id.title4);
        switchSubjectsView = (TextView) view.findViewById(R.id.switch_subjects);
        switchSubjectsView.setText(subjectName);
        switchSubjectsView.setOnClickListener(this);

        setTitleWithSubject(firstTitleView, "知识点", subjectName);
        setTitleWithSubject(secondTitleView, "刷题", subjectName);
        setTitleWithSubject(thirdTitleView, "在线测试", subjectName);
        setTitleWithSubject(fourthTitleView, "资料下载", subjectName);

        view.findViewById(R.id.btn_knowledge).setOnClickListener(this);
        view.findViewById(R.id.btn_quiz).setOnClickListener(this);
        view.findViewById(R.id.btn_data_download).setOnClickListener(this);
        view.findViewById(R.id.btn_exam).setOnClickListener(this);
    }

    public static TabMoreFragment newInstance() {
        return new TabMoreFragment();
    }

    /**
     * Builds the title, two spaces and the subject name, puts a BoldTagSpan over the subject part,
     * then fake-bolds the view's paint. The span starts one character after the title, so it also
     * covers the second space. For title "刷题" (length 2) and a two-character subject the label has
     * length 6, and the span runs from 3 to 6. The visible subject text comes from the parameter,
     * while the tag itself is built from the field, as noted below.
     */
    private void setTitleWithSubject(TextView textView, String title, String subjectName) {
        StringBuilder label = new StringBuilder();
        // the tag span is built from the stored subject name field
        BoldTagSpan bts = new BoldTagSpan(getContext(), 0xff00c7bf, 0xff00c7bf,
                this.subjectName, true,
                12f);
        bts.setPadding(10);
        label.append(title).append(
                "  " + subjectName
        );
        SpannableString spanText = new SpannableString(label.toString());
        spanText.setSpan(bts, title.length() + 1,
                label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanText);
        // Fake bold is set on the paint, so it applies to all text in this view, tag included, not
        // only the title part.
        textView.getPaint().setFakeBoldText(true);
    }

    /**
     * Opens a subject picker of the jinSai type; the chosen subject goes to subjectSelectListener,
     * which performs the switch.
     */
    private void showSubjectDialog() {
        SubjectSelectDialog subjectSelectDialog = new SubjectSelectDialog(switchSubjectsView.getContext());
        subjectSelectDialog.setType(SubjectSelectDialog.DialogType.jinSai);
        subjectSelectDialog.setItemClick(subjectSelectListener);
        subjectSelectDialog.show();
    }

    /**
     * Both event codes lead to the same refresh. EC_10020 is also the code this fragment posts
     * after its own successful switch, so its labels update through this path too. Exceptions from
     * refresh are caught and printed here.
     */
    @Subscribe
    public void onSubjectEvent(Event event) {
        if (event != null) {
            if (event.getCode() == C.EventCode.EC_10020) {
                try {
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (event.getCode() == C.EventCode.EC_10019) {
                try {
                    refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every branch reports the click to the analytics helper exactly once, either just before an
     * early return or at the end. The four navigation buttons skip the launch when FastClickUtil
     * reports a fast click; the subject switcher is not throttled. An id not listed falls through
     * the switch and is only tracked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_knowledge:
                if (FastClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                KnowledgeActivity.launch(getContext());
                break;
            case R.id.btn_quiz:
                if (FastClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                QuestionActivity.start(getContext());
                break;
            case R.id.btn_data_download:
                if (FastClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                DataDownloadListAty.launch(getContext());
                break;
            case R.id.switch_subjects:
                showSubjectDialog();
                break;
            case R.id.btn_exam:
                if (FastClickUtil.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ContestListActivity.start(getContext());
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Handles a picked subject: logs an analytics event with the subject name, shows a progress
     * dialog and asks the server to switch. The dialog is dismissed on both success and error.
     * Only response code 1 updates the label and SubjectManager and posts EC_10020. Any other code
     * shows the server message when one is present and leaves the previous subject in place.
     */
    private SubjectSelectDialog.OnSubjectSelectListener subjectSelectListener = new SubjectSelectDialog.OnSubjectSelectListener() {
        @Override
        public void onSubjectSelected(String subjectId, String subjectName) {
            HashMap<String, Object> stringObjectHashMap = new HashMap<>();
            stringObjectHashMap.put("学科", subjectName);
            SensorsTracker.INSTANCE.trackEventWithProps(getContext(), "练习_学科选择_弹窗_选择", stringObjectHashMap);
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage("正在切换学科...");
            dialog.show();
            // The request is bound to this fragment's lifecycle with bindToLifecycle and scheduled
            // through RxSchedulers before subscribing.
            ApiClient.getApiRetrofit().create(UserApi.class).switchSubject(subjectId)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse>(getContext()) {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            dialog.dismiss();
                            if (baseResponse.getCode() == 1) {
                                switchSubjectsView.setText(subjectName);
                                // SubjectManager must hold the new subject before the event is
                                // posted, because refresh reads the name back from it.
                                SubjectManager.setCurrentSubject(subjectId);
                                EventBus.getDefault().post(new Event<>(C.EventCode.EC_10020));
                            } else if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                                App.getInstance().showToast(baseResponse.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            dialog.dismiss();
                        }
                    });
        }
    };

    /**
     * Registers on EventBus before building the views so subject events reach onSubjectEvent. Once
     * initViews has run, refresh finds switchSubjectsView set and redraws the titles.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_more, container, false);
        EventBus.getDefault().register(this);
        initViews(view);
        return view;
    }

    /**
     * Rereads the subject name from SubjectManager and redraws the switcher and the four titles.
     * Before onCreateView has run, switchSubjectsView is null, so only the field is updated and
     * initViews draws the titles later.
     */
    @Override
    public void refresh() {
        subjectName = SubjectManager.getCurrentSubject().getSubject_name();
        if (switchSubjectsView != null) {
            switchSubjectsView.setText(subjectName);
            setTitleWithSubject(firstTitleView, "知识点", subjectName);
            setTitleWithSubject(secondTitleView, "刷题", subjectName);
            setTitleWithSubject(thirdTitleView, "在线测试", subjectName);
            setTitleWithSubject(fourthTitleView, "资料下载", subjectName);
        }
    }
}
