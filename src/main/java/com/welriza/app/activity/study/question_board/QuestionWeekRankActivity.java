/*
 * Activity that only inflates the weekly question rank layout.
 */
package com.welriza.app.activity.study.question_board;

import android.os.Bundle;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;

public class QuestionWeekRankActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_week_rank);
    }
}
