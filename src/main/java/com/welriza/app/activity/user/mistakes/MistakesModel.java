/*
 * Keeps the user's wrong-question data and exposes each result through its own LiveData, which
 * screens read via the getters. The load methods each call MistakeNoteApi (and SkillTreeApi for
 * the tree) through RxJava on RxSchedulers. On success they post to their LiveData; on failure
 * they mostly show the server message as a toast and post nothing. loadWrongTree caches the tree
 * nodes in wrongTreeItems between calls and edits them in place on each refresh. uploadMistakes
 * sends every mistake stored by MistakesDao in one batch, deletes the local copies once all
 * requests succeed, and reports progress through loadState.
 */
package com.welriza.app.activity.user.mistakes;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welriza.app.activity.App;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.collect_mistakes.Mistakes;
import com.welriza.app.bean.exercise.QuestionResponse;
import com.welriza.app.bean.questions.WrongQuestionListResponse;
import com.welriza.app.bean.questions.WrongQuestionTreeResponse;
import com.welriza.app.bean.questions.WrongQuotaResponse;
import com.welriza.app.bean.questions.WrongTreeItem;
import com.welriza.app.bean.skilltree.SkillTree;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.database.MistakesDao;
import com.welriza.app.network.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.MistakeNoteApi;
import api.SkillTreeApi;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.FuncN;

import base.BaseResponse;

public class MistakesModel extends AndroidViewModel {

    /**
     * Pair of (tree nodes with their wrong counts filled in, number of nodes that had an entry in
     * the wrong-count response).
     */
    private MutableLiveData<Pair<List<WrongTreeItem>, Integer>> treeResult = new MutableLiveData<>();
    /**
     * Null until the first loadWrongTree; from then on that list is reused while it is not empty,
     * so the skill tree is fetched again only while no nodes are cached. The same objects are handed to treeResult and
     * changed in place on later loads.
     */
    private List<WrongTreeItem> wrongTreeItems;
    private MutableLiveData<List<WrongQuestionListResponse.Item>> questionItems = new MutableLiveData<>();
    /**
     * Each entry is a two-element array: {question id, note}.
     */
    private MutableLiveData<List<String[]>> noteList = new MutableLiveData<>();
    /**
     * Holds the exact array passed to saveNotes, and only after the server accepted it.
     */
    private MutableLiveData<String[]> selectedNotes = new MutableLiveData<>();
    private MutableLiveData<QuestionResponse> questionDetail = new MutableLiveData<>();
    /**
     * Two-element array {num, total_num} taken from the quota response.
     */
    private MutableLiveData<int[]> quota = new MutableLiveData<>();

    /**
     * 0:没有错题
     * 1：加载
     * 2：加载完成
     * -1：加载失败
     */
    private MutableLiveData<Integer> loadState = new MutableLiveData<>();

    public MistakesModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Sends the given notes to deleteWrongQuestions. On code 1 it echoes the same array to
     * selectedNotes, so observers learn which entries the server took. Any other code shows a
     * toast. Errors go only to ZXSubscriber's own handling.
     */
    public void saveNotes(String[] notes) {
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class)
                .deleteWrongQuestions(notes)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // Across this class, code 1 is treated as success.
                        if (baseResponse.getCode() == 1) {
                            selectedNotes.setValue(notes);
                        } else {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Always asks for page 1 only. Each item is flattened into a {question_id, note} pair for
     * noteList.
     */
    public void loadNoteList(String searchStr) {
        //请求第一页
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class)
                .getWrongQuestionList(searchStr, 1)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WrongQuestionListResponse>() {
                    @Override
                    public void onNext(WrongQuestionListResponse wrongQuestionListResponse) {
                        super.onNext(wrongQuestionListResponse);
                        if (wrongQuestionListResponse.getCode() == 1) {
                            List<String[]> notes = new ArrayList<>();
                            for (WrongQuestionListResponse.Item item : wrongQuestionListResponse.getItemList()) {
                                notes.add(new String[]{item.getQuestion_id(), item.getNote()});
                            }
                            noteList.setValue(notes);
                        } else {
                            App.getInstance().showToast(wrongQuestionListResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public MutableLiveData<List<String[]>> getNoteList() {
        return noteList;
    }

    public MutableLiveData<String[]> getSelectedNotes() {
        return selectedNotes;
    }

    /**
     * Unlike the other loaders, this one posts an empty list on a non-1 code and on error.
     * Observers of questionItems therefore get a value for every request, even a failed one.
     */
    public void loadWrongQuestions(String treeNodeId, int page,int order_by) {
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class)
                .getWrongQuestionPage(treeNodeId, page,order_by)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WrongQuestionListResponse>() {
                    @Override
                    public void onNext(WrongQuestionListResponse wrongQuestionListResponse) {
                        super.onNext(wrongQuestionListResponse);
                        if (wrongQuestionListResponse.getCode() == 1) {
                            questionItems.setValue(wrongQuestionListResponse.getItemList());
                        } else {
                            questionItems.setValue(Collections.emptyList());
                            App.getInstance().showToast(wrongQuestionListResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The empty list is posted before ZXSubscriber's own error handling runs.
                        questionItems.setValue(Collections.emptyList());
                        super.onError(e);
                    }
                });
    }

    /**
     * Success here is judged by getResult() not being -1, not by the code field used elsewhere.
     */
    public void loadQuestionDetail(String questionId) {
        ApiClient.getApiRetrofit().create(MistakeNoteApi.class)
                .getQuestion(questionId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuestionResponse>() {
                    @Override
                    public void onNext(QuestionResponse questionResponse) {
                        super.onNext(questionResponse);
                        if (questionResponse.getResult() != -1) {
                            questionDetail.setValue(questionResponse);
                        } else {
                            App.getInstance().showToast(questionResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public MutableLiveData<QuestionResponse> getQuestionDetail() {
        return questionDetail;
    }

    public MutableLiveData<Integer> getLoadState() {
        return loadState;
    }

    /**
     * The first flatMap emits either the cached list or a skill-tree request. The second turns
     * skill-tree nodes into WrongTreeItems, caches them, zeroes their counts and then requests the
     * wrong-count map. The subscriber copies counts onto matching nodes and posts the result.
     */
    public void loadWrongTree() {
        Observable
                .just(wrongTreeItems)
                .flatMap(new Func1<List<WrongTreeItem>, Observable<?>>() {
                    @Override
                    public Observable<?> call(List<WrongTreeItem> wrongTreeItems) {
                        if (wrongTreeItems != null && !wrongTreeItems.isEmpty()) {
                            return Observable.just(wrongTreeItems);
                        } else {
                            return ApiClient.getApiRetrofit().create(SkillTreeApi.class).getSkillTree();
                        }
                    }
                })
                .flatMap(new Func1<Object, Observable<WrongQuestionTreeResponse>>() {
                    @Override
                    public Observable<WrongQuestionTreeResponse> call(Object o) {
                        List<WrongTreeItem> items = new ArrayList<>();
                        // The previous step can emit either a cached List or a SkillTreeResponse,
                        // so instanceof tells them apart.
                        if (o instanceof List) {
                            items = (List<WrongTreeItem>) o;
                        } else {
                            SkillTreeResponse tree = (SkillTreeResponse) o;
                            // If the skill tree fails this check, items stays empty. That empty
                            // list is still cached below, but later calls see it is empty and
                            // refetch.
                            if (tree != null && tree.getCode() == 1) {
                                for (SkillTree node : tree.getSkillTree().getNodes()) {
                                    WrongTreeItem item = new WrongTreeItem();
                                    // The node id is stored as a string. The lookups in onNext use
                                    // this string as the map key.
                                    item.setId(node.getId() + "");
                                    item.setName(node.getText());
                                    items.add(item);
                                }
                            }
                        }
                        wrongTreeItems = items;
                        // Counts are zeroed so that a node which had an entry on a previous load
                        // but not now shows 0 and not a stale number.
                        for (WrongTreeItem item : wrongTreeItems) {
                            item.setWrongNum(0);
                        }
                        return ApiClient.getApiRetrofit().create(MistakeNoteApi.class).getSkillTree();
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WrongQuestionTreeResponse>() {
                    @Override
                    public void onNext(WrongQuestionTreeResponse wrongQuestionTreeResponse) {
                        super.onNext(wrongQuestionTreeResponse);
                        // hasWrongItems counts nodes that have an entry, not wrong questions.
                        // Example: with nodes A, B, C and a map holding A→4 and C→1, A and C get
                        // their counts, B stays 0, and the pair is (list, 2). On a non-1 code
                        // nothing is posted.
                        if (wrongQuestionTreeResponse != null && wrongQuestionTreeResponse.getCode() == 1) {
                            int hasWrongItems = 0;
                            for (WrongTreeItem item : wrongTreeItems) {
                                if (wrongQuestionTreeResponse.getItem().containsKey(item.getId())) {
                                    item.setWrongNum(wrongQuestionTreeResponse.getItem().get(item.getId()));
                                    hasWrongItems++;
                                }
                            }
                            treeResult.setValue(new Pair<>(wrongTreeItems, hasWrongItems));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    public MutableLiveData<List<WrongQuestionListResponse.Item>> getQuestionItems() {
        return questionItems;
    }

    /**
     * Posts {num, total_num} on code 1; otherwise shows the server message as a toast.
     */
    public void loadQuota() {
        ApiClient
                .getApiRetrofit()
                .create(MistakeNoteApi.class)
                .getWrongQuota()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WrongQuotaResponse>() {
                    @Override
                    public void onNext(WrongQuotaResponse wrongQuotaResponse) {
                        super.onNext(wrongQuotaResponse);
                        if (wrongQuotaResponse.getCode() == 1) {
                            quota.setValue(new int[]{wrongQuotaResponse.getItem().num, wrongQuotaResponse.getItem().total_num});
                        } else {
                            App.getInstance().showToast(wrongQuotaResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    public MutableLiveData<int[]> getQuota() {
        return quota;
    }

    public MutableLiveData<Pair<List<WrongTreeItem>, Integer>> getTreeResult() {
        return treeResult;
    }

    /**
     * 上传本地错题
     */
    public void uploadMistakes() {
        // Each call reads every locally saved mistake through a new DAO.
        final MistakesDao dao = new MistakesDao(getApplication());
        List<Mistakes> mistakes = dao.queryAll();
        // With nothing stored, the state goes straight to 0 and no request is sent.
        if (mistakes == null || mistakes.size() <= 0) {
            loadState.setValue(0);
            return;
        }
        //开始加载
        loadState.setValue(1);
        //构建一个批量上传的Observable
        Observable[] requests = new Observable[mistakes.size()];
        int index = 0;
        for (Mistakes mistake : mistakes) {
            requests[index] = ApiClient.getApiRetrofit().create(MistakeNoteApi.class).addWrongQuestion(mistake.getQuestion_id() + "");
            index++;
        }
        //请求上传
        Observable.zip(requests, new FuncN<BaseResponse>() {
            @Override
            public BaseResponse call(Object... args) {
                for (Object arg : args) {
                    BaseResponse response = (BaseResponse) arg;
                    if (response == null || response.getCode() != 1) {
                        throw new IllegalStateException(response == null ? "" : response.getMsg());
                    }
                }
                return null;
            }
        })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any single failed request fails the whole batch. The state becomes -1
                        // and the local records stay in place.
                        loadState.setValue(-1);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // State 2 is set first, then every local mistake is deleted, including any
                        // that did not need uploading.
                        loadState.setValue(2);
                        //（本地删除所有错题）
                        dao.deleteAll();

                    }
                });
    }
}
