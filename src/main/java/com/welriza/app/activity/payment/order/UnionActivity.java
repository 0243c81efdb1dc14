/*
 * Shows a bundled-enrollment ("union") offer for one or more courses, lets the user tick the other
 * courses in the bundle, and then either adds them to the cart or moves on to order confirmation.
 * onCreate reads the goods ids and a scene number from the intent, and loadUnionData fetches the
 * bundle. From it, the list rows and the selectedMap of tickable goods are built. Every change of
 * selection runs updateBottomBar, which asks the server to price the current set and then sets the
 * confirm button's text and tag. Tapping the button either adds the goods to the cart, or goes
 * through the optional face-to-face form before goToSettle builds the confirmation payload from
 * unionData and the cached prices.
 */
package com.welriza.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.flutter.FlutterEventChannels;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderInfo;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderItem;
import com.welriza.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.cart.CalCartPriceResponse;
import com.welriza.app.bean.cart.Chapters;
import com.welriza.app.bean.cart.GoodsInfo;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.live.GetUnionResponse;
import com.welriza.app.bean.offline.OfflineOrderResponse;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.widget.button.StateButton;
import com.welriza.app.widget.dialog.OfflineCourseFormDialog;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;
import com.coorchice.library.SuperTextView;

import api.CartApi;
import api.ChargeApi;
import api.LiveClassApi;

import io.flutter.plugin.common.EventChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseResponse;
import base.BaseResponse2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnionActivity extends BaseActivity implements View.OnClickListener{



    private ImageView backView;
    private RecyclerView recyclerView;
    private TextView tipView;
    private StateButton confirmButton;
    private TextView priceView;

    /**
     * Bundle returned by the server. It is null until the first successful loadUnionData response.
     * The price bar, settlement, tracking and the form dialog all read it.
     */
    private GetUnionResponse.Data unionData;
    /**
     * Flat row model for the adapter, mixing header, goods, gift and tip rows. The adapter's view
     * types come straight from each row's type field.
     */
    private List<ListItem> items = new ArrayList<>();

    private ZXProgressFragDialog progressDialog;

    /**
     * Scene 1 comes from a course page and can add to the cart. Scene 2 only allows settling.
     * Scene 3 comes from an existing order: every course is shown read-only and the confirm button
     * is hidden.
     */
    private int scene;
    private String subject;
    /**
     * Goods the user came in with. They are always sent in pricing and cart requests. Only the
     * first id is used to look up the bundle.
     */
    private String[] goodsIds;

    /**
     * True when every course in the bundle is a fixed (non-selectable) row. The confirm button
     * then goes straight to settlement with tag 1.
     */
    public boolean allInUnion;
    /**
     * Number of selectable rows. It is assigned only when at least one exists. updateBottomBar
     * compares the ticked count against it to decide whether the whole bundle is chosen.
     */
    private int presentCount;
    /**
     * Tick state keyed by goods id. It holds entries only for selectable goods with order state 0
     * in scenes 1 and 2, so a missing key renders as unticked.
     */
    private Map<String , Boolean > selectedMap = new HashMap<>();
    /**
     * Final and original totals from the last successful calcCartPrice response, in the integer
     * unit PriceFormatter formats. Both stay 0 until that response arrives, and goToSettle copies
     * them into the order.
     */
    private int cartPrice;
    private int originalPrice;
    /**
     * Makes sure the popup-shown tracking event in calcCartPrice fires only once per activity
     * instance, even though pricing reruns on every tick.
     */
    private boolean firstShow = true;
    private String orderNo;
    /**
     * Set when any course in the bundle has goods type 5. It makes every pricing entry use goods
     * type 5 instead of 2, routes settlement through the offline course form, and labels the order
     * course type accordingly.
     */
    private boolean faceToFace = false;
    /**
     * Created lazily on the first settlement tap in face-to-face mode and reused on later taps.
     */
    public OfflineCourseFormDialog courseFormDialog;
    /**
     * Order returned by the face-to-face form. When it is non-null, goToSettle opens confirmation
     * with this offline order attached.
     */
    public OfflineOrderResponse.DataBean offlineOrder;
    private UnionAdapter itemAdapter;

    /**
     * Receives the submitted face-to-face form. It tags the order with the bundle's activity id,
     * caches it on the server, and proceeds to settlement only after the cache call succeeds; on
     * a refusal or an error the user stays on this screen.
     */
    private OfflineCourseFormDialog.OnSubmitListener formListener = new OfflineCourseFormDialog.OnSubmitListener() {
        @Override
        public void onSubmit(OfflineOrderResponse.DataBean offlineOrder, boolean needMaterial, int activity_id) {
            // Stored before the request so that goToSettle, called from the success callback, sees
            // a non-null offlineOrder and takes the offline-order path.
            UnionActivity.this.offlineOrder = offlineOrder;
            offlineOrder.activity_id = activity_id;
            offlineOrder.activity_type = 2;//联报是2
            ApiClient.createRetrofit(ServerUrls.getLapiAltUrl()).create(ChargeApi.class)
                    .cacheOfflineOrder(UnionActivity.this.offlineOrder)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.<BaseResponse2> applySchedulers())
                    .subscribe(new ZXSubscriber<BaseResponse2>() {
                        @Override
                        public void onNext(BaseResponse2 onResponse) {
                            super.onNext(onResponse);
                            if (onResponse.getCode() == 1) {
                                goToSettle();
                            } else {
                                App.getInstance().showToast(onResponse.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union);
        initViews();

        // The goods ids are required; without them there is nothing to load, so the screen closes
        // at once.
        if(getIntent().hasExtra("goodsIds")){
            goodsIds =  getIntent().getStringArrayExtra("goodsIds");
            // Defaults to scene 1 when the extra is absent. startWithOrder always passes 3 along
            // with an order number, while start passes the caller's scene and a subject.
            scene = getIntent().getIntExtra("scene", 1);
            orderNo = getIntent().getStringExtra("order_no");
            subject = getIntent().getStringExtra("subject");
            loadUnionData();
        } else {
            finish();
        }
    }

    private void initViews() {
        backView = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tipView = findViewById(R.id.tv_tip);
        priceView = findViewById(R.id.tv_price);
        confirmButton = findViewById(R.id.btn_confirm);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        itemAdapter = new UnionAdapter();
        recyclerView.setAdapter(itemAdapter);
    }


    /**
     * 加载联报数据
     */
    private void loadUnionData(){
        // The server gets flag 1 only for orders (scene 3) and 0 otherwise, together with the
        // order number, which is null outside scene 3.
        int lastFlag = scene==3?1:0;//订单进来特殊处理
        ApiClient.getApiRetrofit().create(LiveClassApi.class)
                .getUnion(goodsIds[0], lastFlag, orderNo)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<GetUnionResponse>applySchedulers())
                .subscribe(new ZXSubscriber<GetUnionResponse>() {

                    @Override
                    public void onNext(GetUnionResponse getUnionResponse) {
                        super.onNext(getUnionResponse);
                        // A non-success code or an empty payload only shows the server message.
                        // The previous rows and unionData stay untouched.
                        if(getUnionResponse.getCode() != 1 || getUnionResponse.data == null){
                            App.getInstance().showToast(getUnionResponse.getMsg());
                            return;
                        }
                        items.clear();
                        unionData = getUnionResponse.data;

                        // In scene 1, if the course the user came from already appears in the
                        // bundle with a non-zero order state, the screen reports an existing paid
                        // order and closes without building the list.
                        if(scene == 1){//加入购课单
                            boolean exist = false;
                            for(GoodsInfo goodsInfo : unionData.getClass_list()){
                                if(goodsInfo.getOrder_state() != 0){
                                    if(goodsIds[0].equals(goodsInfo.getGoods_id())){
                                        exist = true;
                                    }
                                }
                            }
                            if(exist){
                                App.getInstance().showToast("存在支付订单");
                                finish();
                                return;
                            }
                        }

                        // Bundle end_at is in seconds, so it is multiplied by 1000 for Date. The
                        // tip wording differs between discount type 1 (a rate) and any other type
                        // (a fixed reduction), both using getDiscountStr.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                        if(getUnionResponse.data.getDiscount_type() == 1){
                            tipView.setText("同时报名以上课程享受联报"+getUnionResponse.data.getDiscountStr()+"折优惠\n联报截止日期："+sdf.format(new Date(getUnionResponse.data.getEnd_at()*1000L)));
                        } else {
                            tipView.setText("同时报名以上课程享受直减"+getUnionResponse.data.getDiscountStr()+"优惠\n联报截止日期："+sdf.format(new Date(getUnionResponse.data.getEnd_at()*1000L)));
                        }
                        // Bundle-level gift quantities are summed separately from per-course
                        // materials. For example, gifts with quantities 1 and 2 give 3, shown
                        // later as a single gift row.
                        int materialCount = 0;
                        for(Order3.MaterialInfo materialInfo : getUnionResponse.data.getMaterials_info()){
                            materialCount+=materialInfo.quantity;
                        }
                        List<GoodsItem> inUnionItems = new ArrayList<GoodsItem>();//当前课程ITEM
                        List<GoodsItem> notInUnionItems = new ArrayList<GoodsItem>();//可勾选的ITEM
                        for(GoodsInfo goodsInfo : getUnionResponse.data.getClass_list()){
                            // One face-to-face course switches the whole screen into face-to-face
                            // mode. The flag is never reset within this load.
                            if(goodsInfo.getGoods_type() == 5){
                                faceToFace = true;
                            }
                            GoodsItem item;
                            boolean containItem = false;
                            // A course is "current" when its goods id is among the ids passed in.
                            // In scene 3 every course is treated as current regardless.
                            for(String goodsId : goodsIds){
                                if(goodsId.equals(goodsInfo.getGoods_id())){
                                    containItem = true;
                                    break;
                                }
                            }
                            if(containItem || scene==3){//当前课程
                                item = new GoodsItem(ListItem.TYPE_GOODS_VIEW);
                            } else {//其它在可选中的商品
                                item = new GoodsItem(ListItem.TYPE_GOODS_SELECTABLE);
                                // Only orderable goods (order state 0) get a tick entry. They
                                // start ticked when canBuy() is true and the course is online, so
                                // the default is the full bundle where possible.
                                if(scene == 1 || scene == 2){
                                    if(goodsInfo.getOrder_state() == 0){
                                        selectedMap.put(goodsInfo.getGoods_id(), goodsInfo.canBuy() && goodsInfo.getOnline()==1);
                                    }
                                }
                            }
                            item.goodsInfo = goodsInfo;
                            item.subject = goodsInfo.getSubject();
                            item.goodsId = goodsInfo.getGoods_id();
                            item.classId = goodsInfo.getClass_id();
                            item.orderState = goodsInfo.getOrder_state();
                            item.teachers = goodsInfo.getTeachers();
                            // When some sub-chapters remain (left_sub_count > 0), the row shows
                            // the remaining-chapter price instead of the full price. For example,
                            // 3 chapters left shows left_sub_price.
                            item.price = goodsInfo.getLeft_sub_count()>0 ? goodsInfo.getLeft_sub_price() : goodsInfo.getPrice();
                            item.chapterCount = "共"+goodsInfo.getChapters().size()+"节";
                            item.timeRange = DateRangeFormat.format (goodsInfo.getBegin_at()*1000L, goodsInfo.getEnd_at()*1000L);
                            item.timeCycle = goodsInfo.getTimeCycle();
                            // The remaining-chapter label appears only for a partial remainder.
                            // With 10 chapters and 3 left it reads 3; with 0 left, or 10 or more
                            // left, it is empty and the badge is hidden.
                            item.leftText = goodsInfo.getChapters().size()>goodsInfo.getLeft_sub_count() && goodsInfo.getLeft_sub_count()>0? String.format("剩余%s章节", goodsInfo.getLeft_sub_count()): "";
                            item.materials = goodsInfo.getMaterials_info();
                            // Per-course material quantities are summed for the row's gift badge.
                            // For example, quantities 2 and 1 show "x 3".
                            for(Order3.MaterialInfo materialInfo : goodsInfo.getMaterials_info()){
                                item.materialCount += materialInfo.quantity;
                            }
                            if(item.type == ListItem.TYPE_GOODS_SELECTABLE){
                                notInUnionItems.add(item);
                            } else {
                                inUnionItems.add(item);
                            }
                        }
                        // If every course is current (always true in scene 3 with a non-empty
                        // list), no section headers are added. Otherwise each non-empty group is
                        // preceded by its own header row.
                        if(inUnionItems.size() > 0 && inUnionItems.size() == getUnionResponse.data.getClass_list().size()){//全部课程都在联报里
                            allInUnion = true;
                            items.addAll(inUnionItems);
                        } else {
                            allInUnion = false;
                            if(inUnionItems.size() > 0){
                                items.add(new ListItem(ListItem.TYPE_CURRENT_HEADER));
                                items.addAll(inUnionItems);
                            }
                            // presentCount is set only inside this branch. With no selectable
                            // goods it keeps its previous value, 0 on a first load.
                            if(notInUnionItems.size() > 0){
                                presentCount = notInUnionItems.size();
                                items.add(new ListItem(ListItem.TYPE_UNION_HEADER));
                                items.addAll(notInUnionItems);
                            }
                        }
                        // The gift row and then the tip row always end the list, so the adapter
                        // relies on them sitting after all goods rows.
                        if(materialCount > 0){//底部要展示赠品
                            ListItem item = new ListItem(ListItem.TYPE_PRIZE);
                            item.count = materialCount;
                            items.add(item);
                        }
                        {//底部提示
                            ListItem item = new ListItem(ListItem.TYPE_TIP);
                            item.tip = unionData.getDesp();
                            items.add(item);
                        }
                        // A full refresh is needed because the list was cleared and rebuilt.
                        // updateBottomBar then prices the initial selection.
                        itemAdapter.notifyDataSetChanged();
                        updateBottomBar();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Scenes 1 and 2 price the current selection on the server and set the confirm button. Any
     * other scene hides the button and computes the bundle total locally from unionData.
     */
    private void updateBottomBar(){
        if(scene == 1 || scene == 2){
            JSONArray jsonArray = new JSONArray();
            int selectedCount = 0;
            // Builds the pricing payload from ticked goods first and then the entry goods. For
            // example, goodsIds [A] and ticks {B:true, C:false} send B then A, each with
            // goods_type 5 in face-to-face mode and 2 otherwise. HashMap iteration gives no fixed
            // order among ticked goods.
            for(Map.Entry<String,Boolean> entry : selectedMap.entrySet()){
                if(entry.getValue()){
                    selectedCount++;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("goods_id", entry.getKey());
                        jsonObject.put("goods_type", faceToFace?5:2);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            for(String goodsId : goodsIds){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("goods_id", goodsId);
                    jsonObject.put("goods_type", faceToFace?5:2);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The pricing request runs asynchronously, so the price text updates later while the
            // button state below is set right away.
            calcCartPrice(jsonArray.toString());

            // Tag 1 and tag 2 both lead to settlement from onClick: tag 1 when every course was
            // already fixed, tag 2 when the ticked count equals presentCount, meaning all
            // selectable rows are ticked. Tag 3 is the add-to-cart action, which only scene 1
            // offers for a partial selection.
            if(allInUnion){//全部课程都在联报里
                confirmButton.setText("去结算");
                confirmButton.setTag(1);
                confirmButton.setEnabled(true);
            } else if(selectedCount > 0 && selectedCount == presentCount){
                confirmButton.setText("去结算");
                confirmButton.setTag(2);
                confirmButton.setEnabled(true);
            } else {
                if(scene == 1){
                    confirmButton.setText("加入购课单");
                    confirmButton.setTag(3);
                    confirmButton.setEnabled(true);
                } else if(scene == 2){
                    confirmButton.setText("去结算");
                    confirmButton.setEnabled(false);
                }
            }
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);

            // For discount type 1 the value is treated as a percentage: total 10000 with value 80
            // gives 8000, which is 2000 off. For other types it is subtracted directly: value 500
            // gives 9500, which is 500 off.
            int totalPrice = unionData.getTotal_price();
            int discountPrice;
            if(unionData.getDiscount_type()==1){
                discountPrice = (int)(unionData.getDiscount_val() * totalPrice / 100f);
            } else {
                discountPrice = totalPrice - unionData.getDiscount_val();
            }
            int decrease = totalPrice - discountPrice;
            SpannableStringBuilder priceSpan = SpanTextBuilder.newBuilder("合计:", this)
                    .setText(PriceFormatter.CURRENCY_SYMBOL +""+PriceFormatter.format(discountPrice))
                    .setRelativeSize(1.3f)
                    .setForegroundColor(0xFFFFA000)
                    .setText("\n已减"+PriceFormatter.CURRENCY_SYMBOL +""+PriceFormatter.format(decrease))
                    .setRelativeSize(0.85f)
                    .build();

            priceView.setText(priceSpan);
        }
    }

    /**
     * Shows the progress dialog while the cart price request runs, and hides it on both success
     * and error.
     */
    private void calcCartPrice(String json) {
        toggleProgress(true);
        ApiClient.getApiRetrofit().create(CartApi.class)
                .calCartPrice(json)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<CalCartPriceResponse> applySchedulers())
                .subscribe(new ZXSubscriber<CalCartPriceResponse>() {
                    @Override
                    public void onNext(CalCartPriceResponse calCartPriceResponse) {
                        super.onNext(calCartPriceResponse);
                        toggleProgress(false);
                        if(calCartPriceResponse.getCode() == 1){
                            // The response prices are truncated to int. These fields feed
                            // goToSettle, so settlement uses whatever the latest successful
                            // pricing returned.
                            cartPrice = (int) calCartPriceResponse.cart_price;
                            originalPrice = (int) calCartPriceResponse.original_price;
                            // The reduced-amount line is added only when the discount is positive.
                            // With original 10000 and cart 8500 it shows 1500 off.
                            int decrease = originalPrice - cartPrice;
                            SpannableStringBuilder priceSpan = SpanTextBuilder.newBuilder("合计:", UnionActivity.this)
                                    .setText(PriceFormatter.CURRENCY_SYMBOL +""+PriceFormatter.format(calCartPriceResponse.cart_price))
                                    .setRelativeSize(1.3f)
                                    .setForegroundColor(0xFFFFA000)
                                    .setText(decrease>0?"\n已减"+PriceFormatter.CURRENCY_SYMBOL +""+PriceFormatter.format(decrease):"")
                                    .setRelativeSize(0.85f)
                                    .build();

                            priceView.setText(priceSpan);


                            // The union map can price several bundles. Only the entry whose key
                            // matches this bundle's id overwrites real_price, which tracking and
                            // goToSettle then report.
                            if(calCartPriceResponse.union_map != null && unionData != null){
                                for(Map.Entry<String, CalCartPriceResponse.UnionMapItem> entry : calCartPriceResponse.union_map.entrySet()){
                                    if(entry.getKey().equals(unionData.getUnion_id())){//联报id
                                        unionData.setReal_price(entry.getValue().real_price);//联报的最终价格
                                    }
                                }
                            }

                            // Tracked only in scene 1, on the first successful pricing, after
                            // real_price has been updated above.
                            if(scene == 1 && firstShow){
                                HashMap<String, Object> props = new HashMap<>();
                                props.put("大课名称",  subject);
                                props.put("联报课程个数", unionData.getClass_list().size());
                                props.put("合计金额", PriceFormatter.format(unionData.getReal_price()));
                                if(unionData.getDiscount_type() == 1){
                                    props.put("优惠形式", unionData.getDiscountStr()+"折");
                                } else {
                                    props.put("优惠形式", "直减"+unionData.getDiscountStr());
                                }
                                SensorsTracker.INSTANCE.trackEventWithProps(UnionActivity.this.activityContext, "课程详情_联报弹窗_弹出", props);
                                firstShow = false;
                            }

                        } else {
                            calCartPriceResponse.getCode();
                            App.getInstance().showToast(calCartPriceResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toggleProgress(false);
                    }
                });
    }



    /**
     * The cart request is a JSON array of plain goods ids: the entry goods first, then every
     * ticked goods id. Unticked and untracked goods are left out.
     */
    private void addToCart(){
        if(scene == 1){
            HashMap<String, Object> props = new HashMap<>();
            props.put("大课名称",  subject);
            if(unionData.getDiscount_type() == 1){
                props.put("优惠形式", unionData.getDiscountStr()+"折");
            } else {
                props.put("优惠形式", "直减"+unionData.getDiscountStr());
            }
            SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "课程详情_联报弹窗_加入购课单_点击", props);
        }
        JSONArray jsonArray = new JSONArray();
        for(String goodsId : goodsIds){
            jsonArray.put(goodsId);
        }
        if(selectedMap.size()>0){
            for(Map.Entry<String,Boolean> entry : selectedMap.entrySet()){
                if(entry.getValue()){
                    jsonArray.put(entry.getKey());
                }
            }
        }
        toggleProgress(true);
        ApiClient.getApiRetrofit().create(CartApi.class)
                .addCartGoods(jsonArray.toString())
                .compose(bindToLifecycle())
                .compose(RxSchedulers.<BaseResponse> applySchedulers())
                .subscribe(new ZXSubscriber<BaseResponse>() {

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        toggleProgress(false);
                        if(baseResponse.getCode() == 1){
                            App.getInstance().showToast("加入购课单成功");
                            // On success it broadcasts an event on the app bus and, if a Flutter
                            // listener is attached, tells the Flutter side to reload the cart
                            // count before closing.
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10011));
                            EventChannel.EventSink eventSink = FlutterEventChannels.cartCountSink;
                            if(eventSink != null){
                                eventSink.success("reload");
                            }
                            finish();
                        } else {
                            App.getInstance().showToast(baseResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        toggleProgress(false);
                    }
                });
    }

    /**
     * One progress dialog is created on first show and reused. A hide request before any show does
     * nothing.
     */
    private void toggleProgress(boolean show) {
        if (!show && progressDialog == null) return;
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
     * Base row model. Only the gift row uses count and only the tip row uses tip; goods rows use
     * the GoodsItem subclass.
     */
    public static class ListItem {
        static final int TYPE_CURRENT_HEADER = 1;
        static final int TYPE_UNION_HEADER = 2;
        static final int TYPE_PRIZE = 3;
        static final int TYPE_TIP = 4;
        static final int TYPE_GOODS_VIEW = 5;
        /**
         * The selectable type is the only one backed by an entry in selectedMap and guarded by the
         * click checks.
         */
        static final int TYPE_GOODS_SELECTABLE = 6;//有选择框的

        public int type;//定义类型
        public int count;//赠品个数
        public String tip;

        public ListItem(int type){
            this.type = type;
        }
    }

    /**
     * Goods row prepared in loadUnionData. It keeps the raw GoodsInfo so clicks can re-check
     * canBuy() and online state.
     */
    public static class GoodsItem extends ListItem{
        public GoodsInfo goodsInfo ;
        public String subject;//标题
        public String goodsId;//商品id
        public String classId;//课程id
        public int orderState;//订单支付状态
        public String teachers;//老师
        public String timeRange;
        public String timeCycle;
        public String chapterCount;
        /**
         * Either the remaining-chapter price or the full price, chosen when the row is built.
         */
        public long price;
        public String leftText;
        public List<Order3.MaterialInfo> materials;
        public int materialCount;

        public GoodsItem(int type) {
            super(type);
        }
    }

    //展示当前课程的
    public static class CurrentHeaderViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{

        /**
         * Set by the adapter when the holder is created. It forwards the clicked position to
         * itemClickListener.
         */
        public ItemClickListener listener;
        public View view;

        public CurrentHeaderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    //展示可联报的课程
    public static class UnionHeaderViewHolder extends RecyclerView.ViewHolder{
        public UnionHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Gift row. The whole item is clickable and forwards its adapter position to
     * itemClickListener.
     */
    public static class PrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView textView;
        public ItemClickListener listener;
        public PrizeViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public static class TipViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public TipViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
        }
    }

    //商品的view
    public static class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * Single goods layout used for both fixed and selectable rows. The check icon is hidden
         * for fixed rows during binding.
         */
        private ImageView checkIcon;
        private TextView titleView;
        private TextView teacherView;
        private TextView timeView;
        private SuperTextView leftNumView;
        private TextView priceView;
        private TextView presentView;
        private View presentLayout;
        private ItemClickListener listener;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_check);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            teacherView = itemView.findViewById(R.id.tv_teacher);
            presentView = itemView.findViewById(R.id.tv_present);
            presentLayout = itemView.findViewById(R.id.ll_present);
            priceView = itemView.findViewById(R.id.tv_price);
            leftNumView = itemView.findViewById(R.id.tv_left_num);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Opens the bundle explanation dialog, reached from the top-right text or a current-header row
     * click.
     */
    private void createExplainDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_union_explain, null);
        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xFFFFFFFF);
            float[] radius = {DensityUtil.dp2px(5f), DensityUtil.dp2px(5f)};
            // GradientDrawable takes eight values as x/y radius pairs for top-left, top-right,
            // bottom-right and bottom-left, so only the top two corners are rounded by 5dp.
            drawable.setCornerRadii(new float[]{radius[0], radius[1], radius[0], radius[1], 0, 0, 0, 0});
            view.setBackground(drawable);
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(view, false)
                .show();
        // The close icon dismisses the dialog that was shown just above.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == confirmButton){
            // The tag is set only by updateBottomBar, so a tap before the first update, or on a
            // button with no tag, does nothing.
            if(v.getTag() != null){
                int tag = (int)v.getTag();
                if(tag == 1 || tag==2){//跳结算
                    // Face-to-face settlement first collects the offline course form. Its submit
                    // goes to formListener, which caches the order and then calls goToSettle.
                    if(faceToFace){
                        if(courseFormDialog == null){
                            courseFormDialog = new OfflineCourseFormDialog();
                            // The form is keyed to the first course's goods id and to the bundle
                            // id parsed as an integer.
                            courseFormDialog.setCourseInfo(unionData.getClass_list().get(0).getGoods_id(), false, Integer.valueOf( unionData.getUnion_id()), 0);
                            courseFormDialog.setSubmitListener(formListener);
                        }
                        courseFormDialog.showDialog(getSupportFragmentManager());
                        return;
                    }
                    goToSettle();

                } else if(tag == 3){//加入购课单
                    addToCart();
                }
            }
        } else if(v == backView){
            finish();
        } else if(v.getId() == R.id.tv_right){
            createExplainDialog();
        }
    }

    /**
     * Maps each row's type to a layout. Both goods types share one holder and differ only in
     * check-icon binding.
     */
    public class UnionAdapter extends RecyclerView.Adapter{
        /**
         * These values must match ListItem's constants, because getItemViewType returns
         * ListItem.type directly.
         */
        private static final int TYPE_CURRENT_HEADER = 1;
        private static final int TYPE_UNION_HEADER = 2;
        private static final int TYPE_PRIZE = 3;
        private static final int TYPE_TIP = 4;
        private static final int TYPE_GOODS_VIEW = 5;
        private static final int TYPE_GOODS_SELECTABLE = 6;//有选择框的


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any unrecognised view type leaves the holder null.
            RecyclerView.ViewHolder holder = null;
            if(viewType == TYPE_CURRENT_HEADER){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_current_header, parent, false);
                holder = new CurrentHeaderViewHolder(view);
                ((CurrentHeaderViewHolder)holder).listener = itemClickListener;
            } else if(viewType == TYPE_UNION_HEADER){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_header, parent, false);
                holder = new UnionHeaderViewHolder(view);
            } else if(viewType == TYPE_PRIZE){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_prize, parent, false);
                holder = new PrizeViewHolder(view);
                ((PrizeViewHolder)holder).listener = itemClickListener;
            } else if(viewType == TYPE_TIP){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_tip, parent, false);
                holder = new TipViewHolder(view);
            } else if(viewType == TYPE_GOODS_VIEW || viewType==TYPE_GOODS_SELECTABLE){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shopping_cart, parent, false);
                holder = new GoodsViewHolder(view);
                ((GoodsViewHolder)holder).listener = itemClickListener;
            }
            return holder;
        }

        /**
         * Only goods, gift and tip rows carry data. The two header rows are bound as static
         * layouts.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if(viewType == TYPE_GOODS_SELECTABLE || viewType==TYPE_GOODS_VIEW){
                GoodsItem item = (GoodsItem) items.get(position);
                GoodsViewHolder goodsViewHolder = (GoodsViewHolder)holder;
                if(item.type == ListItem.TYPE_GOODS_VIEW){
                    goodsViewHolder.checkIcon.setVisibility(View.GONE);
                } else {
                    goodsViewHolder.checkIcon.setVisibility(View.VISIBLE);
                    // A goods id missing from selectedMap renders unticked, which covers rows with
                    // a non-zero order state.
                    boolean checked = false;
                    if(selectedMap.get(item.goodsId) != null){
                        checked = selectedMap.get(item.goodsId);
                    }
                    goodsViewHolder.checkIcon.setImageResource(checked? R.drawable.icon_pitch_on: R.drawable.icon_check_normal );
                }
                goodsViewHolder.titleView.setText(item.subject);
                goodsViewHolder.teacherView.setText("授课老师："+item.teachers);
                goodsViewHolder.timeView.setText(item.timeRange+"  |  "+item.chapterCount);
                goodsViewHolder.priceView.setText(PriceFormatter.CURRENCY_SYMBOL+""+PriceFormatter.format(item.price));
                if(!TextUtils.isEmpty(item.leftText)){
                    goodsViewHolder.leftNumView.setText(item.leftText);
                    goodsViewHolder.leftNumView.setVisibility(View.VISIBLE);
                } else {
                    goodsViewHolder.leftNumView.setVisibility(View.GONE);
                }
                // The gift badge shows the summed material quantity and is hidden when the course
                // has no materials.
                if(item.materials != null && item.materials.size() > 0){
                    goodsViewHolder.presentLayout.setVisibility(View.VISIBLE);
                    goodsViewHolder.presentView.setText("教材&福利 x "+item.materialCount);
                } else {
                    goodsViewHolder.presentLayout.setVisibility(View.GONE);
                }
            } else if(viewType == TYPE_PRIZE){
                ListItem item = items.get(position);
                PrizeViewHolder prizeViewHolder = ((PrizeViewHolder)holder);
                prizeViewHolder.textView.setText("联报赠品 x "+item.count);
            } else if(viewType == TYPE_TIP){
                ListItem item = items.get(position);
                TipViewHolder tipViewHolder = ((TipViewHolder)holder);
                tipViewHolder.textView.setText(item.tip);
            }
        }



        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    /**
     * Handles row clicks. Current headers open the explanation dialog and selectable goods toggle
     * their tick.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            // A negative position means the holder is no longer bound to a row, so the click is
            // ignored.
            if(pos < 0)return;
            ListItem item = items.get(pos);
            if(item.type == ListItem.TYPE_CURRENT_HEADER){//点击头部显示联报说明
                createExplainDialog();
            } else if(item.type == ListItem.TYPE_GOODS_SELECTABLE){//可选
                GoodsItem goodsItem = (GoodsItem) item;
                // The checks run in order: existing order, then not buyable, then offline. The
                // not-buyable message reads as ended when left_sub_price is 0 and as full
                // otherwise.
                if(goodsItem.orderState != 0){
                    App.getInstance().showToast("存在支付订单，不可勾选");
                    return;
                }
                if(!goodsItem.goodsInfo.canBuy()){
                    App.getInstance().showToast(goodsItem.goodsInfo.getLeft_sub_price()==0?"课程已结束，不可勾选":"课程已报满，不可勾选");
                    return;
                }
                if(goodsItem.goodsInfo.getOnline() != 1){
                    App.getInstance().showToast("课程已下线，不可勾选");
                    return;
                }

                // Flips the stored tick, redraws only this row, and reprices, which may also
                // change the confirm button.
                selectedMap.put(goodsItem.goodsId, !selectedMap.get(goodsItem.goodsId));
                itemAdapter.notifyItemChanged(pos);
                updateBottomBar();
            } else if(item.type == ListItem.TYPE_GOODS_VIEW){
                GoodsItem goodsItem = (GoodsItem) item;
                v.getId();
            }
        }
    };

    /**
     * Builds the confirmation payload from the whole bundle and the last priced totals, then opens
     * the confirmation screen and closes this one. In scene 1 it first tracks the settle tap.
     */
    private void goToSettle() {

        if(scene == 1){
            HashMap<String, Object> props = new HashMap<>();
            props.put("大课名称",  subject);
            props.put("联报课程个数", unionData.getClass_list().size());
            props.put("合计金额", PriceFormatter.format(unionData.getReal_price()));
            if(unionData.getDiscount_type() == 1){
                props.put("优惠形式", unionData.getDiscountStr()+"折");
            } else {
                props.put("优惠形式", "直减"+unionData.getDiscountStr());
            }
            SensorsTracker.INSTANCE.trackEventWithProps(activityContext, "课程详情_联报弹窗_去结算_点击", props);
        }

        ConfirmOrderInfo confirmOrderInfo = new ConfirmOrderInfo();

        confirmOrderInfo.setPrice(cartPrice);//最终
        confirmOrderInfo.setCourseType(""+(faceToFace?"面授":"直播"));//面授、直播
        confirmOrderInfo.setTotalPrice(originalPrice);
        // The "from" value is 2 only for scene 2 and 1 for everything else, including scene 3.
        if(scene == 2){
            confirmOrderInfo.setFrom(2);
        } else {
            confirmOrderInfo.setFrom(1);
        }


        List<ConfirmOrderItem> list = new ArrayList<>();

        // Courses are numbered in server order: the first is 0, the next 1, and so on.
        int i=0;
        boolean hasStartedOrFinishedSubClass = false;

        for(GoodsInfo goodsInfo : unionData.getClass_list()){
            ConfirmOrderItem item = new ConfirmOrderItem();
            item.setTitle(goodsInfo.getSubject());
            item.setClassId(goodsInfo.getClass_id());
            item.setGoodsId(goodsInfo.getGoods_id());
            item.setGoodsType(goodsInfo.getGoods_type());
            item.setActivityType(2);
            item.setUnionId(unionData.getUnion_id());
            item.setUnionSort(i++);
            item.setUnionGroupSort(0L);
            item.setInCartAt(goodsInfo.getIn_cart_at());
            // Sends the remaining count only for a partial remainder. With 10 chapters and 3 left
            // it sends 3; with 10 or more left it sends 0.
            item.setLeftSubCount(goodsInfo.getChapters().size()>goodsInfo.getLeft_sub_count() ? goodsInfo.getLeft_sub_count():0);
            item.setOriginalPrice(goodsInfo.getPrice());
            // Uses the remaining-chapter price whenever that price is positive, and the full price
            // otherwise.
            item.setRealPrice(goodsInfo.getLeft_sub_price()>0?goodsInfo.getLeft_sub_price():goodsInfo.getPrice());
            item.setClassStartTime(goodsInfo.getBegin_at());
            item.setClassEndTime(goodsInfo.getEnd_at());
            item.setCanRefund(goodsInfo.getCan_refund());
            item.setNeedAddress(goodsInfo.getNeed_address());
            item.setTimeCycle(goodsInfo.getTimeCycle());
            item.setTeachers(goodsInfo.getTeachers());
            item.setTotalSubCount(goodsInfo.getChapters().size());
            item.setMaterialInfoList(goodsInfo.getMaterials_info());

            // Chapter begin times are compared in seconds. The flag turns true if any chapter of
            // any course has already begun, and the inner loop stops at the first such chapter.
            long currentTime = System.currentTimeMillis()/1000;
            for(Chapters chapters : goodsInfo.getChapters()){
                if(currentTime >= chapters.getBegin_at()){
                    hasStartedOrFinishedSubClass = true;
                    break;
                }
            }

            list.add(item);
        }
        // With an empty class list there is nothing to confirm, so the method returns and the
        // screen stays open.
        if(list.size() ==0){
            return;
        }

        confirmOrderInfo.setHasStartedOrFinishedSubClass(hasStartedOrFinishedSubClass);

        confirmOrderInfo.setItems(list);
        List<GetUnionResponse.Data> unionInfos = new ArrayList<GetUnionResponse.Data>();
        unionInfos.add(unionData);
        confirmOrderInfo.setUnionInfos(unionInfos);
        // A cached face-to-face order from formListener is handed on together with the
        // confirmation info.
        if(offlineOrder != null){
            OrderConfirmAty2.startWithOfflineForm(this, confirmOrderInfo, offlineOrder);
        } else {
            OrderConfirmAty2.start(this, confirmOrderInfo);
        }
        finish();
    }

    /**
     * Opens the bundle screen for the given entry goods. The scene decides between cart and settle
     * behaviour, and the subject is used only in tracking.
     */
    public static void start(Context context, String[] goodsIds, int scene, String subject){
        Intent intent = new Intent(context, UnionActivity.class);
        intent.putExtra("goodsIds", goodsIds);
        intent.putExtra("scene", scene);
        intent.putExtra("subject", subject);
        context.startActivity(intent);
    }

    /**
     * Opens the bundle for an existing order in scene 3, with all courses read-only and the price
     * computed locally.
     */
    public static void startWithOrder(Context context, String[] goodsIds, String orderNo){
        Intent intent = new Intent(context, UnionActivity.class);
        intent.putExtra("goodsIds", goodsIds);
        intent.putExtra("scene", 3);
        intent.putExtra("order_no", orderNo);
        context.startActivity(intent);
    }
}
