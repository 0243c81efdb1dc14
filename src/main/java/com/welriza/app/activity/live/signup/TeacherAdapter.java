/*
 * Shows a list of teachers as rows with a round avatar and a name. A click listener set on the
 * adapter is passed to each view holder when the holder is created; clicks report the holder's
 * adapter position and are also sent to click tracking. setTeachers replaces the list and redraws
 * everything.
 */
package com.welriza.app.activity.live.signup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.cart.Teachers_info;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherVH> {

    /**
     * Copied into each holder only in onCreateViewHolder, so it must be set before holders are
     * created to reach them.
     */
    public ItemClickListener clickListener;
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The list passed to setTeachers is kept by reference, not copied.
     */
    public List<Teachers_info> teachers = new ArrayList<>();

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    @Override
    public void onBindViewHolder(TeacherVH holder, int position) {
        Teachers_info data = teachers.get(position);
        // Loads the avatar cropped to a circle with no fade-in, and shows the default avatar
        // drawable when loading fails.
        Glide.with(holder.itemView.getContext()).load(data.getPicture()).dontAnimate().transform(new CropCircleTransformation(holder.itemView.getContext())).error(R.drawable.img_avantar_default).into(holder.avatar);
        holder.nameView.setText(data.getTeacher_name());
    }

    @Override
    public TeacherVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_teacher, parent, false);
        TeacherVH vh = new TeacherVH(view);
        vh.setClickListener(clickListener);
        return vh;
    }

    public void setTeachers(List<Teachers_info> teachers) {
        // A null argument clears the list currently held; that may be a list the caller passed in
        // an earlier call.
        if(teachers != null){
            this.teachers = teachers;
        }else{
            this.teachers.clear();
        }
        // Refreshes every row, because the whole list may have changed.
        notifyDataSetChanged();
    }

    public class TeacherVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView avatar;
        public SuperTextView nameView;
        public ItemClickListener clickListener;

        public TeacherVH(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
                // bound to an adapter position.
                clickListener.onItemClick(v, getAdapterPosition());
            }
            // Click tracking runs whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
