/*
 * Shows a course-rating screen for one sub-class, with a five-star score, three level pickers and
 * a free-text comment, and sends the result to the live-class API. onCreate wires up the views.
 * When the launch intent carries both the id and the title, it calls loadFeedback, which fills the
 * form from any saved rating and sets hasFeedback. submitFeedback later reads that flag to choose
 * between updating and creating, and it finishes the screen when the server answers with result 1.
 * Star state lives only in the selected flag of the five ImageViews: selectStars sets it and
 * countSelectedStars reads it back.
 */
package com.welriza.app.activity.live.live_play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.live.Feedback;
import com.welriza.app.bean.live.FeedbackResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.widget.LevelView;
import com.welriza.app.widget.TitleBar;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.LiveClassApi;
import base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the confirm button and the five star rows, so onClick
 * dispatches on the view id.
 */
public class LiveGradeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Both lists are filled in onCreate in star order 1 to 5. Index i in starLayouts is the
     * tappable row, and index i in starImages is the image whose selected flag marks that star as
     * chosen.
     */
    private List<View> starLayouts = new ArrayList<>();
    private List<ImageView> starImages = new ArrayList<>();
    private LiveClassApi apiService = ApiClient.getApiRetrofit().create(LiveClassApi.class);

    private LevelView diffcultLevelView;
    private LevelView fluencyLevelView;
    private LevelView speedLevelView;
    private EditText commentEdit;
    private TextView titleView;

    private String subClassId;
    /**
     * Stays false until loadFeedback gets a result-1 response that carries a feedback object.
     * While it is false, submitFeedback creates a new rating instead of updating one.
     */
    private boolean hasFeedback;

    /**
     * Counts the selected images rather than finding the highest one. selectStars only ever
     * selects a leading run, so the count equals the score; for example, stars 1 to 3 selected
     * gives 3.
     */
    private int countSelectedStars(){
        int number = 0;
        for ( int i=0; i<starImages.size(); i++ ) {
            if ( starImages.get(i).isSelected() ) {
                number++;
            }
        }
        return number;
    }

    private void loadFeedback() {
        apiService.getFeedback(subClassId).compose( bindToLifecycle() )
                .compose( RxSchedulers.<FeedbackResponse>applySchedulers() )
                .subscribe( new ZXSubscriber<FeedbackResponse>(activityContext) {
                    @Override
                    public void onNext(FeedbackResponse response) {
                        super.onNext(response);
                        // Only result 1 touches the form. Any other result leaves the fields as
                        // they were and hasFeedback false.
                        if( response.getResult() == 1 ) {
                            if ( response.feedback == null ) {
                                //没有反馈 要创建
                                hasFeedback = false;
                            }else {
                                //已经有反馈，需要更新
                                hasFeedback = true;
                                Feedback feedback = response.feedback;
                                selectStars(feedback.score);
                                // Stored levels count from 1 while LevelView counts from 0, so
                                // each value is shifted down by one and clamped at 0. A stored 3
                                // shows level 2, and a stored 0 or negative value shows level 0.
                                diffcultLevelView.setLevel( feedback.diffcult - 1  < 0 ? 0 : feedback.diffcult - 1 , false );
                                fluencyLevelView.setLevel(feedback.smooth  - 1 < 0 ? 0 : feedback.smooth  - 1 , false);
                                speedLevelView.setLevel(feedback.rhythm  - 1 < 0 ? 0 : feedback.rhythm  - 1 , false);
                                commentEdit.setText(feedback.content);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void submitFeedback() {
        // The levels are shifted back up by one to match the stored scale, so picker index 0 is
        // sent as 1. Only the star count is checked, and the trimmed comment may be empty.
        int star = countSelectedStars();
        int diffcult = diffcultLevelView.getSelectedLevel() + 1;
        int fluency = fluencyLevelView.getSelectedLevel() + 1;
        int speed =speedLevelView.getSelectedLevel() + 1;
        String content = commentEdit.getText().toString().trim();

        // A zero score stops before any request is made, so at least one star must be chosen.
        if ( star == 0 ) {
            App.getInstance().showToast("请选择课程评分");
            return;
        }

        // If loadFeedback has not returned yet, or failed, hasFeedback is still false and this
        // falls through to createFeedback.
        if ( hasFeedback ) {
            apiService.updateFeedback(subClassId, star, diffcult, fluency, speed, content)
                    .compose( bindToLifecycle() )
                    .compose( RxSchedulers.<BaseResponse>applySchedulers() )
                    .subscribe( new ZXSubscriber<BaseResponse>(activityContext) {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            if ( baseResponse.getResult() == 1 ) {
                                App.getInstance().showToast("评分成功");
                                // The screen closes only after result 1, which leaves the form in
                                // place for another try when the server refuses.
                                finish();
                            }else {
                                App.getInstance().showToast("评分失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } else {
            apiService.createFeedback(subClassId, star, diffcult, fluency, speed, content)
                    .compose( bindToLifecycle() )
                    .compose( RxSchedulers.<BaseResponse>applySchedulers() )
                    .subscribe( new ZXSubscriber<BaseResponse>(activityContext) {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            if ( baseResponse.getResult() == 1 ) {
                                App.getInstance().showToast("评分成功");
                                finish();
                            }else {
                                App.getInstance().showToast("评分失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    /**
     * Lets the ScrollView take focus before its children and grab it on every touch, so tapping
     * outside the comment box pulls focus away from the EditText. Returning false leaves the event
     * to the ScrollView's own scrolling.
     */
    private void setupScrollFocus() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // 其他纵向滑动事件会传递给下一层
                return false;
            }
        });
    }

    /**
     * Selects the first number star images and clears the rest. For example, 3 selects indexes 0
     * to 2, 0 clears all five, and any value of 5 or more selects all five.
     */
    private void selectStars(int number) {
        for ( int i=0; i<starImages.size(); i++ ) {
            if ( i < number ) {
                starImages.get(i).setSelected(true);
            }else {
                starImages.get(i).setSelected(false);
            }
        }
    }

    /**
     * Puts both keys that onCreate checks for, so a launch through this method leads to
     * loadFeedback.
     */
    public static void start(Context context, String subClassId, String subClassName) {
        Intent intent = new Intent(context, LiveGradeActivity.class);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("title", subClassName);
        context.startActivity(intent);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_confirm:{
                //点击了提交按钮
                submitFeedback();
            }break;
            // The first star toggles: when it is the only one chosen, tapping it clears the score
            // to 0, and otherwise it sets the score to 1. Stars 2 to 5 always set the score to
            // their own position; for example, tapping star 4 when 2 are chosen gives 4.
            case R.id.rl_star_1:{
                //点击了第一个星星
                if ( starImages.get(0).isSelected() && countSelectedStars() == 1 ) {
                    //之前有选中，取消选中
                    selectStars(0);
                }else {
                    //之前没选中
                    selectStars(1);
                }
            }break;
            case R.id.rl_star_2:{
                //点击了第二个星星
                selectStars(2);
            }break;
            case R.id.rl_star_3:{
                selectStars(3);
            }break;
            case R.id.rl_star_4:{
                selectStars(4);
            }break;
            case R.id.rl_star_5:{
                selectStars(5);
            }break;
        }
        // Runs after every branch, including ids not handled above, to report the click to the
        // analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_grade);
        TitleBar title = (TitleBar)findViewById(R.id.titleBar);
        title.setMode(TitleBar.Mode.TITLE);
        title.setTitle("课程评分");
        title.setRightIcon(0);
        title.setClickListener(new TitleBar.ClickListener(){
            @Override
            public void onLeftClick(View v){
                finish();
            }

            @Override
            public void onRightClick(View v){
            }
        });

        setupScrollFocus();

        commentEdit = (EditText)findViewById(R.id.et_edtitext);
        titleView = (TextView)findViewById(R.id.text);

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        // The add order fixes the index of each star, which selectStars and countSelectedStars
        // depend on.
        starLayouts.add(findViewById(R.id.rl_star_1));
        starLayouts.add(findViewById(R.id.rl_star_2));
        starLayouts.add(findViewById(R.id.rl_star_3));
        starLayouts.add(findViewById(R.id.rl_star_4));
        starLayouts.add(findViewById(R.id.rl_star_5));

        starImages.add((ImageView) findViewById(R.id.cb_star_1));
        starImages.add((ImageView) findViewById(R.id.cb_star_2));
        starImages.add((ImageView) findViewById(R.id.cb_star_3));
        starImages.add((ImageView) findViewById(R.id.cb_star_4));
        starImages.add((ImageView) findViewById(R.id.cb_star_5));

        // Only the row layouts get the listener, and onClick matches their ids, not the image ids.
        for ( View view : starLayouts) {
            view.setOnClickListener(this);
        }

        diffcultLevelView = (LevelView)findViewById(R.id.levelview_diffcult);
        fluencyLevelView = (LevelView)findViewById(R.id.levelview_fluency);
        speedLevelView = (LevelView)findViewById(R.id.levelview_speed);
        // Without both extras, subClassId stays null and no feedback is loaded, though the form
        // can still be submitted.
        if ( getIntent().hasExtra("subClassId") && getIntent().hasExtra("title") ) {
            subClassId = getIntent().getStringExtra("subClassId");
            titleView.setText(getIntent().getStringExtra("title"));
            loadFeedback();
        }
    }
}
