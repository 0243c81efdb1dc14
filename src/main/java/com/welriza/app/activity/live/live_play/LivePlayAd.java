/*
 * Manages an overlay on a live or replay video that shows course cards with add-to-cart buttons, a
 * link card, and a union panel with a quota label and a countdown. It also tells a
 * LiveQuestionPanel when to show and hide questions. Each show method makes its section visible,
 * records the ad id in a state map, and posts a delayed hide message to AdHandler. In replay,
 * startAdPolling makes the handler check the player position once a second against each ad's time
 * window and show the ads that fall inside it. Every hide path calls updateContainerVisibility,
 * which hides the whole overlay once all three sections are gone.
 */
package com.welriza.app.activity.live.live_play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.im.MessageType23Data;
import com.welriza.app.bean.ldl.liveroom.LiveQuestion;
import com.welriza.app.bean.ldl.liveroom.QuestionType;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.QuotaStep;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.videoplayer.aliyunplayer.AliyunLiveVideoView;
import com.welriza.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.CartApi;

import base.BaseResponse;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

public class LivePlayAd implements View.OnClickListener {
    private static final String TAG = "LivePlayAdControl";

    /**
     * Created last in the constructor. It receives every delayed hide message and the one-second
     * polling message, and release clears all of them.
     */
    @SuppressLint("StaticFieldLeak")
    private AdHandler handler;
    /**
     * Message codes for AdHandler. The hide codes are posted by the show methods with their
     * timeouts, and MSG_CHECK_AD re-posts itself while polling runs.
     */
    public static final int MSG_HIDE_CLASS = 0x0001;
    public static final int MSG_HIDE_LINK = 0x0002;
    public static final int MSG_CHECK_AD = 0x0003;

    public static final int MSG_HIDE_QUESTION = 0x0004;
    public static final int MSG_HIDE_QUESTION_DATA = 0x0005;

    public static final int MSG_HIDE_UNION = 0x0006;

    private AliyunLiveVideoView videoView;
    private CartItemAdapter cartAdapter;
    private List<MessageType23Data.ClassListItem> classList;
    /**
     * Times in milliseconds when the class card and the link card were last shown. Close and
     * add-to-cart tracking subtract them from the current time and report the result in whole
     * seconds.
     */
    private long classShowTime;
    private long linkShowTime;
    private String adText;
    private String linkUrl;
    private boolean isLive;
    private String bigCourse;
    private String smallCourse;
    private View adView;

    private View closeClassButton;
    private View closeLinkButton;
    private TextView linkText;
    private View classCartView;
    private View linkCartView;
    private RecyclerView cartList;

    /**
     * Compared with "phone" in the constructor and with "pad" in switchToPhone to choose the
     * container that holds adView.
     */
    private String deviceType;
    private Context context;
    private FrameLayout padContainer;
    private FrameLayout phoneContainer;

    private FrameLayout unionLayout;
    private Point screenSize;
    private TextView quotaText;
    private TextView unionTitleText;
    private TextView unionDiscountText;
    private CountdownView unionCountdown;
    private StateButton applyButton;
    /**
     * Kept so that release and the union close button can cancel a slide-out that is still
     * running.
     */
    private TranslateAnimation slideAnimation;
    /**
     * Both subscriptions are unsubscribed and set to null by release, by showUnion before it
     * starts new timers, and by the static stop helpers, so at most one timer of each kind runs.
     */
    private Subscription countdownSubscription;
    private Subscription quotaSubscription;
    private ImageView closeUnionButton;



    /********************业务数据********************************/
    private int unionId;
    /**
     * Saved by showUnion with unionId and unionTitle, and read back when the apply button builds
     * the route parameters.
     */
    private int expireTime;
    private String unionTitle;
    /**
     * Ads checked by the polling handler. Each entry gives a start point, a duration, and lists of
     * classes, links and questions.
     */
    private List<MessageType23Data> adList;


    /**
     * Passed to the add-to-cart request together with the live or replay flag.
     */
    private String liveId;


    /**
     * Builds the overlay in three steps: inflate it, attach it to the container for the device
     * type, then look up its views. Everything starts hidden, so nothing appears until a show
     * method runs. The panel is kept only through the handler's weak reference.
     */
    public LivePlayAd(Context context, String deviceType, boolean isLive, String bigCourseId, String courseId, FrameLayout padContainer, FrameLayout phoneContainer, String liveId, LiveQuestionPanel panel) {
        this.context = context;
        this.deviceType = deviceType;
        this.isLive = isLive;
        bigCourse = bigCourseId;
        smallCourse = courseId;
        this.padContainer = padContainer;
        this.phoneContainer = phoneContainer;
        this.liveId = liveId;
        // Starts true. Only switchToPad sets it to false, and tracking reports its inverse as the
        // full-screen flag.
        isEmbedded = true;
        adView = LayoutInflater.from(context).inflate(R.layout.layout_live_play_ad, null);
        // On a phone the overlay fills the container width. Otherwise it takes 40% of the screen
        // width at the bottom, so a 2000 px wide screen gives an 800 px wide overlay.
        if ("phone".equals(deviceType)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(params);
            phoneContainer.addView(adView);
        } else {
            Point point = DeviceUtils.getScreenSize();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (point.x * 0.40f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            adView.setLayoutParams(params);
            padContainer.addView(adView);
        }
        cartList = adView.findViewById(R.id.recyclerView);
        cartList.setLayoutManager(new LinearLayoutManager(context));
        cartList.setNestedScrollingEnabled(false);
        cartAdapter = new CartItemAdapter();
        cartList.setAdapter(cartAdapter);

        closeClassButton = adView.findViewById(R.id.iv_close1);
        closeLinkButton = adView.findViewById(R.id.iv_close2);
        classCartView = adView.findViewById(R.id.cartView1);
        linkCartView = adView.findViewById(R.id.cartView2);
        linkText = adView.findViewById(R.id.text1);

        closeClassButton.setOnClickListener(this);
        closeLinkButton.setOnClickListener(this);
        linkText.setOnClickListener(this);

        unionLayout = adView.findViewById(R.id.fl_union);
        quotaText = adView.findViewById(R.id.tv_quota);
        unionTitleText = adView.findViewById(R.id.tv_union_title);
        unionDiscountText = adView.findViewById(R.id.tv_union_discount);
        unionCountdown = adView.findViewById(R.id.cv_union_time);

        applyButton = adView.findViewById(R.id.btn_apply);

        closeUnionButton = adView.findViewById(R.id.iv_close_union);
        closeUnionButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);


        // The sections and the container start GONE. updateContainerVisibility relies on GONE as
        // its "closed" test for each section.
        classCartView.setVisibility(View.GONE);
        linkCartView.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
        unionLayout.setVisibility(View.GONE);

        // Uses the two-argument constructor, which also stores the panel that the question
        // messages need.
        handler = new AdHandler(this, panel);
    }

    private boolean isEmbedded;


    /**
     * 释放属性
     */
    public void release() {
        // Stops both timers, cancels the slide animation and removes every pending message from
        // the handler. Removing the messages also ends replay polling, because MSG_CHECK_AD only
        // keeps going by re-posting itself.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
        if (quotaSubscription != null) {
            quotaSubscription.unsubscribe();
            quotaSubscription = null;
        }

        if (slideAnimation != null) {
            slideAnimation.cancel();
        }

        if (handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * The inflated overlay root, which is the same view the constructor attached to a container.
     */
    public View getView() {
        return adView;
    }

    /**
     * Moves the overlay into the pad container with a wider layout, 45% of the screen width, and a
     * 40 dp bottom margin, then marks it as not embedded.
     */
    public void switchToPad() {
        // The overlay is removed from both containers first, so adding it again never fails
        // because it already has a parent.
        padContainer.removeView(adView);
        phoneContainer.removeView(adView);
        padContainer.addView(adView);
        Point point = DeviceUtils.getScreenSize();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (point.x * 0.45f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.bottomMargin = DensityUtil.dp2px(40);
        adView.setLayoutParams(params);
        isEmbedded = false;
    }

    /**
     * Re-attaches the overlay in its embedded form and sets isEmbedded back to true.
     */
    public void switchToPhone() {
        padContainer.removeView(adView);
        phoneContainer.removeView(adView);
        // On a pad the view goes back into padContainer with no new layout params, so any width
        // and margin set by switchToPad stay in place.
        if ("pad".equals(deviceType)) {
            padContainer.addView(adView);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(params);
            phoneContainer.addView(adView);
        }
        isEmbedded = true;
    }


    /**
     * Starts replay polling. It forces isLive to false so tracking and add-to-cart report replay,
     * and it sends the first check right away. After that the handler repeats the check every
     * second.
     */
    public void startAdPolling(AliyunLiveVideoView player, List<MessageType23Data> adList) {
        this.isLive = false;
        this.videoView = player;
        this.adList = adList;
        this.handler.obtainMessage(MSG_CHECK_AD).sendToTarget();
    }



    /**
     * 展示课程购物车
     */
    public void showClassCart(int ad, List<MessageType23Data.ClassListItem> list, int timeout) {
        // The ad id is stored as the card's tag so the close button can mark that ad as closed.
        // State 1 keeps the polling handler from showing the same ad again.
        adView.setVisibility(View.VISIBLE);
        classCartView.setVisibility(View.VISIBLE);
        classCartView.setTag(ad);
        classStates.put(ad, 1);
        classList = list;
        cartAdapter.notifyDataSetChanged();
        // A timeout of zero or less posts no hide message, so the card stays until it is closed. A
        // positive timeout replaces any pending hide; for example, 20 hides the card after 20000
        // ms.
        if (timeout > 0) {
            handler.removeMessages(MSG_HIDE_CLASS);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CLASS, timeout * 1000);
        }
        // Reset on every show, so later durations are measured from the most recent appearance.
        classShowTime = System.currentTimeMillis();

        HashMap<String, Object> props = new HashMap<>();
        props.put("是否登录", "是");
        props.put("课程状态", isLive ? "直播" : "回放");
        props.put("课程数量", list.size());
        // Joins the course subjects with semicolons and no trailing separator, so three courses A,
        // B and C give "A;B;C".
        StringBuilder builder = new StringBuilder();
        for (int i = 0, len = list.size(); i < len; i++) {
            builder.append(list.get(i).getSubject());
            if (i < len - 1) {
                builder.append(";");
            }
        }
        props.put("推荐课程", builder.toString());
        props.put("所在大课", bigCourse);
        props.put("所在小课", smallCourse);
        SensorsTracker.INSTANCE.trackEventWithProps(context, "直播_推荐_课程_弹出", props);

    }

    /**
     * 展示链接
     */

    public void showLinkCard(int ad, String text, String url, int timeout) {
        // Text and URL are stored for the click handler, which opens the URL and reports both
        // values.
        adText = text;
        linkUrl = url;
        // Wraps the text in u tags and parses it as HTML, so the link text is drawn underlined.
        linkText.setText(Html.fromHtml(String.format("<u>%s</u>", text)));
        linkText.setTag(ad);
        // The link uses the same classStates map as the class card, so closing either one marks
        // the shared ad id as closed.
        classStates.put(ad, 1);
        adView.setVisibility(View.VISIBLE);
        linkCartView.setVisibility(View.VISIBLE);
        if (timeout > 0) {
            handler.removeMessages(MSG_HIDE_LINK);
            handler.sendEmptyMessageDelayed(MSG_HIDE_LINK, timeout * 1000);
        }
        linkShowTime = System.currentTimeMillis();

        HashMap<String, Object> props = new HashMap<>();
        props.put("是否登录", "是");
        props.put("课程状态", isLive ? "直播" : "回放");
        props.put("所在大课", bigCourse);
        props.put("所在小课", smallCourse);
        props.put("推荐文案", text);
        props.put("推荐链接", url);
        SensorsTracker.INSTANCE.trackEventWithProps(context, "直播_推荐_链接_弹出", props);
    }

    /**
     * Only records that the question was shown and schedules when it hides. The polling handler
     * has already told the panel to display the question.
     */
    public void showQuestion(int ad, LiveQuestion question, int timeout) {
        questionStates.put(ad, 1);
        if (timeout > 0) {
            handler.removeMessages(MSG_HIDE_QUESTION);
            handler.sendEmptyMessageDelayed(MSG_HIDE_QUESTION, timeout * 1000);
        }
    }

    /**
     * Same as showQuestion but for statistics questions, with its own message code, so a pending
     * hide for one kind never cancels the other.
     */
    public void showQuestionData(int ad, MessageType23Data data, int timeout) {
        questionStates.put(ad,1);
        if (timeout > 0) {
            handler.removeMessages(MSG_HIDE_QUESTION_DATA);
            handler.sendEmptyMessageDelayed(MSG_HIDE_QUESTION_DATA, timeout * 1000);
        }
    }

    /**
     * Fills in and shows the union panel, starts its quota and countdown timers, and stores the
     * fields the apply button sends on.
     */
    public void showUnion(AliyunLiveVideoView player, MessageType23Data.Union data, int timeout) {
        // Any timers left from an earlier union are stopped first, so showing a new union never
        // runs two timers against the same views.
        if (quotaSubscription != null) {
            quotaSubscription.unsubscribe();
            quotaSubscription = null;
        }
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
        this.videoView = player;
        adView.setVisibility(View.VISIBLE);
        unionLayout.setVisibility(View.VISIBLE);
        // The quota label and its timer appear only for a positive quota.
        if (data.getUnionQuota() > 0) {
            quotaText.setVisibility(View.VISIBLE);
            quotaText.setText("还剩" + data.getUnionQuota() + "个名额");
            // Every 10 seconds the quota drops by QuotaStep's step, and the object passed in is
            // updated in place. The timer stops once the value is 10 or less.
            quotaSubscription = Observable.interval(10, TimeUnit.SECONDS)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            stopQuotaTimerOf(LivePlayAd.this);
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // A quota already at 10 or less is not reduced any further.
                            if (data.getUnionQuota() <= 10) {
                                stopQuotaTimerOf(LivePlayAd.this);
                                return;
                            }
                            // For example, with a step of 5 and a start of 25, the label reads 20,
                            // then 15, then 10. At 10 the range check below stops the timer.
                            data.setUnionQuota(data.getUnionQuota() - QuotaStep.INSTANCE.getStep());
                            quotaText.setText("还剩" + data.getUnionQuota() + "个名额");
                            // This check stops the timer right after a drop that lands between 6
                            // and 10. A drop that lands below 6 is caught at the start of the next
                            // tick instead.
                            if (data.getUnionQuota() >= 6 && data.getUnionQuota() <= 10) {
                                stopQuotaTimerOf(LivePlayAd.this);
                            }
                        }
                    });
        } else {
            quotaText.setVisibility(View.GONE);
        }

        // The title shown here is also saved in unionTitle for the apply route. Both read the same
        // template content.
        unionTitleText.setText(data.getUnionInfo().getUnionTemplate().getUnionTypeContent());
        unionDiscountText.setText(data.getUnionInfo().getDiscountContent());
        unionCountdown.updateShow(DateRangeFormat.format(data.getUnionDuration()));
        // Tick n (starting at 0) maps to duration minus 1 minus n, and take stops after duration ticks.
        // Example: with a duration of 60, the view shows 60, then 59, 58 … 0 once per second.
        countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .take(data.getUnionDuration())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return data.getUnionDuration() - 1 - aLong;
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        stopCountdownOf(LivePlayAd.this);
                    }

                    @Override
                    public void onNext(Long remaining) {
                        unionCountdown.updateShow(DateRangeFormat.format(remaining));
                        if (remaining == 0) {
                            stopCountdownOf(LivePlayAd.this);
                        }
                    }
                });
        // Saved only after the views and timers are set up. The apply button reads these three
        // fields.
        unionId = data.getUnionId();
        expireTime = data.getExpireTime();
        unionTitle = data.getUnionInfo().getUnionTemplate().getUnionTypeContent();
        // A positive timeout schedules MSG_HIDE_UNION, which stops both timers and slides the
        // panel out instead of hiding it at once.
        if (timeout > 0) {
            handler.removeMessages(MSG_HIDE_UNION);
            handler.sendEmptyMessageDelayed(MSG_HIDE_UNION, timeout * 1000);
        }

    }

    /**
     * One listener serves all the overlay's click targets, and it tells them apart by view id. The
     * auto-track call at the end runs for every click.
     */
    @SuppressLint("ResourceType")
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Closing a card hides only that card. The container hides only if the other two sections
        // are also gone.
        if (id == R.id.iv_close1) {
            //课程
            classCartView.setVisibility(View.GONE);
            updateContainerVisibility();
            // The tag is null if the card was never shown. State 2 marks the ad as closed by the
            // user, so polling will not show it again while its window lasts.
            if (classCartView.getTag() != null) {
                int tag = (Integer) classCartView.getTag();
                classStates.put(tag, 2);
            }
            handler.removeMessages(MSG_HIDE_CLASS);

            HashMap<String, Object> props = new HashMap<>();
            props.put("课程状态", isLive ? "直播" : "回放");
            // Assumes showClassCart has set classList, because this close button is reachable only
            // after the card has been shown.
            props.put("课程数量", classList.size());
            props.put("存活时间", (System.currentTimeMillis() - classShowTime) / 1000);
            props.put("是否全屏", isEmbedded ? "否" : "是");
            SensorsTracker.INSTANCE.trackEventWithProps(context, "直播_推荐_叉掉课程_点击", props);
        } else if (id == R.id.iv_close2) {
            //链接
            linkCartView.setVisibility(View.GONE);
            updateContainerVisibility();
            // The link's ad id comes from the link text's tag, not from the card, because
            // showLinkCard sets the tag there.
            if (linkText.getTag() != null) {
                int tag = (Integer) linkText.getTag();
                classStates.put(tag, 2);
            }
            handler.removeMessages(MSG_HIDE_LINK);

            HashMap<String, Object> props = new HashMap<>();
            props.put("课程状态", isLive ? "直播" : "回放");
            props.put("存活时间", (System.currentTimeMillis() - linkShowTime) / 1000);
            props.put("是否全屏", isEmbedded ? "否" : "是");
            SensorsTracker.INSTANCE.trackEventWithProps(context, "直播_推荐_叉掉链接_点击", props);
        } else if (id == R.id.iv_close_union) {
            // Stops the countdown and any slide-out, then hides the panel at once. The pending
            // timeout hide is removed so it does not slide out a panel that is already hidden.
            if (countdownSubscription != null) {
                countdownSubscription.unsubscribe();
                countdownSubscription = null;
            }
            if (slideAnimation != null) {
                slideAnimation.cancel();
            }
            unionLayout.setVisibility(View.GONE);
            updateContainerVisibility();
            handler.removeMessages(MSG_HIDE_UNION);
        } else if (id == R.id.btn_apply) {
            // When the overlay is not embedded, the player's backpress runs before routing to the
            // detail page.
            if (!isEmbedded && videoView != null) {
                videoView.backpress();
            }
            // The route takes a nested map: the union's id, title and expiry go under the
            // "parmars" key, next to goodsType and from.
            HashMap<String, Object> result = new HashMap<>();
            HashMap<String, Object> parmars = new HashMap<>();
            parmars.put("unionId", unionId);
            parmars.put("unionTitle", unionTitle);
            parmars.put("expireTime", expireTime);
            result.put("parmars", parmars);
            result.put("goodsType", 2);
            result.put("from", 0);
            PageRouter.routeUrl(context, PageRouter.routeNames.get("unionClassDetail"), result);
        } else if (id == R.id.text1) {
            if (null != linkUrl) {
                // Only URLs that start with "http", which includes https, open in the browser. The
                // click is tracked for any non-null URL.
                if (linkUrl.startsWith("http")) {
                    BrowerActivity.start(context, linkUrl);
                }
                HashMap<String, Object> props = new HashMap<>();
                props.put("是否登录", "是");
                props.put("课程状态", isLive ? "直播" : "回放");
                props.put("所在大课", bigCourse);
                props.put("所在小课", smallCourse);
                props.put("推荐文案", adText);
                props.put("推荐链接", linkUrl);
                SensorsTracker.INSTANCE.trackEventWithProps(context, "直播_推荐_链接_点击", props);
            }
        }
        // Runs after every branch, including clicks on ids that match none of the branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Holds one course row. Clicks on the cart icon go to the adapter's listener along with the
     * row's adapter position.
     */
    public static class CartItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView priceText;
        public ImageView cartIcon;
        public ItemClickListener clickListener;

        public CartItemViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            priceText = itemView.findViewById(R.id.tv_price);
            cartIcon = itemView.findViewById(R.id.cartView);

            cartIcon.setOnClickListener(this);
            // White background with all four corners rounded by 4 dp. The eight values are x and y
            // radius pairs for the top-left, top-right, bottom-right and bottom-left corners.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.WHITE);
            float[] radii = new float[]{DensityUtil.dp2px(4), DensityUtil.dp2px(4)};
            drawable.setCornerRadii(new float[]{radii[0], radii[1], radii[0], radii[1], radii[0], radii[1], radii[0], radii[1]});
            itemView.setBackground(drawable);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The listener is set by the adapter when it creates the holder. A holder that has
            // none ignores clicks except for auto-tracking.
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    /**
     * Keyed by ad id and shared by class and link cards. A missing key counts as 0 (not shown), 1
     * means shown and 2 means closed by the user. Polling shows cards only for state 0, and
     * clearClassStates resets the map.
     */
    private Map<Integer, Integer> classStates = new HashMap<>();
    /**
     * Keyed by ad id for questions. A missing key counts as 0 and show calls set it to 1. The
     * handler uses 1 to know which questions to hide once their window has passed.
     */
    private Map<Integer, Integer> questionStates = new HashMap<>();

    /**
     * Only ever hides the container, and only when all three sections are GONE. The show methods
     * are what make it visible again.
     */
    private void updateContainerVisibility() {
        if (classCartView.getVisibility() == View.GONE && linkCartView.getVisibility() == View.GONE && unionLayout.getVisibility() == View.GONE) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the tapped course to the cart. A successful response marks the item and redraws its row
     * so the cart icon turns disabled.
     */
    private ItemClickListener cartClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, final int position) {
            final MessageType23Data.ClassListItem item = classList.get(position);
            // The goods id is sent inside brackets, so id 123 becomes "[123]". The third argument
            // is 1 for live and 2 for replay.
            ApiClient.getApiRetrofit().create(CartApi.class).addToCart("[" + item.getGoods_id() + "]", 1, isLive ? 1 : 2, liveId)
                    .compose(RxSchedulers.<BaseResponse>applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            super.onNext(baseResponse);
                            // A null response is dropped silently, and neither toast is shown.
                            if (baseResponse == null) {
                                return;
                            }
                            // Code 1 counts as success. Any other code shows the server's message
                            // as a toast.
                            if (baseResponse.getCode() == 1) {
                                item.setCart_exist(true);
                                // Only this position is redrawn. onBindViewHolder then reads the
                                // updated cart flag and disables the icon.
                                cartAdapter.notifyItemChanged(position);
                                App.getInstance().showToast("加入购课单成功");

                                HashMap<String, Object> props = new HashMap<>();
                                props.put("课程状态", isLive ? "直播" : "回放");
                                props.put("所在大课", bigCourse);
                                props.put("所在小课", smallCourse);
                                props.put("加购课程", item.getSubject());
                                props.put("加购时间", (System.currentTimeMillis() - classShowTime) / 1000);
                                props.put("是否全屏", isEmbedded ? "否" : "是");
                                SensorsTracker.INSTANCE.trackEventWithProps(context, "直播_推荐_课程_加购成功", props);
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
    };

    /**
     * Reads the outer classList directly, so showClassCart has to replace the list before it calls
     * notifyDataSetChanged.
     */
    public class CartItemAdapter extends RecyclerView.Adapter<CartItemViewHolder> {
        @Override
        public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_ad, parent, false);
            CartItemViewHolder holder = new CartItemViewHolder(view);
            holder.clickListener = cartClickListener;
            return holder;
        }

        @Override
        public void onBindViewHolder(CartItemViewHolder holder, int position) {
            // getItemCount already returns 0 for a null list, so this check is a guard for binding
            // during a list change.
            if (classList == null) {
                return;
            }
            MessageType23Data.ClassListItem item = classList.get(position);
            holder.titleText.setText(item.getSubject());
            // A course already in the cart gets a disabled icon with the grey image, so it cannot
            // be added twice from this row.
            holder.cartIcon.setEnabled(!item.isCart_exist());
            holder.cartIcon.setImageResource(item.isCart_exist() ? R.drawable.icon_live_ad_cart_disable : R.drawable.icon_live_ad_cart);
            holder.priceText.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(item.getPrice()));
        }

        @Override
        public int getItemCount() {
            // Returns 0 before any class card has been shown.
            return classList == null ? 0 : classList.size();
        }
    }


    /**
     * Handles polling and every timed hide on the main thread's queue. It holds the overlay and
     * the panel through weak references, so delayed messages do not keep them alive.
     */
    public static class AdHandler extends Handler {
        /**
         * Checked before any message is handled. If the overlay has been collected, the message is
         * dropped.
         */
        private WeakReference<LivePlayAd> adRef;
        private WeakReference<LiveQuestionPanel> panelRef;

        /**
         * Stores no panel reference. The outer class uses the two-argument constructor instead.
         */
        public AdHandler(LivePlayAd ad) {
            this.adRef = new WeakReference<>(ad);
        }

        /**
         * Dispatches on msg.what. Only MSG_CHECK_AD re-posts itself, and each hide code hides its
         * section and then rechecks the container.
         */
        @Override
        public void handleMessage(Message msg) {
            if (adRef != null && adRef.get() != null) {
                if (msg.what == LivePlayAd.MSG_CHECK_AD) {
                    // With no ad list or no player, this tick skips the check but still schedules
                    // the next one below.
                    if (adRef.get().adList != null && adRef.get().videoView != null) {
                        for (MessageType23Data data : adRef.get().adList) {
                            long point = data.getPoint();
                            long duration = data.getDuration();
                            long targetTime = point + duration;
                            // The player position is divided by 1000 and then compared with point
                            // and duration. The window includes both ends.
                            long currentTime = adRef.get().videoView.getCurrentPosition() / 1000;
                            Log.d(TAG, String.format("point=%s, end=%s, currentPos=%s", point, targetTime, currentTime));
                            // Example: point 100, duration 30 and position 110 give a window of
                            // 100 to 130. The position is inside it, so 20 seconds remain.
                            if (currentTime >= point && currentTime <= targetTime) {
                                long remain = targetTime - currentTime;
                                // When 5 seconds or fewer remain, the timeout is raised to 10.
                                // With 3 seconds left the card stays for 10 seconds, which can run
                                // past the window.
                                int timeout = remain <= 5 ? 10 : (int) remain;
                                int ad = data.getId();
                                // Both states are read once before any show call. A class card and
                                // a link in the same ad therefore both appear on the same tick,
                                // even though the first call has already set the state to 1.
                                int state = adRef.get().classStates.containsKey(ad) ? adRef.get().classStates.get(ad) : 0;
                                //处于未展示状态
                                int questionState = adRef.get().questionStates.containsKey(ad) ? adRef.get().questionStates.get(ad) : 0;
                                // A state of 1 or 2 blocks the show, so each ad's cards appear at
                                // most once until clearClassStates runs.
                                if (data.getClass_list().size() > 0 && state == 0) {//课程
                                    adRef.get().showClassCart(ad, data.getClass_list(), timeout);
                                }
                                // Only the first link in the list is shown.
                                if (data.getLink().size() > 0 && state == 0) {//链接
                                    adRef.get().showLinkCard(ad, data.getLink().get(0).getTitle(), data.getLink().get(0).getUrl(), timeout);
                                }

                                // Only the first question is used. Questions of the hasAnswer type
                                // go to the question card, and every other type goes to the
                                // statistics view.
                                if (data.getQuestion().size() > 0 && questionState == 0) {
                                    LiveQuestion question = data.getQuestion().get(0);
                                    // The panel displays the question. showQuestion only records
                                    // the state and schedules the hide.
                                    if (question.getType() == QuestionType.type.hasAnswer) {//有答案的问题
                                        panelRef.get().updateQuestion(question, true);
                                        adRef.get().showQuestion(ad, question, timeout);
                                    } else {
                                        panelRef.get().showFlowStatistic(data);//答题统计
                                        adRef.get().showQuestionData(ad, data, timeout);
                                    }
                                }
                            } else {//处于无答题状态
                                // Outside the window, questions already shown are hidden right
                                // away, and a hide message is scheduled one second later.
                                int ad = data.getId();
                                int questionState = adRef.get().questionStates.containsKey(ad) ? adRef.get().questionStates.get(ad) : 0;
                                if (data.getQuestion().size() > 0 && questionState == 1) {//展示过的
                                    LiveQuestion question = data.getQuestion().get(0);
                                    if (question.getType() == QuestionType.type.hasAnswer) {//有答案的问题
                                        panelRef.get().hideQuestionCard();
                                        // A timeout of 1 posts MSG_HIDE_QUESTION after 1000 ms.
                                        // The state stays at 1.
                                        adRef.get().showQuestion(ad, question, 1);//隐藏
                                    } else {
                                        panelRef.get().hideView(panelRef.get().statisticView);
                                        adRef.get().showQuestionData(ad, data, 1);//隐藏
                                    }
                                }
                            }

                        }
                    }
                    // Any duplicate check is removed before the next is posted, so only one
                    // polling message is ever queued, one second ahead.
                    this.removeMessages(MSG_CHECK_AD);
                    this.sendEmptyMessageDelayed(MSG_CHECK_AD, 1000);
                } else if (msg.what == LivePlayAd.MSG_HIDE_LINK) {//链接
                    // A timed hide leaves classStates at 1, so polling will not show the card
                    // again. A close tap sets it to 2 instead.
                    adRef.get().linkCartView.setVisibility(View.GONE);
                    refreshContainerVisibility(adRef.get());
                } else if (msg.what == LivePlayAd.MSG_HIDE_CLASS) {//课程
                    adRef.get().classCartView.setVisibility(View.GONE);
                    refreshContainerVisibility(adRef.get());
                } else if (msg.what == LivePlayAd.MSG_HIDE_QUESTION) {
                    // A question hide clears both the question card and its result on the panel.
                    panelRef.get().hideQuestionCard();
                    panelRef.get().hideResult();
                    refreshContainerVisibility(adRef.get());
                } else if (msg.what == LivePlayAd.MSG_HIDE_QUESTION_DATA) {
                    panelRef.get().hideView(panelRef.get().statisticView);
                    refreshContainerVisibility(adRef.get());
                } else if (msg.what == LivePlayAd.MSG_HIDE_UNION) {
                    // The timers are stopped before the slide starts. The slide's end listener
                    // rechecks the container as well, because the panel is still visible at this
                    // point.
                    stopCountdownOf(adRef.get());
                    stopQuotaTimerOf(adRef.get());
                    slideOutUnionOf(adRef.get());
                    refreshContainerVisibility(adRef.get());
                }
            }
        }

        /**
         * The constructor the outer class uses. It keeps the panel for the question show and hide
         * calls.
         */
        public AdHandler(LivePlayAd ad, LiveQuestionPanel panel) {
            this.adRef = new WeakReference<>(ad);
            this.panelRef = new WeakReference<>(panel);
        }
    }

    /**
     * Stops all timers and pending messages through release, including replay polling, then hides
     * every section and the container at once with no animation.
     */
    public void hideAll() {
        release();
        classCartView.setVisibility(View.GONE);
        linkCartView.setVisibility(View.GONE);
        unionLayout.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
    }

    /**
     * Static bridges that let the static handler and the anonymous timer observers act on a given
     * overlay instance.
     */
    private static void refreshContainerVisibility(LivePlayAd ad) {
        ad.updateContainerVisibility();
    }

    /**
     * Unsubscribes the countdown and sets it to null. It is safe to call again after the countdown
     * has stopped.
     */
    private static void stopCountdownOf(LivePlayAd ad) {
        if (ad.countdownSubscription != null) {
            ad.countdownSubscription.unsubscribe();
            ad.countdownSubscription = null;
        }
    }

    /**
     * Same as stopCountdownOf, for the quota timer.
     */
    private static void stopQuotaTimerOf(LivePlayAd ad) {
        if (ad.quotaSubscription != null) {
            ad.quotaSubscription.unsubscribe();
            ad.quotaSubscription = null;
        }
    }

    private static void slideOutUnionOf(LivePlayAd ad) {
        // The layout slides 1000 px left over 500 ms and is only set to GONE when the animation
        // ends. A visibility check made right after starting sees the layout still visible, so the
        // container is checked again when the animation ends.
        ad.slideAnimation = new TranslateAnimation(ad.unionLayout.getTranslationX(), -1000, ad.unionLayout.getTranslationY(), ad.unionLayout.getTranslationY());
        ad.slideAnimation.setDuration(500);
        ad.unionLayout.startAnimation(ad.slideAnimation);
        ad.slideAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ad.unionLayout.setVisibility(View.GONE);
                ad.updateContainerVisibility();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Clears only the class and link states, so those ads can show again on a later poll. Question
     * states are kept.
     */
    public void clearClassStates() {
        classStates.clear();
    }
}
