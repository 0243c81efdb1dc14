/*
 * Holds the practice home screen's notice, weekly ranking and worship results as LiveData that the
 * fragment observes. Each load method sends one request and posts the parsed result; a non-1 code
 * shows the server message as a toast instead. The ranking list is one shared mutable list.
 * loadRank clears it in place, then the week ranking response appends rows, and for users who
 * accepted privacy terms the user's own row is inserted at the front.
 */
package com.welriza.app.activity.study;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.questions.QuestionBoardResponse;
import com.welriza.app.bean.questions.QuestionWeekRankResponse;
import com.welriza.app.bean.questions.QuestionWeekUserRankResponse;
import com.welriza.app.bean.questions.QuestionWorshipResponse;
import com.welriza.app.network.ApiClient;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import api.MistakeNoteApi;

public class ShuatiHomeModel extends AndroidViewModel {

    /**
     * Holds a two-element array of title and content, or null when there is no board to show.
     */
    private MutableLiveData<String[]> noticeData = new MutableLiveData<>();
    private MutableLiveData<QuestionWeekRankResponse> weekRankData = new MutableLiveData<>();
    /**
     * Each row is six strings: ranking, name, brush count, rate, top count and a tag of "rank" or
     * "myself".
     */
    private MutableLiveData<List<String[]>> rankListData = new MutableLiveData<>();
    private MutableLiveData<Integer> worshipData = new MutableLiveData<>();
    /**
     * Bumped by every loadRank call; rank responses from an earlier call are ignored.
     */
    private int rankGeneration;

    public ShuatiHomeModel(@NonNull Application application) {
        super(application);

        // Seeded with an empty list so loadRank can clear it and both rank callbacks can add to it
        // without a null check.
        rankListData.setValue(new ArrayList<String[]>());

    }

    /**
     * Called only from loadRank, and only when privacy terms are accepted.
     */
    private void loadUserRank() {
        MistakeNoteApi mistakeNoteApi = ApiClient.getApiRetrofit().create(MistakeNoteApi.class);
        final int generation = rankGeneration;
        mistakeNoteApi.getWeekUserRank().compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionWeekUserRankResponse>() {
            @Override
            public void onNext(QuestionWeekUserRankResponse response) {
                super.onNext(response);
                if (generation != rankGeneration) {
                    return;
                }
                if (response.getCode() == 1) {
                    if (response.getUserRankInfo() != null) {
                        List<String[]> rankList = rankListData.getValue();
                        // The own row uses the current user's nickname and a top count of "0".
                        // Ranking 7 with brush count 120 gives {"7", nickname, "120", rate, "0",
                        // "myself"}.
                        String[] rank = new String[]{"", App.getInstance().getCurrentUserInfo().getNickname(),
                                response.getUserRankInfo().brushNum + "", response.getUserRankInfo().correctRate, 0 + "", "myself"};
                        // A ranking of 0 is shown as a fixed label instead of a number.
                        if (response.getUserRankInfo().ranking == 0) {
                            rank[0] = ">100π";
                        } else {
                            rank[0] = response.getUserRankInfo().ranking + "";
                        }
                        // Inserting at index 0 puts the own row first whichever response lands
                        // first. If it lands before the week ranking, the ranked rows are appended
                        // after it; if it lands after, it goes in front of them.
                        rankList.add(0, rank);

                        // The same list object is posted again so observers learn of the in-place
                        // change.
                        rankListData.setValue(rankList);
                    }
                } else {
                    App.getInstance().showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public MutableLiveData<String[]> getNoticeLiveData() {
        return noticeData;
    }

    public MutableLiveData<Integer> getWorshipLiveData() {
        return worshipData;
    }

    public void loadNotice() {
        MistakeNoteApi mistakeNoteApi = ApiClient.getApiRetrofit().create(MistakeNoteApi.class);
        mistakeNoteApi.getBoard().compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionBoardResponse>() {
            @Override
            public void onNext(QuestionBoardResponse response) {
                super.onNext(response);
                if (response.getCode() == 1) {
                    // A missing board or a Boolean in its place both post null, which the notice
                    // card receives as no notice.
                    if (response.board == null) {
                        noticeData.setValue(null);
                    } else if (response.board instanceof Boolean) {
                        noticeData.setValue(null);
                    } else {
                        // Otherwise the board is read through LinkedTreeMap.get with the "title" and
                        // "content" keys.
                        LinkedTreeMap board = (LinkedTreeMap) response.board;
                        noticeData.setValue(new String[]{(String) board.get("title"), (String) board.get("content")});
                    }
                } else {
                    App.getInstance().showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadRank() {
        // Cleared in place before the requests, so a refresh replaces the rows instead of adding
        // to the old ones.
        rankListData.getValue().clear();
        final int generation = ++rankGeneration;
        MistakeNoteApi mistakeNoteApi = ApiClient.getApiRetrofit().create(MistakeNoteApi.class);
        mistakeNoteApi.getWeekRank().compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionWeekRankResponse>() {
            @Override
            public void onNext(QuestionWeekRankResponse response) {
                super.onNext(response);
                if (generation != rankGeneration) {
                    return;
                }
                if (response.getCode() == 1) {
                    weekRankData.setValue(response);
                    // weekRankData is posted for any code-1 response, but rows are appended only
                    // when the user list is non-empty.
                    if (response.getRankUserList().size() > 0) {
                        List<String[]> rankList = rankListData.getValue();
                        for (QuestionWeekRankResponse.RankUser user : response.getRankUserList()
                        ) {
                            String username;
                            // An empty user name is replaced by one of two fixed placeholders,
                            // chosen by whether is_check is 1.
                            if (user.is_check == 1) {
                                username = TextUtils.isEmpty(user.user_name) ? "无名氏大佬" : user.user_name;
                            } else {
                                username = TextUtils.isEmpty(user.user_name) ? "我是大坏蛋" : user.user_name;
                            }
                            rankList.add(new String[]{user.ranking + "", username, user.brush_num + "", user.rate, user.top + "", "rank"});
                        }
                        rankListData.setValue(rankList);
                    }

                } else {
                    App.getInstance().showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

        // The own-row request is sent right away, in parallel with the week ranking request.
        if (App.getInstance().isPrivacyAccepted())
            loadUserRank();
    }

    public MutableLiveData<List<String[]>> getRankListLiveData() {
        return rankListData;
    }


    public MutableLiveData<QuestionWeekRankResponse> getWeekRankLiveData() {
        return weekRankData;
    }

    public void worship(String rank_info_id) {
        MistakeNoteApi mistakeNoteApi = ApiClient.getApiRetrofit().create(MistakeNoteApi.class);
        mistakeNoteApi.worship(rank_info_id).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionWorshipResponse>() {
            @Override
            public void onNext(QuestionWorshipResponse response) {
                super.onNext(response);
                if (response.getCode() == 1) {
                    // The new top count is posted for the rank card.
                    worshipData.setValue(response.top);
                } else {
                    App.getInstance().showToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

}
