/*
 * A RecyclerView adapter that shows answer images as thumbnails in a list. setData accepts plain
 * image paths or "progress-<percent>&<path>" strings. It splits each entry into three lists that
 * share indexes: path, percent and an in-progress flag. Binding either loads the image with Glide
 * or shows the upload progress bar, and hides the close icon in read-only mode. A tap on the image
 * or the close icon is passed, with the adapter position, to the ItemClickListener given before
 * the holders are created.
 */
package com.welriza.app.widget.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.function.imageloader.glide.CornersTransform;
import com.welriza.app.util.DensityUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ProveAnswerAdaper extends RecyclerView.Adapter<ProveAnswerAdaper.AnswerVH> {
    /**
     * uris, progresses and progressFlags always have equal length, and each index describes one
     * list entry.
     */
    private List<String> uris = new ArrayList<>();
    private List<Double> progresses = new ArrayList<>();
    private List<Boolean> progressFlags = new ArrayList<>();
    private ItemClickListener itemClickListener;
    // 是否只读
    private boolean readOnly = false;
    @Override
    public AnswerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_question_answer, parent, false);
        AnswerVH answerVH = new AnswerVH(view);
        // The listener is copied into each holder when it is created. A listener set later reaches
        // only holders created after that.
        answerVH.setClickListener(itemClickListener);
        return answerVH;
    }

    @Override
    public void onBindViewHolder(AnswerVH holder, int position) {
        String path = uris.get(position);
        Log.d("ExamActivity", "onlyRead " + this.readOnly);
        if (this.readOnly) {
            holder.closeView.setVisibility(View.GONE);
        } else {
            holder.closeView.setVisibility(View.VISIBLE);
        }
        // An empty path leaves the recycled holder's views as they were last bound.
        if (!TextUtils.isEmpty(path)) {

            boolean isProgress = progressFlags.get(position);
            Log.d("ExamActivity", "isProgress " + isProgress + " uri:" + path);
            if (!isProgress) {
                holder.progressBar.setProgress(100);
                holder.progressBar.setVisibility(View.GONE);
                // holder.uri keeps the last loaded path, before the prefix is added. Binding the
                // same path again skips a second Glide load.
                if (!TextUtils.isEmpty(path) && !path.equals(holder.uri)) {
                    holder.uri = path;
                    // A path that does not start with "http" is taken as relative and gets a fixed
                    // host prefix.
                    if (!path.startsWith("http")) {
                        path = "https://img.example/" + path;
                    }
                    Log.d("Exam", "uri " + path);
                    // The memory cache is skipped and only source data is cached on disk. The
                    // image is center-cropped, then given 4dp rounded corners, with a default
                    // drawable on error.
                    Glide.with(holder.imageView.getContext()).load(path)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .centerCrop()
                            .transform(new CornersTransform(holder.imageView.getContext(),DensityUtil.dp2px(4)))
                            .dontAnimate()
                            .error(R.drawable.img_avantar_default)
                            .into(holder.imageView);
                }
            } else {
                // holder.uri is cleared so that when the same path is later bound as finished, the
                // cache check above does not skip the load.
                holder.uri = "";
                double progress = progresses.get(position);
                Log.d("ExamActivity", "progress" + progress);
                // A value of 100 or more hides the bar. A lower value shows it at the value
                // truncated to an int.
                if (progress >= 100) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressBar.setProgress((int) progress);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress((int) progress);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }


    static public class AnswerVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ProgressBar progressBar;
        public ImageView imageView;
        public ImageView closeView;
        private ItemClickListener clickListener;
        /**
         * The path last loaded into imageView. It is empty while an upload is in progress.
         */
        public String uri = "";

        public AnswerVH(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            imageView = itemView.findViewById(R.id.imageView);
            closeView = itemView.findViewById(R.id.iv_close);
            imageView.setOnClickListener(this);
            closeView.setOnClickListener(this);
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                // The image and the close icon share this handler, so the listener tells them
                // apart by the view. getAdapterPosition is RecyclerView.NO_POSITION when the
                // holder is not bound to a current position.
                clickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * 设置数据
     */
    public void setData(List data) {
        // Every element must be a String. "progress-42.5&a.jpg" splits to "progress-42.5", then to
        // "42.5", which gives progress 42.5 and path "a.jpg". A plain path gets progress 100.
        List<String> datas = new ArrayList<>();
        progressFlags.clear();
        progresses.clear();
        if (data == null) {
            // A null list clears uris in place. The other two lists were already cleared above.
            this.uris.clear();
        } else {
            for (int i = 0; i < data.size(); i++) {
                String uri = (String) data.get(i);
                boolean isProgress = uri.startsWith("progress-");
                double progress = 100;
                if (isProgress) {
                    progress = Double.valueOf(uri.split("&")[0].split("-")[1]);
                }
                if (isProgress) {
                    uri = uri.split("&")[1];
                }
                datas.add(uri);
                progresses.add(progress);
                progressFlags.add(isProgress);
            }
            // A new list replaces uris, so a list obtained earlier from getUris no longer reflects
            // the adapter.
            this.uris = datas;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, which holds paths without their progress prefix.
     */
    public List<String> getUris() {
        return uris;
    }

    public List<Boolean> getProgressFlags() {
        return progressFlags;
    }

    /**
     * Builds a new list, so the caller can change it without affecting the adapter.
     */
    public List<String> getNonProgressUris() {
        List<String> uris2 = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            String uri = uris.get(i);
            boolean isProgress = uri.startsWith("progress-");
            if (isProgress) {
                uri = uri.split("&")[1];
            }
            if (!isProgress) {
                uris2.add(uri);
            }
        }
        return uris2;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
