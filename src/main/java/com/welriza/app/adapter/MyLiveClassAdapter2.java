/*
 * Lists live classes. Each row shows the class subject, its teachers rendered from HTML, and a
 * subtitle with the date range and a learned-lessons count. Rows come from the ClassItem wrappers
 * in items. Every holder shares one listener that opens the course detail screen for the clicked
 * row's class id. Only the row's content view takes clicks, and the listener, not the holder,
 * checks the position against NO_POSITION.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.live.mycourse.MyCourseSubActivity;
import com.welriza.app.bean.live.new_api.LiveClassSearchItem;
import com.welriza.app.bean.live.new_api.UserLiveClass;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.widget.question.CenterImageSpan;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLiveClassAdapter2 extends RecyclerView.Adapter<MyLiveClassAdapter2.MyLiveClassVH> {

    /**
     * Public, so other code can read it directly. setItems may clear the list object held here
     * before replacing it.
     */
    public List<ClassItem> items = new ArrayList<>();
    /**
     * One formatter is shared by all binds instead of one being created per row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            //进入课程详情
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Opens the detail screen with the class id of the item now at pos.
            MyCourseSubActivity.start(v.getContext(), items.get(pos).liveClass.getClass_id());
        }
    };

    @Override
    public MyLiveClassVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_live_class_new2, parent, false);
        MyLiveClassVH vh = new MyLiveClassVH(v);
        vh.setListener(this.itemClickListener);
        return vh;
    }

    public void setItems(List<ClassItem> items) {
        // When a different list comes in, the current list is cleared first, which empties a list
        // object a caller passed earlier. Passing the same list skips the clear and only redraws.
        // Passing null leaves the current, now empty, list in place.
        if (items != this.items) {
            this.items.clear();
        }
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyLiveClassVH holder, int position) {
        Context context = holder.itemView.getContext();

        ClassItem item = items.get(position);

        UserLiveClass data = item.liveClass;
        // The number of sub-classes is the denominator of the progress text. For example,
        // learnedCount 3 with 8 sub-classes gives 3/8.
        int count = data.getSubclass().size();
        //加载标题
        holder.titleView.setText(data.getSubject());
        //加载老师
        holder.teacherView.setText(Html.fromHtml(data.getTeachers()));
        //加载时间
        String begin = dateFormat.format(new Date(data.getBegin_at() * 1000L));
        // Begin and end are in seconds and are scaled to milliseconds. They are joined with " - "
        // and then passed to buildSubtitle together with the progress text.
        String end = dateFormat.format(new Date(data.getEnd_at() * 1000L));
        String process = "已学习" + item.learnedCount + "/" + count + "节";
        holder.timeView.setText(buildSubtitle(begin + " - " + end, process, holder.timeView.getContext()));

    }

    /**
     * Only the view with id content gets the click handler, so taps elsewhere in the row do
     * nothing here.
     */
    public static class MyLiveClassVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener listener;

        public TextView titleView;
        public TextView teacherView;
        private FlexboxLayout teachersContainer;
        public TextView timeView;



        public MyLiveClassVH(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            teacherView = itemView.findViewById(R.id.tv_teacher);
            teachersContainer = itemView.findViewById(R.id.teachers_container);
            timeView = itemView.findViewById(R.id.tv_time);

            View contentView = itemView.findViewById(R.id.content);
            contentView.setOnClickListener(this);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                // The position is passed on unchecked; the adapter's listener returns early on
                // NO_POSITION.
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }



    private View createTeacherView(Context context, LiveClassSearchItem.TeachInfo teacher) {

        View otherView = LayoutInflater.from(context).inflate(R.layout.list_item_liveclass_teacher, null);
        ImageView avatarView = otherView.findViewById(R.id.iv_avatar);
        TextView nameView = otherView.findViewById(R.id.tv_name);

        nameView.setText(teacher.teacher_name);


        //加载头像
        int defId;
        if (teacher.gender == 1) {
            defId = R.drawable.icon_teacher_male_default;
        } else {
            defId = R.drawable.icon_teacher_female_default;
        }
        if (TextUtils.isEmpty(teacher.picture)) {
            avatarView.setImageResource(defId);
        } else {
            Glide.with(context).load(teacher.picture).transform(new CropCircleTransformation(context)).placeholder(defId).error(defId).into(avatarView);
        }
        return otherView;
    }

    /**
     * Joins the two strings with three spaces and puts a horizontal-line drawable over the middle
     * space. With a first string of length 23 (two 10-character dates plus " - "), index 23 is the
     * first space, so the span covers index 24 up to 25, the middle space. The two outer spaces
     * stay as padding around the line.
     */
    private SpannableString buildSubtitle(String first, String second , Context context) {
        String content = first + "   " + second;

        // 创建SpannableString
        SpannableString spanText = new SpannableString(content);

        Drawable leftImg = context.getResources().getDrawable(R.drawable.shape_line_horizontal);

        leftImg.setBounds(0, 0, leftImg.getMinimumWidth(), leftImg.getMinimumHeight());
        CenterImageSpan imageSpan = new CenterImageSpan(leftImg, 1);

        int spanStart = first.length() + 1;
        int spanEnd = spanStart + 1;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either of
        // its edges.
        spanText.setSpan(imageSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

    /**
     * Wraps one class together with the learned count shown in its progress text.
     */
    public static class ClassItem {
        public UserLiveClass liveClass;
        public int learnedCount;
        public int unitCount;
        public String label;

        public int lastPosition = -1;
    }



}
