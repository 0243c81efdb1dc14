/*
 * Turns a list of coupon courses into a flat RecyclerView list made of a prompt row, standalone
 * class rows, and subclass rows grouped under a per-class title row. setCoupons builds three
 * parallel structures keyed by list position: items, viewTypes and checkedStates. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all read these. Every holder with controls gets the
 * shared itemListener. That listener counts check-box selections against maxSelect and passes the
 * selected coupons to SelectionCallback. Detail taps are resolved to a class id and passed to
 * ClickCallback.
 */
package com.welriza.app.adapter.coupon;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.bean.coupon.CouponContent;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 优惠券适配器
 */
public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type keys stored in viewTypes and matched in onCreateViewHolder and onBindViewHolder;
     * they only need to be distinct from one another.
     */
    private static final int TYPE_HEAD = 880;           // 顶部提示头
    private static final int TYPE_CLASS = 473;
    private static final int TYPE_SUBCLASS = 778;
    private static final int TYPE_SUBCLASS_TITLE = 490;

    private Context context;
    private List<Object> items;
    /**
     * Maps each list position to its view type; rebuilt by setCoupons alongside items.
     */
    private SparseArray<Integer> viewTypes;
    /**
     * Maps each list position to whether its check box is selected; every position starts false
     * after setCoupons.
     */
    private SparseArray<Boolean> checkedStates;  // 需要选中标记
    private int selectedCount;      // 已经选总项数
    private int maxSelect;          // 需要选择总数
    private SelectionCallback selectionListener;
    private ClickCallback clickListener;

    public CouponAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        viewTypes = new SparseArray<>();
    }

    public static class ClassHeader {
        public int classId;
        public String className;
    }

    public interface SelectionCallback {
        /**
         * isReady is true only when the number of selected rows equals maxSelect.
         */
        void onSelectionChanged(List<CouponContent> coupons, boolean isReady);
    }

    public interface ClickCallback {
        void onClassClick(int classId);
    }

    public void setSelectionListener(SelectionCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setClickListener(ClickCallback listener) {
        this.clickListener = listener;
    }

    /**
     * Resets the selection count, sorts classList in place, then lays out the rows. Because
     * positions are rebuilt here, all earlier check states are discarded.
     */
    public void setCoupons(List<CouponContent> classList, int maxSelect) {

        selectedCount = 0;
        this.maxSelect = maxSelect;

        List<Object> itemList = new ArrayList<>();
        checkedStates = new SparseArray<>(items.size());

        // Row 0 is always the prompt string, telling the user to pick exactly maxSelect courses.
        itemList.add(String.format("请任选以下%1$d节课程进行兑换，只能选择%2$d节哦", maxSelect, maxSelect));

        // Orders by class_id, and by subclass_id within a class when both ids are positive, so
        // that all subclasses of a class end up adjacent. For example, (5,2), (3,0), (5,1) sorts
        // to (3,0), (5,1), (5,2).
        Collections.sort(classList, new Comparator<CouponContent>() {
            @Override
            public int compare(CouponContent o1, CouponContent o2) {

                final int rs = Integer.valueOf(o1.getClass_id()).compareTo(o2.getClass_id());
                if (rs == 0 && o1.getSubclass_id() > 0 && o2.getSubclass_id() > 0) {
                    return Integer.valueOf(o1.getSubclass_id()).compareTo(o2.getSubclass_id());
                }

                return rs;
            }
        });

        viewTypes.clear();

        viewTypes.put(0, TYPE_HEAD);

        // Records which class ids already have a title row; only whether a key is present matters,
        // not the stored index.
        SparseArray<Integer> classPos = new SparseArray<>();

        for (int i = 0; i < classList.size(); ++i) {
            final CouponContent content = classList.get(i);

            // For a teacher account every item is marked with buy status 3, so each row shows the
            // fully-purchased label instead of a price.
            if(App.getInstance().isTeacher()){
                content.setBuy_status(3);
            }

            // 子课程：同一课程首次出现时先插入课程标题
            if (content.getSubclass_id() > 0) {

                // Continuing the sorted example above gives 0 prompt, 1 class 3 (TYPE_CLASS), 2
                // title for class 5, 3 (5,1), 4 (5,2).
                if (classPos.get(content.getClass_id()) == null) {

                    classPos.put(content.getClass_id(), i);

                    final ClassHeader cls = new ClassHeader();
                    cls.className = content.getClass_name();
                    cls.classId = content.getClass_id();

                    itemList.add(cls);

                    // The view type is keyed by the position the new row occupies in itemList.
                    viewTypes.put(itemList.indexOf(cls), TYPE_SUBCLASS_TITLE);
                }

                itemList.add(content);
                viewTypes.put(itemList.indexOf(content), TYPE_SUBCLASS);
            } else {
                itemList.add(content);
                viewTypes.put(itemList.indexOf(content), TYPE_CLASS);
            }
        }

        items = itemList;

        // Sized and filled from the final items so that every row, including prompt and title
        // rows, has an unchecked entry.
        checkedStates = new SparseArray<>(items.size());
        for (int i = 0; i < items.size(); ++i) {
            checkedStates.put(i, false);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the stored type; it relies on setCoupons having recorded a type for every
        // position.
        return viewTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_HEAD) {

            HeadVH vh = (HeadVH) holder;
            vh.titleView.setText((String) items.get(position));

        } else if (getItemViewType(position) == TYPE_SUBCLASS_TITLE) {

            SubclassTitleVH vh = (SubclassTitleVH) holder;
            ClassHeader classHeader = (ClassHeader) items.get(position);
            vh.titleView.setText(classHeader.className);

        } else if (getItemViewType(position) == TYPE_SUBCLASS) {
            SubclassVH vh = (SubclassVH) holder;
            CouponContent content = (CouponContent) items.get(position);

            vh.titleView.setText(content.getSubject());
            if (content.getBuy_status() == 1) {
                vh.priceView.setText("¥" + content.getPrice());
            } else if (content.getBuy_status() == 2) {
                vh.priceView.setText("已部分购买");
            } else if (content.getBuy_status() == 3) {
                vh.priceView.setText("已全部购买");
            } else {
                vh.priceView.setText("");
            }
            vh.despView.setText(Html.fromHtml(content.getDesp()));  // 简介
            vh.timeView.setText(formatDateTimeRange(content.getBegin_at(), content.getEnd_at()));  // 课程时间
            // Restores the saved state on a recycled holder. This setChecked call also fires
            // onCheckedChanged, and onItemChecked ignores that call when the state is unchanged.
            vh.checkBox.setChecked(checkedStates.get(position) != null ? checkedStates.get(position) : false);
        } else {
            ClassVH vh = (ClassVH) holder;
            CouponContent content = (CouponContent) items.get(position);

            vh.titleView.setText(content.getSubject());
            if (content.getBuy_status() == 1) {
                vh.priceView.setText("¥" + content.getPrice());
            } else if (content.getBuy_status() == 2) {
                vh.priceView.setText("已部分购买");
            } else if (content.getBuy_status() == 3) {
                vh.priceView.setText("已全部购买");
            } else {
                vh.priceView.setText("");
            }
            vh.despView.setText(Html.fromHtml(content.getShort_desp()));  // 简介
            // Class rows show only dates plus the subclass count, while subclass rows show the
            // start time and the end time.
            vh.timeView.setText(formatDateRange(content.getBegin_at(), content.getEnd_at()) + "  ·  共" + content.getSub_cnt() + "节课");
            vh.checkBox.setChecked(checkedStates.get(position) != null ? checkedStates.get(position) : false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_HEAD) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupon_head, parent, false);
            vh = new HeadVH(view);

        } else if (viewType == TYPE_SUBCLASS_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupon_subclass_parent_title, parent, false);
            SubclassTitleVH parentTitleVH = new SubclassTitleVH(view);
            // Title rows and both selectable row types share the one adapter-level itemListener,
            // which resolves positions against items.
            parentTitleVH.setItemListener(itemListener);
            vh = parentTitleVH;

        } else if (viewType == TYPE_SUBCLASS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupon_subclass, parent, false);
            SubclassVH subclassVH = new SubclassVH(view);
            subclassVH.setItemListener(itemListener);
            vh = subclassVH;
        } else {    // TYPE_CLASS
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupon_class, parent, false);
            ClassVH classVH = new ClassVH(view);
            classVH.setItemListener(itemListener);
            vh = classVH;
        }

        return vh;
    }

    public static class HeadVH extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeadVH(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public static class SubclassTitleVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView detailView;
        public ItemListener itemListener;

        public SubclassTitleVH(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            detailView = itemView.findViewById(R.id.tv_detail);
            detailView.setOnClickListener(this);
        }

        public void setItemListener(ItemListener listener) {
            itemListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(getAdapterPosition(), v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class SubclassVH extends RecyclerView.ViewHolder implements
            CompoundButton.OnCheckedChangeListener {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView priceView;
        public TextView despView;
        public TextView timeView;
        public View contentView;
        public ItemListener itemListener;

        public SubclassVH(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content);

            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            despView = itemView.findViewById(R.id.tv_desp);
            timeView = itemView.findViewById(R.id.time);

            checkBox = itemView.findViewById(R.id.checkBox);
            // Posted so that it runs after layout, when contentView has its bounds. Taps anywhere
            // in that area are then forwarded to the check box.
            checkBox.post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect(contentView.getLeft(), contentView.getTop(),
                            contentView.getRight(), contentView.getBottom());
                    final TouchDelegate touchDelegate = new TouchDelegate(delegateArea, checkBox);
                    contentView.setTouchDelegate(touchDelegate);
                }
            });
            checkBox.setOnCheckedChangeListener(this);
        }

        public void setItemListener(ItemListener listener) {
            this.itemListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (itemListener != null) {
                // getAdapterPosition indexes items and checkedStates directly.
                itemListener.onItemChecked(getAdapterPosition(), buttonView, isChecked);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    }

    public static class ClassVH extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener,
            View.OnClickListener {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView priceView;
        public TextView despView;
        public TextView timeView;
        public TextView detailView;
        public View contentView;
        public ItemListener itemListener;

        public ClassVH(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content);

            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            despView = itemView.findViewById(R.id.tv_desp);
            timeView = itemView.findViewById(R.id.time);
            detailView = itemView.findViewById(R.id.tv_detail);

            checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect(contentView.getLeft(), contentView.getTop(),
                            contentView.getRight(), contentView.getBottom());
                    final TouchDelegate touchDelegate = new TouchDelegate(delegateArea, checkBox);
                    contentView.setTouchDelegate(touchDelegate);
                }
            });
            checkBox.setOnCheckedChangeListener(this);
            detailView.setOnClickListener(this);
        }

        public void setItemListener(ItemListener listener) {
            this.itemListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (itemListener != null) {
                itemListener.onItemChecked(getAdapterPosition(), buttonView, isChecked);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick(getAdapterPosition(), v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Bridges holder events back to the adapter, which owns the data needed to interpret a
     * position.
     */
    public interface ItemListener {
        void onItemChecked(int position, CompoundButton buttonView, boolean isChecked);

        void onItemClick(int position, View view);
    }

    private ItemListener itemListener = new ItemListener() {

        @Override
        public void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {

            // Skips calls that do not change the stored state, such as those fired when
            // onBindViewHolder restores a check box. Without this skip, the count would drift on
            // every rebind.
            if (checkedStates.get(position) == isChecked) {
                return;
            }

            if (isChecked) {
                ++selectedCount;
            } else {
                --selectedCount;
            }

            checkedStates.put(position, isChecked);

            // 超出可选数量时取消该选项
            if (selectedCount > maxSelect) {
                buttonView.setChecked(false);
                checkedStates.put(position, false);
                --selectedCount;
                App.getInstance().showToastIcon("只能选择" + maxSelect + "节哦", Toast.LENGTH_SHORT);
                return;
            }

            if (selectionListener != null) {

                List<CouponContent> selections = new ArrayList<>();

                // SparseArray keys are kept in ascending order, so the selected coupons are
                // reported in list order. The instanceof test leaves out the prompt and title
                // rows.
                for (int i = 0; i < checkedStates.size(); ++i) {

                    final int key = checkedStates.keyAt(i);

                    if (checkedStates.get(key) && items.get(key) instanceof CouponContent) {
                        final CouponContent item = (CouponContent) items.get(key);
                        selections.add(item);
                    }
                }

                selectionListener.onSelectionChanged(selections, selectedCount == maxSelect);
            }
        }

        @Override
        public void onItemClick(int position, View view) {

            // -1 means the row is neither a title nor a coupon, such as the prompt row, and in
            // that case no callback is made.
            int classId = -1;

            if (items.get(position) instanceof ClassHeader) {
                classId = ((ClassHeader) items.get(position)).classId;
            } else if (items.get(position) instanceof CouponContent) {
                classId = ((CouponContent) items.get(position)).getClass_id();
            }

            if (clickListener != null && classId != -1) {
                clickListener.onClassClick(classId);
            }
        }
    };


    /**
     * Timestamps are in seconds and are scaled to milliseconds. The start shows the full date and
     * time, and the end shows only the hour and minute.
     */
    private String  formatDateTimeRange(long beginAt, long endAt){

        try {

            SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy.M.d H:mm");
            SimpleDateFormat timeFmt2 = new SimpleDateFormat("H:mm");

            return timeFmt.format(new Date(beginAt * 1000)) + "-" + timeFmt2.format(new Date(endAt * 1000));

        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Formats both ends as year.month.day dates from second-based timestamps; any formatting
     * exception yields an empty string.
     */
    private String formatDateRange(long beginAt, long endAt){

        try {

            SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy.M.d");
            SimpleDateFormat timeFmt2 = new SimpleDateFormat("yyyy.M.d");

            return timeFmt.format(new Date(beginAt * 1000)) + "-" + timeFmt2.format(new Date(endAt * 1000));

        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }
}
