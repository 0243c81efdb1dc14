/*
 * Shows incoming live-stream gift messages as up to two animated cards, each holding one sender's
 * gift for three seconds. enqueueGift either queues a message or hands it to showGift. showGift
 * picks a slot (the sender's current one or the first free one), tracks per-sender combo counts,
 * binds the matching GiftCard and plays its SVGA animation. Each display posts a delayed
 * GiftHandler message whose what is the slot index. When it fires, the slot is cleared and the
 * card slides out, and the end of that slide pulls the next queued gift. displaySlots, the three
 * per-uid maps and currentIndex are state shared by showGift, bind and the handler.
 */
package com.welriza.app.activity.live.live_play;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.bean.chat.ZXChatGiftMessage;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftAnimationManager {

    private final long displayDuration = 3000;   // 每个礼物显示 3 秒
    private final int cardCount = 2;             // 最多同时显示几个礼物卡片
    private List<ZXChatGiftMessage> displaySlots = new ArrayList<>();   // 当前展示的礼物队列
    private List<GiftCard> cardViews = new ArrayList<>();    //动画卡片
    private ArrayDeque<ZXChatGiftMessage> pendingGifts = new ArrayDeque<>();  // 等待播放的礼物队列
    /**
     * Running gift total per sender uid for the current combo, added onto by the next combo gift.
     */
    private HashMap<Integer, Integer> comboCounts = new HashMap<>();
    /**
     * Start of each sender's combo in epoch seconds, stored as int, used for the 10-second combo
     * window.
     */
    private HashMap<Integer, Integer> startTimes  = new HashMap<>();
    /**
     * Last gift code each sender sent, compared with a new gift to decide whether it continues the
     * combo.
     */
    private HashMap<Integer, String> giftCodes = new HashMap<>();

    private Context context;        // 业务上下文
    private FrameLayout contentContainer, overlayContainer;      //上下文容器
    private GiftHandler giftHandler;  //动画Handler
    private View rootView;                                          //动画View
    private boolean ready;                                         //是否准备完成
    /**
     * Slot picked by the latest showGift call; GiftCard.bind reads it to choose its card view.
     */
    private int currentIndex;
    /**
     * Indexed by digit value, so numberIcons[7] is the image for 7.
     */
    private int[] numberIcons = {                      //数字资源
            R.drawable.icon_0,
            R.drawable.icon_1,
            R.drawable.icon_2,
            R.drawable.icon_3,
            R.drawable.icon_4,
            R.drawable.icon_5,
            R.drawable.icon_6,
            R.drawable.icon_7,
            R.drawable.icon_8,
            R.drawable.icon_9
    };

    private RelativeLayout firstCard, secondCard;
    private SVGAImageView firstSvga, secondSvga;
    private SVGAParser parser1, parser2;

    public GiftAnimationManager(Context ctx, FrameLayout contentContainer, FrameLayout overlayContainer) {
        this.context = ctx;
        this.contentContainer = contentContainer;
        this.overlayContainer = overlayContainer;
        this.ready = true;
        // Inflated with no parent, so it has no layout params until attachRoot sets them.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_live_play_gift_animation, null);
        firstCard = rootView.findViewById(R.id.gift_card_1);
        secondCard = rootView.findViewById(R.id.gift_card_2);
        parser1 = new SVGAParser(firstCard.getContext());
        parser2 = new SVGAParser(secondCard.getContext());
        firstSvga = firstCard.findViewById(R.id.im_gift_svga);
        secondSvga = secondCard.findViewById(R.id.im_gift_svga);
        attachRoot();
        // Both lists are prefilled with nulls because ArrayList.set on a missing index throws, and
        // showGift and the lines below set slots by index.
        for (int i = 0; i < cardCount; i++) {
            displaySlots.add(null);
            cardViews.add(null);
        }
        cardViews.set(0, new GiftCard(firstCard,null));
        cardViews.set(1, new GiftCard(secondCard, null));
        // Stays hidden until the first showGift makes it visible.
        rootView.setVisibility(View.GONE);
        // The no-argument Handler binds to the calling thread's Looper, so the manager must be
        // built on a thread that has one; slide-outs then run on that thread.
        giftHandler = new GiftHandler(this);
    }

    /**
     * Hides the whole overlay only when both slots are null; called after a card finishes sliding
     * out.
     */
    private void hideIfNoGifts() {
        Boolean b = true;
        for (int i = 0; i < displaySlots.size(); i++) {
            if (displaySlots.get(i) != null) b = false;
        }
        if (b) rootView.setVisibility(View.GONE);
    }

    //清除等待中的礼物和定时消息
    public void clearPending() {
        // Passing null removes every queued message, including pending slide-outs, so cards
        // already on screen keep their slots until a later showGift posts a new timer for them.
        pendingGifts.clear();
        if (giftHandler != null)
            giftHandler.removeCallbacksAndMessages(null);
    }

    // === GiftCard helper ===
    public class GiftCard {

        public LinearLayout giftContainer;
        public LinearLayout giftNumContainer;
        public TextView nickView, nameView;
        public ImageView avatarView;
        public View cardView;
        public ZXChatGiftMessage gift;
        public int cardIndex;

        public GiftCard(RelativeLayout root, ZXChatGiftMessage gift) {
            this.cardView      = root;
            this.giftContainer = root.findViewById(R.id.gift_container);
            this.giftNumContainer = root.findViewById(R.id.gift_img_num);
            this.nickView = root.findViewById(R.id.tv_nick);
            this.nameView = root.findViewById(R.id.tv_name);
            this.avatarView = root.findViewById(R.id.iv_avatar);
            this.gift = gift;
            if (gift != null) {
                bind(gift, false, false);
            }
        }

        /**
         * Each character becomes one digit image, so numStr must hold only 0 to 9; "12" adds
         * icon_1 then icon_2. Any running bounce is cleared first.
         */
        public void showNumber(String numStr, int[] numberIcons) {
            int len = numStr.length();
            giftNumContainer.clearAnimation();
            giftNumContainer.removeAllViews();
            for (int i = 0; i < len; i++) {
                int digit = Integer.parseInt(numStr.substring(i, i + 1));
                ImageView img = new ImageView(cardView.getContext());
                img.setImageResource(numberIcons[digit]);
                giftNumContainer.addView(img);
            }
        }

        /**
         *
         * @param gift              礼物
         * @param isSameUserGift    是否是同一个人的礼物
         * @param isSameGiftType    是否为连击中的同一礼物，是则累加数量
         */
        public void bind(ZXChatGiftMessage gift, Boolean isSameUserGift, Boolean isSameGiftType) {
            if (gift == null) return;
            // Slot and view come from currentIndex, which showGift sets just before calling bind;
            // cardIndex later tells slideOutAndRemove which SVGA view to stop.
            cardIndex = currentIndex;
            cardView = currentIndex == 0 ? firstCard : secondCard;
            cardView.setVisibility(View.VISIBLE);
            this.gift = gift;

            //判断是否为同一个礼物
            int curNum = isSameGiftType ? gift.getNum() + comboCounts.get(Integer.valueOf(gift.getUid())) : gift.getNum();
            nameView.setText(gift.getName());
            bindUser(gift.getUserInfo().getName(), gift.getUserInfo().getAvatar());
            showNumber( "" + curNum, numberIcons);

            // A sender's card already on screen stays in place and only its number bounces.
            if (!isSameUserGift) {
                slideIn();
            }
            //开始数字的弹出动画
            animateNumber();
        }

        public void animateNumber() {
            Animation anim = AnimationUtils.loadAnimation(cardView.getContext(), R.anim.bounce_in);
            giftNumContainer.startAnimation(anim);
        }

        public void bindUser(String name, String avatar) {
            // An empty name falls back to a fixed nickname; with an empty avatar no load happens
            // and the image view keeps what it showed before.
            nickView.setText(TextUtils.isEmpty(name) ? "云朵乐园居民" : name);
            if (!TextUtils.isEmpty(avatar))
                Glide.with(cardView.getContext()).load(avatar)
                        .transform(new CropCircleTransformation(cardView.getContext()))
                        .error(R.drawable.img_avantar_default)
                        .placeholder(R.drawable.img_avantar_default)
                        .into(avatarView);
        }

        public void slideIn() {
            Animation anim = AnimationUtils.loadAnimation(cardView.getContext(), R.anim.slide_right_in);
            anim .setDuration(250);
            cardView.startAnimation(anim);
        }

        //显示时间到后滑出，然后播放等待中的礼物
        public void slideOutAndRemove() {
            // A card that is not visible is left as is, and then no pending gift is pulled from
            // here.
            if (cardView.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(cardView.getContext(), R.anim.slide_left_out);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // cardIndex picks the SVGA view that belongs to this card's slot.
                        if (cardIndex == 1) {
                            secondSvga.stopAnimation();
                        } else {
                            firstSvga.stopAnimation();
                        }
                        cardView.setVisibility(View.GONE);
                        hideIfNoGifts();
                        // Calls showGift directly, skipping enqueueGift's slot check; the handler
                        // already set this slot to null before the slide-out began.
                        if (!pendingGifts.isEmpty()) {
                            showGift(pendingGifts.removeFirst());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                cardView.startAnimation(anim);
            }
        }
    }

    public GiftCard getCardView(int index) {
        return cardViews.get(index);
    }

    /**
     * 是否准备完成：true=是，false=否
     */
    public boolean isReady() {
        return ready;
    }

    // 标记为未准备完成
    public void markBusy() {
        ready = false;
    }

    // 把动画 View 从两个容器移除后挂到覆盖层容器
    public void attachRoot() {
        // A View can have only one parent, so it is removed from both containers first; -1 appends
        // it as the last child, drawn above its siblings.
        contentContainer.removeView(rootView);
        overlayContainer.removeView(rootView);
        overlayContainer.addView(rootView, -1);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(lp);
        ready = true;
    }

    // 横屏时把动画 View 从两个容器移除后挂到视频容器（竖屏时 attachRoot 挂回覆盖层容器）
    public void switchToPad() {
        contentContainer.removeView(rootView);
        overlayContainer.removeView(rootView);
        contentContainer.addView(rootView, -1);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 外部调用：展示一条礼物消息。
     */
    public void enqueueGift(ZXChatGiftMessage gift) {
        // The uid string must be numeric, or Integer.valueOf throws NumberFormatException.
        int uid = Integer.valueOf(gift.getUid());
        int giftNum = 0;
        boolean hasSlot = false;
        // hasSlot becomes true if any slot is empty or shows the same sender; only when both slots
        // show other senders is the gift queued, in arrival order.
        for (int i = 0; i < displaySlots.size(); i ++) {
            if (displaySlots.get(i) != null) {
                giftNum = Integer.valueOf(displaySlots.get(i).getUid());
                if (giftNum == uid) hasSlot = true;
            } else {
                hasSlot = true;
            }
        }
        if (!hasSlot) {
            pendingGifts.addLast(gift);
            return;
        }
        showGift(gift);
    }

    public void showGift(ZXChatGiftMessage gift) {
        rootView.setVisibility(View.VISIBLE);
        int uid = Integer.valueOf(gift.getUid());
        Integer curNum = gift.getNum();
        Boolean isSameUserGift = false;
        Boolean isSameGiftType = false;
        Boolean isCombo = true;
        // Epoch seconds, compared with startTimes for the 10-second combo window.
        long curTime = System.currentTimeMillis() / 1000;
        currentIndex = 0;
        for (int i = 0; i < displaySlots.size(); i ++) {
            displaySlots.get(i);
        }
        //判断两条礼物是否为同一个用户
        int oldIndex = 0;
        // Only the first slot showing this sender counts; the gift code is compared with the last
        // code that sender sent.
        for (int i = 0; i < displaySlots.size(); i ++) {
            if (displaySlots.get(i) != null) {
                if (Integer.valueOf(displaySlots.get(i).getUid()) == uid) {
                    isSameUserGift = true;
                    oldIndex = i;
                    isSameGiftType = giftCodes.get(uid).equals(gift.getCode());
                    break;
                }
            }
        }
        //判断10秒内是否包含礼物
        if (startTimes .containsKey(uid) && isSameGiftType) {
            if (curTime - startTimes .get(uid) < 10) {
                //10秒内 判断是否包含一样礼物
                curNum = gift.getNum() + comboCounts.get(uid);
            } else {
                comboCounts.remove(uid);
                startTimes .remove(uid);
                isCombo = false;
            }
        } else {
            isCombo = false;
        }

        // enqueueGift queues a gift while both slots hold other users' gifts. If showGift is
        // reached then anyway, no empty slot is found, currentIndex stays 0, and the new gift
        // takes over slot 0.
        if (!isSameUserGift) {
            //找第一个空闲的槽位
            for (int i = 0; i < displaySlots.size(); i ++) {
                if (displaySlots.get(i) == null) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            currentIndex = oldIndex;
        }
        // The slot is filled before bind so that hideIfNoGifts and playSvga see it as occupied.
        displaySlots.set(currentIndex, gift);
        getCardView(currentIndex).bind(gift, isSameUserGift, isCombo);
        String url = gift.getResource_svga();
        // Only URLs containing ".svga" get an animation; a malformed URL is printed and skipped,
        // and the card is still shown.
        if (url != null && url.contains(".svga")) {
            try {
                playSvga(new URL(url), currentIndex, isSameGiftType);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        //切换礼物后需要清除刚刚发的礼物的动画Msg
        giftHandler.removeMessages(currentIndex);
        /*依赖 displaySlots[index] 是否为空 来判断当前槽位是否有显示中的礼物
        如果显示后不清除会当成占位 会误判*/
        giftHandler.sendEmptyMessageDelayed(currentIndex, displayDuration);
        // The count is stored even when no combo is running, so the next combo gift adds onto it.
        comboCounts .put(uid, curNum);
        giftCodes .put(uid, gift.getCode());
        // The start time is recorded at the first gift of each combo, so the 10-second window
        // counts from there.
        if (!isCombo) {
            startTimes .put(uid, (int) curTime);
        }
    }

    private void playSvga(URL url, int index, Boolean isSameGift) {
        // Parser and image view are chosen by slot, 0 for the first card and anything else for the
        // second.
        SVGAParser p = index == 0 ? parser1 : parser2;
        SVGAImageView im = index == 0 ? firstSvga : secondSvga;

        // For the same gift type no decode happens; the drawable already on the view is reused and
        // startAnimation is called on every occupied slot.
        if (isSameGift) {
            if (displaySlots.get(0) != null) {
                firstSvga .startAnimation();
            }
            if (displaySlots.get(1) != null) {
                secondSvga .startAnimation();
            }
            return;
        }
        // Decoding is asynchronous; on completion the drawable goes to this slot's view, then
        // startAnimation is called on both views if their slots are occupied.
        p.decodeFromURL(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                im.setImageDrawable(drawable);
                if (displaySlots.get(0) != null) {
                    firstSvga.startAnimation();
                }
                if (displaySlots.get(1) != null) {
                    secondSvga.startAnimation();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    // === msg handler, slide out ===
    public static class GiftHandler extends Handler {
        /**
         * The weak reference keeps delayed messages from holding the manager; once it is
         * collected, messages do nothing.
         */
        private WeakReference<GiftAnimationManager> ref;

        public GiftHandler(GiftAnimationManager manager) {
            ref = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ref.get() != null) {
                List<ZXChatGiftMessage> slots = ref.get().displaySlots;
                // what is the slot index, 0 or 1; the slot is cleared before the slide-out so
                // enqueueGift can treat it as free at once.
                if (msg.what < 2) {
                    slots.set(msg.what, null);
                    ref.get().getCardView(msg.what).slideOutAndRemove();
                }
            }
        }
    }
}
