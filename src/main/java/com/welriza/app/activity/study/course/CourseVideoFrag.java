/*
 * Shows one course video above a paged comment list, with controls for voting, collecting,
 * commenting, sharing and offline download. refreshListener loads the course and page 1 of
 * comments, then fills the counters, the collect state, the comment list and the player's URL
 * list; onClick stays inert until that first load has set courseResponse. Starting playback runs
 * two interval timers: one seeks to the locally saved percentage once, and one feeds progress to
 * progressRecorder and shows awards after a save. Progress is also written to local VideoProgress
 * rows in onStop and read back in onCreate. Delayed toasts, the hope dialog and share content go
 * through a weakly referencing Handler, and the host activity must implement OrientationListener.
 */
package com.welriza.app.activity.study.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.activity.user.achievement.AchievementItem;
import com.welriza.app.activity.user.achievement.AchievementItemFactory;
import com.welriza.app.activity.user.offline.NewOfflineVideosAty;
import com.welriza.app.activity.user.offline.OfflineVideoDownloadTask;
import com.welriza.app.activity.user.setting.SettingActivity;
import com.welriza.app.activity.user.setting.VideoCacheSettingAty;
import com.welriza.app.adapter.CommentAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Award;
import com.welriza.app.bean.course.CourseTransPackage;
import com.welriza.app.bean.course.CourseVideoResponse;
import com.welriza.app.bean.course.InterestingResponse;
import com.welriza.app.bean.course.SaveVideoProgressRes;
import com.welriza.app.bean.course.StepResponse;
import com.welriza.app.bean.course.TopResponse;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.bean.db.VideoProgress;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.skilltree.SkillTreeResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.database.DownloadVideoDao;
import com.welriza.app.function.download.ZXDownloadService;
import com.welriza.app.function.download.DownloadManager2;
import com.welriza.app.function.download.StorageDirs;
import com.welriza.app.function.record_video_progress.VideoProgressSaver;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.function.skilltree.SkillTreeManager;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.CallbackErrorHandler;
import com.welriza.app.network.SimpleResultCallback;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.NetworkUtil;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.videoplayer.aliyunplayer.AliyunStudyVideoView;
import com.welriza.app.videoplayer.baseplayer.VideoUrl;
import com.welriza.app.widget.BaseViewHolder;
import com.welriza.app.widget.CommentBar;
import com.welriza.app.widget.LoadMoreAdapter;
import com.welriza.app.widget.dialog.ExerciseAchieveDialog;
import com.welriza.app.widget.dialog.KnowledgeFinishTipDialog;
import com.welriza.app.widget.dialog.ZhixinHopeDialog;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import api.CourseApi;
import api.ErrorHandler;
import api.SkillTreeApi;

import prefs.PrefKeys;
import base.BaseResponse;

import retrofit2.Call;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Every clickable view wired in initViews uses this fragment as its listener, so all taps are
 * dispatched by view id in onClick.
 */
public class CourseVideoFrag extends BaseFragment implements View.OnClickListener {
    private static final java.lang.String TAG = "CourseVideoFrag";
    /**
     * Created in onCreate only when a course package was found, and keyed by courseId; it receives
     * percentages from the 2-second timer and is asked to save in onStop.
     */
    private VideoProgressSaver progressRecorder;
    private DownloadVideoDao downloadDao;
    private AliyunStudyVideoView videoView;
    /**
     * Restored from saved state under "data" when present, otherwise read from the argument
     * "course_trans_package"; it supplies courseId, the local progress key and the fields of the
     * offline download record.
     */
    private CourseTransPackage coursePackage;
    private ImageButton collectButton;
    /**
     * Its Integer tag encodes the download state: 0 means no local record, 1 means a record exists
     * but is incomplete, 2 means fully downloaded. refreshDownloadState sets it and
     * onDownloadClick branches on it.
     */
    private ImageButton downloadButton;
    private ImageButton playButton;
    private CommentBar inputView;
    /**
     * Time in milliseconds of the last comment the server accepted; both the write button and
     * reply taps refuse to open the input for 5000 ms after it.
     */
    private long lastCommentTime;
    /**
     * Raw screen size captured once in initViews; the orientation handler swaps these two values
     * when it sizes the player and its gesture area.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Mirrors the last value passed to onHiddenChanged.
     */
    private boolean hidden;
    private boolean pendingLoad;
    /**
     * Created in onCreate and emptied in onDestroy so that delayed award toasts and dialogs cannot
     * fire after the fragment is gone.
     */
    private CourseVideoHandler handler;

    private TextView supportView;
    private TextView trampleView;
    private TextView funnyView;
    /**
     * Covers the player until startPlayback hides it.
     */
    private View maskView;
    /**
     * Filled lazily from the current user info on the first comment tap; 0 means no user is known,
     * and replies are then refused.
     */
    private int userId;

    /**
     * Portrait height of the player, computed in initViews and restored whenever the device
     * returns to portrait.
     */
    private int videoHeight;
    /**
     * Resizes the player on rotation. Portrait restores the computed videoHeight, while landscape
     * uses the shorter screen side as the height, so the player fills the screen's height. For a
     * 1080x2340 screen, landscape gives a height of 1080 and a gesture area of 2340 by 1080. The
     * host listener is told only after the layout has changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏切换的时候改变大小
        if(videoView == null){
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.height = videoHeight;
            videoView.setLayoutParams(lp);
            videoView.updateGestureWH(screenWidth, videoHeight);
            videoView.portHandle();
        } else {

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            lp.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(lp);
            videoView.updateGestureWH(screenHeight, screenWidth);
            videoView.landHandle();
        }

        if (listener != null)
            listener.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Implemented by the host activity, which onAttach enforces; it is called after each resize
     * with true for portrait.
     */
    public interface OrientationListener {
        void onOrientationChanged(boolean isPortrait);
    }

    OrientationListener listener;

    /**
     * Casts the host context to OrientationListener, so attaching to an activity that does not
     * implement it fails with a ClassCastException instead of leaving listener null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OrientationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Gives the player the first chance to consume Back; the activity finishes only when there is
     * no player or backpress returns false.
     */
    public void handleBackPress() {
        if (videoView == null || !videoView.backpress()) {
            getActivity().finish();
        }
    }

    /**
     * Static and holding only a WeakReference, so queued and delayed messages do not keep the
     * fragment alive; each message is dropped once the fragment is collected or no longer attached
     * to an activity.
     */
    public static class CourseVideoHandler extends Handler {
        private WeakReference<CourseVideoFrag> fragRef;

        public CourseVideoHandler(CourseVideoFrag frag) {
            fragRef = new WeakReference<CourseVideoFrag>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragRef == null || fragRef.get() == null || fragRef.get().getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_TOAST:
                    String toastMsg = (String) msg.obj;
                    App.getInstance().showToastIcon(toastMsg, Toast.LENGTH_SHORT);
                    break;
                // Sent from the share click with the parent ids computed on a background thread.
                // courseResponse is never null here, because onClick returns before starting that
                // thread while no course has loaded.
                case 2000:
                    int[] parentIds = (int[]) msg.obj;

                    // When getParentIds yields null, nothing is shared and no feedback is given.
                    if (parentIds != null) {
                        int courseId = fragRef.get().courseId;
                        String courseName = fragRef.get().courseResponse.getTitle();
                        String courseDes = fragRef.get().courseResponse.getDesp();
                        ShareContent content = new ShareContent();
                        // Uses the first two parent ids and the course id twice. For example, ids
                        // {3, 7} and course 42 give base + "#courses/3/7/42/42", so the array
                        // needs at least two elements; the content goes out on EventBus rather
                        // than opening a dialog here.
                        content.targetUrl = App.getInstance().getWebBaseUrl() + "#courses/" + parentIds[0] + "/" + parentIds[1] + "/" + courseId + "/" + courseId;
                        content.title = String.format("名师精讲「%s」", courseName);
                        content.summary = courseDes;
                        content.thumbnail = BitmapFactory.decodeResource(fragRef.get().getResources(), R.drawable.icon_share_video);
                        EventBus.getDefault().post(content);
                    }
                    break;

                case MSG_HOPE_DIALOG:
                    ZhixinHopeDialog.showDialog(fragRef.get().getActivity());
                    break;
            }
        }
    }

    /**
     * Message codes handled by CourseVideoHandler; the share message uses the literal 2000 instead
     * of a constant.
     */
    private static final int MSG_TOAST = 1212;
    private static final int MSG_HOPE_DIALOG = 1214;

    /**
     * Both services are built when the fragment object is constructed, before any lifecycle
     * callback runs.
     */
    private CourseApi courseService = ApiClient.getApiRetrofit().create(CourseApi.class);
    private SkillTreeApi skillTreeService = ApiClient.getApiRetrofit().create(SkillTreeApi.class);
    private Timer timer = new Timer();
    /**
     * Stays 0 until onCreate finds a course package, and refreshDownloadState relies on that 0 to
     * skip its database lookup.
     */
    private int courseId;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;

    private View emptyView;

    /**
     * 0 posts a top-level comment; any other value is the id of the comment being answered. The
     * write button resets it to 0 and a tap on another user's comment sets it.
     */
    private int replyToId = 0;

    private boolean pendingSubmit = false;

    private CourseVideoResponse courseResponse;

    /**
     * Lets the host close the comment panel; it does nothing before initViews has built the bar.
     */
    public void dismissInputView() {
        if (inputView != null) {
            inputView.hidePanel();
        }
    }

    /**
     * Values handed to commentAdapter.setState after each load-more page; END is chosen when the
     * loaded page equals the last page.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;

    /**
     * 1-based comment page. Refresh resets it to 1, load-more advances it before the request and
     * takes it back by one if the request fails.
     */
    private int currentPage = 1;
    /**
     * Last stored percentage (0–100) for this course, read in onCreate and used once by the seek
     * timer.
     */
    private float savedProgress = 0f;
    /**
     * Latest percentage sampled by the 2-second timer; onStop persists it.
     */
    private float currentProgress = 0f;

    /**
     * Binds all views, wires the listeners, sizes the player and triggers the first load. It must
     * run before any callback that touches these view fields.
     */
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.iv_comment_empty);

        playButton = (ImageButton) view.findViewById(R.id.ib_play2);
        playButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.themeColor));
        // Posted so the spinner shows after layout, and the listener is called directly because
        // setting the refreshing state by code does not invoke onRefresh on its own.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        commentAdapter = new CommentAdapter(recyclerView);
        commentAdapter.setItemClickListener(itemClickListener);
        commentAdapter.setLoadMoreEnabled(true);
        commentAdapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });
        recyclerView.setAdapter(commentAdapter);

        collectButton = (ImageButton) view.findViewById(R.id.ib_collect);
        downloadButton = (ImageButton) view.findViewById(R.id.ib_download);
        // onDownloadClick casts this tag to int, so it needs a value before the first click;
        // onResume then replaces it with the real state.
        downloadButton.setTag(0);
        downloadButton.setOnClickListener(this);
        view.findViewById(R.id.download_container).setOnClickListener(this);
        collectButton.setOnClickListener(this);

        view.findViewById(R.id.ib_write).setOnClickListener(this);
        view.findViewById(R.id.ib_share).setOnClickListener(this);
        // The send callback validates length: empty text is ignored, fewer than 5 characters is
        // refused with a toast, and more than 1024 is cut to the first 1024 with a warning. A
        // 1500-character text therefore posts its first 1024 characters, addressed to whatever
        // replyToId currently holds.
        inputView = new CommentBar(view.findViewById(R.id.layout_input), getContext());
        inputView.setSendListener(new CommentBar.SendListener() {
            @Override
            public void send(String text) {
                if (!TextUtils.isEmpty(text)) {
                    int length = text.length();
                    if (length < 5) {
                        App.getInstance().showToastIcon("评论最少5个字", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (length > 1024) {
                        App.getInstance().showToastIcon("评论最多1024个字，超出部分已截断", Toast.LENGTH_SHORT);
                        text = text.substring(0, 1024);
                    }
                    postComment(courseId, text, replyToId);
                }
            }
        });

        view.findViewById(R.id.ll_support).setOnClickListener(this);
        view.findViewById(R.id.ll_trample).setOnClickListener(this);
        view.findViewById(R.id.ll_funny).setOnClickListener(this);
        supportView = view.findViewById(R.id.tv_support);
        trampleView = view.findViewById(R.id.tv_trample);
        funnyView = view.findViewById(R.id.tv_funny);
        maskView = view.findViewById(R.id.mask_container);

        // The player height is the shorter screen side divided by 1.7777778. For 1080 that is
        // 607.5, truncated to 607. The gesture area is then matched to the player's current
        // orientation.
        Point point = DeviceUtils.getScreenSize();
        screenWidth = point.x;
        screenHeight = point.y;
        videoView = view.findViewById(R.id.video_view);
        videoHeight =  (int) (Math.min(screenWidth, screenHeight)/1.7777778f);
        videoView.getLayoutParams().height = videoHeight;
        if (videoView.isPortrait()) {
            videoView.updateGestureWH(screenWidth, videoHeight);
        } else {
            videoView.updateGestureWH(screenHeight, screenWidth);
        }
    }

    /**
     * Filled by showDefinitionDialog with name as key. Insertion order keeps the server's order in
     * the dialog, and two URLs with the same name collapse into the later one.
     */
    private LinkedHashMap<String, VideoUrl> videoUrlMap = new LinkedHashMap<>();
    /**
     * Name of the definition last picked in the download dialog.
     */
    private String selectedDefinition = null;

    /**
     * A tap on a comment opens a reply to it, but only for a known user, only on another user's
     * comment, and only when more than 5000 ms have passed since the last accepted comment. Taps
     * on the user's own comments are silently ignored.
     */
    private BaseViewHolder.OnItemClickListener itemClickListener = new BaseViewHolder.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View v) {
            if (position < 0) {
                return;
            }
            CommentAdapter.ReplyItem replyItem = commentAdapter.getReplies().get(position);
            if (replyItem == null) {
                return;
            }
            // Parses the user id string once and caches it; a missing user info leaves it at 0.
            if (userId == 0) {
                UserInfo userInfo = App.getInstance().getCurrentUserInfo();
                if (userInfo != null) {
                    userId = Integer.valueOf(userInfo.getUser_id());
                }
            }
            if (userId == 0) {
                return;
            }
            if (replyItem.reply.getUserId() != userId) {
                if (System.currentTimeMillis() - lastCommentTime > 5000) {
                    replyToId = replyItem.reply.getId();
                    inputView.showChat();
                    inputView.setHint("回复 " + commentAdapter.getReplies().get(position).reply.getName());
                } else {
                    App.getInstance().showToastIcon("您手速过快，请间隔5s后评论", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Loads the course and the first comment page. It is bound until DESTROY, so a reply arriving
     * after the view is destroyed is not delivered. Pull-to-refresh is turned off after any
     * successful reply and turned back on only after an error, so swiping works as a retry.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = 1;
            Log.d(TAG, "onRefreshListener");
            courseService.getCourse(courseId, null, currentPage)
                    .compose(CourseVideoFrag.this.<CourseVideoResponse>bindUntilEvent(FragmentEvent.DESTROY))
                    .compose(RxSchedulers.<CourseVideoResponse>applySchedulers())
                    .subscribe(new ZXSubscriber<CourseVideoResponse>(getContext()) {
                        @Override
                        public void onNext(CourseVideoResponse response) {
                            super.onNext(response);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setEnabled(false);
                            // Any code other than 1 leaves counters, comments and URLs as they
                            // were; only the "CannotLearnTheVideo" message shows a toast.
                            if (response.getCode() == 1) {
                                courseResponse = response;
                                updateSupportView(response.getSelfTop() == 1, response.getTop());
                                updateTrampleView(response.getSelfStep() == 1, response.getStep());
                                updateFunnyView(response.getSelfInteresting() == 1, response.getInteresting());
                                updateCollectView(response.getSelfCollect() == 1);
                                videoView.setTitle(response.getTitle());
                                // More pages exist only while current is below total_pages. For
                                // example, current 1 of 3 enables loading more, while 1 of 1
                                // disables it.
                                if (!(response.getCurrent() < response.getTotal_pages())) {
                                    //判断是否有更多评论
                                    commentAdapter.setLoadMoreEnabled(false);
                                } else {
                                    commentAdapter.setLoadMoreEnabled(true);
                                }
                                if (response.getReplies() != null && (response.getReplies().size() > 0)) {
                                    emptyView.setVisibility(View.GONE);
                                    commentAdapter.resetReplies(response.getReplies());
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                // The player receives URLs only when the list is non-empty; the
                                // play button checks the same size and refuses to start otherwise.
                                if (courseResponse.getVideoUrlList().size() > 0) {
                                    videoView.setVideoUrlList(courseResponse.getVideoUrlList());
                                }
                            } else if (response.getCode() == -1 && "CannotLearnTheVideo".equals(response.getMsg())) {
                                App.getInstance().showToast("不能学习这个课程");
                            }
                            // Runs after every reply, whatever its code.
                            syncSkillTree();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setEnabled(true);
                        }
                    });
        }
    };

    /**
     * Requests the next page right away by advancing currentPage. On success it adopts the
     * server's current page and appends the replies; on error it steps back, so the next attempt
     * asks for the same page again. For example, a failed request for page 2 returns to 1, and the
     * next load-more asks for 2 again.
     */
    private void loadMoreComments() {
        Log.d(TAG, "loadMore");
        currentPage++;
        courseService.getCourse(courseId, null, currentPage)
                .compose(this.<CourseVideoResponse>bindToLifecycle())
                .compose(RxSchedulers.<CourseVideoResponse>applySchedulers())
                .subscribe(new ZXSubscriber<CourseVideoResponse>(getContext()) {
                    @Override
                    public void onNext(CourseVideoResponse response) {
                        super.onNext(response);
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() == 1) {
                            currentPage = response.getCurrent();
                            commentAdapter.appendReplies(response.getReplies());
                            if (response.getCurrent() == response.getTotal_pages()) {
                                commentAdapter.setState(STATE_END);
                            } else {
                                commentAdapter.setState(STATE_IDLE);
                            }
                        } else if (!TextUtils.isEmpty(response.getMsg())) {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        currentPage--;
                        commentAdapter.setState(STATE_IDLE);
                    }
                });
    }

    /**
     * The arguments must carry a parcelable under "course_trans_package"; without it onCreate
     * leaves courseId at 0 and no progress saver is created.
     */
    public static CourseVideoFrag newInstance(Bundle args) {
        CourseVideoFrag fragment = new CourseVideoFrag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call subscribes a fresh pair of timers bound to the fragment lifecycle and observed on
     * the main thread, so view and player calls are made from the UI thread.
     */
    private void startPlaybackTimers() {
        // Polls once a second until the player reports playing, then seeks once and unsubscribes.
        // Seeking happens only for a saved value strictly between 0 and 100. For example, 40 with
        // a 600000 ms duration seeks to 240000 ms.
        Observable.interval(1, TimeUnit.SECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        this.unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (videoView != null && videoView.isPlaying()) {
                            if (savedProgress > 0 && savedProgress < 100) {
                                int positionMs = (int) (savedProgress * 1.0f / 100 * videoView.getDuration());
                                videoView.seekTo(positionMs);
                            }
                            this.unsubscribe();
                        }
                    }
                });
        // Every 2 seconds it samples the position as a percentage of the duration and passes it to
        // the recorder. At 90 or above it asks the recorder to save, and awards from that save are
        // shown; this repeats on each later tick that is still at or above 90.
        Observable.interval(2, TimeUnit.SECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        this.unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (videoView == null) {
                            return;
                        }
                        // The division is done in float, so a zero duration gives NaN or Infinity
                        // rather than throwing. For example, 270000 of 300000 ms gives 90.0, which
                        // triggers a save.
                        float progress = videoView.getCurrentPosition() * 1.0f / videoView.getDuration() * 100;
                        currentProgress = progress;
                        progressRecorder.setProgress((int) progress);
                        if (progress >= 90) {
                            progressRecorder.saveProgress(new VideoProgressSaver.ProgressCallback() {
                                @Override
                                public void onSaved(SaveVideoProgressRes response) {
                                    showAwardsAndAchievements(response.getAwards(), response.getAchievements());
                                }
                            });
                        }
                    }
                });
    }

    /**
     * On result 1 it records the time for the 5-second limit, closes the input, chooses the
     * comment or reply toast by whether to is 0, then scrolls to the top and reloads page 1 so the
     * new entry appears.
     */
    private void postComment(int courseId, String msg, final int to) {
        courseService.newReply(courseId, msg, to)
                .compose(this.<BaseResponse>bindToLifecycle())
                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(getContext()) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            lastCommentTime = System.currentTimeMillis();
                            inputView.hidePanel();
                            App.getInstance().showToastIcon(to == 0 ? R.string.course_comment_success : R.string.course_reply_success, R.drawable.icon_popup_success);
                            recyclerView.scrollToPosition(0);
                            refreshListener.onRefresh();
                        } else {
                            // This exact server message is turned into the local rate-limit toast;
                            // any other failure shows the generic comment or reply failure toast.
                            if ("您需要休息一会!".equals(response.getMsg())) {
                                App.getInstance().showToastIcon("您手速过快，请间隔5s后评论", Toast.LENGTH_SHORT);
                            } else {
                                App.getInstance().showToastIcon(to == 0 ? R.string.course_comment_faliure : R.string.course_reply_faliure, R.drawable.icon_popup_fail);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 显示奖励和成就
     */
    private void showAwardsAndAchievements(List<Award> awards, List<SaveVideoProgressRes.Achieve> achieves) {
        // Award toasts go through the handler. The first shows at once and every later one
        // 3000 ms after the one before it.
        boolean hasHopeDialog = false;

        // Any award whose id is 10 asks for the hope dialog, which is queued 2000 ms after the
        // toasts begin, and only if ZhixinHopeDialog.canShow allows it.
        if (awards != null && awards.size() > 0) {
            int index = 0;
            for (Award award : awards) {
                if (award.id == 10) {
                    hasHopeDialog = true;
                }

                Message msg = handler.obtainMessage(MSG_TOAST, award.getDes());
                if (index > 0) {
                    handler.sendMessageDelayed(msg, 3000L * index);
                } else {
                    handler.sendMessage(msg);
                }
                index++;
            }

            if (hasHopeDialog) {
                if (ZhixinHopeDialog.canShow()) {
                    Message msg = handler.obtainMessage(MSG_HOPE_DIALOG);
                    handler.sendMessageDelayed(msg, 2000);
                } else {
                    // When the hope dialog is not allowed, the flag is cleared so that the
                    // achievement dialog below can still appear.
                    hasHopeDialog = false;
                }
            }
        }

        // The achievement dialog appears only when no hope dialog is queued, and it shows only the
        // first achievement in the list.
        if (!hasHopeDialog && achieves != null && achieves.size() > 0) {
            SaveVideoProgressRes.Achieve achieve = achieves.get(0);
            int iconResId = 0;
            // The icon is found by matching the achievement title against the local item texts;
            // with no match it stays 0.
            List<AchievementItem> items = AchievementItemFactory.getAchievementItems();
            for (AchievementItem item : items) {
                if (item.text.equals(achieve.current.title)) {
                    iconResId = item.iconRes;
                    break;
                }
            }
            final ExerciseAchieveDialog dialog = new ExerciseAchieveDialog(getContext());
            dialog.show();
            dialog.setIcon(iconResId);
            dialog.setTitle("恭喜你,获得成就 “" + achieve.current.title + "”");
            dialog.setContent1(achieve.current.explain + "\n" + achieve.current.description);
            dialog.setContent2("下一成就 “" + achieve.next.title + "”\n" + achieve.next.explain);
            // The share link needs the current user id, so with no logged-in user the tap does
            // nothing.
            dialog.setShareClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareContent content = new ShareContent();
                    content.title = "我在「晨光学苑」" + "获得了成就“" + achieve.current.title + "”";
                    content.summary = "";
                    UserInfo userInfo = App.getInstance().getCurrentUserInfo();
                    if (userInfo == null) {
                        return;
                    }
                    content.targetUrl = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + userInfo.getUser_id() + "/" + achieve.current.achievement_id;
                    ShareDialogHelper.show(CourseVideoFrag.this.getActivity(), new ShareActionExecutor(content));
                }
            });
        }
    }

    /**
     * Sends 1 to add a like and -1 to remove it. The view changes only after the server returns
     * result 1, and it then shows the server's count rather than a locally adjusted one.
     * toggleTrample and toggleFunny follow the same pattern.
     */
    private void toggleSupport(final boolean active) {
        courseService.setTop(courseId, active ? 1 : -1)
                .compose(this.<TopResponse>bindToLifecycle())
                .compose(RxSchedulers.<TopResponse>applySchedulers())
                .subscribe(new ZXSubscriber<TopResponse>(getContext()) {
                    @Override
                    public void onNext(TopResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            updateSupportView(active, response.top);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Stores the state as a Boolean tag, which onClick casts back and negates to choose the next
     * request. The first course load sets it before any click can reach onClick.
     */
    private void updateSupportView(boolean active, int num) {
        Drawable drawable = getResources().getDrawable(active ? R.drawable.icon_support_pre : R.drawable.icon_support);
        supportView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        supportView.setText(num + "");
        supportView.setTag(active);
    }

    /**
     * Same request-then-update flow as toggleSupport, for the trample counter.
     */
    private void toggleTrample(final boolean active) {
        courseService.getStep(courseId, active ? 1 : -1)
                .compose(this.<StepResponse>bindToLifecycle())
                .compose(RxSchedulers.<StepResponse>applySchedulers())
                .subscribe(new ZXSubscriber<StepResponse>(getContext()) {
                    @Override
                    public void onNext(StepResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            updateTrampleView(active, response.step);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Same tag rule as updateSupportView; onClick reads this tag for the trample toggle.
     */
    private void updateTrampleView(boolean active, int num) {
        Drawable drawable = getResources().getDrawable(active ? R.drawable.icon_trample_pre : R.drawable.icon_trample);
        trampleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        trampleView.setText(num + "");
        trampleView.setTag(active);
    }

    /**
     * Same request-then-update flow as toggleSupport, for the funny counter.
     */
    private void toggleFunny(final boolean active) {
        courseService.setInteresting(courseId, active ? 1 : -1)
                .compose(this.<InterestingResponse>bindToLifecycle())
                .compose(RxSchedulers.<InterestingResponse>applySchedulers())
                .subscribe(new ZXSubscriber<InterestingResponse>(getContext()) {
                    @Override
                    public void onNext(InterestingResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            updateFunnyView(active, response.interesting);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Same tag rule as updateSupportView; onClick reads this tag for the funny toggle.
     */
    private void updateFunnyView(boolean active, int num) {
        Drawable drawable = getResources().getDrawable(active ? R.drawable.icon_funny_pre : R.drawable.icon_funny);
        funnyView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        funnyView.setText(num + "");
        funnyView.setTag(active);
    }

    /**
     * Posts event EC_10009 on EventBus before playing, removes the mask, then starts the progress
     * timers. It is reached from the play button, directly or through the mobile-network dialog.
     */
    private void startPlayback() {
        Event event = new Event<>(C.EventCode.EC_10009, "");
        EventBus.getDefault().post(event);
        maskView.setVisibility(View.GONE);
        videoView.play();
        startPlaybackTimers();
    }

    /**
     * Prefers the package from saved state over the arguments. It reads the local progress row for
     * this course with type "study" into savedProgress, and creates the handler on the main thread
     * so its messages run there.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getParcelable("data") != null) {
            coursePackage = savedInstanceState.getParcelable("data");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                coursePackage = args.getParcelable("course_trans_package");
            }
        }
        if (coursePackage != null) {
            courseId = coursePackage.getId();
            progressRecorder = new VideoProgressSaver(getContext(), courseId);

            VideoProgress progress = DataSupport.where("c_id = ? and type = ?", coursePackage.getId() + "", "study")
                    .findFirst(VideoProgress.class);
            if (progress != null) {
                savedProgress = progress.getProgress();
            }
        }

        handler = new CourseVideoHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and runs initViews, which also starts the first course load.
        downloadDao = new DownloadVideoDao(getContext());
        View view = inflater.inflate(R.layout.fragment_course_video, container, false);
        initViews(view);
        return view;
    }

    /**
     * The tip dialog appears on every view creation while the preference stays true, which is its
     * default; nothing here turns it off.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 显示弹框
        final boolean showKnowledgeFinishTipDialog = PreferenceUtil.getBoolean2(getContext(), "show_knowledge_finish_tip_dialog", true);
        if (showKnowledgeFinishTipDialog) {
            KnowledgeFinishTipDialog tipDialog = new KnowledgeFinishTipDialog(getContext());
            tipDialog.show();
        }
    }

    /**
     * Removing all handler messages stops delayed award toasts and the hope dialog from firing
     * after destruction, and the player is released last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy");
        timer.cancel();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Hiding the fragment pauses a playing video; showing it again does not resume playback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (hidden && videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause");
    }

    /**
     * The download state is recomputed on each resume, so progress made while the fragment was in
     * the background shows on the button.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtil.debug(TAG, "onResume");
        refreshDownloadState();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    /**
     * Uses the same "data" key that onCreate checks first.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", coursePackage);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart");
    }

    /**
     * Lets the recorder save if it decides to, then stores the local percentage. Only values
     * strictly between 0 and 99 are written, so an unstarted or nearly finished video (for example
     * 99.5) keeps its earlier row. An existing row for this course is updated, otherwise a new one
     * is inserted.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop");

        if (progressRecorder != null) {
            progressRecorder.saveIfDue();
        }

        if (videoView != null) {
            if (coursePackage != null && (currentProgress > 0 && (currentProgress < 99))) {
                VideoProgress progress = new VideoProgress();
                progress.setC_id(coursePackage.getId() + "");
                progress.setType("study");
                progress.setProgress(currentProgress);
                VideoProgress progress1 = DataSupport.where("c_id = ? and type = ?", coursePackage.getId() + "", "study")
                        .findFirst(VideoProgress.class);
                if (progress1 == null) {
                    // 添加
                    progress.save();
                } else {
                    // 更新
                    progress.updateAll("c_id = ? and type = ?", coursePackage.getId() + "", "study");
                }
            }
            videoView.onStop();
        }
    }

    /**
     * Every tap is ignored until the first course load has set courseResponse, which guarantees
     * the Boolean tags and the share data exist.
     */
    @Override
    public void onClick(View v) {
        if (courseResponse == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_collect:
                toggleCollect(!((boolean) collectButton.getTag()));
                break;
            case R.id.download_container:
            case R.id.ib_download:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "知识点_知识点播放页面_下载_点击");
                onDownloadClick();
                break;
            case R.id.ll_support:
                toggleSupport(!((boolean) supportView.getTag()));
                break;
            case R.id.ll_trample:
                toggleTrample(!((boolean) trampleView.getTag()));
                break;
            case R.id.ll_funny:
                toggleFunny(!((boolean) funnyView.getTag()));
                break;
            case R.id.ib_write:
                if (System.currentTimeMillis() - lastCommentTime > 5000) {
                    replyToId = 0;//评论
                    inputView.showChat();
                } else {
                    App.getInstance().showToastIcon("您手速过快，请间隔5s后评论", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.ib_share:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "知识点_知识点播放页面_分享_点击");
                // The parent ids are computed off the main thread and handed to the handler, which
                // builds and posts the share content on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int[] ids = new SkillTreeManager(getContext()).getParentIds(courseId);
                        handler.obtainMessage(2000, ids).sendToTarget();
                    }
                }).start();
                break;
            // Playback needs video URLs, passes the fast-click filter, and requires a network;
            // with no network it returns without a message. On mobile data without the saved
            // permission, a dialog offers to play anyway, cancel, or open settings.
            case R.id.ib_play2:
                if (courseResponse.getVideoUrlList().size() == 0) {
                    App.getInstance().showToast("暂无知识点视频");
                    return;
                }
                if (FastClickUtil.isFastClick()) {
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    return;
                }
                if (NetworkUtil.isMobileNetwork(getContext())) {
                    final boolean canPlayWithMobileNet = PreferenceUtil.getBoolean2(getContext(), "watch_video_by_phone_net", false);
                    if (!canPlayWithMobileNet) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("提醒")
                                .setMessage(R.string.setting_hint_4)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startPlayback();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNeutralButton("设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SettingActivity.start(getContext());
                                    }
                                })
                                .show();
                    } else {
                        startPlayback();
                    }
                } else {
                    startPlayback();
                }
                break;
        }
    }

    /**
     * Returns true when it has shown the hint dialog, in which case the caller stops. The download
     * then starts only from the positive button, and the other button opens cache settings without
     * downloading. Ticking the box stores 0, so later calls return false at once. A stored storage
     * value of 0 is described as phone storage, any other value as an SD card.
     */
    private boolean showStorageHint(final OfflieVideoBean bean, final int definition) {
        final boolean shouldShow = PreferenceUtil.getInt(getContext(), PrefKeys.SHOW_STORAGE_HINT, 1) == 1;
        if (!shouldShow) {
            return false;
        }
        int storage = PreferenceUtil.getInt(getContext(), PrefKeys.VIDEO_STORAGE, 0);
        new MaterialDialog.Builder(getContext())
                .content(String.format("视频将缓存到默认存储位置，您当前选择是“%s”，可进入设置页面修改。", storage == 0 ? "手机存储" : "外置SD卡"))
                .checkBoxPrompt("不再提示", false, null)
                .positiveText("好的")
                .negativeText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        boolean isChecked = dialog.isPromptCheckBoxChecked();
                        PreferenceUtil.putInt2(getContext(), PrefKeys.SHOW_STORAGE_HINT, isChecked ? 0 : 1);

                        startDownload(bean);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                VideoCacheSettingAty.start(getContext());
            }
        }).show();
        return true;
    }

    /**
     * With no local record (tag 0) it checks the network and, on mobile data without the saved
     * permission, asks before showing the definition choice. Any other tag opens the offline
     * videos screen instead of downloading again.
     */
    private void onDownloadClick() {
        if (courseResponse == null){
            return;
        }
        int tag = (int) downloadButton.getTag();

        if (tag == 0) {
            // 无网络连接时直接返回
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                return;
            } else if (NetworkUtil.isMobileNetwork(getContext())) {
                final boolean canDownloadWithMobileNet = PreferenceUtil.getBoolean2(getContext(), "download_video_by_phone_net", false);
                if (!canDownloadWithMobileNet) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("提醒")
                            .setMessage(R.string.setting_hint_3)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showDefinitionDialog();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SettingActivity.start(getContext());
                                }
                            })
                            .show();
                } else {
                    showDefinitionDialog();
                }
            } else {
                showDefinitionDialog();
            }
        } else {
            NewOfflineVideosAty.start(getContext());
        }
    }

    /**
     * Only URLs with a definition above 0 are offered. The chosen one becomes a record whose file
     * is named after the title and course id inside the video directory, with every '*' removed;
     * for example, title "Intro*" and id 42 give ".../Intro[42].mp4". The task id is derived from
     * the URL and path.
     */
    private void showDefinitionDialog() {
        videoUrlMap.clear();
        for (VideoUrl url : courseResponse.getVideoUrlList()) {
            if (url.getDefinition() > 0) {
                videoUrlMap.put(url.getName(), url);
            }
        }
        final String[] names = new String[videoUrlMap.size()];
        int index = 0;
        for (Map.Entry<String, VideoUrl> entry : videoUrlMap.entrySet()) {
            names[index] = entry.getKey();
            index++;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("选择清晰度")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectedDefinition = names[which];
                        VideoUrl videoUrl = videoUrlMap.get(selectedDefinition);
                        String fileName = courseResponse.getTitle() + "[" + coursePackage.getId() + "].mp4";
                        String filePath = StorageDirs.getVideoDir(getContext()) + "/" + fileName;
                        filePath = filePath.replace("*", "");
                        final OfflieVideoBean bean = new OfflieVideoBean(coursePackage.getId()
                                , coursePackage.getParent_id()
                                , coursePackage.getCourse_name()
                                , coursePackage.getParent_name()
                                , videoUrl.getUrl()
                                , filePath
                                , "study");
                        bean.setStorage(PreferenceUtil.getInt(getContext(), PrefKeys.VIDEO_STORAGE, 0));
                        bean.setTask_id(DownloadManager2.getInstance().generateId(bean.getUrl(), bean.getFile_path()));
                        if (showStorageHint(bean, videoUrl.getDefinition())) {
                            return;
                        }
                        startDownload(bean);
                    }
                })
                .show();
    }

    /**
     * The record is saved only if none exists for this course id, so repeated downloads do not add
     * duplicates. The state refresh right after finds the record and shows the in-progress icon
     * unless its sizes already match.
     */
    private void startDownload(OfflieVideoBean bean) {
        bean.saveIfNotExist("c_id = ?", String.valueOf(coursePackage.getId()));
        ZXDownloadService.startZxDownload(getContext(), new OfflineVideoDownloadTask(bean));
        App.getInstance().showToast("视频正在缓存中...");
        refreshDownloadState();
    }

    /**
     * Uses the first local record for the course. Tag 2 requires a known total size equal to the
     * downloaded size, so a record with total 0 counts as in progress. A courseId of 0 means no
     * package was loaded, so the method returns before it would need coursePackage.
     */
    private void refreshDownloadState() {
        if (courseId == 0) {
            return;
        }
        List<OfflieVideoBean> list = DataSupport.where("c_id=?", String.valueOf(coursePackage.getId()))
                .find(OfflieVideoBean.class);
        if (list != null && list.size() > 0) {
            OfflieVideoBean videoBean = list.get(0);
            if (videoBean.getTotal_size() > 0 && videoBean.getTotal_size() == videoBean.getDownloaded_size()) {
                downloadButton.setTag(2);
                downloadButton.setImageResource(R.drawable.icon_downloadfinish);
            } else {
                downloadButton.setTag(1);
                downloadButton.setImageResource(R.drawable.icon_download_loading);
            }
        } else {
            downloadButton.setTag(0);
            downloadButton.setImageResource(R.drawable.icon_download);
        }
    }

    /**
     * Sends 1 to collect and -1 to remove; the toast and the icon change only after the server
     * returns result 1.
     */
    private void toggleCollect(final boolean active) {
        courseService.collectVideo(courseId, active ? 1 : -1)
                .compose(this.<BaseResponse>bindToLifecycle())
                .compose(RxSchedulers.<BaseResponse>applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(getContext()) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            if (active) {
                                App.getInstance().showToastIcon(R.string.course_collect_success, R.drawable.icon_popup_collect);
                            } else {
                                App.getInstance().showToastIcon(R.string.course_collect_cancel, 0);
                            }
                            updateCollectView(active);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The Boolean tag is what onClick negates to choose the next collect request.
     */
    private void updateCollectView(boolean active) {
        collectButton.setImageResource(active ? R.drawable.icon_collection_pre : R.drawable.icon_collection);
        collectButton.setTag(active);
    }

    private void syncSkillTree() {
        // clone gives a fresh Call, since a Retrofit Call can be enqueued only once. A result of
        // -1 is ignored; otherwise the local skill tree is updated on a new background thread.
        skillTreeService.get().clone().enqueue(new CallbackErrorHandler<>(new SimpleResultCallback<SkillTreeResponse>() {
            @Override
            public void onFailure(Call<SkillTreeResponse> call, Throwable t) {
                ErrorHandler errorHandler = new ErrorHandler();
                errorHandler.handleError(getContext(), t);
            }

            @Override
            public void onSuccess(Call<SkillTreeResponse> call, final SkillTreeResponse response) {
                if (response.getResult() != -1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SkillTreeManager manager = new SkillTreeManager(getContext());
                            manager.updateSkillTree(response, true);
                        }
                    }).start();
                }
            }
        }));
    }
}
