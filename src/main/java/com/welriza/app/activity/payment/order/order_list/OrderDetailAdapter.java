/*
 * Turns one Order3 into a flat list of row objects and draws them as an order-detail screen in a
 * RecyclerView. buildItems fills the shared items list in display order: a status header, an
 * optional address, course rows, a price summary and a payment footer, with DividerItem spacers
 * between them. For multi-course orders, the course rows are grouped into union blocks and ordered
 * by cart time. getItemViewType maps each row's class to a view type, onCreateViewHolder inflates
 * the matching layout and hands clickable holders the single shared ItemClickListener, and
 * onBindViewHolder fills the views from the row at that position. Clicks come back as an adapter
 * position, are resolved against items, and are dispatched on the tapped view's integer tag to the
 * owning OrderDetailAty2 or to other screens.
 */
package com.welriza.app.activity.payment.order.order_list;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.activity.live.signup.ClassGroupShareAty;
import com.welriza.app.activity.payment.order.CartFeatureFlags;
import com.welriza.app.activity.payment.order.UnionActivity;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.app.activity.user.order.ClassPermitActivity;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.cart.GoodsInfo;
import com.welriza.app.bean.live.GetUnionResponse;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.widget.common_adapter_vh.CommonDividerVH;
import com.welriza.app.widget.question.CenterImageSpan;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are plain objects held in items, and their Java class alone decides which layout and
 * binding each position gets.
 */
public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder,
     * onBindViewHolder and the click listener. They must stay distinct from one another.
     */
    private final int TYPE_HEADER = 1;
    private final int TYPE_FOOTER = 2;
    private final int TYPE_ADDRESS = 3;
    private final int TYPE_PRICE = 4;
    private final int TYPE_CLASS = 5;
    private final int TYPE_DIVIDER = 6;
    private final int TYPE_UNION_HEADER = 7;
    private final int TYPE_PRIZE = 8;
    /**
     * ARGB colour ints with alpha in the top byte. COLOR_GRAY's leading 0x99 makes it partly
     * transparent, while the others are fully opaque.
     */
    private final int COLOR_RED = 0xffff4d4d;
    private final int COLOR_GREEN = 0xff00c7bf;
    private final int COLOR_GRAY = 0x99333333;
    private final int COLOR_ORANGE = 0xffffa000;

    /**
     * The list's index equals the adapter position. Every element must be one of the row classes
     * that getItemViewType recognises, or binding throws.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Both formats use the device's default locale and time zone. They are applied to epoch-second
     * fields after multiplying by 1000.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A single listener instance is shared by every clickable holder, so it must work out the row
     * from the position it is given rather than holding per-row state.
     */
    private ItemClickListener clickListener;
    private OrderDetailAty2 activity;
    
    /**
     * Builds the shared click listener before storing the host activity. The listener reads the
     * activity only when a click arrives, through activityOf.
     */
    public OrderDetailAdapter(OrderDetailAty2 context) {
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The view type is recomputed from the position, so one listener can serve
                // headers, course rows and union headers alike.
                int viewType = OrderDetailAdapter.this.getItemViewType(position);
                if (viewType == TYPE_HEADER) {
                    HeaderItem item = (HeaderItem) itemsOf(OrderDetailAdapter.this).get(position);
                    // Only views that onBindViewHolder tagged take part in tag dispatch. An
                    // untagged view skips the action branches.
                    if (view.getTag() != null) {
                        // 12: 取消订单, 13: 加入购课单, 20: 去支付
                        int tag = (Integer) view.getTag();
                        if (tag == 12) {
                            activityOf(OrderDetailAdapter.this).confirmCancelOrder();
                        } else if (tag == 13) {
                            // inCart becomes 1 after markInCart, so a second tap on the
                            // already-added button does nothing.
                            if (item.inCart != 1) {
                                activityOf(OrderDetailAdapter.this).addToCart();
                            }
                        } else if (tag == 20) {
                            Context viewContext = view.getContext();
                            Order3 order = item.order;
                            // Payment is started with the order's payable price, number and order
                            // time. The trailing 3 is passed through unchanged.
                            ChoosePayments2Aty.launch(viewContext, order.real_price, order.order_no, order.order_at, 3);
                        }
                    }
                } else if (viewType == TYPE_CLASS) {
                    ClassItem item = (ClassItem) itemsOf(OrderDetailAdapter.this).get(position);
                    // For course rows, tag dispatch runs first and the container check follows, so
                    // one click can trigger both if the tapped view is the container and is
                    // tagged.
                    if (view.getTag() != null) {
                        // 10: 分享拼团, 11: 电子听课证, 12: 申请退款
                        int tag = (Integer) view.getTag();
                        if (tag == 10) {
                            // activity_id is turned into a String by concatenating it with an
                            // empty string.
                            ClassGroupShareAty.start4(view.getContext(), item.order.order_no, "" + item.subOrder.activity_id, 3,
                                    item.subOrder.product_type);
                        } else if (tag == 11) {
                            ClassPermitActivity.start6(view.getContext(), item.order);
                        } else if (tag == 12) {
                            OrderDetailAty2 aty = activityOf(OrderDetailAdapter.this);
                            Order3.SubOrder subOrder = item.subOrder;
                            // The refund request carries the sub-order together with its product
                            // type and class type, all taken from the same row.
                            aty.refundSubOrder(subOrder, subOrder.getProductType(), item.subOrder.class_type);
                        }
                    }
                    // Integer.parseInt throws NumberFormatException if class_id is not a plain
                    // decimal integer. The map is passed to the router as the page's parameters.
                    if (view.getId() == R.id.container && item.subOrder != null) {
                        HashMap map = new HashMap<>();
                        map.put("classId", Integer.parseInt(item.subOrder.class_id));
                        map.put("goodsType", item.subOrder.goods_type);
                        PageRouter.routeUrl(view.getContext(), PageRouter.routeNames.get("courseDetail"), map);
                    }
                } else if (viewType == TYPE_UNION_HEADER) {
                    // The union's goods ids are copied in class_list order and opened together
                    // with the order number stored on the header row.
                    UnionHeaderItem item = (UnionHeaderItem) itemsOf(OrderDetailAdapter.this).get(position);
                    if (UnionHeaderItem.getUnion(item) != null) {
                        // The array is sized to the union's class list, so an empty list gives an
                        // empty array and the loop does not run.
                        String[] goodsIds = new String[UnionHeaderItem.getUnion(item).getClass_list().size()];
                        for (int i = 0; i < UnionHeaderItem.getUnion(item).getClass_list().size(); i++) {
                            goodsIds[i] = UnionHeaderItem.getUnion(item).getClass_list().get(i).getGoods_id();
                        }
                        // UnionActivity is started from the host activity, not from the tapped
                        // view's context.
                        UnionActivity.startWithOrder(activityOf(OrderDetailAdapter.this), goodsIds, UnionHeaderItem.getOrderNo(item));
                    }
                }
            }
        };
        this.activity = context;
    }

    /**
     * Static accessors give the anonymous listener access to the adapter's items and activity.
     */
    public static List<Object> itemsOf(OrderDetailAdapter adapter) {
        return adapter.items;
    }

    public static OrderDetailAty2 activityOf(OrderDetailAdapter adapter) {
        return adapter.activity;
    }
    
    /**
     * Joins the parts with three-space gaps and replaces the middle space of each gap with a
     * vertical-line image. For example, "ab", "xyz" and "5" give "ab   xyz   5": the first span
     * covers index 3 (length1 + 1) and the second covers index 9 (2 + 3 + 3 + 1).
     */
    private SpannableString buildSeparatedText(String beginDateRange, String timeCycle, String subclassesCount)
    {
        int length1 = beginDateRange.length();
        int length2 = timeCycle.length();
        int length3 = subclassesCount.length();
        // The drawable is given its intrinsic size as bounds, because the image span draws within
        // whatever bounds the drawable already has.
        Drawable line = activity.getResources().getDrawable(R.drawable.icon_small_vertical_line);
        line.setBounds(0, 0, line.getMinimumWidth(), line.getMinimumHeight());
        
        // An empty timeCycle drops the middle part entirely, so only one separator is placed,
        // between the date text and the count.
        if (length2 == 0) {
            SpannableString split = new SpannableString(beginDateRange + "   " + subclassesCount);
            split.setSpan(new CenterImageSpan(line, DynamicDrawableSpan.ALIGN_BASELINE), length1 + 1, length1 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return split;
        }
        SpannableString split = new SpannableString(beginDateRange + "   " + timeCycle + "   " + subclassesCount);
        split.setSpan(new CenterImageSpan(line, DynamicDrawableSpan.ALIGN_BASELINE), length1 + 1, length1 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        split.setSpan(new CenterImageSpan(line, DynamicDrawableSpan.ALIGN_BASELINE), length1 + 3 + length2 + 1, length1 + 3 + length2 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return split;
    }
        
    /**
     * Returns the live backing list rather than a copy. A caller that changes it must notify the
     * adapter itself.
     */
    public List<Object> getItemList()
    {
        return items;
    }

    /**
     * Maps null to the empty string so that concatenation never inserts the text "null".
     */
    private static String orEmpty(String s) {
        return s != null ? s : "";
    }

    /**
     * Rebuilds every row from the order but does not call any notify method. The caller must
     * refresh the RecyclerView afterwards.
     */
    public void buildItems(Order3 order) {
        // The list is cleared first, so an order with no sub-orders leaves the screen with no rows
        // at all, not even the header.
        items.clear();
        if (order.various == null || order.various.size() == 0)
            return;

        // Only states 1, 2, 3, 4, 5, 6 and 8 get a label. Any other state leaves statusText null,
        // and the header binds that as empty text.
        final int status = order.state;
        HeaderItem header = new HeaderItem(order);
        if (status == 2 || status == 5)
            header.statusText = "已支付";
        else if (status == 1)
            header.statusText = "待支付";
        else if (status == 6)
            header.statusText = "已取消";
        else if (status == 3)
            header.statusText = "已超时";
        else if (status == 4)
            header.statusText = "已退款";
        else if (status == 8)
            header.statusText = "退款中";
        // The header is always the first row whenever anything is built, and markInCart relies on
        // finding it.
        items.add(header);

        // The address block is shown only when the order carries an address snapshot. It is
        // preceded by a 10dp full-width spacer.
        if (order.address_snapshot != null)
        {
            
            AddressItem addr = new AddressItem();
            // Receiver and mobile fall back to empty text so the address span builder never
            // receives null.
            addr.receiverName = order.address_snapshot.receiver != null ? order.address_snapshot.receiver : "";
            addr.mobile = order.address_snapshot.mobile != null ? order.address_snapshot.mobile : "";
            // Each part goes through orEmpty, so a missing part adds nothing rather than the text
            // "null". The null check below only guards the type; the concatenation itself
            // never yields null.
            addr.address = orEmpty(order.address_snapshot.province) + orEmpty(order.address_snapshot.city) + orEmpty(order.address_snapshot.district) + orEmpty(order.address_snapshot.address);
            if (addr.address == null)
                addr.address = "";
            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
            items.add(addr);
        }
        
        // The product type chooses the course layout below. totalPrice is captured here for the
        // price row.
        final Order3.ProductType orderType = order.getProductType();
        int totalPrice = order.total_price;
        
        // Multi-course orders mix standalone courses and union bundles, ordered so the most
        // recently carted entry comes first.
        if (orderType == Order3.ProductType.MultiOrder)
        {
            if (order.various != null) {
                // allItems holds one SortItem per standalone course (kind 1, keyed by goods_id)
                // and one per union bundle (kind 2, keyed by union id).
                List<SortItem> allItems = new ArrayList<>();
                // Collects the ClassItems of each union, keyed by union id and kept in encounter
                // order until they are sorted later.
                Map<String, List<ClassItem>> unionGroups = new HashMap<>();
                for (Order3.SubOrder subOrder: order.various) {
                    // Each sub-order gets its own ClassItem, and all of them share the same parent
                    // order.
                    ClassItem item = new ClassItem(order);
                    item.subOrder = subOrder;
                    boolean isUnion = false;
                    if (order.union_info != null) {
                        for (GetUnionResponse.Data union : order.union_info) {
                            for (GoodsInfo goods : union.getClass_list()) {
                                // Membership is decided by class_id alone. The first union whose
                                // class_list contains the course claims it, and the break stops
                                // the scan of that union's list. Later unions are then skipped as
                                // well, so a course listed in two unions joins only the first
                                // one.
                                if (subOrder.class_id.equals(goods.getClass_id()))
                                {
                                    isUnion = true;
                                    // The position within the union comes from the matching goods
                                    // entry, narrowed to int.
                                    item.sort = (int) goods.getSort();
                                    // Get-or-create for the union's list. Putting it back under
                                    // the same key is harmless when the list already existed.
                                    List<ClassItem> list = unionGroups.get(union.getUnion_id());
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        list.add(item);
                                    } else {
                                        list.add(item);
                                    }
                                    unionGroups.put(union.getUnion_id(), list);
                                    break;
                                }
                            }
                            if (isUnion) {
                                break;
                            }
                        }
                    }
                    // A course that matched no union becomes a standalone entry sorted by its own
                    // cart time.
                    if (!isUnion) {
                        allItems.add(new SortItem(subOrder.in_cart_at, 1, subOrder.goods_id, item));
                    }
                }
                // A union's sort time is the latest cart time among its members. For example,
                // members carted at 100 and 250 place the block at 250. Starting from 0 means a
                // union whose times are all 0 or less sorts at 0.
                for (Map.Entry<String, List<ClassItem>> entry : unionGroups.entrySet()) {
                    long maxInCartAt = 0;
                    for (ClassItem item : entry.getValue()) {
                        if (item.subOrder.in_cart_at > maxInCartAt) {
                            maxInCartAt = item.subOrder.in_cart_at;
                        }
                    }
                    allItems.add(new SortItem(maxInCartAt, 2, entry.getKey(), null));
                }
                // Collections.sort is stable, so entries with equal times keep insertion order.
                // Standalone courses come before union blocks, and union blocks among themselves
                // keep HashMap iteration order.
                Collections.sort(allItems, new Comparator<SortItem>() {
                    @Override
                    public int compare(SortItem item1, SortItem item2) {
                        // Orders by sortTime descending, so the most recently carted row or union
                        // block comes first; equal times compare as equal.
                        return Long.compare(item2.sortTime, item1.sortTime);
                    }
                });

                // index counts every entry in allItems, both kinds, so "first" and "last" below
                // refer to the whole sorted list.
                int index = 0;
                for (SortItem sortItem : allItems) {
                    // Standalone rows get a 10dp spacer above only when they come first, a 10dp
                    // spacer below when they come last, and otherwise a 1dp divider inset by 16dp.
                    // For three standalone rows A, B, C this gives 10dp, A, 1dp, B, 1dp, C, 10dp.
                    if (sortItem.kind == 1) {                        
                        if (index == 0) {
                            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
                        }
                        items.add(sortItem.item);
                        if (index == allItems.size() - 1)
                            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
                        else 
                            items.add(new DividerItem(DensityUtil.dp2px(1), DensityUtil.dp2px(16)));
                    } else {
                        // Union entries were created from unionGroups' own keys, so the lookup
                        // finds the member list built earlier.
                        if (unionGroups.containsKey(sortItem.key)) {
                            List<ClassItem> unionItems = unionGroups.get(sortItem.key);
                            if (unionItems != null) {
                                // Members are ordered by ascending sort value before they are
                                // emitted.
                                Collections.sort(unionItems, new Comparator<ClassItem>() {
                                    @Override
                                    public int compare(ClassItem item1, ClassItem item2) {
                                        return item1.sort - item2.sort > 0 ? 1 : -1;
                                    }
                                });

                                // Finds the union data whose id matches this block by scanning
                                // union_info and taking the first match.
                                GetUnionResponse.Data union = null;
                                if (order.union_info != null) {
                                    for (GetUnionResponse.Data data : order.union_info) {
                                         if (data.getUnion_id().equals(sortItem.key)) {
                                             union = data;
                                             break;
                                         }
                                    }
                                }
                                // A union block is laid out as a 10dp spacer, the header, a
                                // full-width 1dp line, the members separated by inset 1dp lines,
                                // an optional gift row, and a closing 10dp spacer.
                                items.add(new DividerItem(DensityUtil.dp2px(10), 0));
                                // The header's order number is taken from the first member's
                                // sub-order after sorting.
                                items.add(new UnionHeaderItem(unionItems.get(0).subOrder.order_no , union));
                                items.add(new DividerItem(DensityUtil.dp2px(1), 0));
                                int inner = 0;
                                for (ClassItem item : unionItems) {
                                    items.add(item);
                                    // Inner dividers go only between members, never after the last
                                    // one.
                                    if (inner < unionItems.size() - 1) {
                                        items.add(new DividerItem(DensityUtil.dp2px(1), DensityUtil.dp2px(16)));
                                    }
                                    inner++;
                                }
                                // The gift row is added only when the union lists at least one
                                // materials entry. A 1dp line separates it from the last member.
                                if (union.getMaterials_info().size() > 0) {
                                    items.add(new DividerItem(DensityUtil.dp2px(1), 0));
                                    items.add(new MaterialsItem(union));
                                }
                                items.add(new DividerItem(DensityUtil.dp2px(10), 0));
                            }
                        }
                    }
                    index++;
                }
            }
        }
        else if (orderType == Order3.ProductType.LiveClass || orderType == Order3.ProductType.SubLiveClass) {
            // Live and sub-live orders show only the first sub-order, wrapped in 10dp spacers.
            ClassItem item = new ClassItem(order);
            item.subOrder = order.various.get(0);
            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
            items.add(item);
            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
        }
        else if (orderType == Order3.ProductType.OfflineClass) {
            // Offline orders follow the same one-row layout, using the first sub-order.
            ClassItem item = new ClassItem(order);
            item.subOrder = order.various.get(0);
            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
            items.add(item);
            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
        } else {
            // Any other product type also shows only its first sub-order.
            ClassItem item = new ClassItem(order);
            item.subOrder = order.various.get(0);
            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
            items.add(item);
            items.add(new DividerItem(DensityUtil.dp2px(10), 0));
        }

        PriceItem price = new PriceItem();
        price.realPrice = order.real_price;
        price.totalPrice = totalPrice;
        // The coupon total is the sum of positive sub-order coupon amounts. For example, 300, 0
        // and 200 give 500, and zero or negative values add nothing.
        price.couponPrice = 0;
        if (order.various != null) {
            for (Order3.SubOrder subOrder : order.various) {
                if (subOrder.coupon_price > 0) {
                    price.couponPrice += subOrder.coupon_price;
                }
            }
        } else {
            if (order.coupon_price > 0) {
                price.couponPrice = order.coupon_price;
            }
        }
        // The price row follows all course rows and comes just before the footer.
        items.add(price);
        
        // The footer copies the order's identifiers and timestamps, which are in seconds and are
        // formatted at bind time.
        FooterItem footer = new FooterItem();
        footer.state = status;
        footer.orderNo = order.order_no;
        footer.orderAt = order.order_at;
        footer.paymentNo = order.payment_no;
        // When the first sub-order has the same order number as the order, payment channel and
        // charge time are read from that sub-order. Otherwise they come from the order itself.
        if (order.various != null && order.various.size() > 0 && order.order_no.equals(order.various.get(0).order_no)) {
            footer.channel = order.various.get(0).channel;
            footer.chargeAt = order.various.get(0).charge_at;
        } else {
            footer.channel = order.channel;
            footer.chargeAt = order.charge_at;
        }
        // Matching is by substring with precedence "zxb" over "wx" over "ali", and anything else
        // becomes the generic label. For example, "wx_app" maps to the WeChat label, and a string
        // containing both "zxb" and "wx" maps to the study-coin label.
        if (footer.channel != null) {
            String channel = footer.channel;
            String aliOrOther = (channel.contains("ali") ? "支付宝" : "其他");
            String wxOrOther = (channel.contains("wx") ? "微信" : aliOrOther);
            footer.channel = (channel.contains("zxb") ? "学习币" : wxOrOther);
        }
        items.add(footer);
    }
    
    /**
     * Base for rows that keep a reference to the whole order. The header and course rows read its
     * state and number.
     */
    public static class OrderItem {
        public Order3 order;
        public OrderItem(Order3 order) {
            this.order = order;
        }
    }
    
    /**
     * inCart starts at 0 and only markInCart sets it to 1. That value switches the add-to-cart
     * button's text and disables its action.
     */
    public static class HeaderItem extends OrderItem {
        public String statusText;
        public int inCart;
        
        public HeaderItem(Order3 order) {
            super(order);
        }
    }

    /**
     * subOrder is the sub-order this row shows. sort is set only for union members and orders them
     * within their block.
     */
    public static class ClassItem extends OrderItem {
        public Order3.SubOrder subOrder;
        public int sort;

        public ClassItem(Order3 order) {
            super(order);
        }
    }

    /**
     * orderAt and chargeAt are epoch seconds. channel holds the display label once buildItems has
     * mapped it.
     */
    public static class FooterItem {
        public int state;
        public String orderNo;
        public long orderAt;
        public long chargeAt;
        public String channel;
        public String paymentNo;
    }

    /**
     * All three fields are non-null when built by buildItems.
     */
    public static class AddressItem {
        public String receiverName;
        public String mobile;
        public String address;
    }

    /**
     * Amounts are integers in the unit PriceFormatter expects. The discount shown is derived from
     * them at bind time.
     */
    public static class PriceItem {
        public int totalPrice;
        public int realPrice;
        public int couponPrice;
    }

    /**
     * height and margin are already converted to pixels by dp2px when the row is built. The margin
     * is applied to both sides.
     */
    public static class DividerItem {
        private int height;
        private int margin;
        public DividerItem(int height, int margin)
        {
            this.height = height;
            this.margin = margin;
        }

        public static int getHeight(DividerItem item) {
            return item.height;
        }

        public static int getMargin(DividerItem item) {
            return item.margin;
        }
    }

    /**
     * kind 1 is a standalone course carrying its ClassItem. kind 2 is a union block whose key is
     * the union id and whose item is null.
     */
    public static class SortItem {
        public long sortTime;
        public int kind;
        public String key;
        public ClassItem item;
        public SortItem(long sortTime, int kind, String key, ClassItem item)
        {
            this.sortTime = sortTime;
            this.kind = kind;
            this.key = key;
            this.item = item;
        }
    }

    /**
     * union is null when no union_info entry had this block's id. Both the binder and the click
     * handler check for that case.
     */
    public static class UnionHeaderItem {
        private String orderNo;
        private GetUnionResponse.Data union;

        public UnionHeaderItem(String orderNo, GetUnionResponse.Data union) {
            this.orderNo = orderNo;
            this.union = union;
        }

        public static GetUnionResponse.Data getUnion(UnionHeaderItem item) {
            return item.union;
        }
        public static String getOrderNo(UnionHeaderItem item) {
            return item.orderNo;
        }

    }

    /**
     * Finds the first HeaderItem, marks it as carted and refreshes only that row. After buildItems
     * produces rows the header is at position 0.
     */
    public void markInCart() {
        int index = 0;
        for (Object item : items) {
            if (item instanceof HeaderItem) {
                ((HeaderItem) item).inCart = 1;
                break;
            }
            index++;
        }
        notifyItemChanged(index);
    }
    
    
    /**
     * One adapter position per element of items, spacers included.
     */
    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Checks the row's runtime class. HeaderItem and ClassItem share only OrderItem as a parent,
     * so the order of these tests does not change the result.
     */
    @Override
    public int getItemViewType(int position)
    {
        Object item = items.get(position);
        if (item instanceof HeaderItem)
            return TYPE_HEADER;
        if (item instanceof FooterItem)
            return TYPE_FOOTER;
        if (item instanceof ClassItem)
            return TYPE_CLASS;
        if (item instanceof AddressItem)
            return TYPE_ADDRESS;
        if (item instanceof PriceItem)
            return TYPE_PRICE;
        if (item instanceof DividerItem)
            return TYPE_DIVIDER;
        if (item instanceof UnionHeaderItem)
            return TYPE_UNION_HEADER;
        if (item instanceof MaterialsItem)
            return TYPE_PRIZE;
        // Any row object of an unlisted class fails fast here, during layout.
        throw new RuntimeException("OrderDetailAdapter getItemViewType() : unknown itemview type!");
    }

    /**
     * Only the header, course, union-header and gift holders get the shared listener. Footer,
     * address, price and divider rows are not clickable.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_header, parent, false);
            HeaderViewHolder headerHolder = new HeaderViewHolder(view);
            holder = headerHolder;
            HeaderViewHolder.setClickListener(headerHolder, clickListener);
        }
        else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        else if (viewType == TYPE_CLASS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_class, parent, false);
            ClassViewHolder classHolder = new ClassViewHolder(view);
            holder = classHolder;
            ClassViewHolder.setClickListener(classHolder, clickListener);
        }
        else if (viewType == TYPE_ADDRESS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_address, parent, false);
            holder = new AddressViewHolder(view);
        }
        else if (viewType == TYPE_PRICE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail_price, parent, false);
            holder = new PriceViewHolder(view);
        }
        else if (viewType == TYPE_DIVIDER) {
            // Spacers use the common divider holder. Its height, colour and margins are set on
            // every bind.
            holder = CommonDividerVH.create(parent);
        }
        else if (viewType == TYPE_UNION_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_confirm_union_header, parent, false);
            holder = new UnionHeaderViewHolder(view);
            ((UnionHeaderViewHolder)holder).clickListener = clickListener;
        }
        else if (viewType == TYPE_PRIZE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_union_union_prize, parent, false);
            holder = new PrizeViewHolder(view);
            ((PrizeViewHolder)holder).clickListener = clickListener;
        }
        return holder;
    }

    /**
     * Holders are recycled, so each branch first resets visibility and text on views a previous
     * row may have changed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Both buttons start hidden, and only the pending and cancelled/timed-out branches
            // show them again.
            HeaderViewHolder.getButton1(headerHolder).setVisibility(View.GONE);
            HeaderViewHolder.getButton2(headerHolder).setVisibility(View.GONE);
            final HeaderItem item = (HeaderItem) items.get(position);
            HeaderViewHolder.getStateView(headerHolder).setText(item.statusText);
            final int orderState = item.order.state;
            boolean isActivity = false;
            // The group-buy flag comes from the first sub-order alone, and it hides the
            // add-to-cart button for such orders.
            if (item.order.various != null && item.order.various.size() > 0 && item.order.various.get(0).activity_type == 1) {
                // 拼团服务
                isActivity = true;
            }
            // States 2 and 5 are shown as paid, with a green label and the paid icon.
            if (orderState == 2 || orderState == 5) {
                HeaderViewHolder.getStateView(headerHolder).setTextColor(COLOR_GREEN);
                HeaderViewHolder.getStateView(headerHolder).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_payed, 0, 0, 0);
            }else if (orderState == 1)
            {
                HeaderViewHolder.getStateView(headerHolder).setTextColor(COLOR_RED);
                HeaderViewHolder.getStateView(headerHolder).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_warning, 0, 0, 0);
                HeaderViewHolder.getButton1(headerHolder).setVisibility(View.VISIBLE);
                HeaderViewHolder.getButton1(headerHolder).setStrokeColor(0x99333333);
                HeaderViewHolder.getButton1(headerHolder).setTextColor(0x99333333);
                HeaderViewHolder.getButton1(headerHolder).setText("取消");
                // Tags 12 and 20 are read by the listener to choose between cancelling and paying.
                HeaderViewHolder.getButton1(headerHolder).setTag(12);
                HeaderViewHolder.getButton2(headerHolder).setVisibility(View.VISIBLE);
                HeaderViewHolder.getButton2(headerHolder).setStrokeColor(0xff00c7bf);
                HeaderViewHolder.getButton2(headerHolder).setTextColor(0xff00c7bf);
                HeaderViewHolder.getButton2(headerHolder).setText("去支付");
                HeaderViewHolder.getButton2(headerHolder).setTag(20);

                // 下单后 30 分钟内显示支付倒计时
                long current = System.currentTimeMillis() / 1000L;
                // order_at is compared in seconds against a 1800-second window. For example, 1000
                // seconds after ordering, diff is 800, which shows as 13:20. The text is fixed
                // when the row is bound and does not count down on its own.
                if (current - item.order.order_at < 1800) {
                    long diff = 1800 - (current - item.order.order_at);
                    int min = (int)(diff / 60);
                    int sec = (int)(diff % 60);
                    HeaderViewHolder.getButton2(headerHolder).setText(String.format("去支付(%1$02d:%2$02d)", min, sec));	
                } else {
                	HeaderViewHolder.getButton2(headerHolder).setText("去支付(已超时)");

                }
                
            } else if (orderState == 3 || orderState == 6) {
                // States 3 and 6 get the clock icon in grey and may offer to put the order's
                // courses back into the cart.
                HeaderViewHolder.getStateView(headerHolder).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_time, 0, 0, 0);
                HeaderViewHolder.getStateView(headerHolder).setTextColor(0x99333333);
      			// 添加该订单的课程到购物车
                if (item.order.getProductType() == Order3.ProductType.MultiOrder && !isActivity) {
                    // The button's visibility also depends on CartFeatureFlags, so it can stay
                    // hidden even for an eligible order.
                    HeaderViewHolder.getButton1(headerHolder).setVisibility(CartFeatureFlags.featureEnabled ? View.VISIBLE : View.GONE);
                    // Both branches use tag 13. The listener ignores the tap when inCart is
                    // already 1.
                    if (item.inCart == 1) {  // 已经入购物车了
                        HeaderViewHolder.getButton1(headerHolder).setStrokeColor(0x99333333);
                        HeaderViewHolder.getButton1(headerHolder).setTextColor(0x99333333);
                        HeaderViewHolder.getButton1(headerHolder).setText("已入购课单");
                        HeaderViewHolder.getButton1(headerHolder).setTag(13);
                    } else {
                        HeaderViewHolder.getButton1(headerHolder).setStrokeColor(0xff00c7bf);
                        HeaderViewHolder.getButton1(headerHolder).setTextColor(0xff00c7bf);
                        HeaderViewHolder.getButton1(headerHolder).setText("加入购课单");
                        HeaderViewHolder.getButton1(headerHolder).setTag(13);
                    }
                }
            } else {
                // States without their own branch, such as 4 and 8, get the clock icon in grey and
                // no buttons.
                HeaderViewHolder.getStateView(headerHolder).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_new_time, 0, 0, 0);
                HeaderViewHolder.getStateView(headerHolder).setTextColor(0x99333333);
            }
        }
        else if (viewType == TYPE_FOOTER) {
            FooterViewHolder footerHolder = (FooterViewHolder)holder;
            FooterItem item = (FooterItem) items.get(position);

            // The order number and order time are always listed. Payment time, channel and
            // merchant number appear only for paid, refunded or refunding states.
            StringBuilder builder = new StringBuilder();
            builder.append("订单号：" + item.orderNo + "\n");
            builder.append("下单时间：" + dateTimeFormat.format(new Date(item.orderAt * 1000L)) + "\n");

            if (item.state == 2 || item.state == 5 || item.state == 4 || item.state == 8) {
                builder.append("支付时间：" + dateTimeFormat.format(new Date(item.chargeAt * 1000L)) + "\n");
                builder.append("支付方式：" + item.channel + "\n");
                // The merchant number line is omitted when paymentNo is null or empty.
                if (!TextUtils.isEmpty(item.paymentNo)) {
                    builder.append("商户单号：" + item.paymentNo + "\n");
                }
            }
            FooterViewHolder.getFooterView(footerHolder).setText(builder);
        } else if (viewType == TYPE_CLASS) {
            ClassViewHolder classHolder = (ClassViewHolder)holder;
            // The row starts disabled and all optional views start hidden. Only the multi/live
            // branch re-enables the row, and each branch shows what it needs.
            classHolder.itemView.setEnabled(false);
            ClassViewHolder.getActionView(classHolder).setVisibility(View.GONE);
            ClassViewHolder.getAction2View(classHolder).setVisibility(View.GONE);
            ClassViewHolder.getTimeView(classHolder).setVisibility(View.GONE);
            ClassViewHolder.getLeftNumView(classHolder).setVisibility(View.GONE);
            ClassViewHolder.getPresentLayout(classHolder).setVisibility(View.GONE);
            ClassViewHolder.getGroupStateView(classHolder).setVisibility(View.GONE);
            ClassViewHolder.getTeacherView(classHolder).setVisibility(View.GONE);

            ClassItem item = (ClassItem) items.get(position);
            // The title falls back to the order's title when the row has no sub-order.
            String title = item.subOrder == null ? item.order.title : item.subOrder.subject;
            int price = item.subOrder.real_price;
            Order3.ProductType type = item.subOrder == null ? item.order.getProductType() : item.subOrder.getProductType();
            ClassViewHolder.getTitleView(classHolder).setText(title);
            ClassViewHolder.getTitleView(classHolder).setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // The price shows the sub-order's payable amount with the currency symbol in front.
            ClassViewHolder.getPriceView(classHolder).setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(price));

            if (type == Order3.ProductType.OnlineClass) {
                // Online-class details appear only once the whole order is in a paid state (2 or
                // 5).
                if (item.order.state == 2 || item.order.state == 5) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("开课时间：" + dateFormat.format(new Date(item.subOrder.begin_at * 1000L)) + "\n");
                    // The row index is shown as stored, and the column is shown one higher. For
                    // example, seat_x 0 appears as column 1.
                    builder.append(String.format("座位：第%s排第%s列\n", item.subOrder.seat_y, item.subOrder.seat_x + 1));
                    builder.append("地点：" + item.subOrder.place);
                    ClassViewHolder.getTimeView(classHolder).setVisibility(View.VISIBLE);
                    ClassViewHolder.getTimeView(classHolder).setText(builder);

                    if (item.subOrder.state == 2 || item.subOrder.state == 5) {
                        ClassViewHolder.getActionView(classHolder).setText("电子听课证");
                        ClassViewHolder.getActionView(classHolder).setTag(11);
                        ClassViewHolder.getActionView(classHolder).setVisibility(View.VISIBLE);

                        long current = System.currentTimeMillis() / 1000L;
                        // A refund is offered only before the class begins and when
                        // canRefundForLive allows it. The button uses tag 12.
                        if (item.subOrder.begin_at > current && item.subOrder.canRefundForLive()) {
                            ClassViewHolder.getAction2View(classHolder).setVisibility(View.VISIBLE);
                            ClassViewHolder.getAction2View(classHolder).setTag(12);
                            ClassViewHolder.getAction2View(classHolder).setText("申请退款");
                        }
                    }

                    if (item.subOrder.state == 4 || item.subOrder.state == 8) {
                        // Sub-order state 4 shows the refunded label and state 8 shows the
                        // refunding label.
                        ClassViewHolder.getRefundView(classHolder).setText(item.subOrder.state == 4 ? "已退款" : "退款中");
                        ClassViewHolder.getRefundView(classHolder).setVisibility(View.VISIBLE);
                    } else {
                        ClassViewHolder.getRefundView(classHolder).setVisibility(View.GONE);
                    }
                }
            }
            else if (type == Order3.ProductType.OfflineClass) {
                // Offline courses show a date range built from begin and end seconds converted to
                // milliseconds.
                String beginDateRange = DateRangeFormat.format(item.subOrder.begin_at * 1000L, item.subOrder.end_at * 1000L);
                ClassViewHolder.getTimeView(classHolder).setVisibility(View.VISIBLE);
                ClassViewHolder.getTimeView(classHolder).setText(beginDateRange);

                String activityStatusText = "";
                int color = COLOR_GREEN;
                // Group-buy state 1 also shows the share button with tag 10. State 3 switches the
                // status colour to red.
                if (item.subOrder.activity_type == 1 && item.subOrder.activity_info != null) {
                	if (item.subOrder.activity_info.state == 1) {
                		activityStatusText = "拼团中...";
                		ClassViewHolder.getActionView(classHolder).setText("分享完成拼团");
                        ClassViewHolder.getActionView(classHolder).setTag(10);
                        ClassViewHolder.getActionView(classHolder).setVisibility(View.VISIBLE);
						
                	}
                	if (item.subOrder.activity_info.state == 2) {
                		activityStatusText = "拼团成功";
                	}
                	if (item.subOrder.activity_info.state == 3) {
                		activityStatusText = "拼团失败";
                		color = COLOR_RED;
                	}
                }
                // The group status label is shown only when one of the three states set it.
                if (!TextUtils.isEmpty(activityStatusText)) {
                	ClassViewHolder.getGroupStateView(classHolder).setText(activityStatusText);
                	ClassViewHolder.getGroupStateView(classHolder).setTextColor(color);
                	ClassViewHolder.getGroupStateView(classHolder).setVisibility(View.VISIBLE);
                } else {
                	ClassViewHolder.getGroupStateView(classHolder).setVisibility(View.GONE);
                }
            }
            else if (type == Order3.ProductType.MultiOrder || type == Order3.ProductType.LiveClass || type == Order3.ProductType.SubLiveClass) {
            	// Rows of these types are enabled so the container tap can open the course page.
            	classHolder.itemView.setEnabled(true);
            	// A row without a sub-order keeps the reset defaults beyond its title and price.
            	if (item.subOrder == null)
            		return;
                String beginDateRange = DateRangeFormat.format(item.subOrder.begin_at * 1000L, item.subOrder.end_at * 1000L);
                String timeCycle = item.subOrder.getTimeCycle();

                String activityStatusText = "";
                int color = COLOR_GREEN;
                // The group-buy status is read from this row's own sub-order.
                if (item.subOrder.activity_type == 1 && item.subOrder.activity_info != null) {
                	if (item.subOrder.activity_info.state == 1) {
                		activityStatusText = "拼团中...";
                		ClassViewHolder.getActionView(classHolder).setText("分享完成拼团");
                        ClassViewHolder.getActionView(classHolder).setTag(10);
                        ClassViewHolder.getActionView(classHolder).setVisibility(View.VISIBLE);
						
                	}
                	if (item.subOrder.activity_info.state == 2) {
                		activityStatusText = "拼团成功";
                	}
                	if (item.subOrder.activity_info.state == 3) {
                		activityStatusText = "拼团失败";
                		color = COLOR_RED;
                	}
                }
                
                // The remaining-chapters badge appears only when the sub-order lists fewer nested
                // items than subclasses_count. For example, 20 lessons with 12 listed shows 12
                // remaining.
                if (item.subOrder.various != null && 
                    item.subOrder.subclasses_count > item.subOrder.various.size()) {
                    ClassViewHolder.getLeftNumView(classHolder).setText("剩余" + item.subOrder.various.size() + "章节");
                    ClassViewHolder.getLeftNumView(classHolder).setVisibility(View.VISIBLE);
                }

                // The gift count is the sum of quantities across all material entries. For
                // example, entries of 2 and 1 show x 3.
                if (item.subOrder.material_info != null && item.subOrder.material_info.size() > 0) {
                	int materialCount = 0;
                	for (Order3.MaterialInfo materials : item.subOrder.material_info) {
                		materialCount += materials.quantity;
                	}
                	ClassViewHolder.getPresentView(classHolder).setText("教材&福利 x " + materialCount);
	                ClassViewHolder.getPresentLayout(classHolder).setVisibility(View.VISIBLE);
                } else {
                	ClassViewHolder.getPresentLayout(classHolder).setVisibility(View.GONE);
                }

                String totalClassText = "共" + item.subOrder.subclasses_count + "节";
                String refundText = "";
                // Paid sub-orders show the validity date and lesson count with a single separator,
                // because the middle part is empty.
                if (item.subOrder.getOrderState() == 2 || item.subOrder.getOrderState() == 5) {
                    String periodText = "有效期：" + dateFormat.format(new Date(item.subOrder.deadline_at * 1000L));
                    // The refund action reuses actionView and is set after the group-buy block. A
                    // refundable row that is also in a running group therefore ends up with tag 12
                    // and the refund text.
                    if (item.subOrder.canRefundForLive()) {
                        ClassViewHolder.getActionView(classHolder).setVisibility(View.VISIBLE);
                        ClassViewHolder.getActionView(classHolder).setTag(12);
                        ClassViewHolder.getActionView(classHolder).setText("申请退款");
                    }
                    ClassViewHolder.getTimeView(classHolder).setVisibility(View.VISIBLE);
                    ClassViewHolder.getTimeView(classHolder).setText(buildSeparatedText(periodText, "", totalClassText));
                }
                else {
                	// State 4 shows the refunded amount, state 8 shows a refunding label, and
                	// other unpaid states show no refund text.
                	if (item.subOrder.getOrderState() == 4) {
                    	refundText = "已退款 " + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(item.subOrder.refund_money);
                    }
                	else if (item.subOrder.getOrderState() == 8) {
                		refundText = "退款中";
                	}
                    ClassViewHolder.getTimeView(classHolder).setVisibility(View.VISIBLE);
                    // Unpaid sub-orders show the date range, time cycle and lesson count, with
                    // separators from buildSeparatedText.
                    ClassViewHolder.getTimeView(classHolder).setText(buildSeparatedText(beginDateRange, timeCycle, totalClassText));
                }
                if (!TextUtils.isEmpty(refundText)) {
                    ClassViewHolder.getRefundView(classHolder).setText(refundText);
                    ClassViewHolder.getRefundView(classHolder).setVisibility(View.VISIBLE);
                } else {
                    ClassViewHolder.getRefundView(classHolder).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(activityStatusText)) {
                	ClassViewHolder.getGroupStateView(classHolder).setText(activityStatusText);
                	ClassViewHolder.getGroupStateView(classHolder).setTextColor(color);
                	ClassViewHolder.getGroupStateView(classHolder).setVisibility(View.VISIBLE);
                } else {
                	ClassViewHolder.getGroupStateView(classHolder).setVisibility(View.GONE);
                }
            }
        } else if (viewType == TYPE_PRICE) {
            PriceViewHolder priceHolder = (PriceViewHolder)holder;
            PriceItem item = (PriceItem)items.get(position);
            // text1 shows the total, text2 the derived discount, text4 the coupon amount and text3
            // the payable price. For example, total 1000, real 700 and coupon 200 show a discount
            // of 100, a coupon of -200 and a payable 700. Math.max shows 0 when real plus coupon
            // exceeds the total.
            PriceViewHolder.getPriceView(priceHolder).setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(item.totalPrice));
            PriceViewHolder.getDiscountView(priceHolder).setText("-" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(Math.max(0, item.totalPrice - item.realPrice - item.couponPrice)));
            PriceViewHolder.getTotalView(priceHolder).setText("-" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(item.couponPrice));
            PriceViewHolder.getCouponView(priceHolder).setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(item.realPrice));
        } else if (viewType == TYPE_ADDRESS) {
            AddressViewHolder addrHolder = (AddressViewHolder)holder;
            AddressItem item = (AddressItem) items.get(position);
            // The receiver name and mobile sit on one line with the mobile in a lighter colour.
            // The address goes on the next line at 0.875 of the text size.
            SpannableStringBuilder builder = SpanTextBuilder
                    .newBuilder(item.receiverName, AddressViewHolder.getAddressView(addrHolder).getContext())
                    .setText("  ")
                    .setText(item.mobile).setForegroundColor(0x85333333)
                    .setText("\n")
                    .setText(item.address).setRelativeSize(0.875f)
                    .build();
            AddressViewHolder.getAddressView(addrHolder).setText(builder);
        } else if (viewType == TYPE_DIVIDER) {
        	CommonDividerVH dividerHolder = (CommonDividerVH)holder;
        	DividerItem item = (DividerItem)items.get(position);
        	// The height and the equal left and right margins come from the row, and the colour
        	// comes from the current theme.
        	dividerHolder.setHeight(DividerItem.getHeight(item));
        	dividerHolder.setColor(ThemeUtil.getDividerColor(dividerHolder.itemView.getContext()));
        	dividerHolder.setMargins(DividerItem.getMargin(item), DividerItem.getMargin(item));
        } else if (viewType == TYPE_UNION_HEADER) {
            UnionHeaderViewHolder unionHeaderHolder = (UnionHeaderViewHolder)holder;
            UnionHeaderItem item = (UnionHeaderItem)items.get(position);
            if (UnionHeaderItem.getUnion(item) != null) {
                String discountDesc;
                // Discount type 1 is shown as a rate, and any other type as an amount taken off. A
                // missing union leaves the title empty.
                if (UnionHeaderItem.getUnion(item).getDiscount_type() == 1) {
                    discountDesc = "已享" + UnionHeaderItem.getUnion(item).getDiscountStr() + "折";
                } else {
                    discountDesc = "已减" + UnionHeaderItem.getUnion(item).getDiscountStr();
                }
                unionHeaderHolder.titleView.setText(discountDesc);
            } else {
                unionHeaderHolder.titleView.setText("");
            }
        } else if (viewType == TYPE_PRIZE) {
            PrizeViewHolder prizeHolder = (PrizeViewHolder)holder;
            MaterialsItem item = (MaterialsItem)items.get(position);
            if (MaterialsItem.getMaterials(item) != null) {
                // The gift count sums the quantity of every materials entry of the union. A
                // missing union shows 0.
                int materialCount = 0;
                for (Order3.MaterialInfo m : MaterialsItem.getMaterials(item).getMaterials_info()) {
                    materialCount += m.quantity;
                }
                prizeHolder.textView.setText("联报赠品 x " + materialCount);
            } else {
                prizeHolder.textView.setText("联报赠品 x " + 0);
            }
        }
    }

    /**
     * Binds the state label and two buttons. Each button click is forwarded to the shared listener
     * together with the holder's current adapter position.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView stateView;
        private SuperTextView button1;
        private SuperTextView button2;
        private ItemClickListener clickListener;
        private TextView detailView;

        public HeaderViewHolder(View view) {
            super(view);
            stateView = view.findViewById(R.id.tv_state);
            button1 = view.findViewById(R.id.btn_1);
            button2 = view.findViewById(R.id.btn_2);
            detailView = view.findViewById(R.id.text1);
            button1.setOnClickListener(this);
            button2.setOnClickListener(this);
        }

        public static SuperTextView getButton1(HeaderViewHolder holder) {
            return holder.button1;
        }

        public static SuperTextView getButton2(HeaderViewHolder holder) {
            return holder.button2;
        }


        public static TextView getStateView(HeaderViewHolder holder) {
            return holder.stateView;
        }

        /**
         * Stores the listener on the holder and returns it unchanged to the caller.
         */
        public static ItemClickListener setClickListener(HeaderViewHolder holder, ItemClickListener listener) {
            holder.clickListener = listener;
            return listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The click goes to the listener first and is then reported to the Sensors Data click
            // tracker.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    /**
     * The layout's root view is itself the TextView, so the cast relies on that layout.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView footerView;

        public FooterViewHolder(View view) {
            super(view);
            footerView = (TextView) view;
        }

        public static TextView getFooterView(FooterViewHolder holder) {
            return holder.footerView;
        }
    }

    /**
     * The row root and both action views forward clicks. The listener tells them apart by tag, and
     * the root by its id.
     */
    public static class ClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView priceView;
        private SuperTextView leftNumView;
        private TextView timeView;
        private TextView refundView;
        private TextView presentView;
        private View presentLayout;
        private TextView groupStateView;
        private TextView teacherView;
        private SuperTextView actionView;
        private SuperTextView action2View;
        private ItemClickListener clickListener;


        /**
         * Every view is looked up once here, and onBindViewHolder reaches them through the static
         * getters.
         */
        public ClassViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            leftNumView = view.findViewById(R.id.tv_left_num);
            priceView = view.findViewById(R.id.tv_price);
            timeView = view.findViewById(R.id.tv_time);
            refundView = view.findViewById(R.id.tv_refund);
            presentView = view.findViewById(R.id.tv_present);
            actionView = view.findViewById(R.id.tv_action);
            action2View = view.findViewById(R.id.tv_action2);
            presentLayout = view.findViewById(R.id.ll_present);
            groupStateView = view.findViewById(R.id.tv_group_state);
            teacherView = view.findViewById(R.id.tv_teacher);
            view.setOnClickListener(this);
            actionView.setOnClickListener(this);
            action2View.setOnClickListener(this);
        }

        public static TextView getTitleView(ClassViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getPriceView(ClassViewHolder holder) {
            return holder.priceView;
        }

        public static TextView getRefundView(ClassViewHolder holder) {
            return holder.refundView;
        }

        public static TextView getTimeView(ClassViewHolder holder) {
            return holder.timeView;
        }

        public static TextView getPresentView(ClassViewHolder holder) {
            return holder.presentView;
        }
        
        public static SuperTextView getLeftNumView(ClassViewHolder holder) {
            return holder.leftNumView;
        }
        
        public static TextView getTeacherView(ClassViewHolder holder) {
        	return holder.teacherView;
        }
        
        public static TextView getGroupStateView(ClassViewHolder holder) {
        	return holder.groupStateView;
        }
        
        public static View getPresentLayout(ClassViewHolder holder) {
        	return holder.presentLayout;
        }
        
        public static SuperTextView getActionView(ClassViewHolder holder) {
        	return holder.actionView;
        }

        public static SuperTextView getAction2View(ClassViewHolder holder) {
            return holder.action2View;
        }

        public static ItemClickListener setClickListener(ClassViewHolder holder, ItemClickListener listener) {
            holder.clickListener = listener;
            return listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Forwards the tapped view and position so the listener can read the view's tag and
            // id.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    /**
     * The address layout's root is the TextView that receives the styled text.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressView;

        public AddressViewHolder(View view) {
            super(view);
            addressView = (TextView) view;
        }

        public static TextView getAddressView(AddressViewHolder holder) {
            return holder.addressView;
        }
    }

    /**
     * couponView is bound to text3 and totalView to text4. onBindViewHolder writes to them through
     * these getters.
     */
    public static class PriceViewHolder extends RecyclerView.ViewHolder {
        private TextView priceView;
        private TextView discountView;
        private TextView totalView;
        private TextView couponView;

        public PriceViewHolder(View view) {
            super(view);
            priceView = view.findViewById(R.id.text1);
            discountView = view.findViewById(R.id.text2);
            couponView = view.findViewById(R.id.text3);
            totalView = view.findViewById(R.id.text4);
        }

        public static TextView getPriceView(PriceViewHolder holder) {
            return holder.priceView;
        }

        public static TextView getDiscountView(PriceViewHolder holder) {
            return holder.discountView;
        }

        public static TextView getTotalView(PriceViewHolder holder) {
            return holder.totalView;
        }

        public static TextView getCouponView(PriceViewHolder holder) {
            return holder.couponView;
        }
    }
    
    /**
     * The whole union header row is clickable and opens the union screen through the shared
     * listener.
     */
    public static class UnionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ItemClickListener clickListener;

        public UnionHeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text1);
            // The arrow drawable is placed at the end of the title.
            Drawable drawable = titleView.getContext().getResources().getDrawable(R.drawable.icon_right_arrow);
            // The arrow is sized to 10dp here, and setCompoundDrawables keeps those bounds.
            drawable.setBounds(0, 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));
            titleView.setCompoundDrawables(null, null, drawable, null);
            view.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The listener resolves the position to a UnionHeaderItem and opens its union if one
            // is attached.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Wraps the union data whose materials list the gift row counts.
     */
    public static class MaterialsItem {
        private GetUnionResponse.Data materials;

        public MaterialsItem(GetUnionResponse.Data materials) {
            this.materials = materials;
        }

        public static GetUnionResponse.Data getMaterials(MaterialsItem item) {
            return item.materials;
        }

    }    

    /**
     * The whole gift row is clickable and forwards its position to the shared listener.
     */
    public static class PrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView textView;
        public ItemClickListener clickListener;
        
    	public PrizeViewHolder(View view) {
    		super(view);
    		textView = view.findViewById(R.id.text1);
    		view.setOnClickListener(this);
    	}

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The click is passed on with the current adapter position and then tracked.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }
}
