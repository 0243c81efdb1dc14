/*
 * Shows an order-confirmation screen built from a ConfirmOrderInfo, plus an optional offline form,
 * passed in the launching Intent. buildItems sorts the order items into standalone lessons and
 * union bundles, fills the adapter's list and writes the price summary. A coupon picked on another
 * page comes back through onActivityResult; computeCartPrice then asks the server for new prices,
 * and applyDiscounts rebuilds the list. When any item or bundle gift needs shipping, the default
 * address is reloaded on every resume and confirmed in a dialog before submitting. Submission goes
 * to createOfflineOrder or createOrder: success opens ChoosePayments2Aty and finishes, and failure
 * codes go to showResultDialog, which picks where to navigate.
 */
package com.welriza.app.activity.payment.order.order_confirm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.app.activity.payment.order.order_list.OrderListAty2;
import com.welriza.app.activity.user.delivery.DeliveryListAty;
import com.welriza.app.activity.user.mycourse.MyCourseActivity;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.address.AddressListResponse;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.bean.cart.ldl.CalCartPriceParams;
import com.welriza.app.bean.cart.ldl.CalCartPriceResponse;
import com.welriza.app.bean.ldl.order.OrderCreateResponse;
import com.welriza.app.bean.live.GetUnionResponse;
import com.welriza.app.bean.offline.OfflineOrderResponse;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.common_adapter_vh.CommonDividerVH;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;
import com.welriza.app.widget.question.CenterImageSpan;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.AddressApi;
import api.CartGroupApi;
import api.ChargeApi;

/**
 * 订单确认页
 *
 */
public class OrderConfirmAty2 extends BaseActivity implements View.OnClickListener {

    /**
     * Request code the two start methods pass to startActivityForResult, so the caller can
     * recognise this screen's result, for example the RESULT_OK set in showResultDialog when from
     * is 2.
     */
    public static final int REQUEST_CODE_CONFIRM = 10;

    /**
     * Request code for the coupon page opened from onClick; onActivityResult reads a coupon id
     * back only for this code.
     */
    public static final int REQUEST_CODE_COUPON = 20;

    private TitleBar titleBar;

    private RecyclerView recyclerView;

    private TextView addressText;

    private TextView priceText;

    /**
     * Shown by buildItems only when the order reports a started or finished sub-class; nothing in
     * this class hides it again.
     */
    private TextView tipText;

    private TextView originalPriceText;

    /**
     * Receives the non-coupon reduction computed in buildItems, so it does not double-count the
     * coupon amount shown in couponDiscountText.
     */
    private TextView reducedText;

    private TextView couponDiscountText;

    private View couponCard;

    /**
     * Read from the "data" extra in onCreate; computeCartPrice, applyDiscounts and buildItems read
     * it, and applyDiscounts overwrites its price fields and per-item prices.
     */
    private ConfirmOrderInfo orderData;

    /**
     * Read from the "offlineformdata" extra and may be null; when present, submission goes through
     * createOfflineOrder instead of createOrder.
     */
    private OfflineOrderResponse.DataBean offlineForm;

    /**
     * -1 means no address is chosen. loadDefaultAddress sets it, and onClick blocks submission
     * while it is -1 and an address is required.
     */
    private int addressId = -1;

    private String receiverName;

    private String receiverMobile;

    private String receiverAddress;

    /**
     * Set by buildItems when an item needs an address or a bundle carries gifts. No code here
     * turns it from true back to false, so once set it stays set.
     */
    private boolean needAddress = false;

    private OrderAdapter adapter;

    private ZXProgressFragDialog progressDialog;

    /**
     * 1 when the order's from value is 2, otherwise 0; sent as the order type argument of
     * createShoppingCartOrder.
     */
    private int orderType = 0;

    /**
     * Overwritten from original_price by each successful calCartPrice response, then copied into
     * orderData by applyDiscounts with an int cast.
     */
    private long originalPrice;

    private long cartPrice;

    /**
     * The flat, mixed-type list the adapter renders: ConfirmOrderItem, ReducedItem, UnionPrizeItem
     * and DividerItem. buildItems only appends, so every rebuild after the first has to clear it
     * first.
     */
    private List<Object> items = new ArrayList<>();

    // 优惠券
    public CouponHelper couponHelper;

    // Coupon id, discount list and total discount of the last computation applied to orderData.
    private int appliedCouponId = 0;

    private List<CalCartPriceResponse.GoodsDiscount> appliedDiscounts;

    private int appliedDiscount = 0;

    // Original and real price of each item, by goods id, as the screen received them.
    private Map<String, int[]> launchPrices;

    /**
     * Holds the selected coupon id as a string and the total discount from the last price
     * computation, and drives the two coupon labels. The activity is held through a WeakReference,
     * and each method returns early when it is gone.
     */
    public class CouponHelper {

        private TextView couponPriceText;

        private TextView couponText;

        private WeakReference<OrderConfirmAty2> activityRef;

        /**
         * Last total coupon discount passed to showDiscount; buildItems reads it to split the
         * summary into a coupon part and a non-coupon part.
         */
        private int discount = 0;

        /**
         * An empty string or "0" means no coupon is selected.
         */
        private String couponId = "";

        public int getCouponId() {
            // An empty id maps to 0. Any other value is parsed as an int, so a non-numeric id
            // throws NumberFormatException here and at every caller.
            return TextUtils.isEmpty(couponId) ? 0 : Integer.parseInt(couponId);
        }

        public CouponHelper(OrderConfirmAty2 aty) {
            // Must run after setContentView, because it looks up the coupon views; onCreate keeps
            // this order.
            activityRef = new WeakReference<OrderConfirmAty2>(aty);
            if (activityRef.get() != null) {

                couponPriceText = activityRef.get().findViewById(R.id.tv_coupon_price);
                couponText = activityRef.get().findViewById(R.id.tv_coupon);
                couponText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            }
        }

        public void setCoupon(String id, boolean refreshPrice) {

            // Stored before the activity check, so getCouponId reflects the new id even if the
            // labels cannot be updated.
            this.couponId = id;

            if (activityRef.get() == null) return;

            // For example, "0" or "" resets the label and zeroes the discount at once, while "15"
            // leaves the label as it is until showDiscount runs with the server's answer.
            if (TextUtils.isEmpty(id) || Integer.parseInt(id) == 0) {
                couponPriceText.setText("未使用礼券");
                discount = 0;
            }

            // refreshPrice is true only for a user selection; the failure paths in
            // computeCartPrice pass false, so a reset never triggers another request.
            if (refreshPrice) {
                activityRef.get().computeCartPrice(getCouponId());
            }
        }

        public void showDiscount(List<CalCartPriceResponse.GoodsDiscount> data, int totalDiscount, int couponId) {

            if (activityRef.get() == null) return;

            // The discount is stored whichever branch runs, so buildItems sees exactly the total
            // passed here.
            discount = totalDiscount;
            // A discount is shown only when the server returned a list and a real coupon was sent.
            // For example, totalDiscount 500 with couponId 7 shows "-¥" followed by
            // PriceFormatter.format(500) in the theme colour.
            if (data != null && couponId > 0) {
                couponPriceText.setText("-¥" + PriceFormatter.format(totalDiscount));
                couponPriceText.setTextColor(ThemeUtil.getThemeColor(activityRef.get()));
                couponPriceText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            } else {
                couponPriceText.setText("未使用礼券");
                couponPriceText.setTextColor(ThemeUtil.getSecondaryTextColor(activityRef.get()));
                couponPriceText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
            }
        }
    }

    /**
     * 优惠券相关
     */
    private void computeCartPrice(int couponId) {

        // Builds one price item per order item, sends them with the coupon id and compute set, and
        // on success stores cart and original prices and sums the coupon savings. Nothing is
        // requested while orderData is null.
        if (orderData == null) return;

        List<CalCartPriceParams.Item> goodsItems = new ArrayList<>();
        for (ConfirmOrderItem item : orderData.getItems()) {

            CalCartPriceParams.Item i = new CalCartPriceParams.Item();
            i.goods_id = item.getGoodsId();
            i.goods_type = item.getGoodsType();
            // The activity is chosen by priority: a group order's group id first, then a union id
            // that is neither empty nor "0", and otherwise activity id and type 0.
            if (orderData.getGroupId() != -1) {
                i.activity_id = orderData.getGroupId();
                i.activity_type = item.getActivityType();
            } else if (!TextUtils.isEmpty(item.getUnionId()) && !"0".equals(item.getUnionId())) {
                // Integer.valueOf throws when the union id is not numeric.
                i.activity_id = Integer.valueOf(item.getUnionId());
                i.activity_type = item.getActivityType();
            } else {
                i.activity_id = 0;
                i.activity_type = 0;
            }

            goodsItems.add(i);
        }

        CalCartPriceParams params = new CalCartPriceParams();
        params.coupon_id = couponId;
        params.compute = true;
        params.goods_items = goodsItems;

        // bindToLifecycle stops delivery once the activity's lifecycle ends; applySchedulers sets
        // the threads the callbacks run on.
        ApiClient.createRetrofit(ServerUrls.getLapiAltUrl()).create(CartGroupApi.class)
                .calCartPrice(params).compose(this.<CalCartPriceResponse>bindToLifecycle())
                .compose(RxSchedulers.<CalCartPriceResponse>applySchedulers())
                .subscribe(new ZXSubscriber<CalCartPriceResponse>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        // On failure the coupon label goes back to the last applied computation;
                        // applyDiscounts with null returns at once, so the list keeps its old
                        // prices. The coupon is then set back to the one those prices hold, with
                        // refreshPrice false, so no second request is sent.
                        couponHelper.showDiscount(appliedDiscounts, appliedDiscount, appliedCouponId);
                        OrderConfirmAty2.this.applyDiscounts(null, 0);
                        couponHelper.setCoupon(String.valueOf(appliedCouponId), false);
                    }

                    @Override
                    public void onNext(CalCartPriceResponse t) {
                        super.onNext(t);

                        if (t.getData() != null) {

                            int totalDiscount = 0;

                            // Both totals are overwritten before the sums are taken;
                            // applyDiscounts copies them into orderData.
                            cartPrice = t.getData().cart_price;
                            originalPrice = t.getData().original_price;
                            List<CalCartPriceResponse.GoodsDiscount> discountList = t.getData().getGoods_discounts();
                            if (discountList != null) {
                                for (CalCartPriceResponse.GoodsDiscount item : discountList) {
                                    // Only goods the coupon applied to count. For example,
                                    // original_price 19900 and real_price 15900 add 4000 to
                                    // totalDiscount.
                                    if (item.coupon_id > 0) {
                                        totalDiscount += item.original_price - item.real_price;
                                    }
                                }
                            }
                            // The label is updated before the list rebuild, so buildItems reads
                            // the new discount field.
                            couponHelper.showDiscount(discountList, totalDiscount, couponId);
                            applyDiscounts(discountList, totalDiscount);
                            if (discountList != null) {
                                appliedCouponId = couponId;
                                appliedDiscounts = discountList;
                                appliedDiscount = totalDiscount;
                            }

                        } else {

                            // A response without data is treated like a failure, after the
                            // server's message is shown.
                            App.getInstance().showToast(t.getMsg());
                            couponHelper.showDiscount(appliedDiscounts, appliedDiscount, appliedCouponId);
                            applyDiscounts(null, 0);
                            couponHelper.setCoupon(String.valueOf(appliedCouponId), false);
                        }
                    }
                });
    }

    private void applyDiscounts(List<CalCartPriceResponse.GoodsDiscount> data, int totalDiscount) {

        // A null list means nothing is applied. Otherwise cart_price and original_price become the
        // order's price and total price, and each item whose goods id matches a discount entry
        // with coupon_id above 0 takes that entry's original and real prices; a matched item the
        // coupon does not cover goes back to the prices it came with. Items with no match keep
        // their earlier prices.
        if (data == null) return;

        if (launchPrices == null) {
            launchPrices = new HashMap<>();
            for (ConfirmOrderItem orderItem : orderData.getItems()) {
                launchPrices.put(orderItem.getGoodsId(), new int[]{orderItem.getOriginalPrice(), orderItem.getRealPrice()});
            }
        }

        orderData.setPrice((int) cartPrice);
        orderData.setTotalPrice((int) originalPrice);

        List<CalCartPriceResponse.GoodsDiscount> validData = new ArrayList<>();
        for (int i = 0; i < orderData.getItems().size(); i++) {
            for (CalCartPriceResponse.GoodsDiscount item : data) {

                // The item's goods id is a string and is parsed to long to compare with the
                // response's numeric goods_id; a non-numeric id throws.
                long goodsId = Long.valueOf(orderData.getItems().get(i).getGoodsId());
                if (item.coupon_id > 0 && goodsId == item.goods_id) {
                    orderData.getItems().get(i).setOriginalPrice(item.original_price);
                    orderData.getItems().get(i).setRealPrice(item.real_price);
                } else if (goodsId == item.goods_id) {
                    int[] prices = launchPrices.get(orderData.getItems().get(i).getGoodsId());
                    orderData.getItems().get(i).setOriginalPrice(prices[0]);
                    orderData.getItems().get(i).setRealPrice(prices[1]);
                }
            }
        }

        // Cleared because buildItems appends; without this the rebuilt rows would follow the old
        // ones.
        if (items != null){
            items.clear();
        }
        // buildItems also creates and attaches a fresh adapter, so the following notify goes to
        // that new adapter.
        buildItems();
        adapter.notifyDataSetChanged();
    }

    // 创建线下订单
    private void createOfflineOrder() {

        // Needs the offline form. Each goods item copies the same student fields from that form,
        // and the activity id comes only from a group order; union ids are not sent on this path.
        if (offlineForm == null) return;

        HashMap<String, Object> jsonParams = new HashMap<String, Object>();
        List<OfflineOrderResponse.DataBean> items = new ArrayList<>();

        for (ConfirmOrderItem item : orderData.getItems()) {

            int activityId = 0;
            int activityType = 0;
            if (orderData.getGroupId() != -1) {
                activityId = orderData.getGroupId();
                activityType = item.getActivityType();
            }

            OfflineOrderResponse.DataBean i = new OfflineOrderResponse.DataBean();
            // class_id is parsed with Integer.valueOf, so a non-numeric class id throws before any
            // request is sent.
            i.class_id = Integer.valueOf(item.getClassId());
            i.activity_type = activityType;
            i.activity_id = activityId;
            i.goods_id = item.getGoodsId();
            i.goods_type = item.getGoodsType();

            i.city = offlineForm.city;
            i.student_name = offlineForm.student_name;
            i.grade = offlineForm.grade;
            i.phone = offlineForm.phone;
            i.school = offlineForm.school;

            items.add(i);
        }

        jsonParams.put("goods_items", items);
        // coupon_id is left out of the body entirely when no coupon is selected, rather than sent
        // as 0.
        if (couponHelper.getCouponId() > 0) {
            jsonParams.put("coupon_id", couponHelper.getCouponId());
        }

        // The progress dialog is shown before the request, and both onNext and onError hide it.
        showProgress(true);

        ApiClient.createRetrofit(ServerUrls.getLapiAltUrl()).create(ChargeApi.class).createLdlOrder(jsonParams)
                .compose(this.<OrderCreateResponse>bindToLifecycle())
                .compose(RxSchedulers.<OrderCreateResponse>applySchedulers())
                .subscribe(new ZXSubscriber<OrderCreateResponse>() {
                    @Override
                    public void onNext(OrderCreateResponse data) {
                        super.onNext(data);
                        showProgress(false);

                        // Code 1 with data opens the payment page with the current order price and
                        // closes this screen. Code 1 without data only hides the progress.
                        if (data.getCode() == 1) {

                            if (data.getData() != null) {
                                // 跳转到选择支付方式页
                                String orderNo = data.getData().order_no;
                                // order_no must start with at least ten digits; a shorter or
                                // non-numeric prefix throws here.
                                long time = Long.parseLong(orderNo.substring(0, 10));
                                ChoosePayments2Aty.launch(OrderConfirmAty2.this, getOrderData().getPrice(), orderNo, time, 1);
                                finish();
                            }
                        } else if (data.getCode() == 81012 || data.getCode() == 81025) {
                            // 课程存在待支付订单
                            showResultDialog(getOrderData().getFrom(), "该课程存在待支付订单", data.getCode());
                        } else {
                            // All other codes show the server's message; showResultDialog does no
                            // navigation for codes outside its fixed set.
                            showResultDialog(getOrderData().getFrom(), data.getMsg(), data.getCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showProgress(false);
                    }
                });
    }

    private List<Object> getItems() {
        // Returns the shared list itself, so adapter positions and click positions index straight
        // into it.
        return items;
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {

            // The position comes from the clicked holder's adapter position and is used as an
            // index into items.
            Object item = getItems().get(position);
            if (item instanceof ConfirmOrderItem) {

                ConfirmOrderItem orderItem = (ConfirmOrderItem) item; // 点击单节课

            } else if (item instanceof UnionPrizeItem) {

                UnionPrizeItem prizeItem = (UnionPrizeItem) item;   // 联报奖品

            }
        }
    };

    /**
     * Chooses a row layout from the element's class. ReducedItem maps to TYPE_UNION_PRIZE with the
     * union header layout, UnionPrizeItem maps to TYPE_UNION_HEADER with the prize layout, and
     * anything else is treated as a ConfirmOrderItem.
     */
    public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_ITEM = 1;
        private final int TYPE_UNION_PRIZE = 2;
        private final int TYPE_UNION_HEADER = 3;
        private final int TYPE_DIVIDER = 4;

        @Override
        public int getItemViewType(int position) {

            Object item = getItems().get(position);
            if (item instanceof ReducedItem) {
                return TYPE_UNION_PRIZE;
            } else if (item instanceof UnionPrizeItem) {
                return TYPE_UNION_HEADER;
            } else if (item instanceof DividerItem) {
                return TYPE_DIVIDER;
            } else {
                // Fallback for every other class; onBindViewHolder casts these to
                // ConfirmOrderItem, so only that class may fall through here.
                return TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Stays null only for an unknown view type, which getItemViewType never returns.
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == TYPE_ITEM) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_confirm, parent, false);
                // Lesson rows receive the shared click listener; the two union rows are wired
                // separately below.
                viewHolder = new GoodsViewHolder(view);
                ((GoodsViewHolder) viewHolder).setClickListener(itemClickListener);

            } else if (viewType == TYPE_UNION_PRIZE) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_confirm_union_header, parent, false);
                viewHolder = new UnionHeaderViewHolder(view);

            } else if (viewType == TYPE_UNION_HEADER) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_prize, parent, false);
                viewHolder = new UnionPrizeViewHolder(view);
                ((UnionPrizeViewHolder) viewHolder).clickListener = itemClickListener;

            } else if (viewType == TYPE_DIVIDER) {

                // Divider rows use the common divider holder; height and colour are set when
                // binding.
                viewHolder = CommonDividerVH.create(parent);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final Object item = getItems().get(position);

            int viewType = getItemViewType(position);

            // The price is shown in one of three ways. With a coupon that changed this item's
            // price, it shows the original then "实付" and the real price. A non-group order shows
            // only the real price. A group order shows the real price in the accent colour with
            // the original struck through, plus the group icon.
            if (viewType == TYPE_ITEM) {

                ConfirmOrderItem orderItem = (ConfirmOrderItem) item;
                GoodsViewHolder goodsViewHolder = (GoodsViewHolder) holder;
                goodsViewHolder.getTitleText().setText(orderItem.getTitle());

                // This base colour applies only to the plain-text case; the styled cases colour
                // each span.
                goodsViewHolder.getPriceText().setTextColor(Color.parseColor("#FFA000"));
                // The tag shows the remaining chapter count only when it is positive, for example
                // "剩余3章节" for 3.
                if (orderItem.getLeftSubCount() > 0) {
                    goodsViewHolder.getTagText().setVisibility(View.VISIBLE);
                    goodsViewHolder.getTagText().setText(String.format("剩余%s章节", orderItem.getLeftSubCount()));
                } else {
                    goodsViewHolder.getTagText().setVisibility(View.GONE);
                }

                if (couponHelper.getCouponId() > 0 && orderItem.getRealPrice() != orderItem.getOriginalPrice()) {

                    goodsViewHolder.getGroupIcon().setVisibility(View.GONE);
                    SpannableStringBuilder style = SpanTextBuilder.newBuilder("", goodsViewHolder.getGroupIcon().getContext())
                            .setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderItem.getOriginalPrice()))
                            .setForegroundColor(ThemeUtil.getSecondaryTextColor(goodsViewHolder.getGroupIcon().getContext()))
                            .setRelativeSize(1)
                            .setText(" 实付 " + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderItem.getRealPrice()))
                            .setForegroundColor(ThemeUtil.getPriceHighlightColor(goodsViewHolder.getGroupIcon().getContext()))
                            .setRelativeSize(1)
                            .build();
                    goodsViewHolder.getPriceText().setText(style);

                } else if (getOrderData().getGroupId() == -1) {

                    goodsViewHolder.getGroupIcon().setVisibility(View.GONE);
                    goodsViewHolder.getPriceText().setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderItem.getRealPrice()));
                } else {

                    Context context = goodsViewHolder.getGroupIcon().getContext();
                    goodsViewHolder.getGroupIcon().setVisibility(View.VISIBLE);

                    SpannableStringBuilder style = SpanTextBuilder.newBuilder("", goodsViewHolder.getGroupIcon().getContext())
                            .setText(PriceFormatter.CURRENCY_SYMBOL).setForegroundColor(ThemeUtil.getAccentColor(context)).setRelativeSize(0.6f)
                            .setText(PriceFormatter.format(orderItem.getRealPrice())).setForegroundColor(ThemeUtil.getAccentColor(context)).setRelativeSize(1f)
                            .setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderItem.getOriginalPrice())).setForegroundColor(ThemeUtil.getSecondaryTextColor(context)).setRelativeSize(1)
                            .setStrikethrough()
                            .build();
                    goodsViewHolder.getPriceText().setText(style);
                }

                // Start and end times are multiplied by 1000 as long values; the l suffix keeps
                // the product in long arithmetic.
                String time = DateRangeFormat.format(orderItem.getClassStartTime() * 1000l, orderItem.getClassEndTime() * 1000l);
                String timeCycle = orderItem.getTimeCycle();
                // For example, a total of 12 gives "共12节".
                String totalSubCount = "共" + orderItem.getTotalSubCount() + "节";


                CharSequence timeStr = buildSeparatedText(time, timeCycle, totalSubCount);
                goodsViewHolder.getTimeText().setText(timeStr);

                goodsViewHolder.getTeacherText().setText("授课老师：" + orderItem.getTeachers());

                // The quantities of all material entries are added up. For example, quantities 1
                // and 2 display "教材&福利 x 3". An empty or null list hides the whole block.
                if (orderItem.getMaterialInfoList() != null && orderItem.getMaterialInfoList().size() != 0) {

                    int total = 0;
                    for (Order3.MaterialInfo item1 : orderItem.getMaterialInfoList()) {
                        total += item1.quantity;
                    }

                    goodsViewHolder.getPresentText().setText("教材&福利 x " + total);
                    goodsViewHolder.getPresentLayout().setVisibility(View.VISIBLE);

                } else {
                    goodsViewHolder.getPresentLayout().setVisibility(View.GONE);
                }

                // For the "面授" course type the remaining text is always hidden; otherwise it is
                // shown only when getCanRefund returns 0.
                if ("面授".equals(getOrderData().getCourseType())) {
                    goodsViewHolder.getRemainingText().setVisibility(View.GONE);
                } else {
                    goodsViewHolder.getRemainingText().setVisibility(orderItem.getCanRefund() != 0 ? View.GONE : View.VISIBLE);
                }


            } else if (viewType == TYPE_DIVIDER) {

                DividerItem divider = (DividerItem) item;
                CommonDividerVH commonDivider = (CommonDividerVH) holder;
                commonDivider.setHeight(DividerItem.getHeight(divider));
                // The colour comes from the theme of the holder's own context on every bind, and
                // the height from the DividerItem.
                commonDivider.setColor(ThemeUtil.getDividerColor(((CommonDividerVH) holder).itemView.getContext()));

            } else if (viewType == TYPE_UNION_PRIZE) {

                ReducedItem prizeItem = (ReducedItem) item;
                UnionHeaderViewHolder headerHolder = (UnionHeaderViewHolder) holder;
                // The amount is the bundle saving worked out in buildItems.
                headerHolder.titleText.setText("已减" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(ReducedItem.getReducedPrice(prizeItem)));
                headerHolder.titleText.setTextColor(0xffffa000);
            } else if (viewType == TYPE_UNION_HEADER) {

                UnionPrizeItem prizeItem = (UnionPrizeItem) item;
                UnionPrizeViewHolder prizeHolder = (UnionPrizeViewHolder) holder;

                // Gift quantities are summed like the lesson materials; a missing union record
                // shows a count of 0.
                if (UnionPrizeItem.getData(prizeItem) != null) {

                    int total = 0;
                    for (Order3.MaterialInfo item1 : UnionPrizeItem.getData(prizeItem).getMaterials_info()) {
                        total += item1.quantity;
                    }
                    prizeHolder.titleText.setText("联报赠品 x " + total);

                } else {
                    prizeHolder.titleText.setText("联报赠品 x 0");
                }

            }
        }

        private SpannableString buildSeparatedText(String time, String timeCycle, String totalSubCount) {
            // 创建要显示的文本
            int timeCount = time.length();
            int cycleCount = timeCycle.length();
            int totalCount = totalSubCount.length();

            Drawable dividerDrawable = getResources().getDrawable(R.drawable.icon_small_vertical_line);
            // ImageSpan-based spans draw using the drawable's bounds, so they must be set or the
            // divider has no size.
            dividerDrawable.setBounds(0, 0, dividerDrawable.getMinimumWidth(), dividerDrawable.getMinimumHeight());
            SpannableString spanString = null;
            if (cycleCount == 0) {
                spanString = new SpannableString(time + "   " + totalSubCount);
                CenterImageSpan dividerSpan1 = new CenterImageSpan(dividerDrawable, 1);
                spanString.setSpan(dividerSpan1, timeCount + 1, timeCount + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanString = new SpannableString(time + "   " + timeCycle + "   " + totalSubCount);
                CenterImageSpan dividerSpan1 = new CenterImageSpan(dividerDrawable, 1);
                spanString.setSpan(dividerSpan1, timeCount + 1, timeCount + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                CenterImageSpan dividerSpan2 = new CenterImageSpan(dividerDrawable, 1);
                spanString.setSpan(dividerSpan2, timeCount + cycleCount + 4, timeCount + cycleCount + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanString;
        }

    }

    /**
     * Holder for the reduced-amount row that heads a full union bundle.
     */
    public static class UnionHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public UnionHeaderViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.text1);
        }
    }

    /**
     * Holder for the union gift row; a click passes the holder's adapter position to the listener,
     * and the tracking call runs after it.
     */
    public static class UnionPrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleText;

        public ItemClickListener clickListener;

        public UnionPrizeViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.text1);

            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            // Runs on every click, after the listener, whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Caches the lesson row views once per holder so binding avoids repeated lookups.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleText;

        private TextView tagText;

        private TextView priceText;

        private TextView timeText;

        private TextView remainingText;

        private TextView teacherText;

        private TextView presentText;

        private View presentLayout;

        private View groupIcon;

        private ItemClickListener clickListener;

        public GoodsViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_title);
            tagText = itemView.findViewById(R.id.tv_tag);
            priceText = itemView.findViewById(R.id.tv_price);
            timeText = itemView.findViewById(R.id.tv_time);
            // The remaining-state text uses the generic text1 id inside the lesson layout.
            remainingText = itemView.findViewById(R.id.text1);
            teacherText = itemView.findViewById(R.id.tv_teacher);
            presentText = itemView.findViewById(R.id.tv_present);
            presentLayout = itemView.findViewById(R.id.ll_present);
            groupIcon = itemView.findViewById(R.id.iv_group_icon);
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getPriceText() {
            return priceText;
        }

        public TextView getTagText() {
            return tagText;
        }

        public View getGroupIcon() {
            return groupIcon;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public TextView getTeacherText() {
            return teacherText;
        }

        public View getPresentLayout() {
            return presentLayout;
        }

        public TextView getPresentText() {
            return presentText;
        }

        public TextView getRemainingText() {
            return remainingText;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Wraps a union record so the adapter can tell the gift row apart by class; the static
     * accessor reads its data.
     */
    public static class UnionPrizeItem {

        private GetUnionResponse.Data data;

        public UnionPrizeItem(GetUnionResponse.Data data) {
            this.data = data;
        }

        public static GetUnionResponse.Data getData(UnionPrizeItem prizeItem) {
            return prizeItem.data;
        }
    }

    /**
     * Carries the bundle saving, the sum of the lessons' real prices minus the union's real price.
     */
    public static class ReducedItem {

        private long reducedPrice;

        public ReducedItem(long reducedPrice) {
            this.reducedPrice = reducedPrice;
        }

        public static long getReducedPrice(ReducedItem prizeItem) {
            return prizeItem.reducedPrice;
        }
    }

    /**
     * height is in pixels, already converted from dp by the caller.
     */
    public static class DividerItem {

        private int height;

        private int flag;

        public DividerItem(int height, int flag) {
            this.height = height;
            this.flag = flag;
        }

        public static int getHeight(DividerItem divider) {
            return divider.height;
        }
    }

    /**
     * One entry in the sort step before items are flattened. Type 1 carries a single lesson in
     * goods, with its goods id stored in unionId. Type 2 carries only the union id as the key into
     * the grouped lessons, and goods is null.
     */
    public static class ConfirmItem {

        /**
         * 用于排序order
         */
        public long sortKey;

        // 类型 1 单节课 2 联报课程
        public int itemType;

        // 联报id
        public String unionId;

        // 单节课数据
        public ConfirmOrderItem goods;

        public ConfirmItem(long sortKey, int itemType, String unionId, ConfirmOrderItem goods) {

            this.sortKey = sortKey;
            this.itemType = itemType;
            this.unionId = unionId;
            this.goods = goods;
        }
    }

    private void buildItems() {

        // The payable amount comes from orderData's price, which applyDiscounts may have replaced
        // with the server's cart price.
        SpannableStringBuilder style = SpanTextBuilder.newBuilder("应付金额：", this)

                .setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderData.getPrice()))
                .setForegroundColor(0xffffa000).setRelativeSize(1.57f)
                .build();
        priceText.setText(style);

        List<ConfirmItem> sortList = new ArrayList<>();

        Map<String, List<ConfirmOrderItem>> unionItems = new HashMap<>();

        for (ConfirmOrderItem item : orderData.getItems()) {

            // Any single item that needs shipping makes an address required for the whole order.
            if (item.getNeedAddress() == 1) {
                needAddress = true;
            }

            // An empty or "0" union id marks a standalone lesson, sorted by its own order sort.
            if (TextUtils.isEmpty(item.getUnionId()) || "0".equals(item.getUnionId())) {

                // 单节课
                sortList.add(new ConfirmItem(item.getInCartAt(), 1, item.getGoodsId(), item));

            } else {
                // 联报课

                String unionId = item.getUnionId();
                // Lessons are grouped by union id; putting the existing list back is harmless
                // because it is the same list.
                if (unionItems.get(unionId) == null) {

                    List<ConfirmOrderItem> list = new ArrayList<>();
                    list.add(item);

                    unionItems.put(unionId, list);
                } else {

                    List<ConfirmOrderItem> list = unionItems.get(unionId);
                    list.add(item);

                    unionItems.put(unionId, list);
                }
            }
        }

        Iterator<Map.Entry<String, List<ConfirmOrderItem>>> iterator = unionItems.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<ConfirmOrderItem>> entry = iterator.next();
            String key = entry.getKey();

            // A group whose union id has no matching union record adds no entry to sortList at
            // all, so its lessons are not shown.
            for (GetUnionResponse.Data union : orderData.getUnionInfos()) {

                if (key.equals(union.getUnion_id())) {

                    List<ConfirmOrderItem> value = entry.getValue();
                    // A bundle counts only when all its classes are in the order. For example, a
                    // union of 3 classes with 3 items becomes one bundle entry, while 2 of the 3
                    // are listed as separate lessons.
                    if (value.size() > 0 && value.size() == union.getClass_list().size()) {

                        // 全选
                        // 将课程排序
                        Collections.sort(value, new Comparator<ConfirmOrderItem>() {
                            public int compare(ConfirmOrderItem p1, ConfirmOrderItem p2) {
                                // Sorts ascending by union sort; equal keys return -1 rather than
                                // 0.
                                return p1.getUnionSort() - p2.getUnionSort() > 0 ? 1 : -1;
                            }
                        });

                        // The bundle is placed by the group sort of its first lesson after
                        // sorting.
                        sortList.add(new ConfirmItem(value.get(0).getUnionGroupSort(), 2, key, null));
                    } else {

                        // 未全选
                        for (ConfirmOrderItem item : value) {
                            sortList.add(new ConfirmItem(item.getInCartAt(), 1, item.getGoodsId(), item));
                        }
                    }

                    break;
                }
            }
        }

        // Sorts in descending order of sortKey; for example, keys 5, 9 and 2 give the order 9, 5,
        // 2. Equal keys compare as equal.
        Collections.sort(sortList, new Comparator<ConfirmItem>() {
            @Override
            public int compare(ConfirmItem o1, ConfirmItem o2) {
                return Long.compare(o2.sortKey, o1.sortKey);
            }
        });

        for (ConfirmItem item : sortList) {

            if (item.itemType == 1) {
                // 单节课
                items.add(item.goods);
                items.add(new DividerItem(DensityUtil.dp2px(8), 0));

            } else if (item.itemType == 2) {

                // Finds the union record again by id; the same record supplies the bundle price
                // and gifts.
                GetUnionResponse.Data union = null;
                for (GetUnionResponse.Data union1 : orderData.getUnionInfos()) {
                    if (union1.getUnion_id().equals(item.unionId)) {
                        union = union1;
                        break;
                    }
                }

                // The saving is worked from real prices. For example, three lessons at 10000 each
                // (30000) against a union real price of 25000 give 5000.
                if (unionItems.containsKey(item.unionId) && union != null) {

                    long totalPrice = 0;
                    for (ConfirmOrderItem item1 : unionItems.get(item.unionId)) {
                        totalPrice += item1.getRealPrice();
                    }

                    long reduced = totalPrice - union.getReal_price();
                    items.add(new ReducedItem(reduced));  // 已减
                    items.add(new DividerItem(DensityUtil.dp2px(1), 0));
                }

                if (unionItems.containsKey(item.unionId)) {

                    // Lessons in a bundle are separated by 1dp dividers, with none after the last;
                    // a 1dp divider then closes the bundle's lesson block.
                    int index = 0;
                    for (ConfirmOrderItem item1 : unionItems.get(item.unionId)) {
                        items.add(item1);  // 单节课

                        if (index != unionItems.get(item.unionId).size() - 1) {
                            items.add(new DividerItem(DensityUtil.dp2px(1), 0));
                        }
                        index++;
                    }
                }

                items.add(new DividerItem(DensityUtil.dp2px(1), 0));
                // A gift row is added only when the union lists materials, and the bundle ends
                // with an 8dp divider.
                if (union.getMaterials_info().size() > 0) {
                    items.add(new UnionPrizeItem(union));  // 联报福利
                }

                items.add(new DividerItem(DensityUtil.dp2px(8), 0));

                // Bundle gifts also require an address, but they never clear a requirement set by
                // an item.
                if (!needAddress) {
                    needAddress = union.getMaterials_info().size() > 0;
                }
            }
        }

        // A new adapter is created on every build; it reads the same items list through getItems.
        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);

        // The address row is visible only when something must be shipped.
        addressText.setVisibility(needAddress ? View.VISIBLE : View.GONE);

        originalPriceText.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderData.getTotalPrice()));
        // With a non-negative coupon discount the second term is never larger, so reduced leaves
        // out the coupon part. For example, total 30000, price 24000 and discount 2000 give
        // min(6000, 4000) = 4000.
        long reduced = Math.min(orderData.getTotalPrice() - orderData.getPrice(), orderData.getTotalPrice() - orderData.getPrice() - couponHelper.discount);
        if (couponHelper.discount > 0) {
            couponDiscountText.setText("-" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(couponHelper.discount));
            reducedText.setText("-" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(reduced));
        } else {

            // Without a coupon discount the reduction shown is simply total minus price.
            couponDiscountText.setText("-" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(couponHelper.discount));
            reducedText.setText("-" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(orderData.getTotalPrice() - orderData.getPrice()));
        }
        if (orderData.isHasStartedOrFinishedSubClass()) {
            tipText.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        // Must run before buildItems, which writes into the views found here.
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("确认订单");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling and focus are turned off for the list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        addressText = (TextView) findViewById(R.id.tv_address);
        priceText = (TextView) findViewById(R.id.tv_price);
        tipText = (TextView) findViewById(R.id.tv_tip);
        // These generic ids hold the original total, the non-coupon reduction and the coupon
        // discount.
        originalPriceText = (TextView) findViewById(R.id.text1);
        reducedText = (TextView) findViewById(R.id.text2);
        couponDiscountText = (TextView) findViewById(R.id.text6);
        couponCard = findViewById(R.id.coupon_card);

        // The address row, coupon card and confirm button all route to this activity's onClick,
        // which switches on the view id.
        addressText.setOnClickListener(this);
        couponCard.setOnClickListener(this);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * 创建订单
     */
    private void createOrder() {

        try {

            // Builds one JSON object per item with goods_id and an extra object. Putting a null
            // value into an org.json object removes that key, so activity_id and address_id are
            // left out when there is no group or no address.
            JSONArray array = new JSONArray();
            for (ConfirmOrderItem item : orderData.getItems()) {

                JSONObject jsonItem = new JSONObject();
                jsonItem.put("goods_id", item.getGoodsId());
                JSONObject extra = new JSONObject();

                int activityId = -1;
                if (orderData.getGroupId() != -1) {
                    activityId = orderData.getGroupId();
                }

                // activity_type is 1 for a group order and 0 otherwise; union ids are not sent on
                // this path.
                extra.put("activity_type", activityId == -1 ? 0 : 1);
                extra.put("activity_id", activityId == -1 ? null : activityId);
                extra.put("address_id", addressId == -1 ? null : addressId);

                jsonItem.put("extra", extra);
                array.put(jsonItem);
            }

            // The progress dialog is shown only once the JSON is built; a JSONException before
            // this point finds no dialog to hide.
            showProgress(true);

            String itemJson = array.toString();
            // The items go as one JSON string together with orderType and the coupon id, which is
            // 0 when none is selected.
            ApiClient.getApiRetrofit().create(ChargeApi.class).createShoppingCartOrder(itemJson, orderType, couponHelper.getCouponId())
                    .compose(this.<com.welriza.app.bean.order.OrderCreateResponse>bindToLifecycle())
                    .compose(RxSchedulers.<com.welriza.app.bean.order.OrderCreateResponse>applySchedulers())
                    .subscribe(new ZXSubscriber<com.welriza.app.bean.order.OrderCreateResponse>() {
                        @Override
                        public void onNext(com.welriza.app.bean.order.OrderCreateResponse orderCreateResponse) {
                            super.onNext(orderCreateResponse);

                            showProgress(false);
                            // Code 1 leads to payment, as in the offline path. Codes 20200 and
                            // 20201 show the same message, 20202 a different fixed one, and any
                            // other code shows the server's message.
                            if (orderCreateResponse.getCode() == 1) {
                                // 跳转到选择支付方式页
                                String orderNo = orderCreateResponse.order_no;
                                // As in the offline path, order_no must start with ten digits.
                                long time = Long.parseLong(orderNo.substring(0, 10));
                                ChoosePayments2Aty.launch(OrderConfirmAty2.this, getOrderData().getPrice(), orderNo, time, 1);
                                finish();
                            } else if (orderCreateResponse.getCode() == 20200) {
                                showResultDialog(getOrderData().getFrom(), "当前列表存在支付课程订单！", orderCreateResponse.getCode());
                            } else if (orderCreateResponse.getCode() == 20201) {
                                showResultDialog(getOrderData().getFrom(), "当前列表存在支付课程订单！", orderCreateResponse.getCode());
                            } else if (orderCreateResponse.getCode() == 20202) {
                                showResultDialog(getOrderData().getFrom(), "当前列表存在下线课程！", orderCreateResponse.getCode());
                            } else {
                                showResultDialog(getOrderData().getFrom(), orderCreateResponse.getMsg(), orderCreateResponse.getCode());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            showProgress(false);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();

            // On a JSON failure no request is sent, and the progress call finds no dialog to hide.
            showProgress(false);
        }
    }

    /**
     * 加载默认地址
     */
    private void loadDefaultAddress() {

        // Loads the saved addresses and takes the one marked default; a non-success code only
        // shows the message and leaves the address state unchanged.
        showProgress(true);
        ApiClient.getApiRetrofit().create(AddressApi.class).getAddresses()
                .compose(this.<AddressListResponse>bindToLifecycle())
                .compose(RxSchedulers.<AddressListResponse>applySchedulers())
                .subscribe(new ZXSubscriber<AddressListResponse>() {

                    @Override
                    public void onNext(AddressListResponse addressListResponse) {
                        super.onNext(addressListResponse);
                        showProgress(false);

                        if (addressListResponse.getCode() == 1) {

                            DeliveryAddress defaultAddress = null;
                            // When several entries are marked default, the last one in the list
                            // wins.
                            for (DeliveryAddress item : addressListResponse.data.getAddresses()) {

                                if (item.getIs_default() == 1) {
                                    defaultAddress = item;
                                }
                            }

                            if (defaultAddress != null) {
                                addressId = defaultAddress.getId();
                                showAddress(defaultAddress.getName(), defaultAddress.getMobile(), defaultAddress.getFullAddress());
                            } else {
                                // Without a default, the id goes back to -1 so submission is
                                // blocked again, and the prompt text returns.
                                addressId = -1;
                                resetAddress();
                            }

                        } else {
                            App.getInstance().showToast(addressListResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        showProgress(false);
                    }
                });
    }

    private void showAddress(String name, String mobile, String address) {

        // Builds a two-line label: the name and mobile on the first line, the full address on the
        // second.
        SpannableStringBuilder style = SpanTextBuilder.newBuilder("", this)
                .setText(name + "  ")
                .setForegroundColor(Color.parseColor("#333333"))
                .setText(mobile + "\n")
                .setForegroundColor(Color.parseColor("#939393"))
                .setText(address)
                .setForegroundColor(Color.parseColor("#333333"))
                .build();

        addressText.setText(style);

        // Shows only the right arrow, replacing the location icon that resetAddress sets.
        addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_arrow, 0);

        // These fields feed the confirmation dialog shown before submitting.
        this.receiverName = name;
        this.receiverMobile = mobile;
        this.receiverAddress = address;
    }

    private void resetAddress() {
        // Restores the prompt and clears the receiver fields; addressId is reset separately by the
        // caller.
        addressText.setText("请选择教材的邮寄地址");
        addressText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_location, 0, R.drawable.icon_right_arrow, 0);

        this.receiverName = null;
        this.receiverMobile = null;
        this.receiverAddress = null;
    }

    public static void start(Activity activity, ConfirmOrderInfo orderData) {

        // CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the task. The order
        // data is read back with getSerializableExtra, so it must be Serializable.
        Intent intent = new Intent(activity, OrderConfirmAty2.class);
        int intentFlag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(intentFlag);
        intent.putExtra("data", orderData);
        activity.startActivityForResult(intent, REQUEST_CODE_CONFIRM);
    }

    public static void startWithOfflineForm(Activity activity, ConfirmOrderInfo orderData, OfflineOrderResponse.DataBean offlineForm) {

        Intent intent = new Intent(activity, OrderConfirmAty2.class);
        int intentFlag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.setFlags(intentFlag);
        intent.putExtra("data", orderData);
        // The offline form travels under its own key; its presence alone decides the offline
        // submission path.
        intent.putExtra("offlineformdata", offlineForm);
        activity.startActivityForResult(intent, REQUEST_CODE_CONFIRM);
    }

    private ConfirmOrderInfo getOrderData() {
        return orderData;
    }

    private OfflineOrderResponse.DataBean getOfflineForm() {
        return offlineForm;
    }

    private void showProgress(boolean show) {

        // Hiding before any dialog exists does nothing.
        if (!show && progressDialog == null) {
            return;
        }

        // A single dialog instance is created lazily and reused for every later show and dismiss.
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }

        if (show) {
            progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * 确认地址取否弹框
     */
    private void showAddressConfirmDialog() {

        // Shows the stored receiver fields for confirmation. The callback given to Q0 dismisses
        // and submits by the same offline-or-normal rule as onClick, and the one given to O0 only
        // dismisses so another address can be picked.
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_order_address_confirm, null);
        TextView name = (TextView) customView.findViewById(R.id.tv_name);
        TextView mobile = (TextView) customView.findViewById(R.id.tv_mobile);
        TextView address = (TextView) customView.findViewById(R.id.tv_address);

        name.setText("收件人：" + receiverName);
        mobile.setText("手机号码：" + receiverMobile);
        address.setText("详细地址：" + receiverAddress);

        new MaterialDialog.Builder(this)
                .customView(customView, false)
                .positiveText("确认")
                .negativeText("重新选择")
                .positiveColorRes(R.color.themeColor)
                .negativeColorRes(R.color.text_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();

                        if (getOfflineForm() != null) {
                            createOfflineOrder();
                        } else {
                            createOrder();
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showResultDialog(int from, String msg, final int code) {

        // Only the five listed codes lead anywhere; any other code just dismisses the dialog.
        new MaterialDialog.Builder(this)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content(msg)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        if (code == 20200
                                || code == 20201
                                || code == 20202
                                || code == 81012
                                || code == 81025) {

                            // For from 1, codes 20200 and 81012 open MyCourseActivity, 20201 and
                            // 81025 open OrderListAty2, and 20202 calls MainActivity.start2; this
                            // screen then finishes.
                            if (from == 1) {

                                if (code == 20200
                                        || code == 81012) {

                                    MyCourseActivity.start(OrderConfirmAty2.this);
                                } else if (code == 20201
                                        || code == 81025) {

                                    OrderListAty2.start(OrderConfirmAty2.this);
                                } else if (code == 20202) {
                                    MainActivity.start2(OrderConfirmAty2.this);
                                }
                                finish();

                            } else if (from == 2) {

                                // For from 2, this screen returns RESULT_OK to its caller instead
                                // of navigating; other from values only dismiss.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the coupon request is handled here, and the resultCode is not checked. The result
        // is a map stored in the extras under "_flutter_result_", whose "couponId" string is
        // applied with a price refresh; a missing id leaves the selection as it is.
        if (requestCode == REQUEST_CODE_COUPON) {

            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    HashMap result = (HashMap) extras.get("_flutter_result_");
                    if (result != null) {
                        String couponId = (String) result.get("couponId");
                        if (couponId != null) {
                            couponHelper.setCoupon(couponId, true);
                        }
                    }
                }
            }
        }

        // The superclass still receives every result, including the coupon one.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order2);

        // Without the "data" extra the screen closes before any view or helper is set up.
        if (getIntent() != null && getIntent().hasExtra("data")) {
            orderData = (ConfirmOrderInfo) getIntent().getSerializableExtra("data");
            offlineForm = (OfflineOrderResponse.DataBean) getIntent().getSerializableExtra("offlineformdata");
            // An order whose from value is 2 is sent with order type 1; all others use 0.
            orderType = orderData.getFrom() == 2 ? 1 : 0;
        } else {
            finish();
            return;
        }

        // The order matters: the helper looks up views after setContentView, and buildItems reads
        // couponHelper.discount and writes to the views found by initViews.
        couponHelper = new CouponHelper(this);

        initViews();
        buildItems();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The default address is reloaded on every resume, which also picks up a change made in
        // DeliveryListAty.
        if (needAddress) {
            loadDefaultAddress();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Each exit path calls trackViewOnClick exactly once, including the early returns.
        int id = v.getId();
        if (id == R.id.tv_address) {
            DeliveryListAty.start(this);
        } else if (id == R.id.btn_confirm) {

            // Nothing is submitted for a missing or empty order.
            if (orderData == null || orderData.getItems().size() == 0) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // A required address must be chosen first; an id of -1 means none is chosen.
            if (needAddress && addressId == -1) {
                App.getInstance().showToast("请填写邮寄地址");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The tracked properties record item count, payable amount, address need, union and
            // group presence, and course ownership.
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("课程个数", orderData.getItems().size());
            properties.put("实付金额", PriceFormatter.format(orderData.getPrice()));
            properties.put("是否需要地址", needAddress ? "是" : "否");
            properties.put("是否包含联报", orderData.getUnionInfos().size() > 0 ? "是" : "否");
            properties.put("是否团购", orderData.getGroupId() == -1 ? "否" : "是");
            properties.put("课程归属", orderData.getCourseBelong());
            SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "课程清单_提交订单_点击", properties);

            // When shipping is needed the user confirms the address in a dialog, which then
            // submits; otherwise submission starts at once.
            if (needAddress) {
                showAddressConfirmDialog();

            } else {
                if (getOfflineForm() != null) {
                    createOfflineOrder();
                } else {
                    createOrder();
                }
            }

        } else if (id == R.id.coupon_card) {

            if (orderData != null) {

                // Group orders cannot use coupons, so the coupon page is not opened for them.
                if (orderData.getGroupId() != -1) {
                    App.getInstance().showToast("团购不可使用优惠券");

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String goodIds = "";
                // Goods ids are joined with commas from the last item to the first; for example,
                // items A, B and C give "C,B,A".
                for (int i = orderData.getItems().size() - 1; i >= 0; i--) {
                    goodIds += orderData.getItems().get(i).getGoodsId();
                    if (i > 0) {
                        goodIds += ",";
                    }
                }

                // The list query goes under the "parmars" key, with state 1, the goods ids and the
                // first page of 40 entries. The current coupon id goes along with it, and the page
                // is opened for a result with REQUEST_CODE_COUPON.
                HashMap<String, Object> map = new HashMap<String, Object>();
                HashMap<String, Object> parmars = new HashMap<String, Object>();
                parmars.put("state", 1);
                parmars.put("goods_ids", goodIds);
                parmars.put("page", 1);
                parmars.put("page_size", 40);
                map.put("parmars", parmars);
                map.put("coupon_id", couponHelper.getCouponId());

                PageRouter.routeUrlForResult(
                        activityContext,
                        PageRouter.routeNames.get("orderDiscount"),
                        map,
                        REQUEST_CODE_COUPON);
            }
        }
        // Reached by every path that did not return early, so each click is tracked once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
