/*
 * Shows the first three names of the weekly question rank in a card that stays hidden until bind
 * has data to show. Clicking the container opens the full rank dialog with the list given through
 * setRankList. If privacy has not been accepted, the click starts the login screen instead, and if
 * no list has been set, the click does nothing.
 */
package com.welriza.app.activity.study.question_board;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.bean.questions.QuestionWeekRankResponse;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.StyledText;
import com.welriza.app.widget.dialog.QuestionWeekRankDialog;

import java.util.List;

public class WeekRankCard {

    private View rootView;
    private View containerView;
    private TextView firstText, secondText, thirdText;

    private List<String[]> rankList;
    private Activity activity;
    private View card2View;

    public WeekRankCard(View rootView, final Activity activity) {
        this.activity = activity;
        this.rootView = rootView;

        this.containerView = rootView.findViewById(R.id.container);
        this.card2View = rootView.findViewById(R.id.card2);

        firstText = rootView.findViewById(R.id.tv_first);
        secondText = rootView.findViewById(R.id.tv_second);
        thirdText = rootView.findViewById(R.id.tv_third);

        // The three name rows stay hidden until bind fills them, so fewer than three users leaves
        // the unused rows hidden.
        firstText.setVisibility(View.GONE);
        secondText.setVisibility(View.GONE);
        thirdText.setVisibility(View.GONE);

        TextView tvShuatibang = rootView.findViewById(R.id.tv_shuatibang);
        tvShuatibang.setText(new StyledText("每周刷题榜", new DefaultSpanStyle()));

        // The whole card stays hidden until bind finds a lucky user or a non-empty rank list.
        rootView.setVisibility(View.GONE);

        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().isPrivacyAccepted() == false) {
                    NewLoginActivity.start(activity);
                    return;
                }

                // Nothing happens on click until setRankList has supplied a list.
                if (rankList != null) {
                    QuestionWeekRankDialog dialog = new QuestionWeekRankDialog(activity);
                    dialog.show();
                    dialog.updateItems(rankList);
                }
            }
        });
    }

    /**
     * Root visibility is only ever turned on here, never back off, so once it has been shown the
     * card stays visible across later binds. The rank user list must not be null.
     */
    public void bind(QuestionWeekRankResponse weekRank) {

        if (weekRank.getLuckUser() != null) {
            rootView.setVisibility(View.VISIBLE);
        }

        if (weekRank.getRankUserList().size() == 0) {
            card2View.setVisibility(View.GONE);
        } else {
            card2View.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            secondText.setVisibility(View.GONE);
            thirdText.setVisibility(View.GONE);

            for (int i = 0; i < weekRank.getRankUserList().size(); i++) {
                QuestionWeekRankResponse.RankUser user = weekRank.getRankUserList().get(i);
                String name;
                // An empty user name is replaced by one of two fallback names, chosen by whether
                // is_check equals 1.
                if (user.is_check == 1) {
                    name = TextUtils.isEmpty(user.user_name) ? "无名氏大佬" : user.user_name;
                } else {
                    name = TextUtils.isEmpty(user.user_name) ? "我是大坏蛋" : user.user_name;
                }

                // Only the first three users are shown. For example, with 5 users, indices 0 to 2
                // fill the rows and indices 3 and 4 are skipped.
                if (i == 0) {
                    firstText.setText(name);
                    firstText.setVisibility(View.VISIBLE);
                } else if (i == 1) {
                    secondText.setText(name);
                    secondText.setVisibility(View.VISIBLE);
                } else if (i == 2) {
                    thirdText.setText(name);
                    thirdText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setRankList(List<String[]> rankList) {
        this.rankList = rankList;
    }
}
