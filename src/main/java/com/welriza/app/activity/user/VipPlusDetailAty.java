/*
 * Lists the user's VIP-plus entitlements, passed in through the Intent as a Serializable list.
 * onCreate closes the screen when the list is missing; otherwise initViews attaches
 * VipPlusAdapter. The adapter reads the activity's list directly and shows each entry's subject
 * name, icon and validity period.
 */
package com.welriza.app.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.bean.subject.Subject;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.function.vipplus.VipPlusManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VipPlusDetailAty extends BaseActivity {

    /**
     * Set once in onCreate; the adapter reads this same list, so it must not be null once
     * initViews runs.
     */
    private List<UserInfo.VipPlus> vipPlusList;

    private void initViews() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new VipPlusAdapter());
    }

    public static void start(Context context, List<UserInfo.VipPlus> vipPlusList) {
        Intent intent = new Intent(context, VipPlusDetailAty.class);
        // The cast needs a list implementation that is Serializable at runtime; otherwise it
        // throws ClassCastException.
        intent.putExtra("list", (Serializable) vipPlusList);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_plus_detail);

        if (getIntent().hasExtra("list")) {
            vipPlusList = (List<UserInfo.VipPlus>) getIntent().getSerializableExtra("list");
        }

        // Covers both a missing extra and a null value, so the adapter never sees null.
        if (vipPlusList == null) {
            finish();
            return;
        }

        initViews();
    }

    public class VipPlusAdapter extends RecyclerView.Adapter<VipPlusViewHolder> {

        /**
         * Loaded once per adapter and searched linearly for each bound row.
         */
        private List<Subject> subjects = SubjectManager.getAllSubjects();
        /**
         * The pattern formats in the device's default time zone and locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        @Override
        public int getItemCount() {
            return vipPlusList.size();
        }

        @Override
        public void onBindViewHolder(VipPlusViewHolder holder, int position) {
            final UserInfo.VipPlus vipPlus = vipPlusList.get(position);

            // The raw subject code is shown when no known subject matches it.
            String subjectName = vipPlus.subject;
            for (Subject subject : subjects) {
                if (subject.getSubject().equals(vipPlus.subject)) {
                    subjectName = subject.getName();
                    break;
                }
            }

            holder.titleView.setText(subjectName);
            // The icon depends on the subject and on whether the entitlement is currently valid
            // for display.
            holder.iconView.setImageResource(VipPlusManager.getVipIconRes(vipPlus.subject, vipPlus.isValidityForUI()));
            // begin_at and end_at are seconds. Multiplying by the long 1000L gives milliseconds in
            // long arithmetic, so 86400 seconds becomes 86400000 ms without int overflow.
            holder.timeView.setText(String.format("有效期：%s 至 %s", dateFormat.format(new Date(vipPlus.begin_at * 1000L)), dateFormat.format(new Date(vipPlus.end_at * 1000L))));
        }

        @Override
        public VipPlusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.list_item_vip_plus_detail, parent, false);
            return new VipPlusViewHolder(itemView);
        }
    }


    /**
     * Static, so it holds no reference to the activity; it caches the three views looked up once
     * per inflated row.
     */
    public static class VipPlusViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView timeView;

        public VipPlusViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
