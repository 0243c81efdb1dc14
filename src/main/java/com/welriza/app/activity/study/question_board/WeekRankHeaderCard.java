/*
 * Drives the large first-screen header of the weekly rank, which has two parts that are shown
 * separately. card1 shows the lucky user's rank number, name, slogan, round avatar and top value,
 * and card2 lists the first three rank names. The whole header stays hidden until bind shows
 * either card. The week rank button opens the full rank dialog, or the login screen if privacy has
 * not been accepted. The rule button always opens the rules dialog, and setModalaoClickListener
 * lets the caller handle the remaining button.
 */
package com.welriza.app.activity.study.question_board;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.bean.questions.QuestionWeekRankResponse;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.widget.dialog.QuestionWeekRankDialog;
import com.welriza.app.widget.dialog.ShuangtibangRuleDialog;

import java.util.List;

/**
 * 每周排行榜中第一屏大区域
 */

public class WeekRankHeaderCard {

    private View rootView;
    private ImageView avatarView;
    private TextView nickText, sloganText, topText;
    private TextView firstText, secondText, thirdText;
    private TextView titleText;

    /**
     * Set by the caller through setRankList; until it is set, the week rank button does nothing.
     */
    private List<String[]> rankList;

    private Activity activity;
    /**
     * Filled from the lucky user during bind; it is null before the first bind and keeps its old
     * value when a later bind has no lucky user.
     */
    private String luckRankInfoId;

    private View card1View;
    private View card2View;

    public WeekRankHeaderCard(View rootView, final Activity activity) {
        this.activity = activity;
        this.rootView = rootView;
        rootView.findViewById(R.id.btn_week_bang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.getInstance().isPrivacyAccepted() == false) {
                    NewLoginActivity.start(activity);
                    return;
                }

                if (rankList != null) {
                    QuestionWeekRankDialog dialog = new QuestionWeekRankDialog(activity);
                    dialog.show();
                    dialog.updateItems(rankList);
                }
            }
        });

        // The rules dialog opens without the privacy check that the rank button uses.
        rootView.findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShuangtibangRuleDialog dialog = new ShuangtibangRuleDialog(activity);
                dialog.show();
            }
        });

        card1View = rootView.findViewById(R.id.card1);
        card2View = rootView.findViewById(R.id.card2);

        titleText = rootView.findViewById(R.id.tv_title);

        avatarView = rootView.findViewById(R.id.iv_avatar);
        nickText = rootView.findViewById(R.id.tv_nick);
        sloganText = rootView.findViewById(R.id.tv_slogan);
        topText = rootView.findViewById(R.id.tv_top);

        firstText = rootView.findViewById(R.id.tv_first);
        secondText = rootView.findViewById(R.id.tv_second);
        thirdText = rootView.findViewById(R.id.tv_third);

        // The name rows start hidden and are shown one by one as bind finds users.
        firstText.setVisibility(View.GONE);
        secondText.setVisibility(View.GONE);
        thirdText.setVisibility(View.GONE);

        // Hidden until bind finds data for at least one of the two cards.
        rootView.setVisibility(View.GONE);
    }

    public String getLuckRankInfoId() {
        return luckRankInfoId;
    }

    /**
     * Each card is shown or hidden by its own data, and the root is shown when either one has
     * data. The root is never hidden again here, and the rank user list must not be null.
     */
    public void bind(QuestionWeekRankResponse weekRank) {

        if (weekRank.getLuckUser() == null) {
            card1View.setVisibility(View.GONE);
        } else {
            card1View.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);

            this.luckRankInfoId = weekRank.getLuckUser().rankInfoId;

            // The ranking is appended to the title text, so for example ranking 5 ends the title
            // in "NO.5".
            titleText.setText("本周刷题榜 NO." + weekRank.getLuckUser().ranking);

            if (weekRank.getLuckUser().is_check == 1) {
                // An empty user name falls back to one of two fixed names, chosen by whether
                // is_check equals 1.
                nickText.setText(TextUtils.isEmpty(weekRank.getLuckUser().user_name) ? "无名氏大佬" : weekRank.getLuckUser().user_name);
            } else {
                nickText.setText(TextUtils.isEmpty(weekRank.getLuckUser().user_name) ? "我是大坏蛋" : weekRank.getLuckUser().user_name);
            }

            sloganText.setText(weekRank.getLuckUser().user_profile);
            // Glide crops the avatar into a circle and uses the default avatar image both while
            // loading and when the load fails.
            Glide.with(activity).load(weekRank.getLuckUser().avatar)
                    .transform(new CropCircleTransformation(activity))
                    .placeholder(R.drawable.img_avantar_default)
                    .error(R.drawable.img_avantar_default)
                    .into(avatarView);

            setTop(weekRank.getLuckUser().top);
        }

        if (weekRank.getRankUserList().size() == 0) {
            card2View.setVisibility(View.GONE);
        } else {
            card2View.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);

            // The rows are reset before the loop so that a shorter list than the previous bind
            // does not leave old names on screen.
            firstText.setVisibility(View.GONE);
            secondText.setVisibility(View.GONE);
            thirdText.setVisibility(View.GONE);

            for (int i = 0; i < weekRank.getRankUserList().size(); i++) {
                QuestionWeekRankResponse.RankUser user = weekRank.getRankUserList().get(i);
                String name;
                if (user.is_check == 1) {
                    name = TextUtils.isEmpty(user.user_name) ? "无名氏大佬" : user.user_name;
                } else {
                    name = TextUtils.isEmpty(user.user_name) ? "我是大坏蛋" : user.user_name;
                }

                // Only indices 0 to 2 are placed; any users after the third are ignored.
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

    /**
     * Lets the caller decide what the tv_modalao button does, since this card sets no handler for
     * it itself.
     */
    public void setModalaoClickListener(View.OnClickListener listener) {
        rootView.findViewById(R.id.tv_modalao).setOnClickListener(listener);
    }

    /**
     * The int is shown as plain decimal text, so for example 7 becomes "7".
     */
    public void setTop(int top) {
        this.topText.setText(top + "");
    }

    public void setRankList(List<String[]> rankList) {
        this.rankList = rankList;
    }
}
