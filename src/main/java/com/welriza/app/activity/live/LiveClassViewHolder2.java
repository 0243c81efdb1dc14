/*
 * Renders one course card in a RecyclerView for either a live course or an offline course, picking
 * fields by the runtime type passed to bind. bind fills the description, a date-range subtitle
 * with a lesson count, a type icon and up to five teacher chips, plus a coloured order-status
 * label for offline items. It then chooses, in this order, a group-offer price, a union tag on the
 * title or the regular price, and records the chosen offer on the item with setDiscountActivity.
 * Price spans use theme colours read once in the constructor. showVirtualPrice fills the secondary
 * price, struck through only beside a regular price.
 */
package com.welriza.app.activity.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.bean.ldl.CourseOrderStatus;
import com.welriza.app.bean.ldl.OfflineClassItem;
import com.welriza.app.bean.live.new_api.LiveClassSearchItem;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.widget.question.CenterImageSpan;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Calendar;
import java.util.List;

public class LiveClassViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public TextView descView;
    public TextView timeView;

    public TextView priceView;
    public TextView virtualPriceView;
    private FlexboxLayout teachersContainer;

    public ImageView typeIcon;
    public TextView orderStatusView;

    /**
     * The owner assigns this. onClick forwards taps only while it is non-null.
     */
    public ItemClickListener listener;
    private int colorOne;
    private int colorTwo;
    private int colorThree;
    /**
     * Indexed by CourseOrderStatus.colorState: 0 gives the price colour, 1 the group-price colour
     * and 2 the status colour, so colorState must stay within 0..2.
     */
    private int[] statusColors;

    public LiveClassViewHolder2(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desp);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        virtualPriceView = (TextView) view.findViewById(R.id.tv_price2);
        teachersContainer = (FlexboxLayout) view.findViewById(R.id.teachers_container);
        typeIcon = (ImageView) view.findViewById(R.id.iv_course_type);
        orderStatusView = (TextView) view.findViewById(R.id.tv_order_status);
        // Colours are read from the theme through the row's context once per holder, and every
        // later bind reuses them.
        colorOne = ThemeUtil.getStatusColor(view.getContext());
        colorTwo = ThemeUtil.getGroupPriceColor(view.getContext());
        colorThree = ThemeUtil.getPriceColor(view.getContext());
        statusColors = new int[]{colorThree, colorTwo, colorOne};
    }

    /**
     * Builds one teacher chip without a parent view, and bindTeachers adds it to the flex
     * container. gender 1 selects the male default avatar and every other value the female one. An
     * empty or null picture shows that default directly; otherwise Glide loads the URL cropped to
     * a circle, with the default as placeholder and error image.
     */
    private View createTeacherView(Context context, LiveClassSearchItem.TeachInfo teacher) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_liveclass_teacher, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_avatar);
        TextView tv = (TextView) view.findViewById(R.id.tv_name);
        tv.setText(teacher.teacher_name);
        int defaultIcon;
        if (teacher.gender == 1) {
            defaultIcon = R.drawable.icon_teacher_male_default;
        } else {
            defaultIcon = R.drawable.icon_teacher_female_default;
        }
        if (TextUtils.isEmpty(teacher.picture)) {
            iv.setImageResource(defaultIcon);
        } else {
            Glide.with(context).load(teacher.picture).transform(new CropCircleTransformation(context))
                    .placeholder(defaultIcon).error(defaultIcon).into(iv);
        }
        return view;
    }

    /**
     * Joins time and count with three spaces and draws a centred line drawable over the middle
     * space at index time.length()+1. For an 11-character time, the spaces sit at 11 to 13 and the
     * drawable covers index 12, leaving one plain space on each side.
     */
    private SpannableString buildSubtitle(String time, String count) {
        SpannableString s = new SpannableString(time + "   " + count);
        Drawable d = titleView.getContext().getResources().getDrawable(R.drawable.shape_line_horizontal);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        s.setSpan(new CenterImageSpan(d, 1), time.length() + 1, time.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * Builds the regular price from the currency symbol and PriceFormatter.format(val) in
     * colorThree, setting relative sizes 0.6 and 1.0 and bold through SpanTextBuilder in that call
     * order.
     */
    private SpannableStringBuilder formatPrice(long val) {
        SpanTextBuilder.SpanBuilder sp = SpanTextBuilder.newBuilder(PriceFormatter.CURRENCY_SYMBOL, priceView.getContext());
        SpannableStringBuilder sb = sp.setForegroundColor(colorThree)
                .setRelativeSize(0.6f)
                .setText(PriceFormatter.format(val))
                .setBold()
                .setRelativeSize(1.0f).build();
        return sb;
    }

    /**
     * Clears the container in both branches, so a recycled row never keeps the teachers of its
     * previous item. It then adds at most five chips; a list of seven teachers shows only the
     * first five.
     */
    private void bindTeachers(List<LiveClassSearchItem.TeachInfo> teardherArr) {
        if (teardherArr.size() > 0) {
            teachersContainer.removeAllViews();
            List<LiveClassSearchItem.TeachInfo> teardherArr2 = teardherArr.subList(0, Math.min(5, teardherArr.size()));
            for (LiveClassSearchItem.TeachInfo teacher : teardherArr2) {
                teachersContainer.addView(
                        createTeacherView(teachersContainer.getContext(), teacher)
                );
            }
        } else {
            teachersContainer.removeAllViews();
        }
    }

    public static LiveClassViewHolder2 create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_new_liveclass2, parent, false);
        return new LiveClassViewHolder2(view);
    }

    /**
     * Puts activityDesc before the HTML-rendered title and replaces the first character with a tag
     * drawable. The group tag is the default, and the union tag is used when activityDesc contains
     * "联". With "联 ", the drawable covers the letter and the trailing space separates it from the
     * title.
     */
    private SpannableString buildTagText(Context context, String title, String activityDesc) {
        SpannableString s = new SpannableString(activityDesc + Html.fromHtml(title));
        int tagRes = R.drawable.icon_tag_tuangou;
        if (activityDesc.contains("团")) {
            tagRes = R.drawable.icon_tag_tuangou;
        } else if (activityDesc.contains("联")) {
            tagRes = R.drawable.icon_tag_lianbao;
        }
        Drawable d = context.getResources().getDrawable(tagRes);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        s.setSpan(new CenterImageSpan(d, 1), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public void bind(Object item) {
        // Seconds since the epoch, the same unit as the group and union times it is compared with.
        long nowTime = System.currentTimeMillis() / 1000;
        long activity_free_price = 0;
        boolean activity_is_group = false;
        // Starts true, so an item with no end-time data counts as having an ended group offer and
        // takes the regular-price path.
        boolean isReach = true;
        if (item instanceof LiveClassSearchItem) {
            LiveClassSearchItem liveitem = (LiveClassSearchItem) item;
            if (!TextUtils.isEmpty(liveitem.getShort_desp())) {
                descView.setText(Html.fromHtml(liveitem.getShort_desp()));
            } else {
                descView.setText("");
            }
            // Begin and end are stored in seconds. Multiplying by 1000L turns them into long
            // milliseconds before formatting.
            String periodStr = DateRangeFormat.format(liveitem.getBegin_at() * 1000L, liveitem.getEnd_at() * 1000L);
            String progressString = "共" + liveitem.getSubclass_count() + "节";
            timeView.setText(buildSubtitle(periodStr, progressString));
            typeIcon.setImageResource(R.drawable.course_card_live);
            bindTeachers(liveitem.getTeachers_info());
            // Only offline cards set an order status, so a live card clears any text a recycled
            // holder may still show.
            orderStatusView.setText("");

            if (liveitem.getGroup_setting() != null) {
                // group_set 1 switches the group offer on. With an end time of 1000, the offer
                // shows at now 999 and counts as reached from now 1000 on.
                activity_is_group = liveitem.getGroup_setting().group_set == 1;
                // an unset end time keeps the group offer running
                if (liveitem.getGroup_setting().group_end_time != 0) {
                    isReach = (nowTime >= liveitem.getGroup_setting().group_end_time);
                } else {
                    isReach = false;
                }
            }

            // Group offer: the main price shows group_price in the group colour, the title gets
            // the group tag, and the regular price appears beside it as an unstruck secondary
            // price.
            if (activity_is_group && !isReach) {
                // Records on the item itself which offer this card shows, using a fixed label.
                liveitem.setDiscountActivity("拼团");
                showGroupPrice(liveitem.getGroup_setting().group_price);
                SpannableString ss = buildTagText(titleView.getContext(), liveitem.getSubject(), "团 ");
                titleView.setText(ss);
                showVirtualPrice(liveitem.getPrice(), false);
            } else {
                // The title is tagged when any union window contains now, with both ends
                // inclusive. With windows [100,200] and [300,400], now 350 matches the second
                // window and the loop stops there; now 250 matches neither.
                if (liveitem.getUnionsInfo() != null && !liveitem.getUnionsInfo().isEmpty()) {
                    boolean unionFlag = false;
                    for (int i = 0; i < liveitem.getUnionsInfo().size(); i++) {
                        if (nowTime >= liveitem.getUnionsInfo().get(i).getBeginAt()
                                && nowTime <= liveitem.getUnionsInfo().get(i).getEndAt()) {
                            unionFlag = true;
                        } else {
                            unionFlag = false;
                        }
                        if (unionFlag) {
                            break;
                        }
                    }

                    if (unionFlag) {
                        liveitem.setDiscountActivity("联报");
                        SpannableString ss = buildTagText(titleView.getContext(), liveitem.getSubject(), "联 ");
                        titleView.setText(ss);
                    } else {
                        titleView.setText(Html.fromHtml(liveitem.getSubject()));

                    }
                } else {
                    titleView.setText(Html.fromHtml(liveitem.getSubject()));

                }
                // A positive price is formatted. The virtual price is shown struck through only
                // when it is non-empty and not "0". It must then be a plain integer string,
                // because Long.valueOf throws NumberFormatException otherwise.
                if (liveitem.getPrice() > 0) {
                    SpannableStringBuilder sb = formatPrice(liveitem.getPrice());
                    priceView.setText(sb);
                    if (!TextUtils.isEmpty(liveitem.getVirtual_price()) &&
                            !"0".equals(liveitem.getVirtual_price())) {
                        this.showVirtualPrice(Long.valueOf(liveitem.getVirtual_price()), true);
                    } else {
                        virtualPriceView.setVisibility(View.GONE);

                    }
                } else {
                    // A zero or negative price shows a fixed label in the price colour and hides
                    // the secondary price.
                    priceView.setText("免费课");
                    priceView.setTextColor(colorThree);
                    virtualPriceView.setVisibility(View.GONE);
                }
            }


        } else if (item instanceof OfflineClassItem) {
            OfflineClassItem offline = (OfflineClassItem) item;
            if (!TextUtils.isEmpty(offline.getCity())) {
                descView.setText(Html.fromHtml(offline.getCity()));
            } else {
                descView.setText("");
            }

            String periodStr = DateRangeFormat.format(offline.getBegin_at() * 1000L, offline.getEnd_at() * 1000L);
            // The lesson count is the size of subs_info.
            String progressString = "共" + offline.getSubs_info().size() + "节";
            timeView.setText(buildSubtitle(periodStr, progressString));
            typeIcon.setImageResource(R.drawable.course_card_mianshou);
            bindTeachers(offline.getTeachers_info());
            CourseOrderStatus status = offline.getCourseOrderStatus();
            orderStatusView.setText(status.text);
            // The label colour comes from statusColors; see that field for the index range.
            orderStatusView.setTextColor(statusColors[status.colorState]);

            // activity_type 1 marks a group offer, and activity_info supplies its end time and
            // price.
            if (offline.getActivity_type() == 1) {
                activity_is_group = true;
            }
            JsonElement activity_info = offline.getActivity_info();
            long group_end_time = 0;

            // Only a JSON object is read. A missing group_end_time becomes 0, and a missing
            // group_price leaves the group price at 0.
            if (activity_info.isJsonObject()) {
                JsonObject object =
                        activity_info.getAsJsonObject();
                JsonElement group_group_end_time = object.get("group_end_time");
                JsonElement group_end_at = object.get("end_at");
                JsonElement group_begin_at = object.get("begin_at");
                group_end_time = group_group_end_time == null ? 0 : group_group_end_time.getAsLong();
                if (group_end_at != null) {
                    group_end_at.getAsLong();
                }
                if (group_begin_at != null) {
                    group_begin_at.getAsLong();
                }
                // The offer counts as reached only for a non-zero end time that now has met or
                // passed, as in the live branch.
                isReach = group_end_time != 0 && nowTime >= group_end_time;
                if (object.get("group_price") != null) {
                    activity_free_price = object.get("group_price").getAsLong();
                }

            }

            if (activity_is_group && !isReach) {
                offline.setDiscountActivity("拼团");
                showGroupPrice(activity_free_price);
                SpannableString ss = buildTagText(titleView.getContext(), offline.getTitle(), "团");
                titleView.setText(ss);
                showVirtualPrice(offline.getPrice(), false);
            } else {
                // Uses the same inclusive window test as live items and leaves the loop at the
                // first match.
                if (offline.getUnionsInfo() != null && !offline.getUnionsInfo().isEmpty()) {
                    boolean unionFlag = false;
                    for (int i = 0; i < offline.getUnionsInfo().size(); i++) {
                        if (nowTime >= offline.getUnionsInfo().get(i).getBeginAt()
                                && nowTime <= offline.getUnionsInfo().get(i).getEndAt()) {
                            unionFlag = true;
                            break;
                        }
                    }

                    if (unionFlag) {
                        offline.setDiscountActivity("联报");
                        SpannableString ss = buildTagText(titleView.getContext(), offline.getTitle(), "联 ");
                        titleView.setText(ss);
                    } else {
                        titleView.setText(Html.fromHtml(offline.getTitle()));
                    }
                } else {
                    titleView.setText(Html.fromHtml(offline.getTitle()));
                }
                LogUtil.error("--->price:" + offline.getPrice() + "---realprice:" + offline.getReal_price() + "---->教材费：" + offline.getMaterial_goods_price());

                long begin_at = offline.getBegin_at();    //开课时间
                Calendar instance = Calendar.getInstance();
                long now_at = instance.getTimeInMillis() / 1000;

                int order_state = offline.getOrder_state();
                // Unlike live items, the price is formatted even when it is 0, and the secondary
                // price is hidden.
                SpannableStringBuilder sb = formatPrice(offline.getPrice());
                priceView.setText(sb);
                virtualPriceView.setVisibility(View.GONE);

            }


        } else if (item instanceof AdResponse.Ad) {
            AdResponse.Ad adItem = (AdResponse.Ad) item;
        }
        // Registers this holder as the row's click handler on each bind, so taps reach onClick
        // with the current adapter position.
        itemView.setOnClickListener(this);
    }


    /**
     * Uses the same span chain as formatPrice but in colorTwo, and writes the result straight into
     * priceView for the group offer.
     */
    public void showGroupPrice(long price) {
        SpanTextBuilder.SpanBuilder sp = SpanTextBuilder.newBuilder(PriceFormatter.CURRENCY_SYMBOL, priceView.getContext());
        SpannableStringBuilder sb = sp.setRelativeSize(0.6f).setForegroundColor(colorTwo).setText(PriceFormatter.format(price))
                .setForegroundColor(colorTwo).setRelativeSize(1.0f).setBold().build();
        priceView.setText(sb);
    }


    /**
     * Fills the secondary price in fixed grey #ADADAD. setFlags replaces every paint flag, so the
     * unstruck case also removes a strike-through that an earlier bind left on a recycled view.
     */
    public void showVirtualPrice(long price, boolean showline) {
        // The virtual price uses format without the size and bold styling of formatPrice.
        String priceStr = PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(Long.valueOf(price));
        virtualPriceView.setText(priceStr);
        virtualPriceView.setVisibility(View.VISIBLE);
        virtualPriceView.setTextColor(Color.parseColor("#ADADAD"));
        if (showline) {
            virtualPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            virtualPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * Forwards the tap with getAdapterPosition() when a listener is set, then reports the click to
     * the analytics helper in either case.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, getAdapterPosition());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
