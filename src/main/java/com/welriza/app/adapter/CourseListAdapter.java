/*
 * Shows a list of courses. Each row has a title, a description, a landmark badge, a learn-state
 * icon, a difficulty number, and two circular progress rings for video and exercises. The
 * difficulty mode is read from preferences once, in the constructor; when it is not 1, setCourses
 * keeps only courses below difficulty 7. The listener given to setListener is handed to each
 * ItemVH as it is created. ItemVH then reports the adapter position and the tapped view for both
 * the add icon and the row container. CourseViewHolder in KnowledgePoint2LevelAdapter extends
 * ItemVH and reuses this wiring.
 */
package com.welriza.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.Course;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.CircleProgress;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Course> courses;
    private OnCourseClickListener listener;
    /**
     * 1 shows every course and any other value filters out hard ones; it defaults to 1 when the
     * preference is absent.
     */
    private int difficultyMode;

    public CourseListAdapter(Context context) {
        this.context = context;
        this.courses = new ArrayList<>();
        // Read only here, so a changed preference takes effect only in a newly created adapter.
        difficultyMode = PreferenceUtil.getInt(context, "diffcult", 1);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Course item = courses.get(position);
        ItemVH itemvh = (ItemVH) holder;
        itemvh.titleView.setText(item.getText());
        itemvh.subtitleView.setText(item.getDesp());

        // Type 2 courses get the landmark badge. INVISIBLE, rather than GONE, keeps the badge's
        // space, so row layouts line up.
        if (item.getType() == 2) {
            itemvh.landmarkView.setImageResource(R.drawable.icon_landmark);
            itemvh.landmarkView.setVisibility(View.VISIBLE);
        } else {
            itemvh.landmarkView.setVisibility(View.INVISIBLE);
        }

        switch (item.getLearnState()) {
            case LEARNING:
                itemvh.stateView.setImageResource(R.drawable.icon_keep_on);
                break;
            case LOCKED:
                itemvh.stateView.setImageResource(R.drawable.icon_locked);
                break;
            case FINISHED:
                itemvh.stateView.setImageResource(R.drawable.icon_finish);
                break;
            case FINISHED_FORCE:
                itemvh.stateView.setImageResource(R.drawable.icon_unlocked);
                break;
        }
        itemvh.difficultView.setText(item.getDiffcult() +"");

        // Finished and force-finished courses hide the add icon; every other state shows it, which
        // also resets recycled rows.
        if (item.getLearnState() == Course.LearnState.FINISHED
            || item.getLearnState() == Course.LearnState.FINISHED_FORCE) {
            itemvh.addView.setVisibility(View.INVISIBLE);
        } else {
            itemvh.addView.setVisibility(View.VISIBLE);
        }

        int videoProgress = item.getVideo().getProgress();
        // 90 or more counts as complete: 92 shows 100, while 89 stays 89.
        videoProgress = videoProgress >= 90 ? 100 : videoProgress;
        itemvh.videoProgress.setProgress(videoProgress);
        // Zero questions would make the division below produce a non-number, so an empty ring is
        // shown instead.
        if (item.getQuestion().getQuestions() == 0) {
            itemvh.exerciseProgress.setProgress(0f);
        } else {
            // For example, 3 finished of 8 gives 0.375 * 100 = 37.5, truncated to 37. The clamp
            // below caps it at 100 if finished exceeds the total.
            int exerciseProgress = (int) (1f * item.getQuestion().getFinished() / item.getQuestion().getQuestions() * 100f);
            exerciseProgress = exerciseProgress > 100 ? 100 : exerciseProgress;
            itemvh.exerciseProgress.setProgress(exerciseProgress);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_course, parent, false);
        ItemVH holder = new ItemVH(view);
        // Captures the current listener, so setListener must be called before rows are created.
        holder.setListener(listener);
        return holder;
    }

    /**
     * Indexes the shown list, which is the filtered one in filtered mode.
     */
    public Course getCourse(int position) {
        return courses.get(position);
    }

    /**
     * In filtered mode a new list is built. Otherwise the caller's list is kept by reference, so
     * the caller's later changes appear after the next refresh.
     */
    public void setCourses(List<Course> courses) {
        List<Course> modeCourse = new ArrayList<>();
        if (difficultyMode != 1) {
            for (Course course : courses) {
                // Difficulty 6 is kept and 7 is dropped.
                if (course.getDiffcult() < 7) {
                    modeCourse.add(course);
                }
            }
            this.courses = modeCourse;
        } else {
            this.courses = courses;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up all child views once, in the constructor, and sends clicks on both the add icon and
     * the container to one handler. Any layout used with it must contain every one of these ids.
     */
    public static class ItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View container;
        public TextView titleView;
        public TextView subtitleView;
        public TextView difficultView;
        public ImageView addView;
        public ImageView stateView;
        public ImageView landmarkView;
        public CircleProgress videoProgress;
        public CircleProgress exerciseProgress;
        public OnCourseClickListener listener;

        public ItemVH(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            landmarkView = itemView.findViewById(R.id.iv_landmark);
            stateView = itemView.findViewById(R.id.iv_state);
            difficultView = itemView.findViewById(R.id.tv_diffcult);
            addView = itemView.findViewById(R.id.iv_add);
            videoProgress = itemView.findViewById(R.id.cp_video);
            exerciseProgress = itemView.findViewById(R.id.cp_exercise);
            container = itemView.findViewById(R.id.container);
            addView.setOnClickListener(this);
            container.setOnClickListener(this);
        }

        public void setListener(OnCourseClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Without a listener the click is only tracked. The position may be -1 if the row is
            // being removed.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition(), v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Receives the adapter position and the view tapped, so callers can tell the add icon from the
     * container.
     */
    public interface OnCourseClickListener {
        void onItemClick(int position, View view);
    }
}
