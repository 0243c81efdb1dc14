/*
 * Shows one advertisement row in a RecyclerView. create inflates the row layout, and bind either
 * loads the ad image or collapses it. A tap anywhere on the row goes with its adapter position to
 * an optional listener, and the click is then reported to the analytics helper.
 */
package com.welriza.app.activity.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.class_center.AdResponse;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView adImage;
    /**
     * The owner assigns this after construction. While it is null, taps are only tracked and not
     * forwarded.
     */
    public ItemClickListener listener;

    public AdViewHolder(@NonNull View view) {
        super(view);
        adImage = (ImageView)view.findViewById(R.id.iv_ad);
        // The holder is the row's click handler, so onClick reads listener at tap time and a
        // listener set after creation still takes effect.
        view.setOnClickListener(this);
    }

    public static AdViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_ad, parent, false);
        return new AdViewHolder(view);
    }

    /**
     * height works as a show switch. true makes the image visible and loads img_src through Glide
     * with 8-pixel rounded corners and a grey placeholder. false sets GONE, so the image takes no
     * space in the row.
     */
    public void bind(AdResponse.Ad item, boolean height) {
        if (height) {
            adImage.setVisibility(View.VISIBLE);
            Glide.with(adImage.getContext()).load(item.getImg_src())
                    .transform(new RoundedCorners(8))
                    .placeholder(R.drawable.shape_round_normal_grey)
                    .into(adImage);
        } else {
            adImage.setVisibility(View.GONE);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, getAdapterPosition());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
