/*
 * Shows image banner entries in the looping, auto-scrolling pager provided by BannerPagerAdapter.
 * Each page is inflated from list_item_live_banner and its image is loaded with Glide. A click
 * opens either the course detail route or a web page, then records an advertisement click event.
 * The base class has already reduced the positions passed to getItem to item indices.
 */
package com.welriza.app.activity.live.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.bean.class_center.InfoResponse;
import com.welriza.app.util.SensorsTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * banner图适配器
 */
public class LiveBannerAdapter extends BannerPagerAdapter<InfoResponse.Images, LiveBannerAdapter.LiveBannerViewHolder> {

    /**
     * The constructor replaces this with the caller's list, which getRealCount and getItem then
     * read.
     */
    private List<InfoResponse.Images> items = new ArrayList<InfoResponse.Images>();

    public LiveBannerAdapter(ViewPager pager, List<InfoResponse.Images> items) {
        super(pager);
        this.items = items;
    }

    @Override
    public int getRealCount() {
        return items.size();
    }

    @Override
    public LiveBannerViewHolder createViewHolder(ViewGroup container) {
        // Inflated with a null parent so the view stays detached; instantiateItem in the base
        // class adds it to the pager.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_live_banner, null);
        LiveBannerViewHolder holder = new LiveBannerViewHolder(itemView);
        return holder;
    }

    @Override
    public InfoResponse.Images getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void bindViewHolder(final LiveBannerViewHolder holder, final InfoResponse.Images item) {
        // A grey placeholder shows until img_src finishes loading.
        Glide.with(holder.itemView.getContext())
                .load(item.img_src)
                .placeholder(R.drawable.shape_round_normal_grey)
                .into(holder.getImage());

        // setOnClickListener replaces any listener left from an earlier binding of a recycled
        // view, so the click always acts on the current item.
        holder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A nonzero class_id wins even when img_href is also set; only when it is 0 does a
                // non-empty href open in BrowerActivity, and with neither, nothing opens.
                if (item.class_id != 0) {
                    // 跳转课程详情
                    Map map = new HashMap();
                    Map utmMap = new HashMap();
                    // utmMap is sent empty when there is no ad_utm_config.
                    if (item.ad_utm_config != null) {
                        utmMap.put("utm_source", item.ad_utm_config.utm_source);
                        utmMap.put("utm_medium", item.ad_utm_config.utm_medium);
                        utmMap.put("utm_content", item.ad_utm_config.utm_content);
                        utmMap.put("utm_campaign", item.ad_utm_config.utm_campaign);
                    }
                    map.put("classId", item.class_id);
                    // goodsType 2 and enterPosition 0 are fixed values sent with every banner
                    // course route.
                    map.put("goodsType", 2);
                    //入班路径
                    map.put("enterPosition", 0);
                    map.put("utmMap", utmMap);
                    PageRouter.routeUrl(v.getContext(), PageRouter.routeNames.get("courseDetail"), map);
                } else if (!TextUtils.isEmpty(item.img_href)) {
                    // 跳转H5页面
                    BrowerActivity.start(v.getContext(), item.img_href);
                }

                // The event is recorded on every click, whether or not a page opened; CourseID is
                // "" when class_id is 0 and otherwise the id as text, e.g. 42 gives "42".
                HashMap map = new HashMap();
                map.put("AdID", item.id);
                map.put("AdName", item.title);
                map.put("XueKe", item.subject_type);
                map.put("AdType", "轮播图");
                map.put("MuBiaoDiZhi", item.img_href);
                map.put("CourseID", item.class_id == 0 ? "" : item.class_id + "");
                SensorsTracker.INSTANCE.trackEvent("AdvertisementClick", map);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public static class LiveBannerViewHolder extends BannerViewHolder {
        private ImageView image;

        public LiveBannerViewHolder(View itemView) {
            super(itemView);
            // Looked up once in the constructor, so every bind reuses the same ImageView.
            image = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public ImageView getImage() {
            return image;
        }
    }

}
