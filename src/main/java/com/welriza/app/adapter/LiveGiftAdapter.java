/*
 * Shows live gifts with an icon, name, price and free tag, highlights one selected gift and plays
 * that gift's SVGA animation. selectedPosition drives both the highlight and the animation in
 * onBindViewHolder. Each holder decodes its animation asynchronously and uses pendingSvgaUrl to
 * drop results for a gift it no longer shows. The row layout and the unselected background depend
 * on whether layoutType is "pad".
 */
package com.welriza.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.bean.live.Gift;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LiveGiftAdapter extends RecyclerView.Adapter<LiveGiftAdapter.LiveGiftVH> {


    /**
     * -1 means no gift is selected.
     */
    private int selectedPosition = -1;
    public int pendingSelection = -1;
    private List<Gift> gifts = new ArrayList<>();
    private ItemClickListener listener;
    private String layoutType;

    public LiveGiftAdapter(String layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Restarts a visible animation when a row comes back on screen, pairing with the pause on
     * detach.
     */
    @Override
    public void onViewAttachedToWindow(LiveGiftVH holder) {
        if (holder.svgaView.getVisibility()==View.VISIBLE) {
            holder.svgaView.startAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(LiveGiftVH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.svgaView.pauseAnimation();
    }

    /**
     * Refreshes all rows only when the selection actually changes, so the old row loses its
     * highlight and animation and the new row gains them.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * A null argument empties the held list in place; otherwise the caller's list is kept by
     * reference, so later changes to it appear after the next notify.
     */
    public void setGifts(List<Gift> gifts) {
        if (gifts == null) {
            this.gifts.clear();
        } else {
            this.gifts = gifts;
        }
        notifyDataSetChanged();
    }

    /**
     * Changes the selection without notifying; rows show the change only at their next bind.
     */
    public void setSelectedPositionQuietly(int position) {
        this.selectedPosition = position;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public Gift getGift(int position) {
        return gifts.get(position);
    }

    @Override
    public void onBindViewHolder(LiveGiftVH holder, int position) {
        Gift gift = gifts.get(position);
        // Cancels any earlier animation and pending decode before a recycled holder shows another
        // gift.
        holder.stopSvgaIfPlaying();
        holder.loadIcon(gift.getIcon());
        holder.nameView.setText(gift.getName());
        holder.priceView.setText(gift.getPrice() + "");
        holder.freeTag.setVisibility(gift.getPrice()==0 ? View.VISIBLE : View.GONE);
        if (selectedPosition != position) {
            if ("pad".equals(layoutType)) {
                holder.setBackgroundRes(R.color.colorBlack);
            } else {
                holder.setBackgroundRes(R.color.white);
            }
            holder.stopSvgaIfPlaying();
        } else {
            holder.setBackgroundRes(R.drawable.shape_gift_bg_themecolor);
        }

        //播放SVGA
        String svgaUrl = gift.getResource_svga();
        // Only the selected gift with a URL containing ".svga" animates, and only when its view
        // isn't already running, so rebinding the selected row doesn't restart the animation.
        if (svgaUrl != null && svgaUrl.contains(".svga")) {
            if (selectedPosition == position) {
                //当前礼物
                if (!holder.svgaView.isAnimating()) {
                    try {
                        holder.playSvga(new URL(gift.getResource_svga()));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public LiveGiftVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if ("pad".equals(layoutType)) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gift_pad, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gift, parent, false);
        }
        LiveGiftVH liveGiftVH = new LiveGiftVH(view);

        // A holder takes the listener that is set when it is created; later setListener calls
        // reach only holders created afterwards.
        liveGiftVH.setListener(listener);
        return liveGiftVH;
    }

    public static class LiveGiftVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SVGAImageView svgaView = null;
        public SVGAParser svgaParser;
        public TextView nameView;
        public TextView priceView;
        public TextView freeTag;
        public LinearLayout container;
        public ItemClickListener listener;
        private URL pendingSvgaUrl;

        public LiveGiftVH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            svgaParser = new SVGAParser(itemView.getContext());
            svgaView = itemView.findViewById(R.id.iv_svga);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_price);
            freeTag = itemView.findViewById(R.id.tv_free);
            container = itemView.findViewById(R.id.container);
        }

        /**
         * Clearing pendingSvgaUrl makes any decode still in progress ignore its result.
         */
        public void stopSvgaIfPlaying() {
             pendingSvgaUrl = null;
             if (svgaView.isAnimating()) {
                 svgaView.stopAnimation();
             }
        }

        public void setBackgroundRes(int id) {
            container.setBackgroundResource(id);
        }

        public void loadIcon(String icon) {
            // An empty icon shows the default image.
            if (TextUtils.isEmpty(icon)) {
                Glide.with(itemView.getContext()).clear(svgaView);
                svgaView.setImageResource(R.drawable.img_avantar_default);
                return;
            }
            Glide.with(itemView.getContext()).load(icon).error(R.drawable.img_avantar_default).placeholder(R.drawable.img_avantar_default).into(svgaView);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * The decode callback compares URLs by reference, and each bind builds a new URL object,
         * so only the latest request for this holder is applied. Decode errors are ignored, which
         * leaves the icon shown.
         */
        public void playSvga(URL url) {
            pendingSvgaUrl = url;
            svgaParser.decodeFromURL(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (pendingSvgaUrl != url) {
                        return;
                    }
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed; the listener receives that value unchanged.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
