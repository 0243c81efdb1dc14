/*
 * Runs the tablet screen for one live class, playing either the live stream or a recorded replay
 * beside a chat and outline pager, with gifts, questions, ratings, sharing and offline download.
 * onCreate reads the launch extras, builds the views and calls enterClass. On success, enterClass
 * fills the titles, live times and roomId, starts live playback or loadLiveReplay, configures the
 * chat fragment and starts a keep-alive timer. Each tick of that timer reports presence or replay
 * position, watches the question count and refreshes the online count. RxJava callbacks and
 * EventBus subscribers write shared fields such as replyResponse, playAuthResponse, roomId and the
 * balance text, which later clicks read, and onDestroy releases the player, danmu sync, ads,
 * receiver and listeners.
 */
package com.welriza.app.activity.live.live_play.pad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.live.live_play.GiftAnimationManager;
import com.welriza.app.activity.live.live_play.LiveContributionFragment;
import com.welriza.app.activity.live.live_play.LiveGiftDialog;
import com.welriza.app.activity.live.live_play.LiveOutlineFragment;
import com.welriza.app.activity.live.live_play.LivePlayAd;
import com.welriza.app.activity.live.live_play.LivePlayFlags;
import com.welriza.app.activity.live.live_play.LiveQAFragment;
import com.welriza.app.activity.live.live_play.LiveQuestionModel;
import com.welriza.app.activity.live.live_play.LiveQuestionPanel;
import com.welriza.app.activity.live.live_play.RechargeProtonDialog;
import com.welriza.app.activity.live.live_play.chat.ChatActionListener;
import com.welriza.app.activity.live.live_play.chat.ChatView;
import com.welriza.app.activity.live.live_play.chat.LiveChatFrag;
import com.welriza.app.activity.live.live_play.danmu.DanmuController;
import com.welriza.app.activity.live.live_play.danmu.DanmuProgressSync;
import com.welriza.app.activity.live.live_play.danmu.DanmuView;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.activity.user.offline.NewOfflineVideosAty;
import com.welriza.app.activity.user.offline.OfflineVideoDownloadTask;
import com.welriza.app.adapter.ChatExpressionAdapter;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.ViewPagerAdapter;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.Award;
import com.welriza.app.bean.AwardResponse;
import com.welriza.app.bean.NetType;
import com.welriza.app.bean.charge.ProtonChargeResponse;
import com.welriza.app.bean.chat.ZXChatGiftMessage;
import com.welriza.app.bean.db.Base64Image;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.bean.db.VideoProgress;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.im.MessageType23Data;
import com.welriza.app.bean.im.RoomOnLineNumResponse;
import com.welriza.app.bean.ldl.liveroom.LiveQuestion;
import com.welriza.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;
import com.welriza.app.bean.live.EnterLiveClassResponse;
import com.welriza.app.bean.live.Expression;
import com.welriza.app.bean.live.FeedbackResponse;
import com.welriza.app.bean.live.Gift;
import com.welriza.app.bean.live.GiftOpenResponse;
import com.welriza.app.bean.live.GiftResponse;
import com.welriza.app.bean.live.GiftStaticResponse;
import com.welriza.app.bean.live.IssuesResponse;
import com.welriza.app.bean.live.KeepAliveResponse;
import com.welriza.app.bean.live.LiveReplyResponse;
import com.welriza.app.bean.live.PushLiveInfoByIdResponse;
import com.welriza.app.bean.live.PushLiveInfoResponse;
import com.welriza.app.bean.live_chat.ChatMessage;
import com.welriza.app.bean.live_chat.ChatRecordsResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.bean.video.VideoPlayAuthResponse;
import com.welriza.app.function.download.DownloadManager2;
import com.welriza.app.function.download.StorageDirs;
import com.welriza.app.function.download.ZXDownloadService;
import com.welriza.app.function.share.ShareActionExecutor;
import com.welriza.app.function.share.ShareCallback;
import com.welriza.app.function.share.ShareContent;
import com.welriza.app.function.share.ShareDialogHelper;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.receiver.NetworkChangeReceiver;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.TabIndicatorHelper;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.NumberFormatter;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.StatusBarHelper;
import com.welriza.app.util.AppUtil;
import com.welriza.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.welriza.app.videoplayer.aliyunplayer.LiveMediaController;
import com.welriza.app.videoplayer.baseplayer.VideoUrl;
import com.welriza.app.widget.CommentBar;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.LiveIncentiveDialog;
import com.welriza.app.widget.dialog.LiveScoreDialog;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.welriza.app.widget.dialog.VideoCacheDialog;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.idlefish.flutterboost.FlutterBoost;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.pingplusplus.android.Pingpp;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import api.AwardApi;
import api.ChatApi;
import api.ChatRoomApi;
import api.CrmPositionApi;
import api.LiveClassApi;
import api.UserApi;
import api.VideoApi;
import api.WalletGiftApi;

import base.BaseResponse;
import com.welriza.app.activity.live.live_play.NetTypeListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import prefs.PrefKeys;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as its own click listener, chat view, share callback, chat-action listener, rating
 * load/post listener and play-auth refresh callback, so the child views and dialogs it creates
 * call back into the methods below rather than into separate classes.
 */
public class LivePlayPadActivity extends BaseActivity implements
        View.OnClickListener,
        ChatView, ShareCallback,
        ChatActionListener,
        LiveScoreDialog.OnLoadFeedbackListener,
        LiveScoreDialog.OnPostFeedbackListener,
        AliyunLiveVideoView.OnPlayAuthRefreshCallback {
    private static final String TAG = "LivePlayPadActivity";

    /**
     * Request code for the login screen opened by onCreate; onActivityResult matches it and then
     * runs the enter-class and network-listener setup that onCreate skipped.
     */
    public static final int REQUEST_CODE_LOGIN = 10000;

    /**
     * Set once in parseIntent from the "islive" extra and also copied there into
     * AliyunLiveVideoView.isLive; nearly every branch between live and replay behaviour reads this
     * flag.
     */
    public boolean isLive;

    private TitleBar titleBar;
    private MagicIndicator tabIndicator;
    private ViewPager viewPager;
    private ConstraintLayout numLayout;
    private LinearLayout liveScoreLayout;
    private LinearLayout liveDownloadLayout;
    private LinearLayout chatLayout;
    private LinearLayout footerLayout;
    private TextView likeNumView;
    private TextView focusNumView;
    private TextView onlineNumView;
    private FrameLayout videoContainer;
    private FrameLayout tabContainer;

    private CommentBar commentBar;
    private View expressionLayout;
    private RecyclerView expressionRecyclerView;
    private ChatExpressionAdapter expressionAdapter;

    private View giftLayout;
    private LiveGiftDialog giftDialog;
    private ImageView closeGiftView;
    private RelativeLayout giftPagerLayout;
    private TextView protonBalanceView;
    private TextView sendGiftView;
    private TextView giftNumView;
    private CheckBox shieldGiftCheckBox;

    private LiveChatFrag chatFragment;
    private LiveContributionFragment contributionFragment;

    private List<Fragment> fragments;

    private RechargeProtonDialog rechargeDialog;

    private String classSubject;
    private String subClassSubject;
    private String classId;
    private String subClassId;
    /**
     * Sent as the goods-type argument when refreshPlayAuth asks for a new play auth; an optional
     * "goodsType" extra replaces the default.
     */
    private String goodsType = "2";
    /**
     * Stays empty when no user is logged in at creation time; it is only passed to the
     * contribution fragment.
     */
    private String userId = "";
    /**
     * Stays null until enterClass succeeds; gift sending, gift switches, gift statistics and the
     * online-count request all read it afterwards.
     */
    private String roomId;
    /**
     * parseIntent defaults this to true when the extra is absent, so only launches that explicitly
     * pass false can trigger the login gate in onCreate.
     */
    private boolean isFree;
    private boolean isWebToApp;

    /**
     * -1 means no deadline was passed in; enterClass then takes the server's deadline_at, and the
     * value is stored on offline download records.
     */
    private long deadlineAt = -1L;
    /**
     * Set only when enterClass succeeds and cleared on any failure; startOnlineTimer refuses to
     * start without it.
     */
    private boolean enteredClass;

    /**
     * Holds the latest successful replay info; downloadReplay, refreshPlayAuth, onPlayAuthRefresh
     * and the play callback check it for null and for video_encryption == 1.
     */
    private LiveReplyResponse replyResponse;
    /**
     * Latest play auth for an encrypted replay; downloadReplay copies its play_auth and region
     * into the offline record and offers the encrypted download only when it is set.
     */
    private VideoPlayAuthResponse playAuthResponse;

    /**
     * Last watched replay position as a percentage (0 to 100) loaded from the local VideoProgress
     * table; seekToSavedPosition converts it back to milliseconds.
     */
    private float savedProgress = 0.0F;
    private long[] liveTimes; /* Live begin/end time (seconds) */

    /**
     * Handle of the keep-alive interval; startOnlineTimer uses it to avoid starting a second timer
     * while one is running.
     */
    private Subscription keepAliveSubscription;
    /**
     * Tracks whether playback has stopped, so keepAlive can skip the position report for live
     * rooms after the end time and for paused or finished replays.
     */
    private boolean playbackStopped;
    /**
     * Ensures the replay duration is reported to the position API only once, on the first command
     * 2 from the player callback.
     */
    private boolean durationReported;

    /**
     * Decides what the comment bar's send does: "chat" sends a chat line, "question" submits a
     * question and "gift" takes a custom gift count.
     */
    private String inputMode = "chat";
    private AliyunLiveVideoView videoView;
    private int screenWidth;
    private int screenHeight;

    private List<Gift> gifts;

    /**
     * Time of the last gift request in milliseconds; sendGift drops a new send that comes within
     * 1000 ms of it.
     */
    private long lastGiftSendTime = 0L;
    private Gift selectedGift;

    private List<Award> awards;
    /**
     * Position of the next award to toast; loadAwards resets it for each new list.
     */
    private int awardIndex;

    private PopupWindow giftNumberPopup;
    /**
     * Time of the last chat message sent, in milliseconds; together with lastMessage it blocks the
     * same text within 5000 ms.
     */
    private long lastMessageTime;
    private String lastMessage;
    private Subscription awardSubscription;
    private LiveIncentiveDialog incentiveDialog;
    private LiveScoreDialog scoreDialog;

    /**
     * Makes the live replay() call in keepAlive happen at most once, on the first keep-alive
     * response with status 1.
     */
    private boolean hasReplayed;

    /**
     * Screen size read once in initViews; the gift-count popup position is computed from it.
     */
    private Point windowSize;
    private boolean isFullscreen;
    /**
     * Previous network type, null until the first callback, so the first change only records the
     * type and never shows the Wi-Fi toast.
     */
    private NetType netType;
    private NetworkChangeReceiver networkReceiver;
    /**
     * videoWidth and videoHeight hold the player's laid-out size in the normal pad layout,
     * measured after layout in initVideoView and restored when leaving fullscreen.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Replay URLs in ascending definition order as built by loadLiveReplay; the non-encrypted
     * download dialog reads them by index.
     */
    private List<VideoUrl> videoUrls = new ArrayList<>();
    /**
     * Collects chat records across all pages of one loadChatHistory run; it is cleared on page 1
     * and turned into danmu on the last page.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();
    private ZXProgressDialog progressDialog;

    private LiveClassApi liveClassApi = ApiClient.getApiRetrofit().create(LiveClassApi.class);
    private WalletGiftApi walletGiftApi = ApiClient.getApiRetrofit().create(WalletGiftApi.class);
    private UserApi userApi = ApiClient.getApiRetrofit().create(UserApi.class);
    /**
     * Links replay progress to danmu loading: the danmu view reports seeks to it, and it asks for
     * ranges through the source set in the danmu init callback.
     */
    private DanmuProgressSync danmuProgressSync = new DanmuProgressSync();
    private DanmuView danmuView;
    /**
     * -1 means no keep-alive response has set the baseline question count yet.
     */
    private int issuesCount = -1;

    private GiftAnimationManager giftAnimationManager;

    private LivePlayAd livePlayAd;

    private LiveQuestionPanel questionPanel;
    public LiveQuestionModel questionModel;

    /**
     * Index of the selected pager tab, updated on page selection; scrollToBottom shows the chat
     * badge only when another tab is selected.
     */
    private int currentTab;
    /**
     * likeCount and clapCount hold the latest like and clap totals, from the gift statistics
     * request or from live gift messages, and are shown through setLikeAndClapCounts.
     */
    private int likeCount = 0;
    private int clapCount = 0;
    private int currentChatPage = 1; //当前页
    private int totalChatPages; //总共页数

    /**
     * Opens the room without the isFree or isWebToApp extras, so parseIntent sees isFree true and
     * isWebToApp false and the login gate never applies.
     */
    public static void start(Context context, String classId, String subClassId, long deadlineAt, boolean islive) {
        Intent intent = new Intent(context, LivePlayPadActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadlineAt);
        intent.putExtra("islive", islive);
        context.startActivity(intent);
    }

    /**
     * Builds the same launch intent as startWithFlags without starting it, for callers that need
     * to start it themselves, for example for a result.
     */
    public static Intent buildIntent(Context context, String classId, String subClassId, long deadlineAt, boolean islive, boolean isFree, boolean isWebToApp) {
        Intent intent = new Intent(context, LivePlayPadActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadlineAt);
        intent.putExtra("islive", islive);
        intent.putExtra("isFree", isFree);
        intent.putExtra("isWebToApp", isWebToApp);
        return intent;
    }

    /**
     * Starts the room with every flag; passing isWebToApp true and isFree false makes onCreate
     * demand login when the user is logged out.
     */
    public static void startWithFlags(Context context, String classId, String subClassId, long deadlineAt, boolean islive, boolean isFree, boolean isWebToApp) {
        Intent intent = new Intent(context, LivePlayPadActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("subClassId", subClassId);
        intent.putExtra("deadline_at", deadlineAt);
        intent.putExtra("islive", islive);
        intent.putExtra("isFree", isFree);
        intent.putExtra("isWebToApp", isWebToApp);
        context.startActivity(intent);
    }

    /**
     * Reaches the badge inside the navigator's title view for that tab; the index must be a valid
     * tab, and the casts assume the navigator is a CommonNavigator with CommonPagerTitleView
     * titles.
     */
    private void showTabBadge(int index) {
        ((CommonPagerTitleView) ((CommonNavigator) tabIndicator.getNavigator()).getPagerTitleView(index))
                .findViewById(R.id.view_badge).setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of showTabBadge, called when a tab is selected so its badge clears once seen.
     */
    private void hideTabBadge(int index) {
        ((CommonPagerTitleView) ((CommonNavigator) tabIndicator.getNavigator()).getPagerTitleView(index))
                .findViewById(R.id.view_badge).setVisibility(View.GONE);
    }

    /**
     * Polls once a second until the replay is actually playing, because seeking before the player
     * starts would have no duration to scale against; it then seeks once and stops polling.
     */
    private void seekToSavedPosition(){
        Observable.interval(1L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Live streams have no saved position, so ticks do nothing in live mode;
                        // the timer still ends with the activity lifecycle.
                        if(isLive || videoView == null){
                            return;
                        }
                        if (videoView != null && videoView.isPlaying()) {
                            // Only a progress strictly between 0 and 100 seeks; 0 or a finished
                            // video starts from the beginning. Example: 25 with a 600000 ms
                            // duration gives position 0.25 * 600000 = 150000 ms.
                            if(savedProgress > 0f && savedProgress < 100f){
                                int position = (int)((1.0f * savedProgress / 100f) * videoView.getDuration());
                                videoView.seekTo(position);
                            }
                            // Unsubscribes after the first playing tick, whether or not a seek
                            // happened, so the saved position is applied at most once.
                            unsubscribe();
                        }
                    }
                });
    }

    /**
     * Sends a question for this subclass; only a result of 1 posts it into chat, with type 1, so
     * it shows there as a question.
     */
    private void submitQuestion(String content) {
        liveClassApi.submitIssue(subClassId, content)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<IssuesResponse>(LivePlayPadActivity.this) {
                    @Override
                    public void onNext(IssuesResponse issuesResponse) {
                        super.onNext(issuesResponse);
                        if (issuesResponse.getResult() == 1) {
                            LogUtil.info("答疑问题提交成功   " + content);
                            chatFragment.sendChat(content, 1);
                        } else if (!TextUtils.isEmpty(issuesResponse.getMsg()) && "Did not order this class".equals(issuesResponse.getMsg())) {
                            App.getInstance().showToastIcon("还没购买该课程", Toast.LENGTH_SHORT);
                        } else {
                            App.getInstance().showToastIcon("提交问题失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化观察者模式
        EventBus.getDefault().register(this);
        UserInfo userInfo = App.getInstance().getCurrentUserInfo();
        if (userInfo != null) {
            userId = userInfo.getUser_id();
        }
        // Marks the app as inside a live room; onDestroy clears this again along with the online
        // flag.
        App.getInstance().setInLiveRoom(true);

        setContentView(R.layout.activity_live_play_pad);
        // Must run before initViews, which builds fragments and the player from classId,
        // subClassId and isLive.
        parseIntent();
        initViews();

        // A paid class opened from the web by a logged-out user goes to login first; enterClass
        // and the network listeners then run from onActivityResult with REQUEST_CODE_LOGIN.
        if (isWebToApp && !isFree && !App.getInstance().isLogin()) {
            App.getInstance().showToast("请登录后再观看付费课程");
            NewLoginActivity.startForResult(LivePlayPadActivity.this, "only_login", REQUEST_CODE_LOGIN);
        } else {
            enterClass(classId, subClassId, isWebToApp);

            // The connectivity receiver is registered only on this path or after login, which is
            // why onDestroy null-checks networkReceiver before unregistering.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkChangeReceiver();
            this.registerReceiver(networkReceiver, intentFilter);
            App.getInstance().addNetworkListener(networkChangeCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 处理支付的 Result
         */
        if (requestCode == 101 || requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            // Request code 101 and the payment SDK's request code both arrive here;
            // PayResultParser turns the raw result into a string, and "invalid" stops all
            // handling.
            String result = PayResultParser.parseResult(requestCode, resultCode, data);
            if ("invalid".equals(result)) {
                return;
            }
            // The order number and expiry are read from the recharge dialog, so without one there
            // is nothing to confirm.
            if (rechargeDialog == null) {
                return;
            }

            // For request code 101 a "success" result with RESULT_OK is taken as final and shows
            // success at once, without polling.
            if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {
                rechargeDialog.showPaySuccess(activityContext);
            }

            // For the payment SDK path, the order number stored in rechargeDialog.text by
            // loadBalance is polled through OrderStatusManager while the progress dialog is shown.
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(rechargeDialog.text)) {
                    progressDialog.show();
                    OrderStatusManager.getInstance().queryOrderUntilPaid(this, rechargeDialog.text, new OrderStatusManager.OrderCallback() {
                        @Override
                        public void onUnpaid(String orderNo) {
                            progressDialog.hide();
                            // extraId holds the order's expiry time in seconds, compared with the
                            // current epoch seconds: an unpaid order past its expiry shows
                            // failure, one still within it shows the payment-incomplete notice.
                            if (System.currentTimeMillis() / 1000L > rechargeDialog.extraId) {
                                rechargeDialog.showPaymentFailed(activityContext);
                            } else {
                                rechargeDialog.showPaymentIncomplete(activityContext);
                            }
                            rechargeDialog.dismissDialog();
                        }

                        @Override
                        public void onPaid(String orderNo) {
                            progressDialog.hide();
                            rechargeDialog.showPaySuccess(activityContext);
                        }

                        @Override
                        public void error(Throwable e) {
                            e.printStackTrace();
                            progressDialog.hide();
                            rechargeDialog.dismissDialog();
                            App.getInstance().showToast(getString(R.string.payment_fail));
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // Runs after any result from the login screen, repeating the enter-class and network
            // setup onCreate skipped; fromWeb is passed as true because only a web launch reaches
            // this path.
            enterClass(classId, subClassId, true);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkChangeReceiver();
            this.registerReceiver(networkReceiver, intentFilter);
            App.getInstance().addNetworkListener(networkChangeCallback);
        } else {
            // Every other request code is handed to the share SDK so share results reach the
            // ShareCallback methods.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the gift catalogue and hands it to the gift dialog; a non-1 code only toasts the
     * server message.
     */
    public void loadGiftList() {
        walletGiftApi
                .getGifts()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftResponse>() {
                    @Override
                    public void onNext(GiftResponse response) {
                        super.onNext(response);
                        if (response.getCode() != 1) {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                App.getInstance().showToastIcon(response.getMsg(), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // An empty or null list leaves the previous gifts in place, so the
                            // gift panel keeps whatever it last showed.
                            if (response.getData() != null && response.getData().size() > 0) {
                                gifts = response.getData();
                                giftDialog.setGifts(gifts);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onLiveEnd() {
        expressionLayout.setVisibility(View.GONE);
    }

    /**
     * Returns a lifecycle-bound observable without subscribing; both callers subscribe and copy
     * the global, room and proton switches into LivePlayFlags before refreshing the input panel.
     */
    public Observable fetchGiftOpen(String roomId) {
        return ApiClient.getApiRetrofit().create(WalletGiftApi.class).getGiftSwitch(roomId).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers());
    }

    @Override
    public void loadFeedback(@org.jetbrains.annotations.Nullable String subClassId) {
        LogUtil.error("----->222评分回调");
        liveClassApi.getFeedback(subClassId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<FeedbackResponse>(activityContext) {
                    @Override
                    public void onNext(FeedbackResponse feedbackResponse) {
                        super.onNext(feedbackResponse);
                        if (feedbackResponse.getResult() == 1) {
                            // Other result codes and network errors leave the score dialog
                            // unchanged.
                            if (feedbackResponse.feedback == null) {
                                if (scoreDialog != null) {
                                    scoreDialog.setAnonymous(false);
                                }
                            } else {
                                if (scoreDialog != null) {
                                    scoreDialog.setAnonymous(true);
                                    scoreDialog.bindFeedback(feedbackResponse.feedback);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void postFeedback(@org.jetbrains.annotations.Nullable String classId, int wholeRate, int contentRate, int pracRate, int teaRate, @org.jetbrains.annotations.NotNull String commentBody, boolean hasFeedback) {
        if (hasFeedback) {
            liveClassApi.updateFeedback(classId, wholeRate, contentRate, pracRate, teaRate, commentBody)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse>(activityContext) {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            if (baseResponse.getResult() == 1) {
                                App.getInstance().showToast("评分成功");
                                if (null != scoreDialog) {
                                    scoreDialog.dismiss();
                                }
                            } else {
                                App.getInstance().showToast("评分失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } else {
            liveClassApi.createFeedback(classId, wholeRate, contentRate, pracRate, teaRate, commentBody)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse>(activityContext) {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            if (baseResponse.getResult() == 1) {
                                App.getInstance().showToast("评分成功");
                                if (null != scoreDialog) {
                                    scoreDialog.dismiss();
                                }
                            } else {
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
     * Without a classId extra the activity finishes; otherwise every launch field is read here,
     * with islive and isWebToApp defaulting to false and isFree to true.
     */
    private void parseIntent() {
        if (getIntent().hasExtra("classId")) {
            classId = getIntent().getStringExtra("classId");
            subClassId = getIntent().getStringExtra("subClassId");
            deadlineAt = getIntent().getLongExtra("deadline_at", -1L);
            isLive = getIntent().getBooleanExtra("islive", false);
            isFree = getIntent().getBooleanExtra("isFree", true);
            isWebToApp = getIntent().getBooleanExtra("isWebToApp", false);
            // The player reads this static copy of the live flag, so it must be set before
            // initViews creates the video view setup.
            AliyunLiveVideoView.isLive = isLive;
            if (getIntent().hasExtra("goodsType")) {
                goodsType = getIntent().getStringExtra("goodsType");
            }
        } else {
            finish();
        }
    }

    /**
     * Builds the share card from the stored "leader_check" preference and the subclass title. The
     * link is the web base URL plus "#live/classId/subClassId", for example classId 12 and
     * subClassId 34 give base + "#live/12/34".
     */
    private void shareLive() {
        String teacherInfo = String.format("同搞%1$s，同看直播~星河直播课「%2$s」进行中", PreferenceUtil.getString2(activityContext, "leader_check"), subClassSubject);
        ShareContent shareContent = new ShareContent();
        shareContent.title = teacherInfo;
        shareContent.summary = teacherInfo;
        shareContent.targetUrl = App.getInstance().getWebBaseUrl() + "#live/" + classId + "/" + subClassId;
        shareContent.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
        ShareDialogHelper.showWithCallback(this, this, new ShareActionExecutor(shareContent));
    }

    /**
     * Loads chat records between beginTime and endTime page by page for replay danmu; each
     * response requests the next page, so pages arrive in order and none overlap.
     */
    private void loadChatHistory(String subClassId, int page, long beginTime, long endTime) {
        ApiClient.getApiRetrofit().create(ChatApi.class).getBarrage(subClassId, page, beginTime, endTime)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChatRecordsResponse>(activityContext) {
                    @Override
                    public void onNext(ChatRecordsResponse chatRecordsResponse) {
                        super.onNext(chatRecordsResponse);
                        if (chatRecordsResponse.getCode() == 1) {
                            // The page numbers come from the response, not from the request, so
                            // the chaining and the clear on page 1 follow what the server reports.
                            currentChatPage = chatRecordsResponse.getCurrent();
                            totalChatPages = chatRecordsResponse.getTotal_pages();
                            // Page 1 starts a new range, so earlier records are dropped before
                            // this page is added.
                            if (currentChatPage == 1) {
                                chatMessages.clear();
                            }
                            // The next page is requested before this page's items are added, but
                            // the addition below runs within the same callback, so chatMessages
                            // still fills in page order. With 3 pages, page 1 asks for 2 and page
                            // 2 asks for 3.
                            if (currentChatPage < totalChatPages) {
                                loadChatHistory(subClassId, currentChatPage + 1, beginTime, endTime);
                            }
                            if (chatRecordsResponse.getItems() != null && chatRecordsResponse.getItems().size() > 0) {
                                chatMessages.addAll(chatRecordsResponse.getItems());
                            }
                            // Danmu are added once the last page has arrived, also when that
                            // page has no items.
                            if (currentChatPage == totalChatPages) {
                                for (ChatMessage chatMessage : chatMessages){
                                    if (danmuView != null) {
                                        // Each record's relative_time is in seconds and is turned
                                        // into milliseconds for the danmu delay, so 90 seconds
                                        // becomes 90000 ms. When the server reports 0 total pages,
                                        // current page 1 never equals it and no danmu are added.
                                        danmuView.addDanmu(chatMessage.getMessage(), chatMessage.getRelative_time() * 1000L); //动画延迟
                                    }
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(chatRecordsResponse.getMsg())) {
                                App.getInstance().showToastIcon(chatRecordsResponse.getMsg(), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause");
    }

    /**
     * A live stream that stopped while paused is started again; a replay is handed to the player's
     * own resume handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume");
        if (videoView != null){
            if(isLive){
                if(!videoView.isPlaying()){
                    videoView.play();
                }
            }else {
                videoView.onResume();
            }

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The player may consume back itself; when backpress returns true the activity stays open,
     * otherwise it finishes.
     */
    public void handleBack() {
        if (videoView != null) {
            if (videoView.backpress()) {
                return;
            }
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All cleanup runs inside one try, so an exception in any step skips the steps after it.
        try {
            EventBus.getDefault().unregister(this);
            if (livePlayAd != null) {
                livePlayAd.release();
            }
            if (giftAnimationManager != null) {
                giftAnimationManager.clearPending();
            }
            // The condition "id > -1" matches every stored Base64Image row, so the whole table is
            // cleared when the room closes.
            String[] arrays = {"id > -1"};
            DataSupport.deleteAll(Base64Image.class, arrays);
            App.getInstance().removeNetworkListener(networkChangeCallback);
            // networkReceiver is null when onCreate took the login branch and no login result
            // re-registered it.
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
            if (danmuProgressSync != null) {
                danmuProgressSync.release();
            }
            if (videoView != null) {
                videoView.release();
            }
            if (incentiveDialog != null && incentiveDialog.isShowing()) {
                incentiveDialog.dismiss();
            }
            App.getInstance().setInLiveRoom(false);
            App.getInstance().setOnline(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for storage write permission through PermissionX before a replay download; the explain
     * and settings dialogs show the storage reason text when any permission is denied.
     */
    private void requestStoragePermission() {
        PermissionX.init(this)
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消").withPositiveText("好的").withPositiveClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View view) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        });
                        if (deniedList.size() != 0) {
                            dialog.withContent(LivePlayPadActivity.this.getString(R.string.permission_storage_video));
                        }
                        // The dialog is shown first and then handed to the scope, so the scope
                        // receives an already visible dialog to act on.
                        scope.showRequestReasonDialog(dialog);
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                dialog.show();
                dialog.withNegativeText("取消").withPositiveText("设置").withPositiveClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                if (deniedList.size() != 0) {
                    dialog.withContent(LivePlayPadActivity.this.getString(R.string.permission_storage_video));
                }
                scope.showForwardToSettingsDialog(dialog);
            }
        })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList,
                                         List<String> deniedList) {
                        // Only a full grant starts downloadReplay; a denial does nothing further.
                        if (allGranted) {
                            downloadReplay();
                        }
                    }
                });
    }

    /**
     * Offers a replay download once the live session is over and a video exists: encrypted replays
     * need a video_id and the play auth, plain replays need URLs.
     */
    private void downloadReplay() {
        if (isLive) {
            App.getInstance().showToastIcon("课程直播尚未结束", Toast.LENGTH_SHORT);
            return;
        }
        // No replay info, an encrypted replay with no video_id, or a plain replay with no URLs all
        // count as not yet uploaded.
        if (this.replyResponse == null || (this.replyResponse.video_encryption == 1 && TextUtils.isEmpty(replyResponse.video_id)) || (this.replyResponse.video_encryption == 0 && (this.replyResponse.urls == null || this.replyResponse.urls.size() == 0))) {
            App.getInstance().showToastIcon("课程视频暂未上传，请稍后再试", Toast.LENGTH_SHORT);
            return;
        }

        // Any existing offline record for this subclass sends the user to the offline list on tab
        // 1 instead of starting a second download.
        List<OfflieVideoBean> offlineVideos = DataSupport.where("c_id = ?", subClassId).find(OfflieVideoBean.class);
        if (!offlineVideos.isEmpty()) {
            NewOfflineVideosAty.startWithTab(activityContext, 1);
        } else {
            // An encrypted replay with a play auth is downloaded by video id through
            // startAliyunDownload; otherwise the URL list path below is taken, even for an
            // encrypted replay whose auth has not arrived.
            if (replyResponse.video_encryption == 1 && playAuthResponse != null) {
                VideoCacheDialog dialog2 = new VideoCacheDialog();
                List<String> data = new ArrayList<>();
                data.add("流畅");
                data.add("标清");
                data.add("高清");
                dialog2.setPaths(data);
                dialog2.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        int storageType = PreferenceUtil.getInt(activityContext, PrefKeys.STORAGE_TYPE, 0);
                        String dir = StorageDirs.getLiveBackDirs(activityContext)[0];
                        if (storageType == 1 && StorageDirs.getLiveBackDirs(activityContext).length > 1) {
                            String dir21 = StorageDirs.getLiveBackDirs(activityContext)[1];
                        }
                        OfflieVideoBean offlieVideoBean = new OfflieVideoBean();
                        // Integer.valueOf throws NumberFormatException when subClassId or classId
                        // is not numeric, so both IDs must be numeric strings.
                        offlieVideoBean.setC_id(Integer.valueOf(subClassId));
                        offlieVideoBean.setParent_id(Integer.valueOf(classId));
                        offlieVideoBean.setVid(replyResponse.video_id);
                        offlieVideoBean.setIs_encrypt(1);
                        offlieVideoBean.setName(subClassSubject);
                        offlieVideoBean.setParent_name(classSubject);
                        offlieVideoBean.setType("liveback");
                        offlieVideoBean.setDeadline_at(deadlineAt);
                        offlieVideoBean.setStorage(storageType);
                        // Dialog row 0 maps to "FD", row 1 to "LD" and any other row to "SD",
                        // matching the three labels added above.
                        offlieVideoBean.setQuality(position==0?"FD":position==1?"LD":"SD");
                        offlieVideoBean.setPlay_auth(playAuthResponse.data.play_auth);
                        offlieVideoBean.setPlay_region(playAuthResponse.data.region);
                        // saveIfNotExist with the c_id condition keeps one record per subclass
                        // even if the dialog is tapped twice.
                        offlieVideoBean.saveIfNotExist("c_id = ?", subClassId);
                        ZXDownloadService.startAliyunDownload(activityContext, offlieVideoBean);
                        App.getInstance().showToast("视频正在缓存中...");
                        dialog2.dismiss();
                    }
                });
                dialog2.showDialog(getSupportFragmentManager());
            } else {
                VideoCacheDialog dialog = new VideoCacheDialog();
                List<String> data = new ArrayList<>();
                for (VideoUrl videoUrl : videoUrls) {
                    // Only definitions below 40 are offered. loadLiveReplay sorts videoUrls
                    // ascending and adds only 10, 20, 30 and 40, so any 40 entries sit at the end
                    // and each dialog row index equals its videoUrls index.
                    if (videoUrl.getDefinition() < 40) {
                        data.add(videoUrl.getName());
                    }
                }
                dialog.setPaths(data);
                dialog.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes videoUrls directly, which works because the offered
                        // rows are a prefix of that list.
                        String url = videoUrls.get(position).getUrl();
                        int storageType = PreferenceUtil.getInt(activityContext, PrefKeys.STORAGE_TYPE, 0);
                        String filename = subClassSubject + "[" + subClassId + "].mp4_encrypt";
                        String path = StorageDirs.getLiveBackDirs(activityContext)[0] + "/" + filename;
                        // Storage type 1 uses the second live-back directory when one exists,
                        // otherwise the first; the file name combines the subclass title and ID.
                        if (storageType == 1 && StorageDirs.getLiveBackDirs(activityContext).length > 1) {
                            path = StorageDirs.getLiveBackDirs(activityContext)[1] + "/" + filename;
                        }
                        // Every "*" is removed from the path, since a subclass title containing it
                        // would otherwise end up in the file name.
                        path = path.replace("*", "");
                        OfflieVideoBean offlieVideoBean = new OfflieVideoBean(Integer.valueOf(subClassId), Integer.valueOf(classId), subClassSubject, classSubject, url, path, "liveback");
                        offlieVideoBean.setDeadline_at(deadlineAt);
                        offlieVideoBean.setStorage(storageType);
                        // The task ID is derived from the URL and file path, so the same replay
                        // and location produce the same download task ID.
                        offlieVideoBean.setTask_id(DownloadManager2.getInstance().generateId(offlieVideoBean.getUrl(), offlieVideoBean.getFile_path()));
                        offlieVideoBean.saveIfNotExist("c_id = ?", subClassId);
                        ZXDownloadService.startZxDownload(activityContext, new OfflineVideoDownloadTask(offlieVideoBean));
                        App.getInstance().showToast("视频正在缓存中...");
                        dialog.dismiss();
                    }
                });
                dialog.showDialog(getSupportFragmentManager());
            }
        }
    }

    /**
     * Loads replay info, restores the saved progress, configures the player's quality sources and
     * then sets up danmu and the saved-position seek.
     */
    private void loadLiveReplay(String subClassId) {
        liveClassApi.getReplayInfo(subClassId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveReplyResponse>(activityContext) {
                    @Override
                    public void onNext(LiveReplyResponse liveReplyResponse) {
                        super.onNext(liveReplyResponse);
                        if (liveReplyResponse.getCode() == 1) {
                            replyResponse = liveReplyResponse;

                            // Progress is looked up by subclass ID and type "liveback"; without a
                            // row savedProgress keeps its previous value, 0 on first load.
                            VideoProgress videoProgress = DataSupport.where("c_id = ? and type = ?", subClassId, "liveback").findFirst(VideoProgress.class);
                            if (null != videoProgress) {
                                savedProgress = videoProgress.getProgress();
                            }
                            if (liveReplyResponse.video_encryption == 1) {
                                // An encrypted replay with no video_id shows the no-video view and
                                // returns before the danmu reset and saved-position seek below.
                                if (TextUtils.isEmpty(liveReplyResponse.video_id)) {
                                    videoView.showNoVideoStateView();
                                    return;
                                }
                                videoView.setVideoIdMode(true);
                                // Asks for a play auth by video and subclass with goods type "2";
                                // the player then plays one "LD" source made of the "[encrypt]"
                                // prefix and a JSON object with vid, playauth and region.
                                ApiClient.getLapiRetrofit().create(VideoApi.class).getVideoPlayAuthBySubclass(liveReplyResponse.video_id, subClassId, "2")
                                        .compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                                    @Override
                                    public void onNext(VideoPlayAuthResponse videoPlayAuthResponse) {
                                        super.onNext(videoPlayAuthResponse);
                                        if (videoPlayAuthResponse.getCode() == 1) {
                                            playAuthResponse = videoPlayAuthResponse;
                                            videoView.setIsPlayAuthExpired(false);
                                            List<String> defs = new ArrayList<>();
                                            List<String> sources = new ArrayList<>();
                                            try {
                                                JSONObject jo = new JSONObject();
                                                jo.put("vid", videoPlayAuthResponse.data.video_id);
                                                jo.put("playauth", videoPlayAuthResponse.data.play_auth);
                                                jo.put("region", videoPlayAuthResponse.data.region);
                                                defs.add("LD");
                                                sources.add("[encrypt]" + jo.toString());
                                                videoView.setQualities(defs, sources);
                                                videoView.canPlayback();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }
                                });
                            } else {
                                if (liveReplyResponse.urls != null && liveReplyResponse.urls.size() > 0) {
                                    // Sorting by definition ascending means the quality list and
                                    // videoUrls go from lowest to highest, for example 30, 10, 20
                                    // becomes 10, 20, 30.
                                    Collections.sort(liveReplyResponse.urls, new Comparator<LiveReplyResponse.Url>() {
                                        @Override
                                        public int compare(LiveReplyResponse.Url o1, LiveReplyResponse.Url o2) {
                                            return Integer.valueOf(o1.defination).compareTo(o2.defination);
                                        }
                                    });
                                    List<String> defs = new ArrayList<>();
                                    List<String> sources = new ArrayList<>();
                                    videoUrls.clear();
                                    // Definitions 10, 20, 30 and 40 become FD, LD, SD and HD with
                                    // matching labels; any other value is skipped and appears in
                                    // neither list.
                                    for (LiveReplyResponse.Url url : liveReplyResponse.urls) {
                                        if (url.defination == 10) {
                                            defs.add("FD");
                                            sources.add(url.url);
                                            videoUrls.add(new VideoUrl("流畅", url.url, 10));
                                        } else if (url.defination == 20) {
                                            defs.add("LD");
                                            sources.add(url.url);
                                            videoUrls.add(new VideoUrl("标清", url.url, 20));
                                        } else if (url.defination == 30) {
                                            defs.add("SD");
                                            sources.add(url.url);
                                            videoUrls.add(new VideoUrl("高清", url.url, 30));
                                        } else if (url.defination == 40) {
                                            defs.add("HD");
                                            sources.add(url.url);
                                            videoUrls.add(new VideoUrl("超清", url.url, 40));
                                        }
                                    }
                                    videoView.setQualities(defs, sources);
                                    videoView.canPlayback();
                                } else {
                                    videoView.showNoVideoStateView();
                                }
                            }
                            // Danmu sync is reset to position 0 before the saved-position poll
                            // starts, so danmu loading begins from the start of the replay.
                            danmuProgressSync.seek(0L);
                            seekToSavedPosition();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Fetches push content for the class and, when the list is not empty, hands it to the ad
     * helper with the player for timed display; failures are ignored.
     */
    private void loadPushInfo(String classId, String subClassId) {
        ApiClient.getApiRetrofit().create(LiveClassApi.class).getPushLiveInfo(classId, subClassId, 1).compose(bindToLifecycle()).
                compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<PushLiveInfoResponse>() {
            @Override
            public void onNext(PushLiveInfoResponse pushLiveInfoResponse) {
                super.onNext(pushLiveInfoResponse);
                if (pushLiveInfoResponse == null) {
                    return;
                }

                if (pushLiveInfoResponse.getCode() == 1) {
                    if (pushLiveInfoResponse.getPush_info().size() > 0) {
                        livePlayAd.startAdPolling(videoView, pushLiveInfoResponse.getPush_info());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Records each network type change and toasts only on a move from Wi-Fi or no network to
     * mobile data; the first callback has no previous type and never toasts.
     */
    private NetTypeListener networkChangeCallback = new NetTypeListener() {
        @Override
        public void onNetTypeChanged(NetType type) {
            LogUtil.debug("kai", type.getName() + "  " + type.getIndex());
            if (netType != null) {
                if ((netType == NetType.NET_TYPE_WIFI || netType == NetType.NET_TYPE_NO) && type == NetType.NET_TYPE_MOBILE) {
                    App.getInstance().showToast("WIFI已断开，切换至移动网络");
                }
            }
            netType = type;
        }
    };

    @Override
    public void applyDefaultStatusBar() {
        StatusBarHelper.apply(this, activityContext.getResources().getColor(R.color.colorBlack));
    }

    /**
     * Builds the title bar, the two-tab pager, the comment bar, the expression grid, the gift
     * panel and the gift-count popup, then sets up the player; it needs classId, subClassId and
     * isLive from parseIntent.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setBackground(activityContext.getResources().getColor(R.color.textColorTitle));
        titleBar.setLeftIcon(R.drawable.btn_return_live);
        titleBar.setTitleColor(activityContext.getResources().getColor(R.color.white));
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
            }
        });

        viewPager = findViewById(R.id.viewpager_chat);
        tabIndicator = findViewById(R.id.tab_chat);
        numLayout = findViewById(R.id.cl_num);
        chatLayout = findViewById(R.id.ll_chat);
        footerLayout = findViewById(R.id.ll_footer);

        // The chat fragment gets mode 1 for live and 2 for replay, plus the "pad" layout tag.
        chatFragment = LiveChatFrag.newInstance(classId, subClassId, this.isLive ? 1 : 2, "pad");
        contributionFragment = LiveContributionFragment.newInstance(roomId, userId, isLive, "pad");
        fragments = new ArrayList<>();
        fragments.add(chatFragment);
        fragments.add(LiveOutlineFragment.newInstance(subClassId, "pad"));

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        List<String> title = new ArrayList<>();
        title.add("聊天");
        title.add("大纲");
        adapter.setFragments(fragments);
        // With only the chat and outline pages, a limit of 2 keeps both fragments alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Titles, selected colour, unselected colour and indicator colour are bound here; the
        // titles list must stay in the same order as the fragments.
        TabIndicatorHelper.INSTANCE.bindIndicator(activityContext, tabIndicator, title, viewPager, R.color.white, R.color.text_white_a40,R.color.themeColor);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a tab clears its badge, and any tab other than chat hides the
                // gift-shield checkbox.
                currentTab = position;
                hideTabBadge(position);
                if (position != 0) {
                    shieldGiftCheckBox.setVisibility(View.GONE);
                }
                if (position == 2) {
                    contributionFragment.loadContribution(roomId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        likeNumView = findViewById(R.id.tv_like_num);
        focusNumView = findViewById(R.id.tv_focus_num);
        onlineNumView = findViewById(R.id.tv_online_num);

        liveScoreLayout = findViewById(R.id.ll_live_score);
        liveDownloadLayout = findViewById(R.id.ll_live_download);

        // Live sessions have no replay to download, so the download entry is hidden.
        if (isLive) {
            liveDownloadLayout.setVisibility(View.GONE);
        }

        liveScoreLayout.setOnClickListener(this);
        liveDownloadLayout.setOnClickListener(this);

        commentBar = new CommentBar(findViewById(R.id.layout_input), activityContext);
        commentBar.setSendListener(new CommentBar.SendListener() {
            @Override
            public void send(String content) {
                if (!TextUtils.isEmpty(content)) {
                    // The limit counts characters, and only more than 140 is rejected.
                    if (content.length() > 140) {
                        App.getInstance().showToastIcon("每次发言字数不能超过 140 字，请减少发言字数", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The same text sent again within 5000 ms of the previous chat message is
                    // refused; only chat mode records lastMessage, so questions and gift counts
                    // never trip this check.
                    if (null != lastMessage && lastMessage.equals(content) && System.currentTimeMillis() - lastMessageTime <= 5000) {
                        App.getInstance().showToastIcon("请勿发送重复消息", Toast.LENGTH_SHORT);
                        return;
                    }
                    commentBar.hidePanel();
                    // The send action depends on inputMode, which clearMessages, refreshMessages
                    // and showInputGift set.
                    if (inputMode.equals("question")) {
                        submitQuestion(content);
                    } else if (inputMode.equals("gift")) {

                        // parseInt throws on non-numeric or overflowing input, such as letters or
                        // a value above Integer.MAX_VALUE, and such input is refused.
                        int count;
                        try {
                            count = Integer.parseInt(content);
                        } catch (NumberFormatException e) {
                            App.getInstance().showToastIcon("请输入大于0的整数", Toast.LENGTH_SHORT);
                            return;
                        }
                        if (count <= 0) {
                            App.getInstance().showToastIcon("请输入大于0的整数", Toast.LENGTH_SHORT);
                            return;
                        }
                        // The raw text is shown, so "007" passes the check as 7 and is displayed
                        // as "007"; sendGift parses it again later.
                        giftNumView.setText("" + content);
                        giftLayout.setVisibility(View.VISIBLE);
                    } else {
                        // lastMessage and lastMessageTime are updated before sending, so the next
                        // duplicate check compares against this message.
                        lastMessage = content;
                        lastMessageTime = System.currentTimeMillis();
                        chatFragment.sendChat(content, 0);
                    }
                }
            }
        });

        expressionLayout = findViewById(R.id.layout_expression);
        expressionLayout.setOnClickListener(this);
        expressionRecyclerView = findViewById(R.id.rv_expression);
        // Expressions are shown in a 4-column grid; a click sends the expression key through the
        // chat fragment and closes the picker.
        expressionRecyclerView.setLayoutManager(new GridLayoutManager(activityContext, 4));
        expressionRecyclerView.setBackground(activityContext.getResources().getDrawable(R.color.colorBlack));
        expressionAdapter = new ChatExpressionAdapter(this,"pad");
        expressionRecyclerView.setAdapter(expressionAdapter);

        expressionAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Expression.ExpressionBean expression = expressionAdapter.getExpression2(position);
                if (expression != null) {
                    chatFragment.sendExpression(expression.getKey());
                    expressionLayout.setVisibility(View.GONE);
                }
            }
        });

        giftLayout = findViewById(R.id.layout_gift);
        giftLayout.setOnClickListener(this);
        giftPagerLayout = findViewById(R.id.gift_viewpager);
        closeGiftView = findViewById(R.id.iv_close);
        sendGiftView = giftLayout.findViewById(R.id.tv_gift_send);
        giftNumView = giftLayout.findViewById(R.id.tv_gift_num);
        giftNumView.setOnClickListener(this);
        sendGiftView.setOnClickListener(this);
        protonBalanceView = giftLayout.findViewById(R.id.tv_zhizi);
        closeGiftView.setOnClickListener(this);
        TextView tvRecharge = giftLayout.findViewById(R.id.tv_recharge);
        tvRecharge.setOnClickListener(this);

        TextView btnGetProton = giftLayout.findViewById(R.id.tv_get_proton);
        btnGetProton.setOnClickListener(this);

        progressDialog = new ZXProgressDialog(activityContext);
        gifts = new ArrayList<>();
        // The gift dialog renders gift pages into giftPagerLayout and shares giftNumView, the same
        // view the count popup and custom input write to.
        giftDialog = new LiveGiftDialog(activityContext, giftPagerLayout, giftNumView, "pad");
        //礼物数量选项卡
        final View popView = View.inflate(activityContext, R.layout.sprinner_gift_number_pad, null);
        giftNumberPopup = new PopupWindow(activityContext);
        // An empty ColorDrawable background lets the outside-touch and focus settings close the
        // popup when touching elsewhere.
        giftNumberPopup.setBackgroundDrawable(new ColorDrawable());
        giftNumberPopup.setOutsideTouchable(true);
        giftNumberPopup.setContentView(popView);
        giftNumberPopup.setFocusable(true);
        // Dismissing the popup, by selection or an outside touch, puts the count arrow back to its
        // collapsed icon.
        giftNumberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setGiftNumArrow(false);
            }
        });

        /**
         * 监听礼物数量选项
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // The custom option opens the comment bar in gift mode; any preset option copies
                // its own text into the count view.
                if (textView.getText().equals("自定义")) {
                    showInputGift();
                } else {
                    giftNumView.setText(textView.getText());
                }
                giftNumberPopup.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        popView.findViewById(R.id.tv_manual).setOnClickListener(onClickListener);
        popView.findViewById(R.id.tv_gift100).setOnClickListener(onClickListener);
        popView.findViewById(R.id.tv_gift50).setOnClickListener(onClickListener);
        popView.findViewById(R.id.tv_gift10).setOnClickListener(onClickListener);
        popView.findViewById(R.id.tv_gift5).setOnClickListener(onClickListener);

        windowSize = DeviceUtils.getScreenSize();
        shieldGiftCheckBox = findViewById(R.id.shield_gift);
        // The shield checkbox starts hidden for both live and replay; nothing in this class makes
        // it visible again.
        shieldGiftCheckBox.setVisibility(View.GONE);

        if (!isLive) {
            shieldGiftCheckBox.setVisibility(View.GONE);
        }
        initVideoView();
    }

    /**
     * Sets up the player: size capture, pad fullscreen switching, the control buttons, danmu, the
     * play callback and auth refresh, then the question model, question panel, gift animations and
     * ads that share the video and tab containers.
     */
    private void initVideoView() {
        //获取屏幕 宽/高
        Point point = DeviceUtils.getScreenSize();
        screenWidth = point.x;
        screenHeight = point.y;
        videoView = findViewById(R.id.video_view);

        // The size is read in a posted runnable because the player has no measured width or height
        // until after layout.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoWidth = videoView.getWidth();
                videoHeight = videoView.getHeight();
                videoView.updateGestureWidthHeight(videoWidth, videoHeight);
            }
        });
        videoView.setOnPadFullscreen(new LiveMediaController.onPadFullscreen() {
            @Override
            public void onPadFullscreen(boolean isFull) {
                isFullscreen = isFull;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
                if (isFull) {
                    // Fullscreen uses the larger screen side as width and the smaller as height
                    // whatever the current orientation, for example 1600 by 2560 becomes 2560 wide
                    // and 1600 high, and hides the surrounding panels.
                    layoutParams.height = Math.min(screenWidth, screenHeight);
                    layoutParams.width = Math.max(screenWidth, screenHeight);
                    layoutParams.setMargins(0, 0, 0, 0);
                    videoView.setLayoutParams(layoutParams);
                    videoView.updateGestureWidthHeight(Math.max(screenWidth, screenHeight), Math.min(screenWidth, screenHeight));
                    videoView.landHandle();
                    titleBar.setVisibility(View.GONE);
                    chatLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                    numLayout.setVisibility(View.GONE);
                    livePlayAd.switchToPad();
                    questionPanel.switchToHorizontal();
                    giftAnimationManager.switchToPad();
                } else {
                    // Leaving fullscreen restores the size measured after the first layout and the
                    // 13 dp left margin, then shows the panels and returns ads, questions and gift
                    // animations to the normal layout.
                    layoutParams.height = videoHeight;
                    layoutParams.width = videoWidth;
                    layoutParams.setMargins(DensityUtil.dp2px(13.0F), 0, 0, 0);
                    videoView.setLayoutParams(layoutParams);
                    videoView.updateGestureWidthHeight(videoWidth, videoHeight);
                    videoView.portHandle();
                    titleBar.setVisibility(View.VISIBLE);
                    chatLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    numLayout.setVisibility(View.VISIBLE);
                    livePlayAd.switchToPhone();
                    questionPanel.switchToVertical();
                    giftAnimationManager.attachRoot();
                }
            }
        });
        videoView.setOnSpecialViewClickListener(new AliyunLiveVideoView.OnSpecialViewClickListener() {
            @Override
            public void onShareClickListener(View v) {
                // Same share card as shareLive: the title and summary come from the "leader_check"
                // preference and the subclass title, and the link points to this class and
                // subclass.
                String teacherInfo = String.format("同搞%1$s，同看直播~星河直播课「%2$s」进行中", PreferenceUtil.getString2(activityContext, "leader_check"), subClassSubject);
                ShareContent shareContent = new ShareContent();
                shareContent.title = teacherInfo;
                shareContent.summary = teacherInfo;
                shareContent.targetUrl = App.getInstance().getWebBaseUrl() + "#live/" + classId + "/" + subClassId;
                shareContent.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
                ShareDialogHelper.showWithCallback(LivePlayPadActivity.this, LivePlayPadActivity.this,
                        new ShareActionExecutor(shareContent));
            }

            @Override
            public void onCommentClickListener(View v) {
                // The player's comment button switches the comment bar to chat mode; the ask
                // button switches it to question mode.
                clearMessages();
            }

            @Override
            public void onGradeClickListener(View v) {
                showScoreDialog(subClassId, subClassSubject);
            }

            @Override
            public void onMoreClickListener(View v) {

            }

            @Override
            public void onAskClickListener(View v) {
                refreshMessages();
            }
        });
        videoView.setOnDanmuControlInitListener(new AliyunLiveVideoView.OnDanmuControlInitListener() {
            @Override
            public void onInit(DanmuView danmuControl) {
                // The danmu view only exists once the player creates it, so danmu calls elsewhere
                // null-check this field.
                danmuView = danmuControl;
                if (isLive) {
                    danmuView.loadDanmu(null, true, true);
                } else {
                    // Replay danmu are loaded on demand: the old sync is released, the view
                    // reports seeks to danmuProgressSync, and its source supplies the player
                    // position and loads history for each range.
                    danmuView.loadDanmu(null, false, false);
                    danmuProgressSync.release();
                    danmuView.setSeekListener(danmuProgressSync);
                    danmuProgressSync.setSource(new DanmuProgressSync.DanmuSource() {
                        @Override
                        public long getPositionMs() {
                            return videoView.getCurrentPosition();
                        }

                        @Override
                        public void loadRange(long startTime, long endTime) {
                            // Each requested range restarts paging at 1, which also clears the
                            // collected messages when the first page returns.
                            currentChatPage = 1;
                            totalChatPages = 0;
                            loadChatHistory(subClassId, currentChatPage, startTime, endTime);
                        }
                    });
                }
            }
        });
        videoView.setPlayCallback(new AliyunLiveVideoView.OnPlayCallback() {
            @Override
            public void callback(int command) {
                switch (command) {
                    case 2:
                        // On command 2 an encrypted replay marks its play auth as expired, so the
                        // player will ask for a new one through onPlayAuthRefresh.
                        if (!isLive && replyResponse != null && replyResponse.video_encryption == 1) {
                            videoView.setIsPlayAuthExpired(true);
                        }

                        if (!durationReported && !isLive) {
                            durationReported = true;
                            LogUtil.debug(TAG, String.format("video playback prepared --->  classId = %s, subClassId = %s, duration = %d", classId, subClassId, videoView.getDuration()));
                            // The duration is sent in seconds: 3600000 ms becomes 3600.0 and is
                            // sent as the string "3600.0".
                            float percent = (videoView.getDuration() * 1.0f / 1000f);
                            CrmPositionApi positionApi = ApiClient.createRetrofit(ServerUrls.getLapiUrl()).create(CrmPositionApi.class);
                            positionApi.enterPlayback(classId, subClassId, String.valueOf(percent))
                                    .compose(RxSchedulers.applySchedulers())
                                    .subscribe(new ZXSubscriber<BaseResponse>() {
                                        @Override
                                        public void onNext(BaseResponse baseResponse) {
                                            super.onNext(baseResponse);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }
                                    });
                        }
                        break;
                }
            }
        });
        videoView.setOnPlayAuthRefreshCallback(this);
        videoContainer = findViewById(R.id.fl_video_container);
        tabContainer = findViewById(R.id.fl_tab_container);
        // The question model is scoped to this activity, so the panel and the push handlers share
        // one instance and its LiveData.
        questionModel = ViewModelProviders.of(this).get(LiveQuestionModel.class);
        giftAnimationManager = new GiftAnimationManager(this, videoContainer, tabContainer);
        questionPanel = new LiveQuestionPanel(this, "pad", isLive, videoContainer, tabContainer, questionModel, this);
        livePlayAd = new LivePlayAd(this, "pad", isLive, classSubject, subClassSubject, videoContainer, tabContainer, subClassId, questionPanel);
        // Question pushes and statistics are observed only in live mode; a new question hides all
        // ads and fetches its result when it is not null.
        if (isLive) {
            questionModel.getQuestionLiveData().observe(this, new Observer<LiveQuestion>() {
                @Override
                public void onChanged(@Nullable LiveQuestion question) {
                    livePlayAd.hideAll();
                    questionPanel.updateQuestion(question, false);
                    if (question != null) {
                        questionModel.fetchQuestionResult(question.id);
                    }
                }
            });
            questionModel.getMessageLiveData().observe(this, new Observer<MessageType23Data>() {
                @Override
                public void onChanged(@Nullable MessageType23Data data) {
                    questionPanel.hideResult();
                    questionPanel.hideQuestionCard();
                    questionPanel.showFlowStatistic(data);
                }
            });
        }
        // Submit results are shown in both modes, since answers can be submitted during live and
        // replay.
        questionModel.getSubmitResultLiveData().observe(this, new Observer<LiveSubmitQuestionResponse.Data>() {
            @Override
            public void onChanged(@Nullable LiveSubmitQuestionResponse.Data data) {
                questionPanel.showResult(data);
            }
        });
        // Push info is loaded up front only for replays; live sessions receive pushes through
        // onPushMessage.
        if (!isLive) {
            loadPushInfo(classId, subClassId);
        }
    }

    private void startOnlineTimer() {
        // Starts only when no timer is running and the class was entered, so repeated calls never
        // stack timers.
        if ((keepAliveSubscription == null || keepAliveSubscription.isUnsubscribed()) && enteredClass) {
            // The first tick fires at once and then every 60 seconds until the subscription ends
            // or the lifecycle ends it.
            keepAliveSubscription = Observable.interval(0L, 60L, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            keepAliveSubscription.unsubscribe();
                        }

                        @Override
                        public void onNext(Long aLong) {
                            keepAlive();
                        }
                    });

        }
    }

    /**
     * One keep-alive tick: reports presence to the class API, then reports live presence or replay
     * position to the position API when logged in, then refreshes the online count.
     */
    private void keepAlive() {
        liveClassApi.keepAlive(classId, subClassId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<KeepAliveResponse>(activityContext) {
                    @Override
                    public void onNext(KeepAliveResponse keepAliveResponse) {
                        super.onNext(keepAliveResponse);
                        if (keepAliveResponse.getCode() == 1) { //succeed.
                            // In live mode the first response with status 1 calls replay() once;
                            // hasReplayed stops later responses from repeating it.
                            if (isLive && keepAliveResponse.status == 1 && !hasReplayed) {
                                videoView.replay();
                                hasReplayed = true;
                            }
                            // The first response sets the baseline. A later change in the count
                            // triggers a refresh only when tab 1 is a LiveQAFragment, and the
                            // baseline then moves to the new count.
                            if (issuesCount == -1) {
                                issuesCount = keepAliveResponse.issues_count;
                            }
                            if (issuesCount != keepAliveResponse.issues_count) {
                                if (fragments.get(1) instanceof LiveQAFragment) {
                                    LiveQAFragment fragment = (LiveQAFragment) fragments.get(1);
                                    fragment.refresh();
                                    showTabBadge(1);
                                    issuesCount = keepAliveResponse.issues_count;
                                }
                            }
                        } else if (keepAliveResponse.getCode() == 20016) {
                            // Code 20016 shows the signed-in-elsewhere toast and closes the room.
                            App.getInstance().showToastIcon("您的账号已在其他设备或浏览器进入直播间，已退出！", Toast.LENGTH_SHORT);
                            LivePlayPadActivity.this.finish();
                        } else {
                            LogUtil.debug(TAG, "keepalive接口返回 -1");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });

        CrmPositionApi positionApi = ApiClient.createRetrofit(ServerUrls.getLapiUrl()).create(CrmPositionApi.class);
        // The position API is called only for logged-in users; the online count below is fetched
        // either way once roomId is known.
        if (App.getInstance().isLogin()) {
            if (isLive) {
                // liveTimes holds seconds, so the end time is multiplied by 1000 to compare with
                // the clock. A stream that is not playing after the end stays stopped until it
                // plays again.
                if (!videoView.isPlaying() && System.currentTimeMillis() > liveTimes[1] * 1000L){
                    playbackStopped = true;
                }

                if (videoView.isPlaying()) {
                    playbackStopped = false;
                }

                // A live report is sent while the stream plays, and also before the end time when
                // it is paused.
                if(!playbackStopped){
                    LogUtil.debug(TAG, String.format("keepalive live --->  classId = %s, subClassId = %s", classId, subClassId));
                    positionApi.keepLiveRoom(classId, subClassId, roomId).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                }
            } else {
                // Replays report only while playing, and the stopped flag is recomputed each tick
                // from the player state.
                playbackStopped = !videoView.isPlaying();
                if(!playbackStopped){
                    LogUtil.debug(TAG, String.format("keepalive liveback --->  classId = %s, subClassId = %s, currentPosition = %d, duration = %d", classId, subClassId, videoView.getCurrentPosition(), videoView.getDuration()));
                    // Position and duration are sent in seconds, so 125500 ms becomes 125.5.
                    float currentTime = (videoView.getCurrentPosition() * 1.0f / 1000f);
                    float duration = (videoView.getDuration() * 1.0f / 1000f);
                    positionApi.keepLivePlayback(classId, subClassId, String.valueOf(currentTime), String.valueOf(duration), roomId).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                    // An exact match of position and duration means the replay reached its end, so
                    // it is marked stopped after the report.
                    if (currentTime > 0f && currentTime == duration) {
                        playbackStopped = true;
                    }
                }
            }
        }
        // Type 1 asks for the live online count and type 2 for the replay count; roomId is empty
        // until enterClass succeeds.
        if (!TextUtils.isEmpty(roomId)) {
            fetchOnlineNumber(roomId, isLive ? 1 : 2);
        }
    }

    /**
     * Asks the server to enter the class and, on result 1, configures everything else; the
     * class-level entry report below goes out for live sessions regardless of that result.
     */
    private void enterClass(String classId, String subClassId, boolean fromWeb) {
        liveClassApi.enterClass(classId, subClassId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<EnterLiveClassResponse>(activityContext) {
                    @Override
                    public void onNext(EnterLiveClassResponse enterLiveClassResponse) {
                        super.onNext(enterLiveClassResponse);
                        if (enterLiveClassResponse.getResult() == 1) {
                            enteredClass = true;
                            classSubject = enterLiveClassResponse.class_subject;
                            subClassSubject = enterLiveClassResponse.subclass_subject;
                            // The server deadline is used only when none came with the launch
                            // intent.
                            if (deadlineAt == -1L) {
                                deadlineAt = enterLiveClassResponse.deadline_at;
                            }

                            // liveTimes must be set before startOnlineTimer, because keepAlive and
                            // getPlaybackPosition read it in live mode.
                            liveTimes = new long[]{enterLiveClassResponse.begin_at, enterLiveClassResponse.end_at};
                            if (isLive && liveTimes != null && liveTimes.length == 2) {
                                videoView.setLiveClassTime(liveTimes[0], liveTimes[1]); //在视图后set.
                            }

                            HashMap<String, Object> propMap = new HashMap<>();
                            propMap.put("观看状态", isLive?"直播":"回放");
                            propMap.put("大课标题", classSubject);
                            propMap.put("小课标题", subClassSubject);
                            SensorsTracker.INSTANCE.trackEventWithProps(LivePlayPadActivity.this, "直播间页面_进入", propMap);
                            // A live session with a play URL plays its first URL as one "SD"
                            // source; in every other case, including live with no URL, the replay
                            // path is loaded.
                            if (isLive && enterLiveClassResponse.playUrl != null && enterLiveClassResponse.playUrl.size() > 0) {
                                List<VideoUrl> data = new ArrayList<>();
                                data.add(new VideoUrl(enterLiveClassResponse.playUrl.get(0)));
                                List<String> defs = new ArrayList<>();
                                List<String> sources = new ArrayList<>();
                                defs.add("SD");
                                sources.add(enterLiveClassResponse.playUrl.get(0));
                                videoView.setQualities(defs, sources);
                                videoView.setLiveEnable(true);
                                videoView.play();
                                titleBar.setTitle(subClassSubject);
                                // The subclass ID is parsed as an int for the current question, so
                                // a non-numeric ID throws here.
                                questionModel.loadCurrentQuestion(Integer.valueOf(subClassId));
                            } else {
                                loadLiveReplay(subClassId);
                            }

                            // roomId is set after playback starts but before the gift switch, chat
                            // and statistics calls that need it.
                            roomId = enterLiveClassResponse.room_id;

                            fetchGiftOpen(roomId).subscribe(new ZXSubscriber<GiftOpenResponse>() {
                                @Override
                                public void onNext(GiftOpenResponse giftOpenResponse) {
                                    // The switches are stored in LivePlayFlags, which sendGift and
                                    // showInputPanel read; showInputPanel runs again here so the
                                    // shield checkbox follows the new switches.
                                    LivePlayFlags.globalSwitch = giftOpenResponse.getData().isGlobal_switch();
                                    LivePlayFlags.roomSwitch = giftOpenResponse.getData().isRoom_switch();
                                    LivePlayFlags.protonSwitch = giftOpenResponse.getData().isProton_switch();

                                    showInputPanel();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            });

                            LiveChatFrag.LiveRoomInfo roomInfo = new LiveChatFrag.LiveRoomInfo();
                            roomInfo.sdkAppId = enterLiveClassResponse.sdkapp_id;
                            roomInfo.accountType = enterLiveClassResponse.account_type;
                            roomInfo.groupId = enterLiveClassResponse.im_group_id;
                            roomInfo.userSig = enterLiveClassResponse.usersig;
                            roomInfo.roomId = enterLiveClassResponse.room_id;
                            // A user status of 2 marks the viewer as muted, and a room status of 2
                            // turns speaking off for the room.
                            roomInfo.personallyMuted = enterLiveClassResponse.init_user_status == 2;
                            roomInfo.speakAllowed = enterLiveClassResponse.init_room_status != 2;

                            chatFragment.setLiveInfo(roomInfo);
                            chatFragment.loadInitialData();
                            chatFragment.setSpeakEnabled(roomInfo.isSpeakAllowed());

                            // The keep-alive timer starts only after enteredClass is true, and
                            // gift statistics need the roomId set above.
                            startOnlineTimer();
                            loadGiftStatistics();
                        } else {
                            // Code 20701 sends a back-home event with the course tab to the
                            // Flutter side and closes the room; any other failure only clears
                            // enteredClass.
                            if (enterLiveClassResponse.getCode() == 20701) {
                                App.getInstance().showToast("未购买此课程，请检查账号");
                                HashMap<String, Object> params = new HashMap<>();
                                HashMap<String, Object> arguments = new HashMap<>();
                                arguments.put("tabIndex", "course");
                                params.put("type", "backHomeEvent");
                                params.put("param", arguments);
                                FlutterBoost.instance().sendEventToFlutter("com.nativeToFlutter", params);
                                LivePlayPadActivity.this.finish();
                            }
                            enteredClass = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        enteredClass = false;
                    }
                });

        CrmPositionApi positionApi = ApiClient.createRetrofit(ServerUrls.getLapiUrl()).create(CrmPositionApi.class);
        if (isLive) {
            positionApi.enterLive(classId, subClassId).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<BaseResponse>() {
                @Override
                public void onNext(BaseResponse baseResponse) {
                    super.onNext(baseResponse);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * true shows the down arrow while the count popup is open, false restores the up arrow when it
     * closes.
     */
    private void setGiftNumArrow(boolean expanded) {
        Drawable drawable = getResources().getDrawable(expanded ? R.drawable.icon_down_live_pad : R.drawable.icon_up_live_pad);
        giftNumView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Gets a new play auth for the current encrypted replay and restarts playback with it; with no
     * replay info or video_id it does nothing.
     */
    private void refreshPlayAuth() {
        System.err.println("----------refreshPlayAuth");
        if (replyResponse == null || TextUtils.isEmpty(replyResponse.video_id)) {
            return;
        }
        // Unlike loadLiveReplay, which always passes "2", this uses goodsType, which a launch
        // extra can change.
        ApiClient.getLapiRetrofit().create(VideoApi.class).getVideoPlayAuthBySubclass(replyResponse.video_id, subClassId, goodsType).
                compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).
                subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                    @Override
                    public void onNext(VideoPlayAuthResponse videoPlayAuthResponse) {
                        super.onNext(videoPlayAuthResponse);
                        if (videoPlayAuthResponse.getCode() == 1) {
                            playAuthResponse = videoPlayAuthResponse;
                            videoView.setIsPlayAuthExpired(false);
                                List<String> defs = new ArrayList<>();
                                List<String> sources = new ArrayList<>();
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("vid", videoPlayAuthResponse.data.video_id);
                                    jo.put("playauth", videoPlayAuthResponse.data.play_auth);
                                    jo.put("region", videoPlayAuthResponse.data.region);
                                    defs.add("LD");
                                    sources.add("[encrypt]" + jo.toString());
                                    videoView.setQualities(defs, sources);
                                    videoView.canPlayback();
                                    // After replacing the single encrypted source, playback is
                                    // started again directly, since the player stopped when the
                                    // old auth expired.
                                    videoView.play();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        App.getInstance().showToast("获取播放权限失败，请重试");
                    }
                });
    }

    /**
     * Shows each award description as a toast every 2 seconds, then stops. awardIndex is reset
     * for each new list, so a second share starts from its first award.
     */
    private void loadAwards() {
        ApiClient.getApiRetrofit().create(AwardApi.class).getShareLiveAward(subClassId).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AwardResponse>(activityContext) {
                    @Override
                    public void onNext(AwardResponse awardResponse) {
                        super.onNext(awardResponse);
                        if (awardResponse.getResult() == 1 && awardResponse.getAwards().size() > 0) {
                            awards = awardResponse.getAwards();
                            awardIndex = 0;
                            awardSubscription = Observable.interval(0L, 2L, TimeUnit.SECONDS).compose(bindToLifecycle()).
                                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    awardSubscription.unsubscribe();
                                }

                                @Override
                                public void onNext(Long aLong) {
                                    // Each tick shows one award; the tick after the last one ends
                                    // the interval. With 3 awards toasts appear at 0, 2 and 4
                                    // seconds and the tick at 6 seconds unsubscribes.
                                    if (awardIndex >= awards.size() && !awardSubscription.isUnsubscribed()) {
                                        awardSubscription.unsubscribe();
                                        return;
                                    }

                                    Award award = awards.get(awardIndex);
                                    App.getInstance().showToastIcon(award.getDes(), Toast.LENGTH_SHORT);
                                    awardIndex++;
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Shows an information dialog about ways to get proton whose only control is the close icon.
     */
    private void showGetProtonDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_get_proton_method, null);
        MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false).show();
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Reuses one incentive popup and updates its content and type before each show, so repeated
     * chat actions never stack popups.
     */
    private void showIncentiveDialog(Context context, String content, int type) {
        if (incentiveDialog == null) {
            incentiveDialog = new LiveIncentiveDialog(context);
        }
        incentiveDialog.setIncentive(content, type);
        incentiveDialog.setOutSideDismiss(false);
        incentiveDialog.setPopupGravity(17);
        incentiveDialog.setBackground(0);
        incentiveDialog.showPopupWindow();
    }

    /**
     * Creates the recharge dialog only once with the given balance; loadBalance replaces it later
     * with a fresh one.
     */
    private void showRechargeDialog(int balance) {
        if (rechargeDialog == null) {
            rechargeDialog = RechargeProtonDialog.newInstance(balance, "pad");
        }
        rechargeDialog.showDialog(getSupportFragmentManager());
    }

    /**
     * The score dialog is created once and keeps the first subclass ID and title it received; this
     * activity is set as its load and post listener, so its requests arrive at loadFeedback and
     * postFeedback.
     */
    private void showScoreDialog(String subClassId, String title) {
        if (scoreDialog == null) {
            scoreDialog = new LiveScoreDialog(activityContext, subClassId, title);
        }
        scoreDialog.setKeyboardAdaptionMode(1048576);
        scoreDialog.setLoadListener(this);
        scoreDialog.setPostListener(this);
        scoreDialog.setOutSideDismiss(false);
        scoreDialog.setBackground(0);
        scoreDialog.setPopupGravity(17);
        scoreDialog.showPopupWindow();
        scoreDialog.requestFeedback();
    }

    /**
     * Reloads the balance and builds a new recharge dialog each time, replacing the previous one.
     * The order number (text) and expiry (extraId) read in onActivityResult belong to the newest dialog.
     */
    public void loadBalance() {
        userApi.getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>() {
                    @Override
                    public void onNext(UserInfo info) {
                        super.onNext(info);
                        // The balance text is updated before the code is checked; sendGift later
                        // parses this text as the balance.
                        setProtonBalance(info.getProton());
                        if (info.getCode() == 1) {
                            // A successful user-info response is also posted on EventBus with
                            // EC_10014 so other parts of the app can refresh user data.
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10014, info));
                        }
                        rechargeDialog = RechargeProtonDialog.newInstance(info.getProton(), "pad");
                        rechargeDialog.setPaymentListener(new RechargeProtonDialog.PaymentListener() {
                            @Override
                            public void onPay(int channel, String wxCode) {
                                walletGiftApi
                                        .payProton(channel, "v" + AppUtil.getVersionName(activityContext), wxCode)
                                        .compose(bindToLifecycle())
                                        .compose(RxSchedulers.applySchedulers())
                                        .subscribe(new ZXSubscriber<ProtonChargeResponse>(activityContext) {
                                            @Override
                                            public void onNext(ProtonChargeResponse protonChargeResponse) {
                                                if (protonChargeResponse.getCode() == 1) {
                                                    try {
                                                        String charge = protonChargeResponse.getChargeJson();
                                                        // The charge JSON starts the payment SDK; the order
                                                        // number and expiry are stored on the dialog for
                                                        // onActivityResult to poll.
                                                        Pingpp.createPayment(LivePlayPadActivity.this, charge);
                                                        rechargeDialog.text = protonChargeResponse.getData().getOrder_no();
                                                        rechargeDialog.extraId = protonChargeResponse.getData().getTime_expire();
                                                    } catch (Exception e) {
                                                        rechargeDialog.dismiss();
                                                        e.printStackTrace();
                                                    }
                                                } else if (protonChargeResponse.getCode() == -1) {
                                                    // Code -1 or a request error shows the
                                                    // service-suspended notice and closes the dialog.
                                                    RechargeProtonDialog.showServiceSuspended(activityContext);
                                                    rechargeDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                rechargeDialog.dismiss();
                                                RechargeProtonDialog.showServiceSuspended(activityContext);
                                            }
                                        });
                            }

                            @Override
                            public void onSuccess() {
                                // A reported success closes the dialog and reloads the balance,
                                // which also builds a new recharge dialog.
                                rechargeDialog.dismiss();
                                loadBalance();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void clearMessages() {
        commentBar.showChat();
        commentBar.setHint("说点什么吧...");
        inputMode = "chat";
    }

    @Override
    public void refreshMessages() {
        commentBar.showChat();
        commentBar.setHint("问题描述...");
        inputMode = "question";
    }

    /**
     * Hides the gift panel while a custom count is typed; a valid number shows the panel again
     * with that count.
     */
    public void showInputGift() {
        giftLayout.setVisibility(View.GONE);
        commentBar.showInput("gift");
        commentBar.setHint("输入礼物数量...");
        inputMode = "gift";
    }


    public void setProtonBalance(int proton) {
        protonBalanceView.setText("" + proton);
    }

    /**
     * Shows the like and clap totals from the room's gift statistics when the list is not empty;
     * failures leave the counters as they were.
     */
    public void loadGiftStatistics() {
        walletGiftApi.getRoomGift(roomId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftStaticResponse>() {
                    @Override
                    public void onNext(GiftStaticResponse giftStaticResponse) {
                        super.onNext(giftStaticResponse);
                        if (giftStaticResponse.getCode() == 1 && giftStaticResponse.getData().getStatistics().size() > 0) {
                            likeCount = giftStaticResponse.getNum("点赞");
                            clapCount = giftStaticResponse.getNum("鼓掌");
                            setLikeAndClapCounts(likeCount, clapCount);
                        }
                    }
                });
    }

    @Override
    public void showGiftMessage(ZXChatGiftMessage message) {
        //显示点赞鼓掌个数
        likeCount = message.getStaticNum("点赞");
        clapCount = message.getStaticNum("鼓掌");
        setLikeAndClapCounts(likeCount, clapCount);
    }

    @Override
    public void hideInputPanel() {
        loadGiftList();
        if (gifts != null && gifts.size() == 0) {
            loadBalance();
        }

        giftNumView.setText("1");
        giftLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollToBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentTab != 0) {
                    showTabBadge(0);
                }
            }
        });
    }

    @Override
    public void showInputPanel() {
        chatFragment.setupOptionalViews();


        //屏蔽礼物
        if (LivePlayFlags.roomSwitch && LivePlayFlags.globalSwitch) {
            boolean shield = PreferenceUtil.getBoolean2(this, PrefKeys.SHIELD_GIFT, false);
            shieldGiftCheckBox.setChecked(shield);
            shieldGiftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    PreferenceUtil.putBoolean2(activityContext, PrefKeys.SHIELD_GIFT, isChecked);
                    if (chatFragment != null) {
                        chatFragment.setShieldGift(isChecked);
                    }
                    /**
                     * 点击屏蔽礼物
                     */
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    eventProperties.put("视频状态", isLive ? "直播" : "回放");
                    eventProperties.put("所在大课", classSubject);
                    eventProperties.put("所在小课", subClassId);
                    eventProperties.put("点击效果", isChecked ? "选中" : "取消");
                    SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "直播间_屏蔽礼物_点击", eventProperties);

                    SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
                }
            });
        }

    }

    /**
     * Gifts are dropped while the shield preference is on; before the animation manager is ready
     * they fall back to a gift-type danmu line of name, gift and count.
     */
    public void onShowGift(ZXChatGiftMessage giftMessage) {
        if (!PreferenceUtil.getBoolean2(activityContext, PrefKeys.SHIELD_GIFT, false)) {
            if (!giftAnimationManager.isReady()) {
                addDanmu(giftMessage.getUserInfo().getName() + "赠送" + giftMessage.getName() + "x" + giftMessage.getNum(), DanmuController.DanmuType.GIFT);
            } else {
                giftAnimationManager.enqueueGift(giftMessage);
            }
        }
    }

    /**
     * Handles push type 1 by fetching the course card by ID, 2 by showing the first link, 3 by
     * setting the first question, 4 by posting statistics and 5 by showing the union content;
     * other types, or types whose list is empty, are ignored.
     */
    public void handlePushMessage(MessageType23Data data) {
        if (data.getType() == 1) {
            ApiClient.getApiRetrofit().create(LiveClassApi.class).getPushLiveById(data.getId()).compose(bindToLifecycle()).
                    compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<PushLiveInfoByIdResponse>() {
                                                                          @Override
                                                                          public void onNext(PushLiveInfoByIdResponse pushLiveInfoByIdResponse) {
                                                                              super.onNext(pushLiveInfoByIdResponse);
                                                                              if (pushLiveInfoByIdResponse == null) {
                                                                                  return;
                                                                              }

                                                                              if (pushLiveInfoByIdResponse.getCode() == 1 && pushLiveInfoByIdResponse.getPush_info() != null) {
                                                                                  MessageType23Data messageType23Data = pushLiveInfoByIdResponse.getPush_info();
                                                                                  if (pushLiveInfoByIdResponse.getPush_info().getType() == 1) {
                                                                                      livePlayAd.showClassCart(messageType23Data.getId(), messageType23Data.getClass_list(), messageType23Data.getDuration());
                                                                                  }
                                                                              }
                                                                          }

                                                                          @Override
                                                                          public void onError(Throwable e) {
                                                                          }
                                                                      }

                    );
        } else if (data.getType() == 2 && data.getLink().size() > 0) {
            MessageType23Data.Link link = data.getLink().get(0);
            livePlayAd.showLinkCard(data.getId(), link.getTitle(), link.getUrl(), data.getDuration());
        } else if (data.getType() == 3 && data.getQuestion().size() > 0) {
            questionModel.setQuestion(data.getQuestion().get(0));
        } else if (data.getType() == 4 && data.getQuestion().size() > 0) {
            questionModel.setMessage(data);
        } else if (data.getType() == 5 && data.getUnion() != null) {
            livePlayAd.showUnion(videoView, data.getUnion(), data.getDuration());
        }
    }

    /**
     * Closing the panel also empties the gift dialog, so the next open shows gifts only after
     * loadGiftList returns.
     */
    public void hideGiftPanel() {
        giftLayout.setVisibility(View.GONE);
        if (giftDialog != null) {
            giftDialog.setGifts(new ArrayList<Gift>());
        }
    }

    @Override
    public void addDanmu(String contents, DanmuController.DanmuType type) {
        if (danmuView != null) {
            danmuView.setDanmuType(type);
            danmuView.addDanmu(contents, 0L);
        }
    }

    /**
     * Both counts are formatted before display; clap totals go to the view held in focusNumView.
     */
    public void setLikeAndClapCounts(int likeCount, int clapCount) {
        String likeCount1 = NumberFormatter.format(likeCount);
        String clapCount1 = NumberFormatter.format(clapCount);
        likeNumView.setText(likeCount1);
        focusNumView.setText(clapCount1);
    }

    /**
     * Uses the IM API host, which signals success with code 0, unlike the other APIs here that use
     * 1.
     */
    private void fetchOnlineNumber(String roomId, int type) {
        ApiClient.createRetrofit(ServerUrls.getImapiUrl()).create(ChatRoomApi.class).getOnlineRoomNum(roomId, type)
                .compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<RoomOnLineNumResponse>() {
                    @Override
                    public void onNext(RoomOnLineNumResponse roomOnLineNumResponse) {
                        super.onNext(roomOnLineNumResponse);
                        if (null != roomOnLineNumResponse && roomOnLineNumResponse.getCode() == 0 && null != roomOnLineNumResponse.getData()) {
                            onlineNumView.setText("" + roomOnLineNumResponse.getData().Num);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Closing the gift panel, by its close icon or a tap on the panel background, shares one
        // branch; every click is tracked for analytics at the end.
        switch (view.getId()) {
            case R.id.iv_close: //关闭礼物列表
            case R.id.layout_gift:
                hideGiftPanel();
                break;
            case R.id.layout_expression:
                expressionLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_live_download:
                requestStoragePermission();
                break;
            case R.id.ll_live_score:
                showScoreDialog(subClassId, "");
                break;
            case R.id.tv_get_proton:
                showGetProtonDialog();
                break;
            case R.id.tv_gift_num:
                // The count view toggles the popup: an open popup closes, a closed one opens above
                // the view with the arrow pointing down.
                if (giftNumberPopup.isShowing()) {
                    giftNumberPopup.dismiss();
                } else {
                    setGiftNumArrow(true);
                    int[] location = new int[2];
                    giftNumView.getLocationOnScreen(location);
                    int x = location[0];//获取当前的x位置
                    int width = giftNumView.getWidth();
                    // The popup is centred horizontally on the count view and placed 20 px above
                    // it. With a 1200 px screen, a view at x 900 and 100 wide gives 900 - 600 + 50
                    // = 350; a view top at 700 on an 800 px screen gives a bottom offset of 80.
                    giftNumberPopup.showAtLocation(giftNumView, Gravity.BOTTOM,
                            x - (windowSize.x / 2) + (width / 2), windowSize.y - location[1] - 20);
                }
                break;
            case R.id.tv_gift_send:
                // The selected gift comes from the gift dialog; with none selected the click does
                // nothing.
                Gift gift = giftDialog.getSelectedGift();
                selectedGift = gift;
                if (gift != null) {
                    //送礼物
                    sendGift(roomId, gift.getCode(), "" + giftNumView.getText(), selectedGift.getName(), selectedGift.getPrice());
                }
                break;
            case R.id.tv_recharge:
                // Works only once a recharge dialog exists; the switches are refreshed first, and
                // a disabled proton switch shows the suspended notice instead of the dialog.
                if (rechargeDialog != null) {
                    fetchGiftOpen(roomId).subscribe(new ZXSubscriber<GiftOpenResponse>() {
                        @Override
                        public void onNext(GiftOpenResponse giftOpenResponse) {
                            LivePlayFlags.globalSwitch = giftOpenResponse.getData().isGlobal_switch();
                            LivePlayFlags.roomSwitch = giftOpenResponse.getData().isRoom_switch();
                            LivePlayFlags.protonSwitch = giftOpenResponse.getData().isProton_switch();
                            showInputPanel();
                            if (!LivePlayFlags.protonSwitch) {
                                RechargeProtonDialog.showServiceSuspended(activityContext);
                                return;
                            }
                            rechargeDialog.show(getSupportFragmentManager(), "recharge_proton_dialog");
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Sends only while both gift switches are on and a balance is shown; the count text must be a
     * number, as parseInt throws otherwise.
     */
    public void sendGift(String roomId, String giftCode, String num, String giftName, int price) {
        if (LivePlayFlags.roomSwitch && LivePlayFlags.globalSwitch) {
            if (protonBalanceView.getText() == null || protonBalanceView.getText().equals("")) {
                return;
            }
            // The cost is count times unit price, for example 10 of a 5-proton gift costs 50, and
            // more than the shown balance opens the insufficient-balance tip.
            int zongHuaFei = Integer.parseInt(num) * price;
            int balance = Integer.parseInt(protonBalanceView.getText() + "");
            if (giftDialog != null && zongHuaFei > balance) {
                //余额不足
                giftDialog.showTipDialog();
                return;
            }
            // A second send within 1000 ms of the previous one is dropped without a message.
            if (lastGiftSendTime > 0 && System.currentTimeMillis() - lastGiftSendTime < 1000) {
                return;
            }
            lastGiftSendTime = System.currentTimeMillis();
            walletGiftApi.sendGift(roomId, giftCode, num)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            if (baseResponse.getCode() == 1) {
                                // A successful send reloads the balance and records the gift,
                                // count and total cost.
                                loadBalance();
                                HashMap<String, Object> eventProperties = new HashMap<>();
                                eventProperties.put("视频状态", isLive ? "直播" : "回放");
                                eventProperties.put("所在大课", classSubject);
                                eventProperties.put("所在小课", subClassId);
                                eventProperties.put("礼物标题", giftName);
                                eventProperties.put("礼物个数", num);
                                eventProperties.put("总花费", zongHuaFei);

                                SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "直播间_礼物_发送成功", eventProperties);
                            } else {
                                if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                                    App.getInstance().showToast(baseResponse.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    @Override
    public void onError3(SHARE_MEDIA shareMedia, Throwable throwable) {
        //分享返回失败
    }

    @Override
    public void onSuccess2(SHARE_MEDIA shareMedia) {
        //分享返回成功
        loadAwards();
    }

    @Override
    public void onChatAction(@org.jetbrains.annotations.NotNull String content, int type) {
        showIncentiveDialog(activityContext, content, type);
    }

    @Override
    public long getPlaybackPosition() {
        long currentTimestampSeconds = System.currentTimeMillis() / 1000L;
        if (isLive) {
            long start = liveTimes[0];
            long end = liveTimes[1];
            return currentTimestampSeconds - start;
        } else {
            if (videoView == null || (!videoView.isPlaying() && videoView.getPlayerState() != 4)) {
                return 0L;
            }
            return videoView.getCurrentPosition() / 1000L;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftMessage(ZXChatGiftMessage zxChatGiftMessage) {
        if (zxChatGiftMessage == null ||
                giftAnimationManager == null) {
            return;
        }

        onShowGift(zxChatGiftMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessage(MessageType23Data messageType23Data) {
        if (messageType23Data == null ||
                livePlayAd == null) {
            return;
        }

        handlePushMessage(messageType23Data);
    }

    @Override
    public void onPlayAuthRefresh() {
        System.err.println("----------onPlayAuthRefresh");
        if (!isLive && replyResponse != null && replyResponse.video_encryption == 1) {
            System.err.println("----------isPlayAuthExpired onPlayAuthRefresh");
            refreshPlayAuth();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event event) {
        if (event.getCode() == C.EventCode.EC_10012 || event.getCode() == C.EventCode.EC_10013) {
            if (livePlayAd != null) {
                livePlayAd.clearClassStates();
            }
        }
    }
}
