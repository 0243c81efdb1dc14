/*
 * Feeds a RecyclerView with a mixed list of live search items, offline course items, ads and
 * category headers, choosing each row's view type from the runtime class of its entry. The
 * ListSource given at construction sets the course type label, which is stamped onto items at bind
 * time and picks the goods type sent when routing. onCreateViewHolder attaches one shared click
 * listener per row type. At click time each listener looks the entry up by position in the current
 * list, routes to a course detail page or browser, and sends tracking events. A top ad can be
 * inserted at or removed from position 0 without redrawing the rest of the list.
 */
package com.welriza.app.activity.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.activity.App;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.bean.class_center.AdResponse;
import com.welriza.app.bean.ldl.OfflineClassItem;
import com.welriza.app.bean.live.new_api.LiveClassSearchItem;
import com.welriza.app.function.subject.SubjectManager;
import com.welriza.app.util.FastClickUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity activity;
    /**
     * Decides the entry position and which tracking events search-item clicks send; it can be
     * changed later through setListType.
     */
    private ListSource listType;    //区分首页，系统列表等页面
    /**
     * Becomes 面授 only for FACE_TO_FACE in the constructor; it is written onto every search and
     * offline item at bind time and selects goods type 5 instead of 2 when routing.
     */
    private String courseTypeLabel = "直播";
    private AdResponse.Ad topAd;
    private ZXProgressFragDialog progressDialog;

    private List<Object> items = new ArrayList<>();
    /**
     * Shared by every offline row; pos is resolved against the current items list at click time,
     * so the entry there must be an OfflineClassItem.
     */
    private ItemClickListener offlineClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            // When isFastClick reports true the click is dropped before any routing or tracking.
            if(FastClickUtil.isFastClick()) return;
            OfflineClassItem item = (OfflineClassItem)items.get(pos);
            HashMap params = new HashMap();
            params.put("classId", item.getClass_id());
            // Example: an adapter built with FACE_TO_FACE holds the label 面授, so goods type 5 is
            // sent.
            params.put("goodsType", courseTypeLabel.equals("直播") ? 2 : 5);//商品类型
            PageRouter.routeUrl(view.getContext(), PageRouter.routeNames.get("courseDetail"), params);
            //神策埋点
            HashMap map = new HashMap();
            map.put("学科", SubjectManager.getCurrentSubject().getName());
            map.put("课程类型", "面授课");
            map.put("大课ID", item.getClass_id());
            map.put("课程价格", PriceFormatter.format(item.getPrice()));
            SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(), "直播_大课卡片_点击", map);

            //课程标签
            HashMap labelMap = new HashMap();
            labelMap.put("CourseType", "面授课");
            labelMap.put("CourseSubtype", item.getCourseSubtype());//课程子类型
            // Only an empty string is replaced with the fixed source name; a null value is passed
            // through as is.
            labelMap.put("CourseSource", "".equals(item.getCourse_belong()) ? "示例平台": item.getCourse_belong());//课程来源
            labelMap.put("CourseID", item.getClass_id());
            labelMap.put("CourseTitle", item.getTitle());
            labelMap.put("CourseState", item.getCourseState());
            labelMap.put("DiscountActivity", item.getDiscountActivity());
            SensorsTracker.INSTANCE.trackEvent("CourseCardClick", labelMap);
        }
    };
    private ItemClickListener searchClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            if(FastClickUtil.isFastClick()) return;
            LiveClassSearchItem item = (LiveClassSearchItem) items.get(pos);
            // Entry positions are SYSTEM 11, SPECIAL 12, FREE 13 and SEARCH 14; every other source
            // sends 0.
            int enterPos = 0; //进入方式
            if(listType == ListSource.SYSTEM){
                enterPos = 11;
            } else if(listType == ListSource.SPECIAL){
                enterPos = 12;
            } else if(listType == ListSource.FREE){
                enterPos = 13;
            }else if(listType == ListSource.SEARCH){
                enterPos = 14;
            }

            HashMap params = new HashMap();
            params.put("classId", item.getClass_id());
            params.put("goodsType", courseTypeLabel.equals("直播") ? 2 : 5);//商品类型
            params.put("enterPosition", enterPos);//入口
            PageRouter.routeUrl(view.getContext(), PageRouter.routeNames.get("courseDetail"), params);

            // Search-recommend clicks send only their own event and SEARCH clicks send none; both
            // stop here after routing, so the card events below are never sent for them.
            if(listType == ListSource.SEARCH_RECOMMEND){
                //神策埋点
                HashMap map = new HashMap();
                map.put("学科", SubjectManager.getCurrentSubject().getName());
                map.put("推荐课程ID", item.getClass_id());
                map.put("推荐课程标题", item.getSubject());
                SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(), "直播搜索_搜课无结果_课程推荐_点击", map);
                return;
            }else if(listType == ListSource.SEARCH){
                return;
            }
            //课程卡片点击（直播大课）
            String courseType = "";//课程类型：首页推荐/系统课/专题课/讲座
            // FACE_TO_FACE is not in this chain and reports an empty course type, while both KENEI
            // sources append the item's own type.
            if(listType == ListSource.RECOMMEND){
                courseType = "推荐课";
            }else if(listType == ListSource.SYSTEM){
                courseType = "系统课";
            }else if(listType == ListSource.SPECIAL){
                courseType = "专题课";
            }else if(listType == ListSource.FREE){
                courseType = "讲座";
            }else if(listType == ListSource.KENEI_FREE){
                courseType = "中高考_" + item.getType();
            }
            else if(listType == ListSource.KENEI_LIVE){
                courseType = "中高考_" + item.getType();
            }
            HashMap map = new HashMap();
            map.put("学科", SubjectManager.getCurrentSubject().getName());
            map.put("课程类型", courseType);
            map.put("大课ID", item.getClass_id());
            map.put("课程价格", PriceFormatter.format(item.getPrice()));
            SensorsTracker.INSTANCE.trackEventWithProps(App.getInstance(), "直播_大课卡片_点击", map);

            //课程标签
            HashMap labelMap = new HashMap();
            labelMap.put("CourseType", "直播课");//课程类型
            labelMap.put("CourseSubtype", item.getType());//课程子类型
            // As with offline items, only an empty string is replaced with the fixed source name.
            labelMap.put("CourseSource", "".equals(item.getCourseBelong()) ? "示例官网": item.getCourseBelong());//课程来源
            labelMap.put("CourseID", item.getClass_id());
            labelMap.put("CourseTitle", item.getSubject());
            labelMap.put("CourseState", item.getCourseState());
            labelMap.put("DiscountActivity", item.getDiscountActivity());
            SensorsTracker.INSTANCE.trackEvent("CourseCardClick", labelMap);

        }
    };
    /**
     * Shared by every ad row, including an ad inserted through addTopAd.
     */
    private ItemClickListener adClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {
            if(FastClickUtil.isFastClick()) return;
            AdResponse.Ad ad = (AdResponse.Ad) items.get(pos);
            // An ad whose id is 0 ignores the tap completely, with no routing and no tracking.
            if(ad.getId() == 0) return;
            // Goods type 2 and entry position 0 are fixed for ads regardless of courseTypeLabel;
            // without a class id a non-empty image link opens in the browser instead.
            if (ad.getClass_id() != 0) {
                HashMap params = new HashMap();
                params.put("classId", ad.getClass_id());
                params.put("goodsType", 2);//商品类型
                params.put("enterPosition", 0);//入口
                HashMap utmMap = new HashMap();
                if(ad.getAd_utm_config() != null){
                    utmMap.put("utm_source", ad.getAd_utm_config().get("utm_source"));
                    utmMap.put("utm_medium", ad.getAd_utm_config().get("utm_medium"));
                    utmMap.put("utm_content", ad.getAd_utm_config().get("utm_content"));
                    utmMap.put("utm_campaign", ad.getAd_utm_config().get("utm_campaign"));
                }
                params.put("utmMap", utmMap);//广告渠道参数
                PageRouter.routeUrl(view.getContext(), PageRouter.routeNames.get("courseDetail"), params);
            } else if(ad.getImg_href() != null && !ad.getImg_href().isEmpty()){
                BrowerActivity.start(view.getContext(), ad.getImg_href());
            }

            //神策埋点
            HashMap<String, Object> params = new HashMap<>(10);
            params.put("AdID", ad.getId());
            params.put("AdName", ad.getProduct_name());
            params.put("XueKe", ad.getSubject_type());
            params.put("AdType", "选课页banner");
            params.put("MuBiaoDiZhi", ad.getImg_href());
            // CourseID is an empty string for ads without a class and the numeric id otherwise, so
            // the value's type differs between the two cases.
            params.put("CourseID", ad.getClass_id() == 0 ? "": ad.getClass_id());
            SensorsTracker.INSTANCE.trackEvent("AdvertisementClick", params);
        }
    };
    /**
     * The values only need to differ from each other, since getItemViewType and onCreateViewHolder
     * compare against them.
     */
    public final int TYPE_SEARCH_ITEM = 1111;
    public final int TYPE_TITLE = 2222;
    public final int TYPE_OFFLINE = 3333;
    public final int TYPE_AD = 4444;

    public LiveClassAdapter(ListSource type, FragmentActivity activity) {
        this.listType = type;
        this.activity = activity;
        if(ListSource.FACE_TO_FACE == type){
            courseTypeLabel = "面授";
        }
    }

    /**
     * Creates the dialog on first show and reuses it afterwards; a hide request before any dialog
     * exists returns without creating one.
     */
    private void showProgressDialog(boolean show){
        if(!show && progressDialog == null){
            return;
        }
        if(progressDialog == null){
            progressDialog = new ZXProgressFragDialog();
        }
        if(show){
            progressDialog.show(activity.getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        }else{
            progressDialog.dismiss();
        }
    }

    /**
     * Records the ad and inserts it at position 0 with an insert notification; each call adds
     * another entry instead of replacing an earlier ad.
     */
    public void addTopAd(AdResponse.Ad ad){
        this.topAd = ad;
        if(items != null){
            items.add(0, ad);
            notifyItemInserted(0);
        }
    }

    /**
     * Appends and redraws every row; after setItems with a non-null list the appended entries land
     * in the caller's own list object.
     */
    public void addItems(List list){
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so changes made through it are not announced to the
     * RecyclerView.
     */
    public List<Object> getItems(){
        return items;
    }

    /**
     * Removes position 0 only if it is an ad.
     */
    public void removeTopAd(){
        // topAd is cleared even when position 0 is not an ad.
        topAd = null;
        if(items != null && !items.isEmpty() && items.get(0) instanceof AdResponse.Ad){
            items.remove(0);
            notifyItemRemoved(0);
        }
    }

    /**
     * Only listType changes; courseTypeLabel keeps the value chosen in the constructor.
     */
    public void setListType(ListSource type){
        this.listType = type;
    }
    /**
     * A null argument empties the current list in place, while a non-null list replaces the
     * reference instead of being copied.
     */
    public void setItems(List items){
        if(items == null)
            this.items.clear();
        else
            this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LiveClassSearchItem) {
            return TYPE_SEARCH_ITEM;
        } else if (items.get(position) instanceof AdResponse.Ad) {
            return TYPE_AD;
        } else if (items.get(position) instanceof OfflineClassItem) {
            return TYPE_OFFLINE;
        } else {
            // Any entry that is none of the three tested classes is treated as a category header.
            return TYPE_TITLE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_SEARCH_ITEM) {
            LiveClassSearchItem searchItem = (LiveClassSearchItem) items.get(position);
            // The label is written onto the item itself before binding, so the item keeps this
            // adapter's label afterwards.
            searchItem.setCourseType(courseTypeLabel);
            LiveClassViewHolder2 vh = (LiveClassViewHolder2)holder;
            vh.bind(searchItem);
        }else if(type == TYPE_AD){
            AdResponse.Ad ad = (AdResponse.Ad) items.get(position);
            AdViewHolder vh = (AdViewHolder)holder;
            // The second argument is true only when the ad has a non-empty image URL.
            vh.bind(ad, ad.getImg_src() != null && !ad.getImg_src().isEmpty());
        }else if(type == TYPE_OFFLINE){
            OfflineClassItem offlineItem = (OfflineClassItem)items.get(position);
            offlineItem.setCourseType(courseTypeLabel);
            LiveClassViewHolder2 vh = (LiveClassViewHolder2)holder;
            vh.bind(offlineItem);
        }else {
            // Every remaining entry must be a SpecialCourseTab.CategoryHeader, or this cast throws
            // ClassCastException.
            SpecialCourseTab.CategoryHeader item = (SpecialCourseTab.CategoryHeader) items.get(position);
            KeneiLiveTitleViewHolder vh = (KeneiLiveTitleViewHolder)holder;
            vh.bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SEARCH_ITEM) {
            // Search and offline rows share LiveClassViewHolder2 and differ only in the listener
            // attached here.
            LiveClassViewHolder2 vh = LiveClassViewHolder2.create(parent.getContext(),parent);
            vh.listener = searchClickListener;
            return vh;
        }else if(viewType == TYPE_AD){
            AdViewHolder vh = AdViewHolder.create(parent.getContext(), parent);
            vh.listener = adClickListener;
            return vh;
        }else if(viewType == TYPE_OFFLINE){
            LiveClassViewHolder2 vh = LiveClassViewHolder2.create(parent.getContext(), parent);
            vh.listener = offlineClickListener;
            return vh;
        }else {
            // Header rows use a bare TextView as the whole item view because
            // KeneiLiveTitleViewHolder casts its item view to TextView.
            TextView view = new TextView(parent.getContext());
            return new  KeneiLiveTitleViewHolder(view);
        }
    }

    /**
     * Apart from FACE_TO_FACE, which changes the label at construction, these values affect only
     * the entry position and tracking of search-item clicks.
     */
    public enum ListSource{
        RECOMMEND,  //推荐课
        SYSTEM,     //系统课
        SPECIAL,    //专题课
        FREE,       //讲座
        SEARCH,     //搜索结果
        SEARCH_RECOMMEND,//搜索推荐
        FACE_TO_FACE,//面授
        KENEI_FREE,//中高考
        KENEI_LIVE//中高考
    }

}
