/*
 * Runs the phone screen for one class lesson, either live or as a replay: it joins the lesson on
 * the server, plays the live stream or the replay, and hosts chat, Q&A and contribution pages in a
 * ViewPager next to gift, recharge, danmu, question and push-card panels. onCreate reads the
 * intent, builds the views in initViews, then calls enterLiveClass. When joining succeeds, that
 * call stores the room, titles and times, starts live play or loadReplay, configures chat and
 * starts a 60-second keepAlive loop. Fields such as roomId, classTime, replyResponse,
 * playAuthResponse, rechargeDialog and inputMode are filled by these network callbacks and read
 * later by click handlers, so most user actions depend on joining having succeeded. EventBus
 * delivers gift, push and command events on the main thread, and payment and login results come
 * back through onActivityResult.
 */
package com.welriza.app.activity.live.live_play;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.live.live_play.chat.ChatActionListener;
import com.welriza.app.activity.live.live_play.chat.ChatView;
import com.welriza.app.activity.live.live_play.chat.LiveChatFrag;
import com.welriza.app.activity.live.live_play.danmu.DanmuController;
import com.welriza.app.activity.live.live_play.danmu.DanmuProgressSync;
import com.welriza.app.activity.live.live_play.danmu.DanmuView;
import com.welriza.app.activity.live.mycourse.MyCourseSubActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.payment.PayResultParser;
import com.welriza.app.activity.payment.order.observer.OrderStatusManager;
import com.welriza.app.activity.user.offline.NewOfflineVideosAty;
import com.welriza.app.activity.user.offline.OfflineVideoDownloadTask;
import com.welriza.app.adapter.ChatExpressionAdapter;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.adapter.LivePlayStudentAdapter;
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
import com.welriza.app.bean.live.ChatStudentResponse;
import com.welriza.app.bean.live.EnterLiveClassResponse;
import com.welriza.app.bean.live.Expression;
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
import com.welriza.app.util.AppUtil;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.NumberFormatter;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.welriza.app.videoplayer.baseplayer.VideoUrl;
import com.welriza.app.widget.CommentBar;
import com.welriza.app.widget.dialog.LiveIncentiveDialog;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.welriza.app.widget.dialog.VideoCacheDialog;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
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
import api.ExpressionApi;
import api.LiveClassApi;
import api.UserApi;
import api.VideoApi;
import api.WalletGiftApi;

import base.BaseResponse;


import prefs.PrefKeys;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements ChatView and ChatActionListener for the chat fragment, ShareCallback for sharing
 * results and the player's play-auth refresh callback; several of the ChatView methods below
 * switch input modes or show panels rather than doing what their names suggest.
 */
public class LivePlayActivity extends BaseActivity implements View.OnClickListener, ChatView,
        ShareCallback, ChatActionListener, AliyunLiveVideoView.OnPlayAuthRefreshCallback {
    private static final String TAG = "LivePlayActivity";
    /**
     * Request code for the login screen started from onCreate; onActivityResult matches it and
     * then joins the lesson and registers the network listeners, whatever result code the login
     * screen returns.
     */
    public static final int REQUEST_LOGIN = 10000;
    /**
     * Titles read by LivePagerAdapter.getPageTitle by position, so there must be at least as many
     * entries as fragments in the pager (three here).
     */
    private static final String[] TAB_TITLES = {"聊天", "答疑", "大纲"};
    /**
     * True for a live broadcast and false for a replay; read from the "islive" extra and also
     * copied into the static AliyunLiveVideoView.isLive. Danmu mode, heartbeat statistics, push
     * polling, tab visibility and playback all branch on it.
     */
    public boolean isLive;
    /**
     * Defaults to true when the extra is missing; onCreate asks for login first only when this is
     * false and isWebToApp is true.
     */
    private boolean isFree;
    private boolean isWebToApp;
    private String classId;
    /**
     * Set true only when enterClass returns result 1, and false on any other result or on error;
     * startKeepAlive will not start the heartbeat unless it is true.
     */
    private boolean enrolled;
    /**
     * Chat room id; null until enterLiveClass succeeds. Gift switches, gift statistics, gift
     * sending, the online count and the contribution page all pass it, and keepAlive skips the
     * online count while it is empty.
     */
    private String roomId;
    private String subClassId;

    private String courseTitle;
    private String subCourseTitle;

    /**
     * Replay qualities built in loadReplay in ascending definition order; the unencrypted download
     * dialog uses a row position directly as an index into this list.
     */
    public List<VideoUrl> videoUrls = new ArrayList<>();
    private AliyunLiveVideoView videoView;


    private FrameLayout videoContainer;
    private FrameLayout tabsContainer;
    /**
     * Shows the course, link and union push cards and runs ad polling over the video; it is
     * created in initViews, so the EventBus handlers check it for null first.
     */
    private LivePlayAd liveMessageHandler;

    /**
     * handleGiftMessage queues gifts here while isReady is true and otherwise falls back to a gift
     * danmu line.
     */
    private GiftAnimationManager chatEventHandler; //聊天界面事件处理器（包括礼物通知）

    /**
     * Set only when the video view reports its danmu layer through OnDanmuControlInitListener;
     * every use checks for null because chat and gift danmu can arrive before that.
     */
    private DanmuView danmuController;
    /**
     * Question card, result and flow statistics panel, driven by the LiveData observers that
     * initViews sets on questionModel.
     */
    private LiveQuestionPanel questionPanel;
    private List<Fragment> fragments; //子Fragment集合
    public LiveQuestionModel questionModel; //答疑列表数据模型

    private ZXProgressDialog progressDialog;//等待支付结果弹框

    /**
     * Replaced with a new instance on every refreshUserInfo response; its text and extraId fields
     * hold the pending order number and its expiry time, which onActivityResult reads to poll the
     * order.
     */
    private RechargeProtonDialog rechargeDialog;//支付弹框

    /**
     * Award list from the share-award request; the two-second ticker in awardSubscription toasts
     * one entry per tick, with awardIndex pointing at the next one.
     */
    private List<Award> awards;
    private Subscription awardSubscription;
    /**
     * Gates the shield-gift checkbox in onPageSelected, initViews and showInputPanel; it starts
     * false.
     */
    private boolean chatEnabled = false;
    private View layout_expression, expression_container; //表情面板

    private View giftLayout; //礼物布局
    private View closeView; //关闭礼物选择布局
    private TextView sendGiftView;
    private TextView giftNumView;
    private TextView protonCountView;
    /**
     * Lesson window as {begin_at, end_at} in epoch seconds from enterClass; null until then.
     * keepAlive and getPlaybackPosition index into it while live.
     */
    private long[] classTime;

    private NetType netType; //网络类型

    private int screenWidth; //屏幕宽度
    private int screenHeight; //屏幕高度
    private int videoHeight; //视频高度

    private TabController tabController;
    private ViewPager viewPager;
    private CommentBar inputView;

    private LiveReplyResponse replyResponse; //回放地址
    private VideoPlayAuthResponse playAuthResponse; // 点播信息
    /**
     * Set once a heartbeat sees status 1 during a live lesson and calls replay on the player, so
     * the stream is restarted at most once per screen.
     */
    public boolean liveRestarted;
    /**
     * The 60-second heartbeat ticker; kept so startKeepAlive can avoid starting a second one and
     * stopKeepAlive can cancel it.
     */
    private Subscription keepAliveSubscription;
    private NetworkChangeReceiver networkReceiver;

    private ChatExpressionAdapter expressionAdapter;
    private RecyclerView expressionList;

    private int onlineCount;
    /**
     * With lastMessage, blocks sending the same text again within 5000 ms; only plain chat updates
     * these two fields.
     */
    private long lastSendTime;
    /**
     * Routes the CommentBar send callback: "question" submits a Q&A issue, "gift" parses a gift
     * count, and any other value (the default "chat") sends a chat message.
     */
    private String inputMode = "chat";
    private String lastMessage; //最后一条消息是什么
    private Gift selectedGift;
    /**
     * Current ViewPager page; scrollToBottom shows the chat badge only when this is not 0.
     */
    private int currentTab;

    private boolean playbackStarted; //是否已经开始回放视频
    /**
     * Stops watch-time reporting in keepAlive: when live, once the player is idle after the lesson
     * end time; for a replay, whenever the player is not playing or has reached its end.
     */
    private boolean statsPaused;
    /**
     * Buffer for replay danmu paging; the response for page 1 clears it, and its contents are
     * turned into danmu once the current page equals the total.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();
    private int currentPage = 1;
    private int totalPages;
    /**
     * Saved replay progress as a percentage from 0 to 100, read from the VideoProgress table;
     * startSeekTimer turns it into a millisecond position once playback runs.
     */
    private float seekPercent = 0.0F;
    /**
     * Like and clap totals shown in the chat tab; set from room statistics and replaced by the
     * counts in each gift message.
     */
    private int likeCount = 0;
    private int clapCount = 0;
    /**
     * Ties replay danmu to the player position: its source reads the current position and asks
     * loadChatRecords for a time range, and loadReplay resets it with seek(0).
     */
    private DanmuProgressSync danmuSync = new DanmuProgressSync();

    /**
     * Retrofit services created once per activity and reused by the requests below.
     */
    private LiveClassApi liveApi = ApiClient.getApiRetrofit().create(LiveClassApi.class);
    private WalletGiftApi giftApi = ApiClient.getApiRetrofit().create(WalletGiftApi.class);
    private UserApi userApi = ApiClient.getApiRetrofit().create(UserApi.class);
    /**
     * Goods type sent when refreshPlayAuth requests a new play auth; "2" unless the intent has a
     * "goodsType" extra. The first auth request in loadReplay always passes "2".
     */
    private String goodsType = "2";
    /**
     * -1 means the intent carried no deadline, in which case enterLiveClass takes deadline_at from
     * the server; the value is stored on every offline download.
     */
    private long deadlineAt = -1L;
    /**
     * Stays empty when no user is signed in; passed to the contribution fragment.
     */
    private String userId = "";
    /**
     * -1 means no heartbeat has been seen yet: the first heartbeat only records the count, and
     * later ones refresh the Q&A page and badge its tab when the count changes.
     */
    private int issuesCount = -1; //问题数量

    private LiveGiftDialog giftDialog;//礼物弹框

    private RelativeLayout giftViewPager;

    /**
     * Gift list from the last non-empty getGifts response; hideInputPanel refreshes user info only
     * while this list is empty.
     */
    private List<Gift> gifts;
    private CheckBox shieldGiftBox; //屏蔽礼物布局
    private TextView rechargeView;
    /**
     * Created on first use and reused for every later chat action.
     */
    private LiveIncentiveDialog incentiveDialog;
    /**
     * Time of the last gift send that passed the balance check; another send within 1000 ms of it
     * is dropped.
     */
    private long lastGiftTime = 0L;
    private int awardIndex;

    /**
     * Registered with App after joining and removed in onDestroy.
     */
    private NetTypeListener netCallback = new NetTypeListener() {
        @Override
        public void onNetTypeChanged(NetType type) {
            LogUtil.debug("dev", type.getName() + "  " + type.getIndex());
            // Toasts only on a switch from Wi-Fi or no network to mobile data; the first callback,
            // while netType is still null, never toasts. netType is updated afterwards so the next
            // change compares against it.
            if (netType != null && (netType == NetType.NET_TYPE_WIFI || netType == NetType.NET_TYPE_NO)
                    && type == NetType.NET_TYPE_MOBILE) {
                App.getInstance().showToast("WIFI已断开，切换至移动网络");
            }
            netType = type;
        }
    };

    private ItemClickListener expressionClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A position with no expression gives null and the tap is ignored; otherwise the
            // expression key is sent through chat and the panel closes.
            Expression.ExpressionBean bean = expressionAdapter.getExpression2(position);
            if (bean != null) {
                chatFragment.sendExpression(bean.getKey());
                layout_expression.setVisibility(View.GONE);
            }
        }
    };

    /**
     * First pager page; created in initViews but given room info only after enterLiveClass
     * succeeds.
     */
    private LiveChatFrag chatFragment;

    /**
     * Bridge from the recharge dialog: onPay creates a Pingpp charge on the server and onSuccess
     * reloads the balance.
     */
    private RechargeProtonDialog.PaymentListener rechargeCallback = new RechargeProtonDialog.PaymentListener() {
        @Override
        public void onPay(int amount, String orderType) {
            // Sends the amount, the app version prefixed with "v" and the order type chosen in the
            // dialog.
            giftApi.payProton(amount,
                            "v" + AppUtil.getVersionName(activityContext),
                            orderType)
                    .compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<ProtonChargeResponse>(activityContext) {
                        @Override
                        public void onNext(ProtonChargeResponse protonChargeResponse) {
                            // Code 1 launches the Pingpp payment and records the order number and
                            // expiry on the dialog for onActivityResult to poll; an exception
                            // while launching closes the dialog. Code -1 shows the
                            // suspended-service notice; any other code does nothing.
                            if (protonChargeResponse.getCode() == 1) {
                                try {
                                    String chargeJson = protonChargeResponse.getChargeJson();
                                    Pingpp.createPayment(LivePlayActivity.this, chargeJson);
                                    //记录订单号
                                    rechargeDialog.text = protonChargeResponse.getData().getOrder_no();
                                    rechargeDialog.extraId = protonChargeResponse.getData().getTime_expire();
                                } catch (Exception e) {
                                    rechargeDialog.dismiss();
                                    e.printStackTrace();
                                }
                            } else if (protonChargeResponse.getCode() == -1) {
                                RechargeProtonDialog.showServiceSuspended(activityContext);
                                rechargeDialog.dismiss();
                            }
                        }

                        // Any request error is handled the same way as a -1 code.
                        @Override
                        public void onError(Throwable e) {
                            rechargeDialog.dismiss();
                            RechargeProtonDialog.showServiceSuspended(activityContext);
                        }

                    });
        }

        @Override
        public void onSuccess() {
            // refreshUserInfo then replaces rechargeDialog with a new instance holding the updated
            // balance and the same listener.
            rechargeDialog.dismiss();
            //充值成功后查询用户信息
            refreshUserInfo();
        }
    };

    /**
     * Caches the replay for offline viewing. Live lessons are refused, and a lesson that already
     * has an offline row opens the offline list instead. Encrypted replays with a play auth get a
     * three-quality dialog and an Aliyun download; other replays get a dialog built from videoUrls
     * and a plain file download.
     */
    private void downloadReplay() {
        if (isLive) {
            App.getInstance().showToastIcon("课程直播尚未结束", 0);
            return;
        }

        // Passes when the replay is unencrypted (any encryption value other than 1) or has a
        // video_id; otherwise the not-uploaded toast at the end is shown.
        if (replyResponse != null && (replyResponse.video_encryption != 1 || !TextUtils.isEmpty(replyResponse.video_id))) {
            if (replyResponse.video_encryption == 0) {
                List<LiveReplyResponse.Url> urls = replyResponse.urls;
                if (urls == null || urls.size() == 0) {
                    App.getInstance().showToastIcon("课程视频暂未上传，请稍后再试", 0);
                    return;
                }
            }
            //判断是否已经下载过了
            if (!DataSupport.where("c_id = ?", subClassId).find(OfflieVideoBean.class).isEmpty()) {
                NewOfflineVideosAty.startWithTab(activityContext, 1);
                return;
            }

            // An encrypted replay whose play auth has not arrived yet skips this branch and uses
            // the videoUrls dialog below.
            if (replyResponse.video_encryption == 1 && playAuthResponse != null) {
                final VideoCacheDialog dialog = new VideoCacheDialog();
                List<String> dialogStrs = new ArrayList<>();
                dialogStrs.add("流畅");
                dialogStrs.add("标清");
                dialogStrs.add("高清");
                dialog.setPaths(dialogStrs);
                dialog.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        //下载目录
                        int storage = PreferenceUtil.getInt(activityContext, PrefKeys.DOWNLOAD_STORAGE, 0);
                        String storageLiveBackDir = StorageDirs.getLiveBackDirs(activityContext)[0];
                        if (storage == 1 && StorageDirs.getLiveBackDirs(activityContext).length > 1) {
                            storageLiveBackDir = StorageDirs.getLiveBackDirs(activityContext)[1];
                        }
                        OfflieVideoBean videoBean = new OfflieVideoBean();
                        videoBean.setC_id(Integer.valueOf(subClassId));
                        videoBean.setParent_id(Integer.valueOf(classId));
                        videoBean.setVid(replyResponse.video_id);
                        videoBean.setIs_encrypt(1);
                        videoBean.setName(subCourseTitle);
                        videoBean.setParent_name(courseTitle);
                        videoBean.setType("liveback");
                        videoBean.setDeadline_at(deadlineAt);
                        videoBean.setStorage(storage);
                        // Maps the dialog row to a quality code: row 0 to FD, row 1 to LD, any
                        // later row to SD, so the initial LD is always overwritten.
                        String quality = "LD";
                        if(position == 0){
                            quality = "FD";
                        } else if(position == 1){
                            quality = "LD";
                        } else {
                            quality = "SD";
                        }
                        videoBean.setQuality(quality);
                        // The latest play auth and its region are stored with the download so the
                        // encrypted video can be fetched.
                        videoBean.setPlay_auth(playAuthResponse.data.play_auth);
                        videoBean.setPlay_region(playAuthResponse.data.region);
                        // saveIfNotExist keyed on c_id keeps at most one offline row per lesson.
                        videoBean.saveIfNotExist("c_id = ?", subClassId);
                        ZXDownloadService.startAliyunDownload(activityContext, videoBean);
                        App.getInstance().showToast("视频正在缓存中...");
                        dialog.dismiss();
                    }
                });
                dialog.showDialog(getSupportFragmentManager());
                return;
            }
            final VideoCacheDialog dialog = new VideoCacheDialog();
            List<String> dialogStrs = new ArrayList<>();
            // Only definitions below 40 are offered. Because videoUrls is sorted ascending, these
            // are its first entries, so a dialog row indexes videoUrls directly; with 10, 20, 30
            // and 40 present, row 2 is the 30 entry.
            for (VideoUrl url : videoUrls) {
                if (url.getDefinition() < 40) {
                    dialogStrs.add(url.getName());
                }
            }
            dialog.setPaths(dialogStrs);
            dialog.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    String url = videoUrls.get(position).getUrl();

                    //下载目录
                    int storage = PreferenceUtil.getInt(activityContext, PrefKeys.DOWNLOAD_STORAGE, 0);
                    // The file name is the lesson title plus its id in brackets and an "_encrypt"
                    // suffix; lesson 123 titled Intro gives "Intro[123].mp4_encrypt".
                    String fileName = subCourseTitle + "[" + subClassId + "].mp4_encrypt";
                    String storageLiveBackDir = StorageDirs.getLiveBackDirs(activityContext)[0] + "/" + fileName;
                    if (storage == 1 && StorageDirs.getLiveBackDirs(activityContext).length > 1) {

                        storageLiveBackDir = StorageDirs.getLiveBackDirs(activityContext)[1] + "/" + fileName;
                    }
                    // Any asterisk in the path, such as one from the lesson title, is removed.
                    storageLiveBackDir = storageLiveBackDir.replace("*", "");

                    OfflieVideoBean videoBean = new OfflieVideoBean(Integer.valueOf(subClassId).intValue(), Integer.valueOf(classId).intValue(),
                            subCourseTitle, courseTitle, url, storageLiveBackDir, "liveback");
                    videoBean.setDeadline_at(deadlineAt);
                    videoBean.setStorage(storage);
                    // The download task id is generated by DownloadManager2 from the URL and the
                    // target file path.
                    videoBean.setTask_id(DownloadManager2.getInstance().generateId(videoBean.getUrl(), videoBean.getFile_path()));
                    videoBean.saveIfNotExist("c_id = ?", subClassId);
                    ZXDownloadService.startZxDownload(activityContext, new OfflineVideoDownloadTask(videoBean));
                    App.getInstance().showToast("视频正在缓存中...");
                    dialog.dismiss();
                }
            });
            dialog.showDialog(getSupportFragmentManager());
            return;
        }
        App.getInstance().showToastIcon("课程视频暂未上传，请稍后再试", 0);
    }

    /**
     * 获取存储权限，授权后缓存回放视频
     */
    private void requestStoragePermission() {
        // PermissionX flow: a denial that can be asked again shows an explain dialog, a permanent
        // denial shows a dialog pointing to settings, and only a full grant calls downloadReplay.
        // Both dialogs get the storage rationale text when any permission is denied.
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        final PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消").withPositiveText("好的").withPositiveClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        if(deniedList.size() != 0){
                            dialog.withContent(getString(R.string.permission_storage_video));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        final PermissionDialog dialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消").withPositiveText("设置").withPositiveClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        if(deniedList.size() != 0){
                            dialog.withContent(getString(R.string.permission_storage_video));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                }).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if(allGranted){
                            downloadReplay();
                        }
                    }
                });
    }

    /**
     * 分页拉取聊天记录，全部拉取完成后作为弹幕加入
     */
    private void loadChatRecords(final String subId, int page, final long start, final long end) {
        // Fetches page after page. Each response for page N starts the request for page N + 1
        // before adding its own items, and page 1 clears chatMessages. A non-1 code toasts the
        // server message if there is one and stops the chain.
        ApiClient.getApiRetrofit().create(ChatApi.class)
                .getBarrage(subId, page, start, end)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChatRecordsResponse>(activityContext) {
                    @Override
                    public void onNext(ChatRecordsResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            currentPage = response.getCurrent();
                            totalPages = response.getTotal_pages();
                            if (currentPage == 1) {
                                chatMessages.clear();
                            }
                            if (currentPage < totalPages) {
                                loadChatRecords(subId, currentPage + 1, start, end);
                            }
                            if (response.getItems() != null && response.getItems().size() > 0) {
                                chatMessages.addAll(response.getItems());
                            }
                            // Danmu are added only once, after the last page has arrived. They
                            // are then added all at once, at their relative time in
                            // milliseconds. For example, relative_time 75 becomes 75000 ms. This
                            // also happens when the last page has no items.
                            if (currentPage == totalPages) {
                                for (ChatMessage message : chatMessages) {
                                    if (danmuController != null) {
                                        danmuController.addDanmu(message.getMessage(), message.getRelative_time() * 1000L);
                                    }
                                }
                            }
                        } else if (!TextUtils.isEmpty(response.getMsg())) {
                            App.getInstance().showToastIcon(response.getMsg(), 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 获取回放地址
     */
    private void loadReplay(final String subId) {
        // Stores the replay info and saved progress, then either requests a play auth for an
        // encrypted video or builds the quality list from plain URLs. Unless an encrypted replay
        // has no video_id, which shows the no-video view and returns, the danmu sync then resets
        // to 0 and the seek timer starts, even while the auth request is still pending.
        liveApi.getReplayInfo(subId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<LiveReplyResponse>(activityContext) {
                    @Override
                    public void onNext(LiveReplyResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            replyResponse = response;
                            // A saved progress row for this lesson's replay becomes seekPercent;
                            // without one it stays 0 and playback starts from the beginning.
                            VideoProgress progress = DataSupport.where("c_id = ? and type = ?", subId, "liveback")
                                    .findFirst(VideoProgress.class);
                            if (progress != null) {
                                seekPercent = progress.getProgress();
                            }
                            if (response.video_encryption == 1) {
                                if (TextUtils.isEmpty(response.video_id)) {
                                    videoView.showNoVideoStateView();
                                    return;
                                }
                                // Encrypted replays play by video id and play auth instead of by
                                // URL. Their only quality, "LD", is a JSON object of vid, playauth
                                // and region prefixed with "[encrypt]".
                                videoView.setVideoIdMode(true);
                                ApiClient.getLapiRetrofit().create(VideoApi.class)
                                        .getVideoPlayAuthBySubclass(response.video_id, subId, "2")
                                        .compose(bindToLifecycle())
                                        .compose(RxSchedulers.applySchedulers())
                                        .subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                                            @Override
                                            public void onNext(VideoPlayAuthResponse videoPlayAuthResponse) {
                                                super.onNext(videoPlayAuthResponse);
                                                if (videoPlayAuthResponse.getCode() == 1) {
                                                    playAuthResponse = videoPlayAuthResponse;
                                                    videoView.setIsPlayAuthExpired(false);
                                                    List<String> url_names = new ArrayList<>();
                                                    List<String> url_txts = new ArrayList<>();
                                                    try {
                                                        JSONObject jsonObject = new JSONObject();
                                                        jsonObject.put("vid", videoPlayAuthResponse.data.video_id);
                                                        jsonObject.put("playauth", videoPlayAuthResponse.data.play_auth);
                                                        jsonObject.put("region", videoPlayAuthResponse.data.region);
                                                        url_names.add("LD");
                                                        url_txts.add("[encrypt]" + jsonObject.toString());
                                                        videoView.setQualities(url_names, url_txts);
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
                                List<LiveReplyResponse.Url> urls = response.urls;
                                if (urls != null && urls.size() > 0) {
                                    //按清晰度从低到高排序
                                    Collections.sort(response.urls, new Comparator<LiveReplyResponse.Url>() {
                                        @Override
                                        public int compare(LiveReplyResponse.Url first, LiveReplyResponse.Url second) {
                                            return Integer.valueOf(first.defination).compareTo(Integer.valueOf(second.defination));
                                        }
                                    });
                                    List<String> url_names = new ArrayList<>();
                                    List<String> url_txts = new ArrayList<>();
                                    videoUrls.clear();
                                    for (LiveReplyResponse.Url url : response.urls) {
                                        int defination = url.defination;
                                        // Definition codes map to player names and labels: 10 to
                                        // FD, 20 to LD, 30 to SD, 40 to HD. Any other code is left
                                        // out of every list.
                                        if (defination == 10) {
                                            url_names.add("FD");
                                            url_txts.add(url.url);
                                            videoUrls.add(new VideoUrl("流畅", url.url, 10));
                                            continue;
                                        }
                                        if (defination == 20) {
                                            url_names.add("LD");
                                            url_txts.add(url.url);
                                            videoUrls.add(new VideoUrl("标清", url.url, 20));
                                            continue;
                                        }
                                        if (defination == 30) {
                                            url_names.add("SD");
                                            url_txts.add(url.url);
                                            videoUrls.add(new VideoUrl("高清", url.url, 30));
                                            continue;
                                        }
                                        if (defination == 40) {
                                            url_names.add("HD");
                                            url_txts.add(url.url);
                                            videoUrls.add(new VideoUrl("超清", url.url, 40));
                                        }
                                    }
                                    videoView.setQualities(url_names, url_txts);
                                    videoView.canPlayback();
                                } else {
                                    videoView.showNoVideoStateView();
                                }
                            }
                            // Resets the danmu clock to the start and polls for the moment
                            // playback begins, so saved progress can be restored.
                            danmuSync.seek(0L);
                            startSeekTimer();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void loadPushInfo(String classId, String subClassId) {
        // Replay only, as initViews calls it when not live: a successful, non-empty push list
        // starts ad polling over the video view. It needs liveMessageHandler, which initViews
        // creates just before the call. Errors are ignored.
        ApiClient.getApiRetrofit().create(LiveClassApi.class)
                .getPushLiveInfo(classId, subClassId, 1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<PushLiveInfoResponse>() {
                    @Override
                    public void onNext(PushLiveInfoResponse response) {
                        super.onNext(response);
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() == 1 && response.getPush_info().size() > 0) {
                            liveMessageHandler.startAdPolling(videoView, response.getPush_info());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Builds the pager with the chat, Q&A and contribution fragments, the comment bar, the
     * expression grid, the gift panel with its count popup, the video view with its callbacks, and
     * the question and push panels. The question observers and loadPushInfo come last because they
     * use questionModel, questionPanel and liveMessageHandler created just before them.
     */
    private void initViews() {
        chatFragment = LiveChatFrag.newInstance(classId, subClassId, isLive ? 1 : 2, "phone");
        final LiveContributionFragment contributionFragment = LiveContributionFragment.newInstance(roomId, userId, isLive, "phone");
        fragments = new ArrayList<>();
        fragments.add(chatFragment);
        fragments.add(LiveQAFragment.newInstance(subClassId));
        fragments.add(contributionFragment);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 with three pages keeps every fragment alive when the user switches pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 2 has no tab row, since the controller has only two, so selectTab ignores
                // it and only the contribution reload runs.
                currentTab = position;
                tabController.selectTab(position);
                System.out.println(position);
                if (chatEnabled) {
                    if (position == 0) {
                        shieldGiftBox.setVisibility(View.VISIBLE);
                    } else {
                        shieldGiftBox.setVisibility(View.GONE);
                    }
                }
                // The contribution page reloads with the current roomId each time it is selected,
                // and that id is null before joining.
                if (position == 2) {
                    contributionFragment.loadContribution(roomId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        LivePagerAdapter pagerAdapter = new LivePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabController = new TabController();
        tabController.selectTab(0);
        // CommentBar wraps the input layout; its send callback is the only place where inputMode
        // is acted on.
        inputView = new CommentBar(findViewById(R.id.layout_input), activityContext);
        inputView.setSendListener(new CommentBar.SendListener() {
            @Override
            public void send(String message) {
                // Empty input is ignored without a message.
                if (!TextUtils.isEmpty(message)) {
                    // Messages are limited to 140 characters: more than 140 are rejected.
                    if (message.length() > 140) {
                        App.getInstance().showToastIcon("每次发言字数不能超过 140 字，请减少发言字数", 0);
                        return;
                    }
                    //5秒内不允许发送相同内容
                    if (lastMessage != null && lastMessage.equals(message)
                            && System.currentTimeMillis() - lastSendTime <= 5000L) {
                        App.getInstance().showToastIcon("请勿发送重复消息", 0);
                        return;
                    }
                    // The panel is hidden before dispatch, so it also closes when a gift count is
                    // rejected afterwards.
                    inputView.hidePanel();
                    if (inputMode.equals("question")) {
                        submitQuestion(message);
                    } else if (inputMode.equals("gift")) {
                        // A count that is not an integer, such as "abc" or "2.5", becomes 0 and
                        // gets the same toast as 0 or a negative number. A valid count is shown as
                        // typed and the gift panel reopens; nothing is sent until the send button
                        // is tapped.
                        int count;
                        try {
                            count = Integer.parseInt(message);
                        } catch (NumberFormatException e) {
                            count = 0;
                        }
                        if (count <= 0) {
                            App.getInstance().showToastIcon("请输入大于0的整数", 0);
                            return;
                        }
                        giftNumView.setText("" + message);
                        giftLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Only plain chat updates lastMessage and lastSendTime, but the duplicate
                        // check above compares text in any mode against the last chat message.
                        lastMessage = message;
                        lastSendTime = System.currentTimeMillis();
                        chatFragment.sendChat(message, 0);
                    }
                }
            }
        });
        layout_expression = findViewById(R.id.layout_expression);
        layout_expression.setOnClickListener(this);
        expression_container = findViewById(R.id.expression_container);
        expressionList = (RecyclerView) findViewById(R.id.rv_expression);
        // Four expressions per row.
        expressionList.setLayoutManager(new GridLayoutManager(activityContext, 4));
        expressionAdapter = new ChatExpressionAdapter(this, "phone");
        expressionList.setAdapter(expressionAdapter);
        expressionAdapter.setOnItemClickListener(expressionClickListener);
        giftLayout = findViewById(R.id.layout_gift);
        giftLayout.setOnClickListener(this);
        giftViewPager = (RelativeLayout) findViewById(R.id.gift_viewpager);
        closeView = findViewById(R.id.iv_close);
        sendGiftView = (TextView) giftLayout.findViewById(R.id.tv_gift_send);
        giftNumView = (TextView) giftLayout.findViewById(R.id.tv_gift_num);
        protonCountView = (TextView) giftLayout.findViewById(R.id.tv_zhizi);
        closeView.setOnClickListener(this);
        rechargeView = (TextView) giftLayout.findViewById(R.id.tv_recharge);
        rechargeView.setOnClickListener(this);
        progressDialog = new ZXProgressDialog(activityContext);
        findViewById(R.id.tv_get_proton).setOnClickListener(this);
        gifts = new ArrayList<>();
        giftDialog = new LiveGiftDialog(activityContext, giftViewPager, giftNumView, "phone");

        //礼物数量选择弹窗
        View numberView = View.inflate(activityContext, R.layout.sprinner_gift_number, null);
        final PopupWindow numberWindow = new PopupWindow(activityContext);
        numberWindow.setBackgroundDrawable(new ColorDrawable());
        numberWindow.setOutsideTouchable(true);
        numberWindow.setContentView(numberView);
        numberWindow.setFocusable(true);
        numberWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setGiftArrowIcon(false);
            }
        });
        View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                TextView item = (TextView) v;
                // The custom row opens the text input in gift mode; any other row puts its own
                // text, the preset number, into the count view.
                if (item.getText().equals("自定义")) {
                    showManualGiftInput();
                } else {
                    giftNumView.setText(item.getText());
                }
                numberWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        numberView.findViewById(R.id.tv_manual).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_gift100).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_gift50).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_gift10).setOnClickListener(numberClickListener);
        numberView.findViewById(R.id.tv_gift5).setOnClickListener(numberClickListener);
        final Point displaySize = DeviceUtils.getScreenSize();
        giftNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (numberWindow.isShowing()) {
                    numberWindow.dismiss();
                } else {
                    setGiftArrowIcon(true);
                    // Places the popup from the bottom centre of the screen: the x offset centres
                    // it over the count view and the y offset puts its bottom 20 px above the
                    // view's top. On a 1080 x 1920 screen with the view at (800, 1700) and 120 px
                    // wide, x = 800 - 540 + 60 = 320 and y = 1920 - 1700 - 20 = 200.
                    int[] location = new int[2];
                    giftNumView.getLocationOnScreen(location);
                    int x = location[0];
                    int width = giftNumView.getWidth();
                    numberWindow.showAtLocation(giftNumView, Gravity.BOTTOM,
                            x - displaySize.x / 2 + width / 2, displaySize.y - location[1] - 20);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        sendGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Sends only when the gift dialog has a selection; the count is the text in the
                // count view, which sendGift parses as an integer.
                selectedGift = giftDialog.getSelectedGift();
                if (selectedGift != null) {
                    sendGift(roomId, selectedGift.getCode(), "" + giftNumView.getText(),
                            selectedGift.getName(), selectedGift.getPrice());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        shieldGiftBox = (CheckBox) findViewById(R.id.shield_gift);
        // For a replay the box starts hidden when chat is enabled.
        if (!isLive && chatEnabled) {
            shieldGiftBox.setVisibility(View.GONE);
        }

        Point screenSize = DeviceUtils.getScreenSize();
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        videoView = (AliyunLiveVideoView) findViewById(R.id.video_view);
        // The portrait video height is fixed at 220 dp; onConfigurationChanged restores this value
        // when returning to portrait.
        videoHeight = DensityUtil.dp2px(activityContext, 220.0F);
        videoView.getLayoutParams().height = videoHeight;
        // The gesture area is the screen width by the video height in portrait, and the screen
        // height by width otherwise.
        if (videoView.isPortrait()) {
            videoView.updateGestureWidthHeight(screenWidth, videoHeight);
        } else {
            videoView.updateGestureWidthHeight(screenHeight, screenWidth);
        }
        videoView.setTitle(subCourseTitle);
        videoView.setOnSpecialViewClickListener(new AliyunLiveVideoView.OnSpecialViewClickListener() {
            @Override
            public void onAskClickListener(View view) {
                // The video's ask button switches input to question mode and its comment button
                // switches back to chat mode.
                refreshMessages();
            }

            @Override
            public void onCommentClickListener(View view) {
                clearMessages();
            }

            @Override
            public void onGradeClickListener(View view) {
                LiveGradeActivity.start(LivePlayActivity.this, subClassId, subCourseTitle);
            }

            @Override
            public void onShareClickListener(View view) {
                // The share text uses a stored preference value and the lesson title; the target
                // URL is the web base URL plus a live route built from the class and lesson ids.
                String text = String.format("同搞%1$s，同看直播~星光直播课「%2$s」进行中",
                        PreferenceUtil.getString2(activityContext, "leader_check"), subCourseTitle);
                ShareContent content = new ShareContent();
                content.title = text;
                content.summary = text;
                content.targetUrl = App.getInstance().getWebBaseUrl() + "#live/" + classId + "/" + subClassId;
                content.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share_live);
                ShareDialogHelper.showWithCallback(LivePlayActivity.this, LivePlayActivity.this, new ShareActionExecutor(content));
            }

            @Override
            public void onMoreClickListener(View view) {
            }
        });
        videoView.setOnDanmuControlInitListener(new AliyunLiveVideoView.OnDanmuControlInitListener() {
            @Override
            public void onInit(DanmuView controller) {
                danmuController = controller;
                // Live danmu load in live mode. Replays instead attach DanmuProgressSync as the
                // seek listener and give it a source that reads the player position and loads chat
                // records for a requested time range; release() is called before these are
                // attached.
                if (isLive) {
                    danmuController.loadDanmu(null, true, true);
                } else {
                    danmuController.loadDanmu(null, false, false);
                    danmuSync.release();
                    danmuController.setSeekListener(danmuSync);
                    danmuSync.setSource(new DanmuProgressSync.DanmuSource() {
                        @Override
                        public long getPositionMs() {
                            return videoView.getCurrentPosition();
                        }

                        @Override
                        public void loadRange(long start, long end) {
                            // Each requested range restarts paging at page 1, which clears
                            // chatMessages when that page arrives.
                            currentPage = 1;
                            totalPages = 0;
                            loadChatRecords(subClassId, currentPage, start, end);
                        }
                    });
                }
            }
        });
        videoView.setOnPlayAuthRefreshCallback(this);
        videoView.setPlayCallback(new AliyunLiveVideoView.OnPlayCallback() {
            @Override
            public void callback(int state) {
                // State 2 is the prepared state in the log message: an encrypted replay has its
                // play auth marked expired, and the first prepare of a replay reports entry with
                // the duration in seconds, so 5,400,000 ms is sent as 5400.0.
                if (state == 2) {
                    if (!isLive && replyResponse != null && replyResponse.video_encryption == 1) {
                        videoView.setIsPlayAuthExpired(true);
                    }
                    if (!playbackStarted && !isLive) {
                        playbackStarted = true;
                        LogUtil.debug(TAG,
                                String.format("video playback prepared --->  classId = %s, subClassId = %s, duration = %d",
                                        classId, subClassId, Integer.valueOf(videoView.getDuration())));
                        float duration = videoView.getDuration() * 1.0F / 1000.0F;
                        ApiClient.createRetrofit(ServerUrls.getLapiUrl()).create(CrmPositionApi.class)
                                .enterPlayback(classId, subClassId, String.valueOf(duration))
                                .compose(RxSchedulers.applySchedulers())
                                .subscribe(new ZXSubscriber<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse response) {
                                        super.onNext(response);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                    }
                }
            }
        });
        videoContainer = (FrameLayout) findViewById(R.id.videoplayerContainer);
        tabsContainer = (FrameLayout) findViewById(R.id.tabsContainer);
        // The ViewModel is scoped to this activity, so anything asking ViewModelProviders for this
        // activity gets the same instance and LiveData.
        questionModel = ViewModelProviders.of(this).get(LiveQuestionModel.class);
        chatEventHandler = new GiftAnimationManager(this, videoContainer, tabsContainer);
        questionPanel = new LiveQuestionPanel(this, "phone", isLive, videoContainer, tabsContainer, questionModel, this);
        liveMessageHandler = new LivePlayAd(this, "phone", isLive, courseTitle, subCourseTitle,
                videoContainer, tabsContainer, subClassId, questionPanel);
        // Live only: a new question hides the push cards, shows the question card and fetches its
        // result. A type-4 push stored by handlePushMessage hides the question and result and
        // shows the flow statistics.
        if (isLive) {
            questionModel.getQuestionLiveData().observe(this, new Observer<LiveQuestion>() {
                @Override
                public void onChanged(@Nullable LiveQuestion question) {
                    liveMessageHandler.hideAll();
                    questionPanel.updateQuestion(question, false);
                    if (question != null) {
                        questionModel.fetchQuestionResult(question.id);
                    }
                }
            });
            questionModel.getMessageLiveData().observe(this, new Observer<MessageType23Data>() {
                @Override
                public void onChanged(@Nullable MessageType23Data data) {
                    questionPanel.hideQuestionCard();
                    questionPanel.hideResult();
                    questionPanel.showFlowStatistic(data);
                }
            });
        }
        // Submit results are shown for live lessons and replays alike.
        questionModel.getSubmitResultLiveData().observe(this, new Observer<LiveSubmitQuestionResponse.Data>() {
            @Override
            public void onChanged(@Nullable LiveSubmitQuestionResponse.Data data) {
                questionPanel.showResult(data);
            }
        });
        if (!isLive) {
            loadPushInfo(classId, subClassId);
        }
    }

    /**
     * 心跳：刷新答疑数量、上报观看统计、刷新在线人数
     */
    private void keepAlive() {
        // Response code 1 updates the restart and issue state, 20016 means the account has joined
        // from another device and closes the screen, and any other code is only logged.
        liveApi.keepAlive(classId, subClassId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<KeepAliveResponse>(activityContext) {
                    @Override
                    public void onNext(KeepAliveResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            // Status 1 during a live lesson restarts the stream once;
                            // liveRestarted blocks repeats on later ticks.
                            if (isLive && response.status == 1 && !liveRestarted) {
                                videoView.replay();
                                liveRestarted = true;
                            }
                            if (issuesCount == -1) {
                                issuesCount = response.issues_count;
                            }
                            // Example: the first tick records 3 issues; a later tick with 4
                            // refreshes the Q&A page, badges tab 1 and stores 4.
                            if (issuesCount != response.issues_count && fragments.get(1) instanceof LiveQAFragment) {
                                ((LiveQAFragment) fragments.get(1)).refresh();
                                tabController.showBadge(1);
                                issuesCount = response.issues_count;
                            }
                        } else if (response.getCode() == 20016) {
                            App.getInstance().showToastIcon("您的账号已在其他设备或浏览器进入直播间，已退出！", 0);
                            finish();
                        } else {
                            LogUtil.debug(TAG, "keepalive接口返回 -1");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
        CrmPositionApi statisticsApi = ApiClient.createRetrofit(ServerUrls.getLapiUrl()).create(CrmPositionApi.class);
        if (App.getInstance().isPrivacyAccepted()) {
            if (isLive) {
                // While live, reporting stops once the player is idle after the end time
                // (classTime[1] seconds) and starts again as soon as it plays; before the end time
                // an idle player still reports.
                if (!videoView.isPlaying() && System.currentTimeMillis() > classTime[1] * 1000L) {
                    statsPaused = true;
                }
                if (videoView.isPlaying()) {
                    statsPaused = false;
                }
                if (!statsPaused) {
                    LogUtil.debug(TAG,
                            String.format("keepalive live --->  classId = %s, subClassId = %s", classId, subClassId));
                    statisticsApi.keepLiveRoom(classId, subClassId, roomId)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe(new ZXSubscriber<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse response) {
                                    super.onNext(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            });
                }
            } else {
                // Replays report only while playing, sending position and duration in seconds, so
                // 90,500 ms is sent as 90.5.
                statsPaused = !videoView.isPlaying();
                if (!statsPaused) {
                    LogUtil.debug(TAG,
                            String.format("keepalive liveback --->  classId = %s, subClassId = %s, currentPosition = %d, duration = %d",
                                    classId, subClassId, Integer.valueOf(videoView.getCurrentPosition()),
                                    Integer.valueOf(videoView.getDuration())));
                    float position = videoView.getCurrentPosition() * 1.0F / 1000.0F;
                    float duration = videoView.getDuration() * 1.0F / 1000.0F;
                    statisticsApi.keepLivePlayback(classId, subClassId, String.valueOf(position),
                                    String.valueOf(duration), roomId)
                            .compose(RxSchedulers.applySchedulers())
                            .subscribe(new ZXSubscriber<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse response) {
                                    super.onNext(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            });
                    //播放完毕后停止上报
                    if (position > 0.0F && position == duration) {
                        statsPaused = true;
                    }
                }
            }
        }
        // The online count uses type 1 for live and 2 for a replay, and is skipped until roomId is
        // known.
        if (!TextUtils.isEmpty(roomId)) {
            loadOnlineNum(roomId, isLive ? 1 : 2);
        }
    }

    /**
     * 每60秒执行一次心跳
     */
    private void startKeepAlive() {
        // Starts only when no ticker is running and the user has joined, so repeated calls do not
        // stack timers. interval(0, 60) runs the first heartbeat at once, then every 60 seconds
        // until unsubscribed or the lifecycle ends.
        if ((keepAliveSubscription == null || keepAliveSubscription.isUnsubscribed()) && enrolled) {
            keepAliveSubscription = Observable.interval(0L, 60L, TimeUnit.SECONDS)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            keepAliveSubscription.unsubscribe();
                        }

                        @Override
                        public void onNext(Long tick) {
                            keepAlive();
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        }
    }

    /**
     * 进入直播间
     * @param classId 大课ID
     * @param subClassId 小课ID
     * @param replay 未使用
     */
    private void enterLiveClass(final String classId, final String subClassId, final boolean replay){
        // Joins the lesson. On result 1 it stores titles, deadline, times and roomId, starts live
        // play or loadReplay, fetches the gift switches, configures and loads chat, starts the
        // heartbeat and loads gift statistics. Code 20701, meaning not purchased, tells the
        // Flutter side to return to the course tab and closes the screen. Live entry reporting and
        // the expression download run no matter how the join turns out.
        liveApi.enterClass(classId, subClassId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<EnterLiveClassResponse>(activityContext) {
                    @Override
                    public void onNext(EnterLiveClassResponse enterLiveClassResponse) {
                        super.onNext(enterLiveClassResponse);
                        final int result = enterLiveClassResponse.getResult();
                        if (result == 1) {

                            //保存已经加入课程的标志
                            enrolled = true;
                            //保存课程题目
                            courseTitle = enterLiveClassResponse.class_subject;
                            subCourseTitle = enterLiveClassResponse.subclass_subject;
                            //只在未传入截止期限时使用接口返回值
                            if (deadlineAt == -1L) {
                                deadlineAt = enterLiveClassResponse.deadline_at;
                            }
                            classTime = new long[]{
                                    enterLiveClassResponse.begin_at,
                                    enterLiveClassResponse.end_at
                            };


                            // Only live lessons pass their time window to the player.
                            if(isLive && classTime != null && classTime.length == 2){
                                videoView.setLiveClassTime(classTime[0], classTime[1]);
                            }
                            HashMap<String, Object> prop = new HashMap<>();
                            prop.put("观看状态", isLive ? "直播" : "回放");
                            prop.put("大课标题", courseTitle);
                            prop.put("小课标题", subCourseTitle);
                            SensorsTracker.INSTANCE.trackEventWithProps(LivePlayActivity.this,"直播间页面_进入",prop);

                            //直播中使用直播地址，否则获取回放地址
                            List<String> playUrl = enterLiveClassResponse.playUrl;
                            // Live play needs a non-empty playUrl; a live lesson without one falls
                            // back to loadReplay. Only the first URL is used, under the SD quality
                            // name.
                            if (isLive && playUrl != null && playUrl.size() > 0) {
                                List<VideoUrl> videoUrlList = new ArrayList<>();
                                videoUrlList.add(new VideoUrl(enterLiveClassResponse.playUrl.get(0)));
                                List<String> qualityNames = new ArrayList<>();
                                List<String> qualityUrls = new ArrayList<>();
                                qualityNames.add("SD");
                                qualityUrls.add(enterLiveClassResponse.playUrl.get(0));
                                videoView.setQualities(qualityNames, qualityUrls);
                                videoView.setLiveEnable(true);
                                videoView.play();
                                videoView.setTitle(subCourseTitle);
                                // Asks the question model for the lesson's current question, using
                                // the lesson id as an integer.
                                questionModel.loadCurrentQuestion(Integer.valueOf(subClassId));
                            } else {
                                loadReplay(subClassId);
                            }

                            // roomId is set after playback starts but before the gift switch, gift
                            // statistics and online count requests that need it.
                            roomId = enterLiveClassResponse.room_id;

                            // The gift switches go into static LivePlayFlags fields, so they
                            // outlive this screen; showInputPanel then applies them.
                            loadGiftSwitch(roomId).subscribe(new ZXSubscriber<GiftOpenResponse>() {
                                @Override
                                public void onNext(GiftOpenResponse giftOpenResponse) {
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

                            //配置聊天页面数据
                            LiveChatFrag.LiveRoomInfo info_live = new LiveChatFrag.LiveRoomInfo();

                            info_live.sdkAppId = enterLiveClassResponse.sdkapp_id;
                            info_live.accountType = enterLiveClassResponse.account_type;
                            info_live.groupId = enterLiveClassResponse.im_group_id;
                            info_live.userSig = enterLiveClassResponse.usersig;
                            info_live.roomId = enterLiveClassResponse.room_id;
                            // init_user_status 2 marks this user as muted, and init_room_status 2
                            // closes the room to speaking; any other room status allows speaking.
                            info_live.personallyMuted = enterLiveClassResponse.init_user_status == 2;
                            info_live.speakAllowed = enterLiveClassResponse.init_room_status != 2;
                            chatFragment.setLiveInfo(info_live);
                            chatFragment.loadInitialData();
                            chatFragment.setSpeakEnabled(info_live.isSpeakAllowed());

                            // The heartbeat starts only here, after enrolled has been set to true.
                            startKeepAlive();

                            loadGiftStatistics();
                        } else {
                            if (enterLiveClassResponse.getCode() == 20701) {
                                App.getInstance().showToast("未购买此课程，请检查账号");

                                //通知Flutter回到首页课程tab
                                HashMap<String, Object> mapData = new HashMap<>();

                                HashMap<String, String> param = new HashMap<>();
                                param.put("tabIndex", "course");
                                mapData.put("type", "backHomeEvent");
                                mapData.put("param", param);
                                FlutterBoost.instance().sendEventToFlutter("com.nativeToFlutter", mapData);
                                finish();
                            }
                            // Any non-1 result clears enrolled, so no heartbeat starts.
                            enrolled = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        enrolled = false;
                    }
                });
       // Live entry is reported to the statistics service separately from the join request above.
       CrmPositionApi longCofingApi =  ApiClient.createRetrofit(ServerUrls.getLapiUrl()).create(CrmPositionApi.class);
       if(isLive){
           longCofingApi.enterLive(classId, subClassId)
                   .compose(RxSchedulers.applySchedulers())
                   .subscribe(new ZXSubscriber<BaseResponse>() {
                       @Override
                        public void onNext(BaseResponse response) {
                           super.onNext(response);
                       }

                       @Override
                       public void onError(Throwable e) {

                       }
                   });
       }


        // Expression definitions are fetched from a fixed JSON host and cached as JSON in
        // preferences.
        ApiClient.createRetrofit("https://cdn.appcontent.example/cdn/json/")
                .create(ExpressionApi.class)
                .getExpressions()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<Expression>() {
                    @Override
                    public void onNext(Expression expression) {
                        super.onNext(expression);
                        PreferenceUtil.putString2(activityContext, PrefKeys.EXPRESSION_DATA, new Gson().toJson(expression));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    private void setGiftArrowIcon(boolean isOpen) {
        // The open state shows the down arrow and the closed state the up arrow, to the right of
        // the count.
        Drawable drawable = getResources().getDrawable( isOpen ? R.drawable.icon_bottom_arrow_theme_color:R.drawable.icon_top_arrow_theme_color);
        giftNumView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * 查询学生头像、昵称并更新聊天学生列表
     * @param students
     */
    @Deprecated
    private void loadStudents(final List<EnterLiveClassResponse.User> students) {
        // Posts the student ids as a JSON array, such as [12, 34], then pairs the i-th returned
        // user with the i-th input student to build the chat student list.
        if (students == null || students.size() == 0) {
            return;
        }

        final List<LivePlayStudentAdapter.Student> studentItems = new ArrayList<>();
        List<Integer> studentIds = new ArrayList<>();
        for (EnterLiveClassResponse.User user : students) {
            studentIds.add(Integer.valueOf(user.user_id));
        }

        String postBody = new Gson().toJson(studentIds);
        liveApi.queryUsersInfo(postBody)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ChatStudentResponse>(activityContext) {
                    @Override
                    public void onNext(ChatStudentResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            List<ChatStudentResponse.User> users = response.users;
                            if (users != null && users.size() > 0) {
                                for (int i = 0; i < users.size(); ++i) {
                                    LivePlayStudentAdapter.Student student = new LivePlayStudentAdapter.Student();
                                    student.avatar = users.get(i).avatar;
                                    student.nickname = users.get(i).nickname;
                                    student.isOnLine = students.get(i).online;
                                    student.userId = students.get(i).user_id;
                                    studentItems.add(student);
                                }
                                chatFragment.setStudents(studentItems);
                                if(videoView != null) {
                                    videoView.setOnLineAmount(onlineCount, users.size());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * 刷新播放凭证
     */
    private void refreshPlayAuth() {
        // Requests a fresh play auth with goodsType, then reloads the single encrypted quality and
        // calls play, whereas loadReplay only enables playback. It does nothing without a
        // video_id, and a failure shows a retry toast.
        System.err.println("----------refreshPlayAuth");
        if (replyResponse != null && !TextUtils.isEmpty(replyResponse.video_id)) {

            ApiClient.getLapiRetrofit().create(VideoApi.class)
                    .getVideoPlayAuthBySubclass(replyResponse.video_id,
                            subClassId,
                            goodsType)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
                        @Override
                        public void onNext(VideoPlayAuthResponse videoPlayAuthResponse) {
                            super.onNext(videoPlayAuthResponse);
                            if (videoPlayAuthResponse.getCode() == 1) {
                                playAuthResponse = videoPlayAuthResponse; //保存当前视频信息

                                videoView.setIsPlayAuthExpired(false);

                                List<String> url_names = new ArrayList<>();
                                List<String> url_txts = new ArrayList<>();
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("vid", videoPlayAuthResponse.data.video_id);
                                    jsonObject.put("playauth", videoPlayAuthResponse.data.play_auth);
                                    jsonObject.put("region", videoPlayAuthResponse.data.region);
                                    url_names.add("LD");
                                    url_txts.add("[encrypt]" + jsonObject.toString());
                                    videoView.setQualities(url_names, url_txts);
                                    videoView.canPlayback();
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

    }

    private void startAwardTimer() {
        // Runs after a successful share. A non-empty award list is toasted one entry every two
        // seconds, starting at once; three awards show at 0, 2 and 4 seconds.
        ApiClient.getApiRetrofit().create(AwardApi.class)
                .getShareLiveAward(subClassId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<AwardResponse>(activityContext) {
                    @Override
                    public void onNext(AwardResponse response) {
                        super.onNext(response);
                        if(response.getResult() == 1) {
                            if(response.getAwards().size() > 0) {
                                awards = response.getAwards();
                                awardIndex = 0;
                                //每2秒提示一条奖励
                                awardSubscription = Observable.interval(0, 2, TimeUnit.SECONDS)
                                        .compose(bindToLifecycle())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<Long>() {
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
                                                // The index is checked first on each tick, so with
                                                // three awards the ticker stops on the fourth tick.
                                                if (awardIndex >= awards.size() && !awardSubscription.isUnsubscribed()) {
                                                    awardSubscription.unsubscribe();
                                                    return;
                                                } else {
                                                    Award award = awards.get(awardIndex);
                                                    App.getInstance().showToastIcon(award.getDes(), 0);
                                                    awardIndex++;
                                                }

                                            }
                                        });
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
     * 弹出获取志子方式弹框
     */
    private void showGetProtonDialog(){
        // Only the close icon has a handler in this dialog.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_get_proton_method, null);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .show();
        dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void showIncentiveDialog(Context context, String activityName, int proton){
        // One dialog instance is reused with new text, and taps outside it do not close it.
        if(incentiveDialog == null) {
            incentiveDialog = new LiveIncentiveDialog(context);
        }
        incentiveDialog.setIncentive(activityName, proton);
        incentiveDialog.setOutSideDismiss(false);
        incentiveDialog.setPopupGravity(Gravity.CENTER);
        incentiveDialog.setBackground(0);
        incentiveDialog.showPopupWindow();
    }

    /**
     * Starts with the base extras only, so isFree is read as true and isWebToApp as false.
     */
    public static void start(Context context, String classId, String subClassId, long deadlineAt, boolean isLive) {
        Intent starter = new Intent(context, LivePlayActivity.class);
        starter.putExtra("classId", classId);
        starter.putExtra("subClassId", subClassId);
        starter.putExtra("deadline_at", deadlineAt);
        starter.putExtra("islive", isLive);
        context.startActivity(starter);
    }

    /**
     * Same extras as createIntent, but starts the activity directly.
     */
    public static void startWithOptions(Context context, String classId, String subClassId, long deadlineAt, boolean isLive, boolean isFree, boolean isWebToApp) {
        Intent starter = new Intent(context, LivePlayActivity.class);
        starter.putExtra("classId", classId);
        starter.putExtra("subClassId", subClassId);
        starter.putExtra("deadline_at", deadlineAt);
        starter.putExtra("islive", isLive);
        starter.putExtra("isFree", isFree);
        starter.putExtra("isWebToApp", isWebToApp);
        context.startActivity(starter);
    }

    /**
     * Builds the intent without starting it, for callers that start it themselves.
     */
    public static Intent createIntent(Context context, String classId, String subClassId, long deadlineAt, boolean isLive, boolean isFree, boolean isWebToApp) {
        Intent starter = new Intent(context, LivePlayActivity.class);
        starter.putExtra("classId", classId);
        starter.putExtra("subClassId", subClassId);
        starter.putExtra("deadline_at", deadlineAt);
        starter.putExtra("islive", isLive);
        starter.putExtra("isFree", isFree);
        starter.putExtra("isWebToApp", isWebToApp);
        return starter;
    }

    /**
     * 回放开始播放后跳转到上次观看的进度
     */
    private void startSeekTimer() {
        // Checks once a second until the replay is playing, then seeks once and stops. A
        // seekPercent strictly between 0 and 100 is applied, so 25 on a 3,600,000 ms video seeks
        // to 900,000 ms; 0 or 100 leave the position alone.
        Observable.interval(1L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long tick) {
                        if (!isLive && videoView != null && videoView.isPlaying()) {
                            if (seekPercent > 0.0F && seekPercent < 100.0F) {
                                int position = (int) (seekPercent * 1.0F / 100.0F * videoView.getDuration());
                                videoView.seekTo(position);
                            }
                            unsubscribe();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    private void stopKeepAlive() {
        // Cancels a running heartbeat; bindToLifecycle also ends it when the screen goes away.
        if (keepAliveSubscription != null && !keepAliveSubscription.isUnsubscribed()) {
            keepAliveSubscription.unsubscribe();
        }
    }

    /**
     * 提交答疑问题
     */
    private void submitQuestion(final String question) {
        // Result 1 also posts the question into chat with type 1; the exact "Did not order this
        // class" message gets its own toast and any other failure a generic one.
        liveApi.submitIssue(subClassId, question)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<IssuesResponse>(this) {
                    @Override
                    public void onNext(IssuesResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            LogUtil.info("答疑问题提交成功   " + question);
                            chatFragment.sendChat(question, 1);
                        } else if (!TextUtils.isEmpty(response.getMsg()) && "Did not order this class".equals(response.getMsg())) {
                            App.getInstance().showToastIcon("还没购买该课程", 0);
                        } else {
                            App.getInstance().showToastIcon("提交问题失败", 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void openCourseDetail() {
        // Opens the course page for the whole class.
        MyCourseSubActivity.start(activityContext, classId);
    }

    /**
     * 查询直播间在线人数
     */
    private void loadOnlineNum(String roomId, int type) {
        // This chat-room API reports success with code 0, not the 1 used by the other APIs here.
        ApiClient.createRetrofit(ServerUrls.getImapiUrl()).create(ChatRoomApi.class)
                .getOnlineRoomNum(roomId, type)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<RoomOnLineNumResponse>() {
                    @Override
                    public void onNext(RoomOnLineNumResponse response) {
                        super.onNext(response);
                        if (response != null && response.getCode() == 0 && response.getData() != null) {
                            tabController.setOnlineNum(response.getData().Num);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * 切换到聊天输入模式
     */
    @Override
    public void clearMessages() {
        inputView.showChat();
        inputView.setHint("说点什么吧...");
        inputMode = "chat";
    }

    /**
     * 聊天内容收到礼物，更新点赞鼓掌数
     */
    @Override
    public void showGiftMessage(ZXChatGiftMessage giftMessage) {
        // The totals are replaced, not added to, with the counts carried in the gift message.
        likeCount = giftMessage.getStaticNum("点赞");
        clapCount = giftMessage.getStaticNum("鼓掌");
        tabController.setStats(likeCount, clapCount);
    }

    /**
     * 切换到提问输入模式
     */
    @Override
    public void refreshMessages() {
        inputView.showChat();
        inputView.setHint("问题描述...");
        inputMode = "question";
    }

    @Override
    public void scrollToBottom() {
        // Posted to the UI thread so the badge view is only changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //不在聊天Tab，显示聊天红点
                if (currentTab != 0) {
                    tabController.showBadge(0);
                }
            }
        });
    }

    /**
     * 查询礼物列表
     */
    public void loadGifts() {
        // An empty or failed list keeps the previous gifts in the dialog.
        giftApi.getGifts()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftResponse>() {
                    @Override
                    public void onNext(GiftResponse giftResponse) {
                        super.onNext(giftResponse);

                        if (giftResponse.getCode() == 1) {
                            if(giftResponse.getData() != null && giftResponse.getData().size() > 0){
                                gifts = giftResponse.getData();
                                giftDialog.setGifts(gifts);
                            }
                        } else {
                            if (!TextUtils.isEmpty(giftResponse.getMsg())) {
                                App.getInstance().showToastIcon(giftResponse.getMsg(), 0);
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
     * 查询直播间点赞、鼓掌统计
     */
    public void loadGiftStatistics() {

        // Uses roomId, so it runs after joining; a response with no statistics leaves the counts
        // unchanged.
        giftApi.getRoomGift(roomId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftStaticResponse>() {
                    @Override
                    public void onNext(GiftStaticResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1 && response.getData().getStatistics().size() > 0) {

                            likeCount = response.getNum("点赞");
                            clapCount = response.getNum("鼓掌");
                            tabController.setStats(likeCount, clapCount);
                        }
                    }
                });

    }

    /**
     * 查询礼物是否支持赠送
     */
    public Observable loadGiftSwitch(String roomId) {

        // Returns the request without subscribing; the callers subscribe and copy the switches
        // into LivePlayFlags.
        return ApiClient.getApiRetrofit().create(WalletGiftApi.class)
                .getGiftSwitch(roomId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * 请求用户信息
     */
    public void refreshUserInfo() {
        // Shows the balance from any response, posts the user info on EventBus only for code 1,
        // and always replaces rechargeDialog with a new one holding the balance and the payment
        // listener.
        userApi.getUserInfo()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<UserInfo>() {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        setProtonCount(userInfo.getProton());
                        if (userInfo.getCode() == 1) {

                            EventBus.getDefault().post(new Event<UserInfo>(C.EventCode.EC_10014, userInfo));
                        }

                        rechargeDialog = RechargeProtonDialog.newInstance(userInfo.getProton(), "phone");
                        rechargeDialog.setPaymentListener(rechargeCallback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    /**
     * 收到礼物消息：未屏蔽礼物时显示礼物效果或弹幕
     */
    public void handleGiftMessage(ZXChatGiftMessage message) {
        // Nothing happens when the user has shielded gifts. Otherwise the animation manager takes
        // the gift when ready; if not, it becomes a gift danmu, so sender A, gift B and count 3
        // give "A赠送Bx3".
        if (!PreferenceUtil.getBoolean2(activityContext, PrefKeys.SHIELD_GIFT, false)) {
            if (!chatEventHandler.isReady()) {
                addDanmu(message.getUserInfo().getName() + "赠送" + message.getName() + "x" + message.getNum(),
                        DanmuController.DanmuType.GIFT);
            } else {
                chatEventHandler.enqueueGift(message);
            }
        }
    }

    /**
     * 处理推送消息：1课程推送 2链接 3题目 4答案 5联合推送
     */
    public void handlePushMessage(MessageType23Data data) {
        // Type 1 fetches the full push by id and shows a course card only when the fetched push is
        // also type 1. Types 2 to 4 need a non-empty link or question list: type 3 sets the
        // question, and type 4 passes the whole message to the statistics observer. Other types or
        // empty lists are ignored.
        if (data.getType() == 1) {
            ApiClient.getApiRetrofit().create(LiveClassApi.class)
                    .getPushLiveById(data.getId())
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<PushLiveInfoByIdResponse>() {
                        @Override
                        public void onNext(PushLiveInfoByIdResponse response) {
                            super.onNext(response);
                            if (response != null && response.getCode() == 1 && response.getPush_info() != null) {
                                MessageType23Data pushInfo = response.getPush_info();
                                if (response.getPush_info().getType() == 1) {
                                    liveMessageHandler.showClassCart(pushInfo.getId(), pushInfo.getClass_list(),
                                            pushInfo.getDuration());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        } else if (data.getType() == 2 && data.getLink().size() > 0) {
            MessageType23Data.Link link = data.getLink().get(0);
            liveMessageHandler.showLinkCard(data.getId(), link.getTitle(), link.getUrl(), data.getDuration());
        } else if (data.getType() == 3 && data.getQuestion().size() > 0) {
            questionModel.setQuestion(data.getQuestion().get(0));
        } else if (data.getType() == 4 && data.getQuestion().size() > 0) {
            questionModel.setMessage(data);
        } else if (data.getType() == 5 && data.getUnion() != null) {
            liveMessageHandler.showUnion(videoView, data.getUnion(), data.getDuration());
        }
    }

    /**
     * 隐藏礼物选择布局
     */
    public void hideGiftPanel() {
        // Also empties the gift dialog's list, so the next open loads it again.
        giftLayout.setVisibility(View.GONE);
        if (giftDialog != null) {
            giftDialog.setGifts(new ArrayList<Gift>());
        }
    }

    public void handleBack() {
        // The player gets the back press first; the screen closes only if the player does not
        // consume it.
        if (videoView != null && videoView.backpress()) {
            return;
        }
        finish();
    }

    /**
     * Delivered on the main thread; an event that arrives before initViews has created the helpers
     * is dropped by the null check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftMessageEvent(ZXChatGiftMessage message) {
        if (message != null && chatEventHandler != null) {
            handleGiftMessage(message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushMessageEvent(MessageType23Data data) {
        if (data != null && liveMessageHandler != null) {
            handlePushMessage(data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommandEvent(Event event) {
        // Codes EC_10012 and EC_10013 both reset the push card states.
        if(event.getCode() == C.EventCode.EC_10012 || event.getCode() == C.EventCode.EC_10013){
            if (liveMessageHandler != null) {
                liveMessageHandler.clearClassStates();
            }
        }
    }

    /**
     * 显示礼物选择布局
     */
    @Override
    public void hideInputPanel() {
        // The gift list loads asynchronously, so the size check sees the previous list, and the
        // balance is refreshed only while no gifts have been loaded. The count resets to 1 each
        // time the panel opens.
        loadGifts();
        if (gifts != null && gifts.size() == 0) {
            refreshUserInfo();
        }
        giftNumView.setText("1");
        giftLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新输入面板和屏蔽礼物选项
     */
    @Override
    public void showInputPanel() {
        // Chat optional views are refreshed every time. The shield box is set up only when the
        // room and global gift switches and chatEnabled are all true, and is shown only while
        // live.
        chatFragment.setupOptionalViews();
        if (LivePlayFlags.roomSwitch && LivePlayFlags.globalSwitch && chatEnabled) {
            boolean isChecked = PreferenceUtil.getBoolean2(this, PrefKeys.SHIELD_GIFT, false);
            if(isLive)shieldGiftBox.setVisibility(View.VISIBLE);
            shieldGiftBox.setChecked(isChecked);
            shieldGiftBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The shield choice is saved in preferences, where handleGiftMessage and later
                    // sessions read it.
                    PreferenceUtil.putBoolean2(activityContext, PrefKeys.SHIELD_GIFT, isChecked);
                    if (chatFragment != null) {
                        chatFragment.setShieldGift(isChecked);
                    }
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("视频状态", isLive ? "直播" : "回放");
                    prop.put("所在大课", courseTitle);
                    prop.put("所在小课", subClassId);
                    prop.put("点击效果",isChecked ? "选中" : "取消");
                    SensorsTracker.INSTANCE.trackEventWithProps(activityContext,"直播间_屏蔽礼物_点击",prop);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
        }
    }

    /**
     * 发送礼物
     * @param roomId
     * @param giftCode
     * @param num
     */
    public void sendGift(String roomId, final String giftCode, final String num, final String giftName, final int price) {
        // The whole method body, the request included, is inside this check, so nothing is sent
        // while either switch is off or the balance text is empty. Cost is count times price, so
        // "10" at 5 costs 50, and a balance of 30 opens the tip dialog instead. A second send
        // within 1000 ms of the last is dropped.
        if (LivePlayFlags.roomSwitch && LivePlayFlags.globalSwitch &&
                protonCountView.getText() != null && !protonCountView.getText().equals("")) {
            final int totalProton = Integer.parseInt(num) * price; //该次礼物的总花费
            int hasProton = Integer.parseInt((String) protonCountView.getText()); //用户当前的志子数
            //志子不够，弹出充值弹框
            if (giftDialog != null && totalProton > hasProton) {
                giftDialog.showTipDialog();
                return;
            }

            if (lastGiftTime > 0 && (System.currentTimeMillis() - lastGiftTime) < 1000) {
                return;
            }
            //更新时间标志
            lastGiftTime = System.currentTimeMillis();

        giftApi.sendGift(roomId, giftCode, num)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse serverResponse) {
                        super.onNext(serverResponse);
                        // On success the balance is reloaded from the server rather than reduced
                        // locally.
                        if (serverResponse.getCode() == 1) {
                            //重新查询用户志子数
                            refreshUserInfo();
                            HashMap<String, Object> prop = new HashMap<>();
                            prop.put("视频状态", isLive ? "直播" : "回放");
                            prop.put("所在大课", courseTitle);
                            prop.put("所在小课", subClassId);
                            prop.put("礼物标题", giftName);
                            prop.put("礼物个数", num);
                            prop.put("总花费", totalProton);

                            SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "直播间_礼物_发送成功", prop);

                        } else {
                            if (!TextUtils.isEmpty(serverResponse.getMsg())) {
                                App.getInstance().showToast(serverResponse.getMsg());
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

    /**
     * 设置用户的志子数
     */
    public void setProtonCount(int count) {
        // sendGift parses this text back as the balance, so it must stay a plain integer.
        protonCountView.setText("" + count);
    }

    /**
     * 显示表情面板
     */
    @Override
    public void onLiveEnd() {
        layout_expression.setVisibility(View.VISIBLE);
    }

    /**
     * 显示自定义礼物数量输入框
     */
    public void showManualGiftInput() {
        // The gift panel closes while the count is typed; a valid count reopens it from the send
        // callback.
        giftLayout.setVisibility(View.GONE);
        inputView.showInput("gift");
        inputView.setHint("输入礼物数量...");
        inputMode = "gift";
    }

    @Override
    public void onChatAction(@org.jetbrains.annotations.NotNull String actionType, int actionCode) {
        // The action type becomes the dialog's activity name and the code its proton amount.
        showIncentiveDialog(activityContext, actionType, actionCode);
    }

    @Override
    public void addDanmu(String content, DanmuController.DanmuType type) {
        // Ad-hoc danmu are added at position 0 with the given type; nothing is shown before the
        // danmu layer exists.
        if(danmuController != null){
            danmuController.setDanmuType(type);
            danmuController.addDanmu(content, 0L);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment results come back with request code 101 or the Pingpp code, and both are parsed
        // by PayResultParser.
        if (requestCode == 101 || requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            //处理支付结果
            String result = PayResultParser.parseResult(requestCode, resultCode, data);

            //对于交易流程尚未完成的请求，忽略本次回调
            if ("invalid".equals(result)){
                return;
            }

            if(rechargeDialog == null){
                return;
            }

            // Request 101 with RESULT_OK and a "success" result shows success at once, without
            // polling the order.
            if (result.equals("success") && requestCode == 101 && resultCode == RESULT_OK) {
                rechargeDialog.showPaySuccess(activityContext);
            }
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
                //支付宝、微信返回值
                // The order is only checked when an order number was recorded in
                // rechargeCallback.onPay.
                if (!TextUtils.isEmpty(rechargeDialog.text)) {
                    // Polls the recorded order until it is paid. onUnpaid compares the current
                    // time in seconds with the order's expiry time in extraId: one second past the
                    // expiry shows payment failed, anything earlier shows payment incomplete.
                    progressDialog.show();
                    OrderStatusManager.getInstance()
                            .queryOrderUntilPaid(this, rechargeDialog.text, new OrderStatusManager.OrderCallback() {
                                @Override
                                public void onUnpaid(String orderNo) {
                                    //加载动画关闭
                                    progressDialog.hide();
                                    //当前时间超过订单过期时间提示支付失败，否则提示支付未完成
                                    Long currentTime = System.currentTimeMillis() / 1000;
                                    if (currentTime > rechargeDialog.extraId) {
                                        //支付失败弹框
                                        rechargeDialog.showPaymentFailed(activityContext);
                                    } else {
                                        //支付未完成弹框
                                        rechargeDialog.showPaymentIncomplete(activityContext);
                                    }
                                    //重置订单状态
                                    rechargeDialog.dismissDialog();
                                }

                                @Override
                                public void onPaid(String orderNo) {
                                    //加载动画关闭
                                    progressDialog.hide();
                                    rechargeDialog.showPaySuccess(activityContext);
                                }

                                @Override
                                public void error(Throwable th) {
                                    th.printStackTrace();
                                    progressDialog.hide();
                                    //重置订单状态
                                    rechargeDialog.dismissDialog();
                                    App.getInstance().showToast(LivePlayActivity.this.getString(R.string.payment_fail));
                                }
                            });
                }
            }

        } else if (requestCode == REQUEST_LOGIN) {
            // After login, whatever the result code, joins the lesson and registers the network
            // receiver and listener that onCreate skipped when it sent the user to log in.
            enterLiveClass(classId, subClassId,  true);
            // 注册监听函数
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetworkChangeReceiver();
            registerReceiver(networkReceiver, intentFilter);
            App.getInstance().addNetworkListener(netCallback);

        } else {
            // Any other request code is passed to the Umeng share API.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_expression:
                // A tap on the expression layout itself closes it.
                layout_expression.setVisibility(View.GONE);
                break;
            case R.id.layout_gift:
                hideGiftPanel();
                break;
            case R.id.iv_close:
                hideGiftPanel();
                break;
            case R.id.tv_get_proton:
                showGetProtonDialog();
                break;
            case R.id.tv_recharge:
                // Does nothing until refreshUserInfo has created rechargeDialog. The gift switches
                // are read again first, so if the proton switch is now off the suspended notice is
                // shown instead of the recharge dialog.
                if(rechargeDialog != null){
                    loadGiftSwitch(roomId)
                            .subscribe(new ZXSubscriber<GiftOpenResponse>() {
                                @Override
                                public void onNext(GiftOpenResponse giftOpenResponse) {
                                    LivePlayFlags.globalSwitch = giftOpenResponse.getData().isGlobal_switch();
                                    LivePlayFlags.roomSwitch = giftOpenResponse.getData().isRoom_switch();
                                    LivePlayFlags.protonSwitch = giftOpenResponse.getData().isProton_switch();
                                    showInputPanel();
                                    if(!LivePlayFlags.protonSwitch){
                                        RechargeProtonDialog.showServiceSuspended(activityContext);
                                    }else{
                                        rechargeDialog.show(getSupportFragmentManager(), "recharge_proton_dialog");
                                    }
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

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (videoView == null) {
            return;
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = videoHeight;
            videoView.setLayoutParams(layoutParams);
            videoView.updateGestureWidthHeight(screenWidth, videoHeight);
            videoView.portHandle();
            liveMessageHandler.switchToPhone();
            questionPanel.switchToVertical();
            chatEventHandler.attachRoot();
        } else {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(layoutParams);
            videoView.updateGestureWidthHeight(screenHeight, screenWidth);
            videoView.landHandle();
            liveMessageHandler.switchToPad();
            questionPanel.switchToHorizontal();
            chatEventHandler.switchToPad();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else; the event handlers null-check the helpers that
        // initViews creates later.
        EventBus.getDefault().register(this);
        UserInfo userInfo = App.getInstance().getCurrentUserInfo();
        if(userInfo != null) {
            userId = userInfo.getUser_id();
        }
        LogUtil.error("user----->"+userId);
        // Without a classId extra the screen closes at once and nothing else is set up.
        if(getIntent().hasExtra("classId")){
            classId = getIntent().getStringExtra("classId");
            subClassId = getIntent().getStringExtra("subClassId");
            deadlineAt = getIntent().getLongExtra("deadline_at", -1L);
            isLive = getIntent().getBooleanExtra("islive", false);
            isFree = getIntent().getBooleanExtra("isFree", true);
            isWebToApp = getIntent().getBooleanExtra("isWebToApp", false);
            // The player reads live mode from this static field.
            AliyunLiveVideoView.isLive = isLive;
            if(getIntent().hasExtra("goodsType")) {
                goodsType = getIntent().getStringExtra("goodsType");
            }
        } else{
            finish();
            return;
        }
        setContentView(R.layout.activity_live_play);
        initViews();
        // Paid lessons opened from the web need isPrivacyAccepted to be true; otherwise the login
        // screen opens and joining waits for onActivityResult.
        if(isWebToApp && !isFree) {
            if (!App.getInstance().isPrivacyAccepted()) {
                App.getInstance().showToast("请登录后再观看付费课程");
                NewLoginActivity.startForResult(this, "only_login", REQUEST_LOGIN);
                return;
            }
        }
        enterLiveClass(classId, subClassId, isWebToApp);
        // 注册监听函数
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
        App.getInstance().addNetworkListener(netCallback);
    }

    @Override
    public void onDestroy() {
        // Each step is null-checked and all of them share one try block, so an exception skips the
        // remaining steps but does not stop the destroy. All Base64Image rows are deleted here.
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
            if (liveMessageHandler != null) {
                liveMessageHandler.release();
            }
            if (chatEventHandler != null) {
                chatEventHandler.clearPending();
            }
            String where = "id > -1";
            DataSupport.deleteAll(Base64Image.class, where);
            App.getInstance().removeNetworkListener(netCallback);
            if(networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
            if(danmuSync != null){
                danmuSync.release();
            }
            if(videoView != null){
                videoView.release();
            }
            if (incentiveDialog != null && incentiveDialog.isShowing()) {
                incentiveDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Back is handled on key up, and the method returns false after handleBack.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        //返回键按下时
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG,"onPause");
    }

    @Override
    public void onPlayAuthRefresh() {
        System.err.println("----------onPlayAuthRefresh");
        if (!isLive && replyResponse != null && replyResponse.video_encryption == 1) {
            System.err.println("----------isPlayAuthExpired onPlayAuthRefresh");
            refreshPlayAuth();
        }
    }

    @Override
    public void onResume() {
        // Live lessons restart play if the player has stopped; replays leave resuming to the
        // player's own onResume.
        super.onResume();
        LogUtil.debug(TAG,"onResume");
        if(videoView != null) {
            if(isLive){
                if(!videoView.isPlaying()){
                    videoView.play();
                }
            } else {
                videoView.onResume();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess2(SHARE_MEDIA platform) {
        startAwardTimer();
    }

    /**
     * 获取当前视频的进度（秒）
     * @return
     */
    @Override
    public long getPlaybackPosition() {
        // Seconds into the lesson. Live uses wall time minus begin_at, so 600 s after the start
        // gives 600. A replay uses the player position in whole seconds while playing or in state
        // 4, and 0 otherwise.
        long curPosition = 0;
        long now = System.currentTimeMillis() / 1000;
        if(isLive){
            long begin = classTime[0];
            long end = classTime[1];
            curPosition = now - begin;
        }else{
            if(videoView == null || !(videoView.isPlaying() || videoView.getPlayerState() == 4)){
                return 0;
            }
            curPosition = videoView.getCurrentPosition() / 1000;
        }
        return curPosition;
    }

    @Override
    public void setStatusBarColor2(int color) {
        // Ignores the requested colour and always applies black.
        super.applyStatusBar(Color.BLACK, false);
    }

    @Override
    public void onError3(SHARE_MEDIA platform, Throwable t) {

    }

    /**
     * Controls two tab rows only, chat at index 0 and Q&A at index 1; selectTab, showBadge and
     * hideBadge ignore index 2 and any other out-of-range index. The stats and the online count
     * sit in the chat row.
     */
    public class TabController {
        /**
         * View handles for one tab row; only the chat row fills in the count views.
         */
        public class TabItem {
            public View root;
            public TextView title;
            public View indicator;
            public View badge;
            public TextView onlineNum;
            public TextView likeNum;
            public TextView clapNum;
        }

        private List<TabItem> tabs = new ArrayList<>();
        /**
         * 标签单击事件监听
         */
        public View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // tab_1 opens page 0 and tab_3 opens page 1.
                switch (v.getId()) {
                    case R.id.tab_1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.tab_3:
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        };

        public TabController() {
            //聊天消息tab
            TabItem t1 = new TabItem();
            t1.title = (TextView)findViewById(R.id.tab_title_1);

            t1.indicator = findViewById(R.id.tab_indicator_1);
            t1.badge = findViewById(R.id.tab_badge_1);
            t1.root = findViewById(R.id.tab_1);
            t1.onlineNum = (TextView)findViewById(R.id.tv_online_num);
            t1.likeNum = (TextView)findViewById(R.id.tv_zan_num);
            t1.clapNum = (TextView)findViewById(R.id.tv_guzhang_num);
            if(isLive){
                t1.onlineNum.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_online_num).setVisibility(View.VISIBLE);
            }else{
                t1.onlineNum.setVisibility(View.GONE);
                findViewById(R.id.tv_online_num).setVisibility(View.GONE);
            }

            //答疑列表tab
            TabItem t2 = new TabItem();
            t2.title = (TextView) findViewById(R.id.tab_title_3);
            t2.indicator = findViewById(R.id.tab_indicator_3);
            t2.badge = findViewById(R.id.tab_badge_3);
            t2.root = findViewById(R.id.tab_3);
            tabs.add(t1);
            tabs.add(t2);
            // Badges and indicators start hidden; the selectTab(0) call in initViews then shows
            // the chat indicator.
            for (TabItem i : tabs) {
                i.badge.setVisibility(View.GONE);
                i.indicator.setVisibility(View.GONE);
                i.root.setOnClickListener(tabClickListener);
            }
        }

        public void hideBadge(int index) {
            if(index >= 0 && index < tabs.size()) {
                tabs.get(index).badge.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the chosen tab in dark text with its indicator, greys the other tab and clears the
         * chosen tab's badge.
         */
        public void selectTab(int index) {
            if(index >= 0 && index < tabs.size()) {
                for (int i = 0; i < tabs.size(); ++i) {
                    TabItem tab = tabs.get(i);
                    if (index == i) {
                        tab.title.setTextColor(Color.parseColor("#333333"));
                        tab.indicator.setVisibility(View.VISIBLE);
                    } else {
                        tab.title.setTextColor(tab.title.getContext().getResources().getColor(R.color.text_gray_a40));
                        tab.indicator.setVisibility(View.GONE);
                    }
                }
                //自动关闭提示点
                hideBadge(index);
            }
        }

        public void showBadge(int index) {
            if(index >= 0 && index < tabs.size()) {
                tabs.get(index).badge.setVisibility(View.VISIBLE);
            }
        }

        public void setStats(int num1, int num2){
            // Both counts are formatted with NumberFormatter before they go into the chat row's
            // like and clap views.
            String num1_s = NumberFormatter.format(num1);
            String num2_s = NumberFormatter.format(num2);
            tabs.get(0).likeNum.setText(num1_s);
            tabs.get(0).clapNum.setText(num2_s);
        }

        public void setOnlineNum(int curNum){
            // The online count is shown as a plain number.
            tabs.get(0).onlineNum.setText("" + curNum);
        }

        public void showStats(){
            tabs.get(0).likeNum.setVisibility(View.VISIBLE);
            tabs.get(0).clapNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * State pager adapter over the fragment list given at construction; page titles come from
     * TAB_TITLES by position.
     */
    public class LivePagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public LivePagerAdapter(FragmentManager childFragmentManager, List<Fragment> fragmentList) {
            super(childFragmentManager);
            fragments = fragmentList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }
}
