/*
 * Flattens a page of orders into a single RecyclerView row list and binds those rows. Each
 * supported Order3 is turned by buildItems into a fixed block: a top spacer, a header, one or more
 * sub-order rows, a footer and a bottom spacer. addOrders appends these blocks to the shared items
 * list, which getItemViewType, onBindViewHolder and the click listener all index by adapter
 * position. updateOrder swaps one order's block in place, while notifyPendingItems and
 * setItemHidden rebind single footers. Taps from the three holder types reach one listener, which
 * opens the order detail, the payment screen, the group share screen or the page's add-to-cart
 * bridge.
 */
package com.welriza.app.activity.payment.order.order_list;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.live.signup.ClassGroupShareAty;
import com.welriza.app.activity.payment.order.CartFeatureFlags;
import com.welriza.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.util.BoldTagSpan;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.common_adapter_vh.CommonShadowVH;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 订单列表页的adapter
 */
public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flat row list mixing SpacerItem, HeaderItem, SubOrderItem and FooterItem, whose indices are
     * the adapter positions. Of the methods that change it, only setItemHidden and
     * notifyPendingItems call a notify method.
     */
    private List<Object> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    public OrderListAty2.PageFragment fragment;

    private final int colorRed = 0xfff25555;
    private final int colorGreen = 0xff00c7bf;
    private final int colorGray = 0x66333333;
    private final int colorOrange = 0xffffa50d;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each code maps to exactly one item class.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CONTENT = 2;
    private static final int TYPE_FOOTER = 3;
    private static final int TYPE_SPACER = 4;

    /**
     * Takes the page fragment whose bridge handles add-to-cart taps; it is stored after the
     * listener is built but before any holder exists, so clicks always see it set.
     */
    public OrderListAdapter(OrderListAty2.PageFragment pf) {
        // One listener shared by every holder. It routes a tap by the row's view type and, for
        // footers, by whether the tapped view is the action button.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from getAdapterPosition(). It can be NO_POSITION (-1) while the
                // layout is pending, and such taps are ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int type = getItemViewType(position);
                Object o = items.get(position);

                if (type == TYPE_HEADER) {
                    HeaderItem h = (HeaderItem) o;
                    OrderDetailAty2.launch(findActivity(view.getContext()), h.orderNo);
                } else if (type == TYPE_CONTENT) {
                    SubOrderItem oc = (SubOrderItem) o;
                    OrderDetailAty2.launch(findActivity(view.getContext()), oc.orderNo);
                } else if (type == TYPE_FOOTER) {
                    FooterItem oc = (FooterItem) o;
                    // Footer taps on the action button (tv_right) act on actionType; taps
                    // elsewhere on the footer open the order detail, as header and content rows
                    // do.
                    if (view.getId() == R.id.tv_right) {
                        if (oc.actionType == 1) {
                            ChoosePayments2Aty.launch(view.getContext(), oc.price, oc.orderNo, oc.orderTime, 2);
                        } else if (oc.actionType == 2) {
                            // The last argument is 5 for offline-class products and 2 for every
                            // other product type, including a null productType when the order had
                            // no sub orders.
                            ClassGroupShareAty.start4(view.getContext(), oc.orderNo, oc.activityId + "", 0 /*布局参数用*/, oc.productType == Order3.ProductType.OfflineClass ? 5 : 2);
                        } else if (oc.actionType == 3) {
                            // isHidden is set by setItemHidden, so a hidden footer ignores further
                            // add-to-cart taps. The position passed on is the footer's own index
                            // in items, the same index setItemHidden takes.
                            if (!oc.isHidden) {
                                fragment.bridge.addToCart(oc.goodsIds, OrderListAdapter.this, position);
                            }
                        }
                    } else {
                        OrderDetailAty2.launch(findActivity(view.getContext()), oc.orderNo);
                    }
                }
            }
        };

        fragment = pf;
    }


    /**
     * Blank separator row. viewType is forwarded to CommonShadowVH.setViewType; buildItems uses 1
     * before a header and 0 after a footer. height is in dp and is converted to pixels on bind.
     */
    public static class SpacerItem {
        public int viewType;
        public int height;

        public SpacerItem(int viewType, int height) {
            this.viewType = viewType;
            this.height = height;
        }
    }

    /**
     * Top row of an order block. typeText picks the tag drawn on bind, while stateText and
     * stateColor come from the order state. Instances are only created by buildItems.
     */
    public static class HeaderItem {
        public String orderNo;
        public String typeText;
        public String stateText;
        public int stateColor;
        public int state;
        public boolean isGrouped;

        private HeaderItem() {
        }
    }

    /**
     * Product row. A chapterCount above zero shows a remaining-chapters tag, and isGrouped
     * prefixes the title with a group tag.
     */
    public static class SubOrderItem {
        public String orderNo;
        public String title;
        public long price;
        public boolean isGrouped;
        public int chapterCount;

        private SubOrderItem() {
        }
    }

    /**
     * Bottom row of an order block, carrying what the action button needs: price and orderTime for
     * payment and the countdown, activityId and productType for sharing, and goodsIds for the
     * cart.
     */
    public static class FooterItem {
        public String orderNo;
        public long price;
        public long orderTime;
        public int state;
        public boolean isGrouped;
        public int activityId;
        public int actionType = 0; // 0. 不显示， 1. 去支付 2. 分享 3. 加入购课单
        public boolean isHidden;
        public Order3.ProductType productType;
        public String goodsIds;

        private FooterItem() {
        }
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity, because a view's context
     * may wrap it. A context that is not a ContextWrapper, or a chain with no Activity, ends in
     * IllegalStateException.
     */
    private Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("The Context is not an Activity.");
    }

    /**
     * Appends one block per order, in list order. Orders whose product type buildItems does not
     * handle give an empty list and add no rows. Like clear and updateOrder, it does not notify
     * the RecyclerView, so the caller has to refresh the view afterwards.
     */
    public void addOrders(List<Order3> orders) {
        for (Order3 order : orders) {
            List<Object> list = buildItems(order);
            if (list.size() > 0) {
                items.addAll(list);
            }
        }
    }

    /**
     * Drops all rows without notifying the RecyclerView.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Rebinds every footer whose order state is 1 (pending payment), so its countdown text is
     * recomputed from the current time; other rows are not touched.
     */
    public void notifyPendingItems() {
        int idx = 0;
        for (Object i : items) {
            if (i instanceof FooterItem) {
                FooterItem footer = (FooterItem) i;
                if (footer.state == 1) {
                    notifyItemChanged(idx);
                }
            }
            idx++;
        }
    }

    /**
     * Marks the footer at position so its add-to-cart button stays gone and further taps on it are
     * ignored. Out-of-range positions and non-footer rows are skipped.
     */
    public void setItemHidden(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        if (item instanceof FooterItem) {
            FooterItem f = (FooterItem) item;
            f.isHidden = true;
            notifyItemChanged(position);
        }
    }

    /**
     * Replaces the block whose header has the same order number as o with a freshly built block,
     * which may hold a different number of sub rows. If the new block is empty or no header
     * matches, items is left as it was.
     */
    public void updateOrder(Order3 o) {
        List<Object> list = buildItems(o);
        if (list.size() == 0) {
            return;
        }
        // Index 1 is the header because every non-empty block from buildItems starts with a
        // spacer.
        HeaderItem newHeader = (HeaderItem) list.get(1);

        for (int i = 0; i < items.size(); ++i) {
            Object item = items.get(i);
            if (item instanceof HeaderItem) {
                HeaderItem hi = (HeaderItem) item;
                if (newHeader.orderNo.equals(hi.orderNo)) {
                    // 从HeaderItem前一位开始，用新生成的元素替换整个旧块（到footer后的spacer为止）
                    int k = i - 1;
                    int end = i;
                    // Finds the footer of the old block; end + 2 then covers the footer and the
                    // bottom spacer. Example: a block at indices 10 to 15 with two sub rows has
                    // its header at 11, so k is 10, end stops at the footer at 14 and becomes 16,
                    // subList(10, 16) is cleared, and the new block is inserted at 10.
                    while (end < items.size() && !(items.get(end) instanceof FooterItem)) {
                        end++;
                    }
                    // Math.min caps end at items.size() so subList never runs past the end of the
                    // list.
                    end = Math.min(end + 2, items.size());
                    items.subList(k, end).clear();
                    items.addAll(k, list);

                    return;
                }
            }
        }
    }

    /**
     * Builds the rows for one order in the fixed order spacer, header, sub rows, footer, spacer,
     * which updateOrder relies on. Only MultiOrder, LiveClass, SubLiveClass, OnlineClass and
     * MixRoomAndBoard produce rows; any other product type returns an empty list.
     */
    private List<Object> buildItems(Order3 o) {
        List<Object> items = new ArrayList<>();

        int state = o.state;
        // An order counts as grouped when its first sub order has activity_type 1; null or empty
        // various gives false.
        boolean isGrouped = o.various != null && o.various.size() > 0 && o.various.get(0).activity_type == 1 ? true : false;

        HeaderItem header = new HeaderItem();
        header.orderNo = o.order_no;
        header.stateColor = 0xff00c7bf;
        header.state = state;
        header.isGrouped = isGrouped;

        FooterItem footer = new FooterItem();
        footer.orderNo = o.order_no;
        footer.price = o.real_price;
        footer.orderTime = o.order_at;
        footer.state = state;
        footer.isGrouped = isGrouped;

        // activityId and productType stay at 0 and null when there is no sub order.
        if (o.various != null && o.various.size() > 0) {
            footer.activityId = o.various.get(0).activity_id;
            footer.productType = o.various.get(0).getProductType();
        }

        // Maps the numeric order state to the header label and colour. State 1 gets the orange
        // colour; every other state, including unknown ones, gets the grey one.
        if (state == 2 || state == 5) {
            header.stateText = "已支付";
            header.stateColor = 0x66333333;
        } else if (state == 1) {
            header.stateText = "待支付";
            header.stateColor = 0xffffa50d;
        } else if (state == 6) {
            header.stateText = "已取消";
            header.stateColor = 0x66333333;
        } else if (state == 3) {
            header.stateText = "已超时";
            header.stateColor = 0x66333333;
        } else if (state == 4) {
            header.stateText = "已退款";
            header.stateColor = 0x66333333;
        } else if (state == 8) {
            header.stateText = "退款中";
            header.stateColor = 0x66333333;
        } else {
            header.stateText = "未知";
            header.stateColor = 0x66333333;
        }


        Order3.ProductType type = o.getProductType();

        // For a combined order, the tag text comes from the first sub order's product type,
        // falling back to the generic label when there is no sub order or its type is not
        // recognised.
        if (type == Order3.ProductType.MultiOrder) {
            header.typeText = "其他";

            if (o.various != null && o.various.size() > 0) {
                Order3.ProductType type2 = o.various.get(0).getProductType();
                if (type2 == Order3.ProductType.OfflineClass) {
                    header.typeText = "线下班";
                } else if (type2 == Order3.ProductType.LiveClass || type2 == Order3.ProductType.SubLiveClass) {
                    header.typeText = "直播课";
                } else if (type2 == Order3.ProductType.MixRoomAndBoard) {
                    header.typeText = "食宿费";
                } else if (type2 == Order3.ProductType.OnlineClass) {
                    header.typeText = "冬夏令营";
                } else {
                    header.typeText = "其他";
                }
            }

            // Grouped orders get the share action when the first sub order's activity_info.state
            // is 1. This reads activity_info, so it must be non-null for grouped orders.
            if (isGrouped) {
                if (o.various.get(0).activity_info.state == 1) {
                    footer.actionType = 2;
                }
                if (state == 2) {
                    int sta = o.various.get(0).activity_info.state;
                }
            } else {
                if (o.state == 6 || o.state == 3 || o.state == 4) {// 已取消、超时、退款显示再次购买
                    footer.actionType = 3;
                }
            }

            // Checked last so that a pending order shows the pay action whatever the grouping
            // branch chose above.
            if (state == 1) {
                footer.actionType = 1;
            }

            items.add(new SpacerItem(1, 5));
            items.add(header);
            // Collects the goods_id of every sub order, including those added without a title,
            // into a JSON array string that the footer hands to the cart bridge.
            JSONArray goodsIdArray = new JSONArray();
            if (o.various != null) {
                for (Order3.SubOrder order2 : o.various) {
                    SubOrderItem sub = new SubOrderItem();
                    sub.orderNo = o.order_no;
                    // Title, grouping and price are filled only when the sub order has nested
                    // entries. Otherwise the row is still added, with a null title and a price of
                    // 0.
                    if (order2.various != null && order2.various.size() > 0) {
                        sub.title = order2.subject;
                        sub.isGrouped = isGrouped;
                        sub.price = order2.real_price;

                        // chapterCount is set to the number of nested entries only when
                        // subclasses_count exceeds it. A sub order with 10 subclasses and 4
                        // entries shows 4 remaining chapters; one with 4 and 4 shows no tag.
                        if (order2.subclasses_count > order2.various.size()) {
                            sub.chapterCount = order2.various.size();
                        }
                    }

                    items.add(sub);

                    goodsIdArray.put(order2.goods_id);
                }
            }
            footer.goodsIds = goodsIdArray.toString();
            items.add(footer);


            items.add(new SpacerItem(0, 5));
        } else if (type == Order3.ProductType.LiveClass || type == Order3.ProductType.SubLiveClass) {
            header.typeText = "直播课";
            footer.actionType = 0;

            SubOrderItem sub = new SubOrderItem();
            sub.orderNo = o.order_no;
            sub.price = footer.price;
            sub.isGrouped = isGrouped;

            if (o.various != null && o.various.size() > 0) {
                sub.title = o.various.get(0).subject;
            } else {
                sub.title = o.title;
            }

            if (isGrouped) {
                if (o.various.get(0).activity_info.state == 1) {
                    footer.actionType = 2;
                }

                if (state == 2) {
                    int sta = o.various.get(0).activity_info.state;

                }
            } else {
                if (o.state == 6 || o.state == 3 || o.state == 4) {// 已取消、超时、退款显示再次购买
                    footer.actionType = 3;
                }
            }

            // As in the combined branch, the pending state overrides the share or add-to-cart
            // choice made just above.
            if (state == 1) {
                footer.actionType = 1;
            }

            items.add(new SpacerItem(1, 5));
            items.add(header);
            items.add(sub);
            items.add(footer);
            items.add(new SpacerItem(0, 5));
        } else if (type == Order3.ProductType.OnlineClass) {
            header.typeText = "冬夏令营";
            if (state == 1) {
                footer.actionType = 1;
            }

            SubOrderItem sub = new SubOrderItem();
            sub.orderNo = o.order_no;
            sub.price = footer.price;

            if (o.various != null && o.various.size() > 0) {
                sub.title = o.various.get(0).subject;
            } else {
                sub.title = o.title;
            }

            items.add(new SpacerItem(1, 5));
            items.add(header);
            items.add(sub);
            items.add(footer);
            items.add(new SpacerItem(0, 5));
        } else if (type == Order3.ProductType.MixRoomAndBoard) {
            header.typeText = "食宿费";

            footer.actionType = 0; // 隐藏购买按钮

            SubOrderItem sub = new SubOrderItem();
            sub.orderNo = o.order_no;
            sub.price = footer.price;
            sub.title = o.title;

            items.add(new SpacerItem(1, 5));
            items.add(header);
            items.add(sub);
            items.add(footer);
            items.add(new SpacerItem(0, 5));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps a row to its type by class. Any other object in items ends in a RuntimeException, so
     * only the four item classes may be stored.
     */
    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        if (o instanceof HeaderItem) {
            return TYPE_HEADER;
        } else if (o instanceof SubOrderItem) {
            return TYPE_CONTENT;
        } else if (o instanceof SpacerItem) {
            return TYPE_SPACER;
        } else if (o instanceof FooterItem) {
            return TYPE_FOOTER;
        }

        throw new RuntimeException("OrderListAdapter getItemViewType() : unknown itemview type!");
    }

    /**
     * Sets every view a row uses on each call, because holders are reused across rows of the same
     * type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            HeaderItem o = (HeaderItem) items.get(position);
            String text = "其他";
            int color = 0xff00c7bf;
            int color2 = 0xff00c7bf;

            // The tag is chosen by the prefix of typeText. The offline-class prefix is shown under
            // a different label in orange; any other or null text falls back to the generic label
            // in the default colour.
            if (o.typeText != null) {
                if (o.typeText.startsWith("直播")) {
                    text = "直播课";
                    color = 0xff00c7bf;
                    color2 = 0xff00c7bf;
                } else if (o.typeText.startsWith("线下")) {
                    text = "面授课";
                    color = 0xffffa50d;
                    color2 = 0xffffa50d;
                } else if (o.typeText.startsWith("冬夏")) {
                    text = "冬夏令营";
                    color = 0xff00c7bf;
                    color2 = 0xff00c7bf;
                } else {
                    color = 0xff00c7bf;
                    color2 = 0xff00c7bf;
                }
            } else {
                color = 0xff00c7bf;
                color2 = 0xff00c7bf;
            }
            BoldTagSpan tagSpan = new BoldTagSpan(vh.titleOf(vh).getContext(),
                    color,
                    color2,
                    text, true);
            tagSpan.setMargin(0);

            // The header title holds only the tag: the span is laid over the first of two spaces
            // and replaces the whole previous text.
            SpannableString span = new SpannableString("  ");
            span.setSpan(tagSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vh.titleOf(vh).setText(span);

            vh.stateOf(vh).setText(o.stateText);
            vh.stateOf(vh).setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            vh.stateOf(vh).setTextColor(o.stateColor);

        } else if (type == TYPE_CONTENT) {
            ContentViewHolder vh = (ContentViewHolder) holder;
            SubOrderItem o = (SubOrderItem) items.get(position);
            // Grouped titles are prefixed with a one-character tag and a space, and the
            // BoldTagSpan over index 0 draws that character as a tag in the theme colour. Only
            // grouped titles go through Html.fromHtml.
            if (o.isGrouped) {
                SpannableString titleSp = new SpannableString("团 " + Html.fromHtml(o.title));
                int color = ThemeUtil.getThemeColor(vh.titleOf(vh).getContext());
                titleSp.setSpan(new BoldTagSpan(vh.titleOf(vh).getContext(), color, Color.WHITE, "团", false, true),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                vh.titleOf(vh).setText(titleSp);
            } else {
                vh.titleOf(vh).setText(o.title);
            }

            // Price text is the currency symbol followed by PriceFormatter.format of the stored
            // long price.
            SpannableStringBuilder builder = SpanTextBuilder.newBuilder(PriceFormatter.CURRENCY_SYMBOL, vh.priceOf(vh).getContext())
                    .setRelativeSize(1)
                    .setText(PriceFormatter.format(o.price))
                    .build();

            vh.priceOf(vh).setText(builder);

            // Visibility is set in both branches so a recycled holder does not keep the tag from
            // an earlier row.
            if (o.chapterCount > 0) {
                vh.tagOf(vh).setText("剩余" + o.chapterCount + "章节");
                vh.tagOf(vh).setVisibility(View.VISIBLE);
            } else {
                vh.tagOf(vh).setVisibility(View.GONE);
            }

        } else if (type == TYPE_FOOTER) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            FooterItem o = (FooterItem) items.get(position);
            // Footer price is built from a leading space, the currency symbol and the formatted
            // real price, with setRelativeSize(0.6f) called between the symbol and the price.
            SpannableStringBuilder builder = SpanTextBuilder.newBuilder(" ", vh.priceOf(vh).getContext())
                    .setText(PriceFormatter.CURRENCY_SYMBOL)
                    .setRelativeSize(0.6f)
                    .setText(PriceFormatter.format(o.price))
                    .build();

            vh.priceOf(vh).setText(builder);

            // actionType 0 hides the button entirely; any other value shows it before the
            // type-specific text is set.
            if (o.actionType == 0) {
                vh.actionOf(vh).setVisibility(View.GONE);
            } else {
                vh.actionOf(vh).setVisibility(View.VISIBLE);
                // Colours and clickability are reset on every bind because holders are recycled
                // between footers with different actions.
                vh.actionOf(vh).setTextColor(0xffffffff);
                vh.actionOf(vh).setSolid(0xff00c7bf);
                vh.actionOf(vh).setClickable(true);
                if (o.actionType == 1) {
                    // The pay window is 1800 seconds from orderTime, compared in seconds, so
                    // orderTime must be in epoch seconds. Example: an order placed 600 seconds ago
                    // has 1200 left and shows 20:00; at 1800 seconds or more, the button turns
                    // grey with the timeout text. The text changes only when the row is rebound,
                    // for example by notifyPendingItems.
                    long r = System.currentTimeMillis() / 1000;
                    int orderCountDown = 1800;
                    if (r - o.orderTime < orderCountDown) {
                        long remain = orderCountDown - (r - o.orderTime);
                        vh.actionOf(vh).setText(
                                String.format("去支付(%1$02d:%2$02d)", (int) (remain / 60), (int) (remain % 60))
                        );
                    } else {
                        vh.actionOf(vh).setSolid(0x66333333);
                        vh.actionOf(vh).setText(
                                "去支付(已超时)"
                        );
                        // An expired button is made unclickable; it is made clickable again at the
                        // start of the next bind of this holder.
                        vh.actionOf(vh).setClickable(false);
                    }

                } else if (o.actionType == 2) {
                    vh.actionOf(vh).setTextColor(0xffffffff);
                    // The share action replaces the default background with red.
                    vh.actionOf(vh).setSolid(0xfff25555);
                    vh.actionOf(vh).setText("分享完成拼团");
                } else if (o.actionType == 3) {
                    vh.actionOf(vh).setText("加入购课单");

                    // For add-to-cart, a hidden footer never shows the button. A visible one shows
                    // it only while CartFeatureFlags.featureEnabled is true, which is read at each
                    // bind.
                    if (o.isHidden) {
                        vh.actionOf(vh).setVisibility(View.GONE);
                    } else {
                        vh.actionOf(vh).setVisibility(CartFeatureFlags.featureEnabled ? View.VISIBLE : View.GONE);
                    }
                }
            }

        } else if (type == TYPE_SPACER) {
            // Spacer height is stored in dp and converted to pixels here on every bind.
            SpacerItem space = (SpacerItem) items.get(position);
            CommonShadowVH vh = (CommonShadowVH) holder;
            vh.setViewType(space.viewType);
            vh.setHeight(DensityUtil.dp2px(space.height));
        }
    }

    /**
     * Inflates one layout per type and attaches the shared click listener to header, content and
     * footer holders; spacer holders get no listener. A type outside the four codes returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order2_header, parent, false);
            vh = new HeaderViewHolder(itemView);
            HeaderViewHolder.setListener((HeaderViewHolder) vh, itemClickListener);
        } else if (viewType == TYPE_CONTENT) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order2_content, parent, false);
            vh = new ContentViewHolder(itemView);
            ContentViewHolder.setListener((ContentViewHolder) vh, itemClickListener);
        } else if (viewType == TYPE_SPACER) {
            vh = CommonShadowVH.create(parent);
        } else if (viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_order2_footer, parent, false);
            vh = new FooterViewHolder(itemView);
            FooterViewHolder.setListener((FooterViewHolder) vh, itemClickListener);

        }

        return vh;
    }

    /**
     * Header holder; the whole row is clickable and reports its adapter position to the shared
     * listener.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;

        private TextView stateView;

        private ItemClickListener listener;

        public HeaderViewHolder(View v) {
            super(v);
            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            stateView = v.findViewById(R.id.tv_order_state);

            v.setOnClickListener(this);
        }

        /**
         * Static accessors give the adapter access to the holder's private views.
         */
        public static TextView titleOf(HeaderViewHolder vh) {
            return vh.titleView;
        }


        public static TextView stateOf(HeaderViewHolder vh) {
            return vh.stateView;
        }

        public static ItemClickListener setListener(HeaderViewHolder vh, ItemClickListener listener) {
            vh.listener = listener;
            return listener;
        }

        /**
         * Passes getAdapterPosition() to the listener, which may be NO_POSITION while a layout is
         * pending, and then records the click with the Sensors Data tracker.
         */
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Content holder; like the header, the whole row is one click target reporting its adapter
     * position.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private SuperTextView tagView;

        private TextView priceView;

        private ItemClickListener listener;

        public ContentViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            tagView = (SuperTextView) v.findViewById(R.id.tv_tag);
            priceView = (TextView) v.findViewById(R.id.tv_price);

            v.setOnClickListener(this);
        }

        public static TextView titleOf(ContentViewHolder vh) {
            return vh.titleView;
        }

        public static TextView priceOf(ContentViewHolder vh) {
            return vh.priceView;
        }

        public static SuperTextView tagOf(ContentViewHolder vh) {
            return vh.tagView;
        }

        public static ItemClickListener setListener(ContentViewHolder vh, ItemClickListener listener) {
            vh.listener = listener;
            return listener;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Footer holder with two click targets: the action button and the rest of the row.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView priceView;

        private SuperTextView actionView;
        private ItemClickListener listener;

        public FooterViewHolder(View v) {
            super(v);
            priceView = (TextView) v.findViewById(R.id.tv_price);

            // The button and the row both use this holder as their click listener, and onClick
            // forwards the tapped view itself, so the shared listener can tell them apart by view
            // id.
            actionView = v.findViewById(R.id.tv_right);
            actionView.setOnClickListener(this);

            v.setOnClickListener(this);
        }

        public static TextView priceOf(FooterViewHolder vh) {
            return vh.priceView;
        }

        public static SuperTextView actionOf(FooterViewHolder vh) {
            return vh.actionView;
        }

        public static ItemClickListener setListener(FooterViewHolder vh, ItemClickListener listener) {
            vh.listener = listener;
            return listener;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
