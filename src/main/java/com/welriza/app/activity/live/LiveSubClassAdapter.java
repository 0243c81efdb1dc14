/*
 * Lists the lesson sessions of live courses in a RecyclerView. Each row shows the subject,
 * description, date, weekday, time range, teachers, session index out of the total, and the parent
 * class subject. setItems swaps the whole list and redraws it, and each bind plays a short
 * scale-in animation that is cleared when the row leaves the window. Tapping a row opens the class
 * detail screen for the session's class id and sends an analytics event named by the courseType
 * given to the constructor.
 */
package com.welriza.app.activity.live;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.signup.LiveClassDetailAty;
import com.welriza.app.bean.live.new_api.LiveSubClassSearchItem;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.SensorsTracker;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LiveSubClassAdapter extends RecyclerView.Adapter<LiveSubClassAdapter.SubClassVH> {

    /**
     * Inner class, so the click handler can read the adapter's courseType.
     */
    public class SubClassVH extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descView;
        public TextView dateView;
        public TextView weekView;
        public TextView timeView;
        public TextView teacherView;
        public SuperTextView stateView;
        public SuperTextView indexView;
        public TextView classSubjectView;

        /**
         * Formatters use the default locale and time zone: MM/dd gives a date such as 03/07, and
         * HH:mm gives a 24-hour time.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        public SubClassVH(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            descView = (TextView)itemView.findViewById(R.id.tv_desp);
            dateView = (TextView)itemView.findViewById(R.id.tv_date);
            weekView = (TextView)itemView.findViewById(R.id.tv_week);
            timeView = (TextView)itemView.findViewById(R.id.tv_time);
            teacherView = (TextView)itemView.findViewById(R.id.tv_teacher);
            stateView = (SuperTextView)itemView.findViewById(R.id.tv_state);
            indexView = (SuperTextView)itemView.findViewById(R.id.text1);
            classSubjectView = (TextView)itemView.findViewById(R.id.text2);
        }

        public void bind(final LiveSubClassSearchItem item) {
            titleView.setText(Html.fromHtml(item.getSubject()));
            descView.setText(Html.fromHtml(item.getDesp()));
            // begin_at is in seconds and is turned into milliseconds as a long for Date.
            dateView.setText(dateFormat.format(new Date(item.getBegin_at() * 1000L)));
            weekView.setText(DateRangeFormat.getWeekDay(item.getBegin_at()*1000L));
            // Shows the start and end clock times joined by a dash, for example 09:00-10:30.
            timeView.setText(timeFormat.format(new Date(item.getBegin_at() * 1000L)) +
                            "-" + timeFormat.format(new Date(item.getEnd_at() * 1000L)));
            teacherView.setText(Html.fromHtml(item.getTeachers()));
            // Positional arguments give the session index, then the total; sub_index 3 with count
            // 12 gives "当前课次3/12".
            indexView.setText(String.format("当前课次%1$d/%2$d",
                    item.getSub_index(), item.getCount()));
            classSubjectView.setText(Html.fromHtml(item.getClass_subject()));

            // A new listener is set on each bind and captures the current item, so a recycled row
            // opens the class it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The class id becomes a string by concatenation, and the third argument is an
                    // empty string.
                    LiveClassDetailAty.launch(itemView.getContext(), item.getClass_id()+"", "");
                    HashMap<String, Object> map = new HashMap<>();
                    // The subject name is read from SubjectManager when the tap happens, not when
                    // the row is bound.
                    map.put("学科", SubjectManager.getCurrentSubject().getName());
                    map.put("大课标题", item.getClass_subject());
                    map.put("小课标题", item.getSubject());
                    // Comparing the literal against courseType also handles null: any value other
                    // than "直播", including null, sends the second event.
                    if ("直播".equals(courseType)) {
                        SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(),
                                "直播推荐_直播预告_点击进入直播", map);
                    } else {
                        SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(),
                                "直播推荐_直播回放_点击看回放", map);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


    /**
     * Starts empty so getItemCount works before setItems. setItems keeps the caller's list
     * reference and must not receive null.
     */
    private List<LiveSubClassSearchItem> items = new ArrayList<>();
    private String courseType;


    public LiveSubClassAdapter(String type) {
        this.courseType = type;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SubClassVH holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the fill-after scale animation so a detached row is not reused mid-animation.
        holder.itemView.clearAnimation();

    }

    public void setItems(List<LiveSubClassSearchItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SubClassVH holder, int position) {
        // Binds only positions inside the current list.
        if (position >= 0 && position < getItemCount()) {
            holder.bind(items.get(position));
            // Scales the row from 90% to full size around its centre for 300 ms with an
            // accelerating curve. setFillAfter keeps the final full size once the animation ends.
            ScaleAnimation animation=new ScaleAnimation(0.9f,1.0f,0.9f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);//设置动画持续时间
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);

            holder.itemView.setAnimation(animation);
            animation.start();

        }

    }

    @NonNull
    @Override
    public SubClassVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_new_livesubclass, parent, false);
        SubClassVH viewHolder = new SubClassVH(view);
        return viewHolder;
    }
}
