/*
 * Implements the user tab screen. It shows profile details, proton and neutron counts, a daily
 * sign-in card and entry points to the other user pages, and it swaps between a guest layout and a
 * signed-in layout based on App.isPrivacyAccepted(). Profile data never arrives from a direct
 * call. onResume and onHiddenChanged ask UserRepository to load, and the results come back as
 * EventBus events that onUserEvent passes to bindUserInfo. Avatar changes move through a
 * permission request, the album or camera, ClipImageActivity, a local Glide preview, an upload,
 * and then a fresh profile load. Switching subject posts to the server and then recreates the host
 * activity.
 */
package com.welriza.app.activity.user;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.clipimage.ClipImageActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.user.achievement.AchievementActivity;
import com.welriza.app.activity.user.collection.CollectionActivity;
import com.welriza.app.activity.user.coupon.CouponActivity;
import com.welriza.app.activity.user.message.MessageActivity;
import com.welriza.app.activity.user.mistakes.MistakesListNewAty;
import com.welriza.app.activity.user.offline.NewOfflineVideosAty;
import com.welriza.app.activity.user.proton.ProtonDetailActivity;
import com.welriza.app.activity.user.setting.FeedbackActivity;
import com.welriza.app.activity.user.setting.SettingActivity;
import com.welriza.app.activity.user.year_end.YearEndAty;
import com.welriza.app.activity.user.year_end.YearEndHelper;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.bean.user.message.UnreadMessageCount;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.function.upload_avatar.AlbumPicker;
import com.welriza.app.function.upload_avatar.AvatarImageResolver;
import com.welriza.app.function.upload_avatar.PhotoCaptureUtil;
import com.welriza.app.function.upload_avatar.UploadAvatarUtil;
import com.welriza.app.network.ApiClient;
import com.welriza.app.repository.UserRepository;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.StyledText;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.welriza.app.widget.dialog.SwitchSubjectDialog;
import com.welriza.app.widget.dialog.ZhixinHopeDialog;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.NoticeApi;
import api.UserApi;

import prefs.PrefKeys;

import base.BaseResponse;

import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePalApplication;

/**
 * Each tappable view uses this fragment as its click listener, so every click goes through the
 * single onClick dispatcher below.
 */
public class TabUserFragmentNew extends BaseFragment implements View.OnClickListener {

    /**
     * Set just before the camera is launched and read again when request code 11 returns. The
     * camera branch of onActivityResult depends on it to find the file to crop.
     */
    public String tempCameraPath;
    /**
     * Holds the path of the last cropped avatar. The crop branch of onActivityResult sets it, and
     * the EC_10000 and EC_10001 events clear it to null.
     */
    public String avatarFilePath;
    /**
     * Passed to both ClipImageActivity start methods and matched again in onActivityResult, so
     * crop results can be told apart from album and camera results.
     */
    public static final int REQUEST_CODE_CROP = 22;

    /**
     * Stores the CURRENT_THEME preference as it was when the fragment was built. onResume reads
     * the preference again with the same key and default, and any difference means the theme
     * changed while the fragment lived.
     */
    private int themeAtCreate = PreferenceUtil.getInt(LitePalApplication.getContext(), "CURRENT_THEME", 100);
    /** 是否已在页面可见时拉取过用户信息 */
    private boolean wasLoggedIn = false;

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvSignInUp;
    private TextView tvMobile;
    private TextView tvProton;
    private TextView tvNeutron;
    /** 质子、中子信息旁的提示图标，用于展示质子中子说明对话框 */
    private ImageView ivProtonNeutronTip;
    /** 当前学科 */
    private TextView tvCurrentSubject;
    /**
     * The unread-message dot. updateUnreadMessageTip sets its visibility from the stored count.
     */
    private View unreadMsgTip;
    /**
     * Hidden in initViews. bindUserInfo shows it only when the first task's done_at falls on a day
     * other than today.
     */
    private View signinCard;
    /** 年终活动入口 */
    private View yearEndCard;
    private LinearLayout llProtonMall;
    private LinearLayout vipPlusContainer;
    private LinearLayout vipPlusIconsContainer;
    /**
     * Read only by showSwitchSubjectDialog. When it is nonzero, that method writes 0 to the
     * SWITCH_SUBJECT_TIP preference and resets this field to 0.
     */
    private int savedSubjectIndex;

    /**
     * The profile most recently received from an event. It stays null until one arrives, and the
     * edit, proton, proton mall and year-card clicks do nothing while it is null.
     */
    private UserInfo userInfo;
    /**
     * Optional callback from the host. A tap on the sign-in card does nothing beyond analytics if
     * no listener is set.
     */
    private SignInListener signInListener;
    private RelativeLayout mycourseCard;
    private RelativeLayout offlineVideoCard;
    private RelativeLayout rlImprove;
    /** 质子/中子卡片 */
    private View cardView;

    /**
     * The sign-in tap goes to the host through this interface. The fragment does not hide the card
     * itself; the host can call hideSignInCard afterwards.
     */
    public interface SignInListener {
        void onSignIn();
    }

    public void setSignInListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    /**
     * Passes no arguments bundle. Everything shown later comes from preferences, EventBus events
     * and network calls.
     */
    public static TabUserFragmentNew newInstance() {
        TabUserFragmentNew fragment = new TabUserFragmentNew();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired here. EventBus registration waits until onViewCreated.
        View view = inflater.inflate(R.layout.fragment_user_new, container, false);
        initViews(view);
        return view;
    }

    /**
     * Binds every view field and sets this fragment as the click listener. When privacy is not
     * accepted, it applies the guest layout: it hides the improve row, the mobile number, the
     * proton card and the tip icon, and shows a styled login/register label. The avatar reset that
     * showGuestState also does is not part of this.
     */
    private void initViews(View view) {
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvSignInUp = (TextView) view.findViewById(R.id.tv_sign_in_up);
        tvMobile = (TextView) view.findViewById(R.id.tv_mobile);
        tvProton = (TextView) view.findViewById(R.id.tv_proton);
        tvNeutron = (TextView) view.findViewById(R.id.tv_neutron);
        tvCurrentSubject = (TextView) view.findViewById(R.id.tv_current_subject);
        unreadMsgTip = view.findViewById(R.id.unreadmsg_tip);
        signinCard = view.findViewById(R.id.signin_card);
        // Starts hidden so the card never flashes before bindUserInfo has compared the last
        // sign-in day with today.
        signinCard.setVisibility(View.GONE);
        signinCard.setOnClickListener(this);
        mycourseCard = (RelativeLayout) view.findViewById(R.id.mycourse_card);
        offlineVideoCard = (RelativeLayout) view.findViewById(R.id.offline_video_card);
        cardView = view.findViewById(R.id.cardView);
        ivProtonNeutronTip = (ImageView) view.findViewById(R.id.iv_proton_neutron_tip);
        ivProtonNeutronTip.setOnClickListener(this);
        rlImprove = (RelativeLayout) view.findViewById(R.id.rl_improve);
        rlImprove.setOnClickListener(this);
        llProtonMall = (LinearLayout) view.findViewById(R.id.ll_protonMall);
        llProtonMall.setOnClickListener(this);
        vipPlusContainer = (LinearLayout) view.findViewById(R.id.vip_plus_container);
        vipPlusIconsContainer = (LinearLayout) view.findViewById(R.id.vip_plus_icons_container);
        vipPlusContainer.setOnClickListener(this);

        // Guest state at creation. bindUserInfo later reverses each of these visibilities once a
        // profile is bound.
        if (!App.getInstance().isPrivacyAccepted()) {
            rlImprove.setVisibility(View.GONE);
            tvMobile.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            ivProtonNeutronTip.setVisibility(View.GONE);
            tvSignInUp.setText(new StyledText("登录/注册", new DefaultSpanStyle()));
            tvSignInUp.setVisibility(View.VISIBLE);
        }

        // Set outside the guest branch so the label responds in both states. In the guest state,
        // the onClick gate sends this tap to the login screen.
        tvSignInUp.setOnClickListener(this);

        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_message).setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        view.findViewById(R.id.iv_edit).setOnClickListener(this);
        mycourseCard.setOnClickListener(this);
        offlineVideoCard.setOnClickListener(this);
        tvProton.setOnClickListener(this);
        view.findViewById(R.id.switch_subjects).setOnClickListener(this);
        view.findViewById(R.id.my_mistakes).setOnClickListener(this);
        view.findViewById(R.id.achievement).setOnClickListener(this);
        view.findViewById(R.id.my_order).setOnClickListener(this);
        view.findViewById(R.id.my_collection).setOnClickListener(this);
        view.findViewById(R.id.coupon).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.zhixin_hope).setOnClickListener(this);
        view.findViewById(R.id.gift_certificate).setOnClickListener(this);
        
        // 年终活动入口
        yearEndCard = view.findViewById(R.id.year_end);
        // Starts with whatever visibility the layout gives it. onResume then shows or hides it on
        // each resume according to YearEndHelper.isInYearEndPeriod().
        yearEndCard.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registration is paired with the unregister call in onDestroy. Between the two,
        // onUserEvent receives events even while the fragment is hidden.
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // If the theme preference changed, the fragment only posts EC_10017 and skips the refresh.
        // Otherwise it reloads the unread count, the subject label and the year-end card, and the
        // first resume with privacy accepted triggers a profile load.
        super.onResume();
        // Uses the same key and default of 100 as themeAtCreate, so if the preference was never
        // written, both values are 100 and the refresh branch runs.
        int curTheme = PreferenceUtil.getInt(LitePalApplication.getContext(), "CURRENT_THEME", 100);
        if (themeAtCreate != curTheme) {
            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10017));
        } else {
            loadUnreadMessageCount();
            // A null current subject clears the label instead of leaving the text from an earlier
            // resume.
            Subject currentSubject = SubjectManager.getCurrentSubject();
            if (currentSubject != null) {
                tvCurrentSubject.setText(currentSubject.getName());
            } else {
                tvCurrentSubject.setText("");
            }
            
            // 根据时间控制年终活动入口显示
            if (App.getInstance().isPrivacyAccepted() && YearEndHelper.isInYearEndPeriod()) {
                yearEndCard.setVisibility(View.VISIBLE);
            } else {
                yearEndCard.setVisibility(View.GONE);
            }
            
            // 首次可见且已登录时拉取用户信息
            if (!wasLoggedIn && App.getInstance().isPrivacyAccepted()) {
                // The loaded profile is not read here. The UI updates only when onUserEvent
                // receives the result. Setting the flag afterwards means later reloads happen
                // through onHiddenChanged rather than through every onResume.
                UserRepository.getInstance().load(getContext(), true);
                wasLoggedIn = true;
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // 防抖，避免连续快速点击
        if (FastClickUtil.isFastClick()) {
            // Clicks that are too rapid are still reported to the analytics helper before the
            // early return, even though nothing else happens.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        
        // In the guest state, only the switch_subjects and zhixin_hope entries fall through to the
        // dispatch. Every other id opens NewLoginActivity and returns.
        if (!App.getInstance().isPrivacyAccepted()) {
            // 仅“学科选择”和“智心愿”两个入口在未登录时允许执行跳转
            switch (v.getId()) {
                case R.id.switch_subjects:  // 学科选择
                case R.id.zhixin_hope:      // 智心愿
                    break;
                default:
                    NewLoginActivity.start(getActivity());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
            }
        }
        
        switch (v.getId()) {
            case R.id.iv_avatar:
                showAvatarSourceDialog();
                break;
            // These three ids open the same edit screen. startForResult receives this fragment, so
            // any result comes back to onActivityResult here.
            case R.id.iv_edit:
            case R.id.tv_name:
            case R.id.rl_improve:
                if (userInfo != null) {
                    EditUserInfoActivity.startForResult(this.getContext(), TabUserFragmentNew.this, userInfo, userInfo.getRole());
                }
                break;
            case R.id.tv_proton:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_质子管理_点击");
                if (userInfo != null) {
                    // Passes the proton count from the last bound profile, so the detail screen
                    // shows the value as it stood when the profile was bound.
                    ProtonDetailActivity.launch(getActivity(), userInfo.getProton());
                }
                break;
            case R.id.iv_setting:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_设置_点击");
                SettingActivity.start(getContext());
                break;
            case R.id.feedback:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_用户反馈_点击");
                FeedbackActivity.start(getContext());
                break;
            case R.id.iv_message:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_消息通知_点击");
                MessageActivity.start(getContext());
                break;
            case R.id.switch_subjects:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_学科选择_点击");
                showSwitchSubjectDialog();
                break;
            case R.id.signin_card:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_签到_点击");
                // The card only reports the tap. Hiding the card after a successful sign-in is up
                // to the host.
                if (signInListener != null) {
                    signInListener.onSignIn();
                }
                break;
            case R.id.ll_protonMall:
                if (userInfo != null) {
                    HashMap<String, Object> params = new HashMap<>(2);
                    // The mall route receives the current proton count as its only parameter.
                    params.put("proton", userInfo.getProton());
                    PageRouter.routeUrl(getContext(), PageRouter.routeNames.get("protonMall"), params);
                }
                break;
            case R.id.mycourse_card:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_我的课程_点击");
                // This route, like the order, year-card and discount routes below, gets an empty
                // parameter map. Only the names in PageRouter.routeNames select the page.
                HashMap<String, Object> pbParams = new HashMap<>(16);
                PageRouter.routeUrl(getContext(), PageRouter.routeNames.get("myCourse"), pbParams);
                break;
            case R.id.offline_video_card:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_离线视频_点击");
                // The screen opens only after the storage permission is granted; see
                // requestOfflineVideosPermission.
                requestOfflineVideosPermission();
                break;
            case R.id.my_mistakes:
                HashMap<String, Object> params = new HashMap<>(2);
                // Reads the current subject's name to attach as an analytics property before
                // opening the mistakes list.
                params.put("学科", SubjectManager.getCurrentSubject().getName());
                SensorsTracker.INSTANCE.trackEventWithProps(getContext(), "个人_错题本_点击", params);
                MistakesListNewAty.start(getContext());
                break;
            case R.id.my_order:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_我的订单_点击");
                PageRouter.routeUrl(getContext(), PageRouter.routeNames.get("myOrder"), new HashMap<>(16));
                break;
            case R.id.achievement:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_学习成就_点击");
                AchievementActivity.start(getContext());
                break;
            case R.id.my_collection:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_我的收藏_点击");
                CollectionActivity.launch(getContext());
                break;
            case R.id.coupon:
                CouponActivity.launch(getContext());
                break;
            case R.id.zhixin_hope:
                // One of the two entries allowed in the guest state, so it runs even when userInfo
                // is null.
                ZhixinHopeDialog.showDialog(getActivity());
                break;
            case R.id.vip_plus_container:
                SensorsTracker.INSTANCE.trackEventByName(getContext(), "个人_年卡会员_点击");
                if (userInfo != null) {
                    HashMap<String, Object> vipParams = new HashMap<>(16);
                    PageRouter.routeUrl(getContext(), PageRouter.routeNames.get("yearCard"), vipParams);
                }
                break;
            case R.id.iv_proton_neutron_tip:
                showProtonNeutronExplain();
                break;
            case R.id.gift_certificate:
                HashMap<String, Object> giftCertParams = new HashMap<>(16);
                PageRouter.routeUrl(getContext(), PageRouter.routeNames.get("myDiscount"), giftCertParams);
                break;
            case R.id.year_end:
                // 打开年终活动页面
                YearEndAty.start(getActivity());
                break;
        }
        // Reached after every case, including ids that match no case, so each accepted click is
        // reported once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 离线视频入口
     */
    private void requestOfflineVideosPermission() {
        // Requests WRITE_EXTERNAL_STORAGE through PermissionX. A first denial shows an explanation
        // dialog whose positive button asks again. A permanent denial shows a dialog whose
        // positive button leads to the app settings. The offline videos screen opens only when
        // every requested permission is granted, and a denial just ends the flow.
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        // The dialog is shown before its buttons are configured. The negative
                        // button only dismisses it, which leaves the permission denied.
                        final PermissionDialog dialog = new PermissionDialog(getContext(),
                                "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        // The explanatory text is added only when PermissionX reports at least one
                        // denied permission.
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_video));
                        }
                        // PermissionX attaches the positive action of the dialog, which here
                        // re-requests the permission.
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        final PermissionDialog dialog = new PermissionDialog(getContext(),
                                "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_video));
                        }
                        // Here PermissionX connects the positive button to opening the app's
                        // settings page.
                        scope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            NewOfflineVideosAty.start(getContext());
                        }
                    }
                });
    }

    /**
     * 展示选择头像来源（相册/拍照）
     */
    private void showAvatarSourceDialog() {
        // Item index 0 is the album and any other index is the camera. The dialog closes after the
        // choice starts the matching permission flow.
        String[] items = new String[]{"从相册选择", "拍照"};
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(final DialogInterface dialog, int which) {
                        if (which == 0) {
                            pickAvatarFromAlbum(TabUserFragmentNew.this);
                        } else {
                            pickAvatarFromCamera(TabUserFragmentNew.this);
                        }
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }

    /** 从相册选择：申请读存储权限后打开相册，结果在 onActivityResult 中跳转裁剪 */
    public static void pickAvatarFromAlbum(final TabUserFragmentNew fragment) {
        // Static entry point that only delegates to the instance method, so the dialog listener
        // can start the album flow through the fragment.
        fragment.requestReadStorageAndPickAvatar();
    }

    /** 拍照：申请相机权限后调起相机，结果在 onActivityResult 中跳转裁剪 */
    public static void pickAvatarFromCamera(final TabUserFragmentNew fragment) {
        fragment.requestCameraAndCapture();
    }

    /** 权限通过后启动相册选图 */
    private void requestReadStorageAndPickAvatar() {
        // Same three-callback PermissionX flow as the offline videos request, but for
        // READ_EXTERNAL_STORAGE and with the avatar-storage explanation. When granted, it opens
        // the album, whose result reaches onActivityResult.
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        final PermissionDialog dialog = new PermissionDialog(getContext(),
                                "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_icon));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        final PermissionDialog dialog = new PermissionDialog(getContext(),
                                "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_storage_icon));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            // Launched from this fragment so the picked image is delivered to this
                            // fragment's onActivityResult.
                            AlbumPicker.openAlbum(TabUserFragmentNew.this);
                        }
                    }
                });
    }

    /** 权限通过后调起系统相机，结果在 onActivityResult 中处理 */
    private void requestCameraAndCapture() {
        // Same PermissionX flow for CAMERA with the camera explanation text. The camera is started
        // only after every permission is granted.
        PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        final PermissionDialog dialog = new PermissionDialog(getContext(),
                                "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_camera_icon));
                        }
                        scope.showRequestReasonDialog(dialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        final PermissionDialog dialog = new PermissionDialog(getContext(),
                                "权限申请", deniedList);
                        dialog.show();
                        dialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        if (deniedList.size() != 0) {
                            dialog.withContent(getString(R.string.permission_camera_icon));
                        }
                        scope.showForwardToSettingsDialog(dialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            // The temporary path must be stored before the camera starts, because
                            // the camera result branch reads tempCameraPath to crop the photo.
                            tempCameraPath = PhotoCaptureUtil.getTempPhotoPath(getContext());
                            PhotoCaptureUtil.takePhotoFromFragment(TabUserFragmentNew.this, tempCameraPath);
                        }
                    }
                });
    }

    /**
     * Receives the upload outcome for the cropped avatar. On success it reloads the profile so the
     * server avatar comes back through an event. On failure, the local preview set in
     * onActivityResult stays on screen.
     */
    private final UploadAvatarUtil.AvatarUploadCallback avatarUploadCallback = new UploadAvatarUtil.AvatarUploadCallback() {
        @Override
        public void onSuccess() {
            // 上传成功后触发拉取用户信息
            if (isDetached()) return;
            // The load runs only if the fragment is not detached. The fresh profile then arrives
            // through onUserEvent and bindUserInfo.
            UserRepository.getInstance().load(getContext(), true);
        }

        @Override
        public void onError(Throwable e) {
            // Logs the throwable's message and shows a short failure toast. The profile is not
            // reloaded.
            LogUtil.error(e.getMessage());
            App.getInstance().showToast("上传头像失败");
        }
    };

    /** 相册或拍照返回后跳转裁剪，裁剪完成后预览并上传头像 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Any other result, including a cancelled pick or crop, returns
        // at once without reaching the super call at the end.
        if (resultCode != -1) return;  // 取消选取等不处理

        switch (requestCode) {
            // Album result. The resolver's path is compared with an empty string: an empty path
            // makes the crop screen start from the content Uri, and any other path makes it start
            // from the file.
            case 33:
                // 相册返回：能解析出路径则按路径裁剪，否则按 Uri 裁剪
                String path = AvatarImageResolver.getPath(getContext(), data.getData());
                if ("".equals(path)) {
                    ClipImageActivity.startWithUri(this, data.getData(), REQUEST_CODE_CROP);
                } else {
                    ClipImageActivity.startWithPath(this, path, REQUEST_CODE_CROP);
                }
                break;

            // Camera result. The photo was written to tempCameraPath, which was stored before the
            // camera launched.
            case 11:
                // 拍照返回：按临时文件路径裁剪
                ClipImageActivity.startWithPath(this, tempCameraPath, REQUEST_CODE_CROP);
                break;

            case REQUEST_CODE_CROP:
               // The crop screen returns the cropped file's path in the crop_image extra. The
               // value is kept in the avatarFilePath field as well.
               String avatarFilePath = data.getStringExtra("crop_image");
                // The preview below skips Glide's memory and disk caches so the new file is
                // decoded fresh rather than served from cache. The upload that follows reports to
                // avatarUploadCallback.
                this.avatarFilePath = avatarFilePath;
                // 裁剪完成后立即本地预览
                Glide.with(getContext())
                        .load(new File(avatarFilePath))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new CropCircleTransformation(getContext()))
                        .error(R.drawable.img_avantar_default)
                        .placeholder(R.drawable.img_avantar_default)
                        .into(ivAvatar);

                // 调用上传接口，成功后拉取用户信息
                new UploadAvatarUtil(getContext()).fetchStsAndUpload(getActivity(), avatarFilePath, avatarUploadCallback);
                break;
        }
        // Runs only for RESULT_OK results, after the switch has handled album, camera and crop
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 从隐藏变为可见时，若已拉取过且已登录，再次拉取用户信息 */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show transactions do not call onResume. This is the refresh path once onResume
        // has done the first load and set wasLoggedIn. Becoming hidden triggers nothing.
        super.onHiddenChanged(hidden);
        if (!hidden && wasLoggedIn && App.getInstance().isPrivacyAccepted()) {
            UserRepository.getInstance().load(getContext(), true);
        }
    }

    /**
     * A null profile is ignored and leaves the current UI as it is. Otherwise it stores the
     * profile, saves the vip_plus data, sets the year-card entry, passes values to App, fills the
     * mobile number, avatar, name and sign-in card, switches to the signed-in layout, and writes
     * the proton and neutron labels.
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.userInfo = userInfo;
        
        // 保存年卡信息
        Gson gson = new Gson();
        // Gson turns the vip_plus object into JSON, and a null object becomes the text "null". The
        // result is stored under PrefKeys.VIP_PLUS.
        String vipPlusJson = gson.toJson(userInfo.getVip_plus());
        PreferenceUtil.putString2(getActivity(), PrefKeys.VIP_PLUS, vipPlusJson);
        PreferenceUtil.putString2(getActivity(), PrefKeys.VIP_PLUS, vipPlusJson);
        
        // 控制年卡入口显示/隐藏
        setVipPlusVisible(userInfo.isIs_vip_plus());
        
        // The is_complete flag becomes App's guide-shown flag, and the same flag picks the name
        // text further down.
        App.getInstance().setGuideShown(userInfo.is_complete());

        // getQuark() is passed unchanged to App.setRouteIndex.
        App.getInstance().setRouteIndex(userInfo.getQuark());
        String mobile = userInfo.getMobile();
        // 手机号脱敏：保留前三位和后四位
        if (mobile != null && mobile.length() >= 11) {
            String desensitized = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
            tvMobile.setText(desensitized);
        } else {
            tvMobile.setText(mobile);
        }

        // The current drawable serves as the placeholder, so a freshly cropped preview stays
        // visible while the remote avatar loads instead of switching back to the default image.
        Glide.with(getContext())
                .load(userInfo.getAvatar())
                .dontAnimate()
                .transform(new CropCircleTransformation(getContext()))
                .error(R.drawable.img_avantar_default)
                .placeholder(ivAvatar.getDrawable())
                .into(ivAvatar);
        // Incomplete profiles show the prompt text and no icon. For complete profiles, gender 0
        // shows no icon, 1 shows the men icon and any other value shows the women icon.
        if (userInfo.is_complete()) {
            tvName.setText(userInfo.getNickname());
            if (userInfo.getGender() == 0) {
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                int drawable = userInfo.getGender() == 1 ? R.drawable.icon_men : R.drawable.icon_women;
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
                tvName.setCompoundDrawablePadding(20);
            }
        } else {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvName.setText("点此完善个人资料");
        }

        // Only the first task is checked. Its done_at is in seconds and is multiplied by 1000 for
        // Calendar. Both day strings are built the same way in the device time zone, and Calendar
        // months start at 0, so the +1 is added to both. A null or empty task list leaves the
        // card's visibility unchanged.
        if (userInfo.getTask() != null && userInfo.getTask().size() > 0) {
            // 今日未签到时显示签到卡片
            long dayMillis = userInfo.getTask().get(0).getDone_at() * 1000L;
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dayMillis);
            String dayBefore = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTimeInMillis(now);
            String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            if (today.equals(dayBefore)) {
                // 今日已签到
                signinCard.setVisibility(View.GONE);
            } else {
                signinCard.setVisibility(View.VISIBLE);
            }
        }

        // These calls undo the guest layout from initViews and showGuestState, so a profile
        // received after login shows the signed-in views.
        tvMobile.setVisibility(View.VISIBLE);
        rlImprove.setVisibility(View.VISIBLE);
        tvName.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.VISIBLE);
        ivProtonNeutronTip.setVisibility(View.VISIBLE);
        tvSignInUp.setVisibility(View.GONE);

        // Two spaces separate each label from its count. The numbers come straight from the
        // profile.
        tvProton.setText("质子  " + userInfo.getProton());
        tvNeutron.setText("中子  " + userInfo.getNeutron());
    }

    /**
     * 设置年卡入口的显示/隐藏状态
     * @param isVisible true 显示，false 隐藏
     */
    private void setVipPlusVisible(boolean isVisible) {
        // Driven by the is_vip_plus flag on each bind, so the entry can disappear again if a later
        // profile clears the flag.
        if (isVisible) {
            vipPlusContainer.setVisibility(View.VISIBLE);
        } else {
            vipPlusContainer.setVisibility(View.GONE);
        }
    }

    /** 未登录时显示「登录/注册」和默认头像，隐藏手机号、质子卡片等用户信息 */
    public void showGuestState() {
        // Public so the host can return to guest state after logout. It acts only when privacy is
        // not accepted and the views exist. Besides the initViews guest layout, it resets the
        // avatar to the default image.
        if (!App.getInstance().isPrivacyAccepted()) {
            // rlImprove is null until onCreateView has run, so this check stops a call made before
            // view creation from touching the other views.
            RelativeLayout rlImprove = this.rlImprove;
            if (rlImprove != null) {
                rlImprove.setVisibility(View.GONE);
                tvMobile.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
                ivProtonNeutronTip.setVisibility(View.GONE);
                tvSignInUp.setText(new StyledText("登录/注册", new DefaultSpanStyle()));
                tvSignInUp.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(R.drawable.img_avantar_default)
                        .dontAnimate()
                        .transform(new CropCircleTransformation(getContext()))
                        .error(R.drawable.img_avantar_default)
                        .placeholder(ivAvatar.getDrawable())
                        .into(ivAvatar);
            }
        }
    }

    public void showSwitchSubjectDialog() {
        // Clears the SWITCH_SUBJECT_TIP preference once, on the first opening after
        // savedSubjectIndex became nonzero.
        if (savedSubjectIndex != 0) {
            PreferenceUtil.putInt2(getContext(), PrefKeys.SWITCH_SUBJECT_TIP, 0);
            savedSubjectIndex = 0;
        }
        // The dialog lists every subject from SubjectManager. A selection dismisses it and passes
        // through the static changeSubject to saveSubjectToServer.
        SwitchSubjectDialog switchSubjectDialog = new SwitchSubjectDialog();
        switchSubjectDialog.setSubjects(SubjectManager.getAllSubjects());
        switchSubjectDialog.setListener(new SwitchSubjectDialog.OnSubjectSelectListener() {
            @Override
            public void onSubjectSelected(String subjectId, String subjectName) {
                switchSubjectDialog.dismiss();
                changeSubject(TabUserFragmentNew.this, subjectId, subjectName);
            }
        });
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        switchSubjectDialog.showDialog(getChildFragmentManager());
    }

    /**
     * 隐藏签到卡片
     */
    public void hideSignInCard() {
        // Does nothing when the fragment is not added or the card is not bound yet, so the host
        // can call it at any time.
        if (isAdded() && signinCard != null) {
            signinCard.setVisibility(View.GONE);
        }
    }

    public static void changeSubject(final TabUserFragmentNew context, final String subjectId, final String subjectName) {
        // Static wrapper that only calls the instance method on the given fragment.
        context.saveSubjectToServer(subjectId, subjectName);
    }

    public static TextView getCurrentSubjectView(final TabUserFragmentNew context) {
        // Returns null if the fragment's view has not been created yet.
        return context.tvCurrentSubject;
    }

    /** 切换学科：埋点“个人_学科选择_弹窗_选择” → 提交 → 成功则刷新当前学科并重建页面；失败时提示返回信息 */
    private void saveSubjectToServer(final String newSubjectId, final String newSubjectName) {
        // Sends the analytics event first, then shows a progress dialog that every outcome
        // dismisses. A response code of 1 sets the subject label and recreates the host activity.
        // Any other code shows the server's message when it is not empty. On error, ZXSubscriber's
        // default handling runs first.
        HashMap<String, Object> params = new HashMap<>();
        params.put("学科", newSubjectName);
        SensorsTracker.INSTANCE.trackEventWithProps(getContext(), "个人_学科选择_弹窗_选择", params);

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在切换学科...");
        progressDialog.show();
        UserApi api = ApiClient.getApiRetrofit().create(UserApi.class);
        api.switchSubject(newSubjectId)
                .compose(this.bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>(getContext()) {
                    @Override
                    public void onNext(BaseResponse result) {
                        super.onNext(result);
                        progressDialog.dismiss();
                        if (result.getCode() == 1) {
                            TextView view = TabUserFragmentNew.getCurrentSubjectView(TabUserFragmentNew.this);
                            view.setText(newSubjectName);
                            // Recreating the activity rebuilds every screen, and the next onResume
                            // refreshes this fragment's subject label from SubjectManager.
                            TabUserFragmentNew.this.getActivity().recreate();
                        } else if (!TextUtils.isEmpty(result.getMsg())) {
                            App.getInstance().showToast(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressDialog.dismiss();
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(Event event) {
        if (event == null) {
            return;
        }
        if (event.getCode() == C.EventCode.EC_10000) {
            // The field is set even when the data is null, but bindUserInfo then returns without
            // changing any view.
            avatarFilePath = null;
            UserInfo userInfo = (UserInfo) event.getData();
            this.userInfo = userInfo;
            bindUserInfo(userInfo);

        } else if (event.getCode() == C.EventCode.EC_10001) {
            // Only triggers a reload. The refreshed profile arrives later as its own event.
            avatarFilePath = null;
            // 资料更新后重新拉取用户信息
            UserRepository.getInstance().load(getContext(), true);
        } else if (event.getCode() == C.EventCode.EC_10006) {
            if (event.getData() instanceof UserInfo) {
                userInfo = (UserInfo) event.getData();
                bindUserInfo(userInfo);
            } else if (event.getData() instanceof Throwable) {

            }
        } else if (event.getCode() == C.EventCode.EC_10014) {
            if (event.getData() instanceof UserInfo) {
                userInfo = (UserInfo) event.getData();
                bindUserInfo(userInfo);
            }
        } else if (event.getCode() == C.EventCode.EC_10015) {
            if (event.getData() instanceof UserInfo) {
                userInfo = (UserInfo) event.getData();
                bindUserInfo(userInfo);
            }
        }
    }

    /** 拉取未读消息数，存入 unread_msg_count 后更新红点 */
    private void loadUnreadMessageCount() {
        // The count is saved under unread_msg_count before the dot is refreshed, so
        // updateUnreadMessageTip can read the same stored value whenever it is called. Failures
        // use ZXSubscriber's default handling and leave the stored count unchanged.
        ApiClient.getApiRetrofit().create(NoticeApi.class).getUnreadMessageCount()
                .compose(this.<UnreadMessageCount>bindToLifecycle())
                .compose(RxSchedulers.<UnreadMessageCount>applySchedulers())
                .subscribe(new ZXSubscriber<UnreadMessageCount>() {
                    @Override
                    public void onNext(UnreadMessageCount count) {
                        super.onNext(count);
                        PreferenceUtil.putInt2(App.getInstance(), "unread_msg_count", count.UnreadMessageCount);
                        updateUnreadMessageTip();
                    }
                });
    }

    public void updateUnreadMessageTip() {
        // Public and callable before onCreateView. In that case the dot does not exist yet and the
        // call returns.
        if (unreadMsgTip == null) {
            return;
        }
        int unreadMsgCount = PreferenceUtil.getInt(App.getInstance(), "unread_msg_count", 0);
        // A count of 0 or less, or a missing preference that defaults to 0, hides the dot. A count
        // of 3 shows it.
        unreadMsgTip.setVisibility(unreadMsgCount <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 展示质子中子说明对话框
     */
    private void showProtonNeutronExplain() {
        // Inflated with no parent because MaterialDialog hosts the view. The false flag means the
        // view is not wrapped in a scroll container. The close icon is the only dismiss action set
        // here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_proton_neutron_explain, null);
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .customView(view, false).show();
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
