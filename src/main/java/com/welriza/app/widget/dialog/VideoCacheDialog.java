/*
 * Bottom dialog that lists cache directory paths. createContentView, the override that supplies
 * the dialog's content, inflates the layout and binds the close button, the list and a tip line
 * naming the current storage location. The inner adapter reads the outer paths list directly, and
 * each row is built in code by createItemView rather than inflated. Row taps go to the outer
 * itemClickListener with the row's adapter position, and the dialog does not close on a tap.
 */
package com.welriza.app.widget.dialog;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.ZXBottomDialog;

import java.util.ArrayList;
import java.util.List;

import prefs.PrefKeys;

public class VideoCacheDialog extends ZXBottomDialog {

    /**
     * Starts empty, so the list shows no rows if setPaths is never called. It must not be set to
     * null, because getItemCount calls size() on it.
     */
    private List<String> paths = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private CachePathAdapter adapter;

    public void bindViews(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CachePathAdapter();
        recyclerView.setAdapter(adapter);

        TextView tipTv = view.findViewById(R.id.tv_tip);
        String cacheDirName;
        // A stored value of 0 means phone storage, and 0 is also the default when nothing is
        // stored; any other value is shown as the external SD card. The tip says, in Chinese, that
        // videos will be cached there and that the location can be changed in Settings.
        if (PreferenceUtil.getInt(getContext(), PrefKeys.OFFLINE_VIDEO_STORAGE, 0) == 0) {
            cacheDirName = "手机存储";
        } else {
            cacheDirName = "外置SD卡";
        }
        tipTv.setText(String.format("视频将被缓存到%s，可在“设置”中修改存储位置", cacheDirName));
    }

    /**
     * Keeps the caller's list itself and does not notify the adapter. Set the paths before the
     * content view is created; later changes appear only when the list next rebinds.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * Read only when a row is tapped, so it can be set at any time before the tap.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_video_cache, container, false);
        bindViews(view);
        return view;
    }


    public class CachePathAdapter extends RecyclerView.Adapter<CachePathViewHolder> {

        private CachePathAdapter() {
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @NonNull
        @Override
        public CachePathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same view type, so one programmatically built layout serves all
            // positions.
            return new CachePathViewHolder(createItemView());
        }

        @Override
        public void onBindViewHolder(@NonNull CachePathViewHolder holder, int position) {
            // Only the primary text is filled, with the full path string at this position.
            holder.primaryText.setText(paths.get(position));
        }
    }

    public class CachePathViewHolder extends RecyclerView.ViewHolder {

        public TextView primaryText;
        public TextView secondaryText;

        public CachePathViewHolder(View itemView) {
            super(itemView);
            primaryText = itemView.findViewById(R.id.text1);
            secondaryText = itemView.findViewById(R.id.text2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is
                        // being removed when it is tapped, and the listener receives that value
                        // unchanged.
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * A row is a FrameLayout with a 1px divider across its top and, drawn over it, a 45dp-high
     * horizontal LinearLayout that centres its text. text1 is given the id R.id.text1 so the view
     * holder can find it by id.
     */
    public View createItemView() {
        FrameLayout fl = new FrameLayout(getContext());
        fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(getContext());
        line.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.parseColor("#E9EBF4"));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 45)));


        linearLayout.setGravity(Gravity.CENTER);

        TextView text1 = new TextView(getContext());
        text1.setTextColor(Color.parseColor("#2C2D2E"));
        text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text1.setId(R.id.text1);

        TextView text2 = new TextView(getContext());
        text2.setTextColor(Color.parseColor("#9d9e9e"));
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text2.setPadding(DensityUtil.dp2px(getContext(), 5), 0, 0, 0);
        text2.setId(R.id.text2);

        linearLayout.addView(text1);

        fl.addView(line);
        fl.addView(linearLayout);

        // On API 21 and above, the theme's selectableItemBackground gives the row press feedback.
        // The TypedArray is recycled after reading because it is pooled. If the theme lacks the
        // attribute, getResourceId returns 0 and the row gets no background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = new int[]{R.attr.selectableItemBackground};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
            fl.setBackgroundResource(typedArray.getResourceId(0, 0));
            typedArray.recycle();
        }

        return fl;
    }
}
