/*
 * Shows the students in a live session, each with a round avatar, an online or offline icon and a
 * name. setStudents supplies the data, and binding falls back to a default image and a default
 * name when those fields are empty.
 */
package com.welriza.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LivePlayStudentAdapter extends RecyclerView.Adapter<LivePlayStudentAdapter.LivePlayStudentVH> {
    /**
     * Null until setStudents runs, so setStudents must be called before the list is laid out;
     * otherwise getItemCount throws.
     */
    private List<Student> students;

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public void onBindViewHolder(LivePlayStudentVH holder, int position) {
        Student student = students.get(position);
        //加载头像
        if (TextUtils.isEmpty(student.avatar)) {
            Picasso.with(holder.itemView.getContext())
                    .load(R.drawable.img_avantar_default)
                    .transform(new CircleTransform())
                    .into(holder.avatarView);
        } else {
            Picasso.with(holder.itemView.getContext())
                    .load(student.avatar)
                    .placeholder(R.drawable.img_avantar_default)
                    .transform(new CircleTransform())
                    .into(holder.avatarView);
        }
        //在线状态
        holder.onlineView.setImageResource(student.isOnLine ? R.drawable.img_online : R.drawable.img_offline);
        //用户名称
        String defaultName = App.getInstance().getString(R.string.default_user_name);
        // An empty or null nickname falls back to the app's default user name string.
        String name = TextUtils.isEmpty(student.nickname) ? defaultName : student.nickname;
        holder.nameView.setText(name);
    }

    @Override
    public LivePlayStudentVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_students, parent, false);
        return new LivePlayStudentVH(view);
    }

    public void setStudents(List<Student> students) {
        // A null argument becomes an empty list; otherwise the caller's list is kept by reference.
        this.students = students == null ? new ArrayList<Student>() : students;
        notifyDataSetChanged();
    }


    public static class LivePlayStudentVH extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public ImageView onlineView;
        public TextView nameView;

        public LivePlayStudentVH(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_avatar);
            onlineView = itemView.findViewById(R.id.iv_online_state);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Plain data for one row; isOnLine chooses between the online and offline icons.
     */
    public static class Student implements Serializable {
        public String userId;
        public String nickname;
        public String avatar;
        public boolean isOnLine;

    }
}
