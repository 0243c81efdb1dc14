/*
 * Feeds a RecyclerView with a mixed list of recommended classes and news articles, and picks each
 * row's layout from the runtime class of its entry. getItemViewType maps an InfoResponse.Article
 * to the news layout and every other entry to the class layout. onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder casts the entry and hands it to that holder's bind. Each
 * bind fills the views, loads the cover with Glide using 8dp rounded corners, and installs a click
 * listener. That listener may open a target page and then sends an AdvertisementClick tracking
 * event.
 */
package com.welriza.app.activity.live;

import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.PageRouter;
import com.welriza.app.bean.class_center.InfoResponse;
import com.welriza.app.function.imageloader.glide.CornersTransform;
import com.welriza.app.util.BoldTagSpan;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpanTextBuilder;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *  热门课程
 */
public class HotLiveClassAdapter extends RecyclerView.Adapter {

    private FragmentActivity activity;
    private HotType mode = HotType.HotLive;
    private List<Object> items = new ArrayList<>();//两种条目：热门课程和资讯

    /**
     * Only these two values reach onCreateViewHolder because getItemViewType returns nothing else;
     * any value other than TYPE_NEWS builds a class holder.
     */
    private final static int TYPE_CLASS = 0;
    private final static int TYPE_NEWS = 1;

    public enum HotType{
        HotLive,
        HotNews,
    }
    /**
     * Stores the given mode; the one-argument constructor keeps the HotLive default.
     */
    public HotLiveClassAdapter(FragmentActivity activity, HotType mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public HotLiveClassAdapter(FragmentActivity activity) {
        this.activity = activity;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        // Only Article is tested, so every other entry, RecommendClass included, falls through to
        // TYPE_CLASS.
        if(object instanceof InfoResponse.Article)
            return TYPE_NEWS;
        return TYPE_CLASS;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An entry that is neither RecommendClass nor Article matches no branch, so its holder
        // keeps whatever an earlier bind left in it.
        Object object = items.get(position);
        if(object instanceof InfoResponse.RecommendClass) {
            InfoResponse.RecommendClass ad = (InfoResponse.RecommendClass) items.get(position);
            SubClassVH vh = (SubClassVH)holder;
            vh.bind(ad);
        }else if(object instanceof InfoResponse.Article) {
            InfoResponse.Article article = (InfoResponse.Article) items.get(position);
            NewsVH vh = (NewsVH)holder;
            vh.bind(article);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(TYPE_NEWS == viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommend_news, parent, false);
            return new NewsVH(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hot_live, parent, false);
            return new SubClassVH(view);
        }
    }

    /**
     * Appends to the current list and redraws every row; after setItems with a non-null list that
     * list is the caller's own object, so the caller sees these additions too.
     */
    public void addItems(List list){
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null argument empties the current list in place, while a non-null list replaces the
     * reference instead of being copied into the old list.
     */
    public void setItems(List items){
        if(items == null)
            this.items.clear();
        else
            this.items = items;
        notifyDataSetChanged();
    }

    public class NewsVH extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView cover;

        public NewsVH(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            cover = itemView.findViewById(R.id.iv_cover);
        }

        public void bind(InfoResponse.Article article) {
            // Concatenating with "" turns a null title into the text "null" instead of passing
            // null to setText.
            title.setText(article.title + "");
            Glide.with(cover.getContext())
                    .load(article.img_src)
                    .transform(new CornersTransform(cover.getContext(), DensityUtil.dp2px(8)))
                    .placeholder(R.drawable.shape_round_normal_grey)
                    .into(cover);
            // A new listener replaces the old one on every bind, so a recycled row always acts on
            // the article it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Without a non-empty link the tap opens nothing, yet the tracking below still
                    // runs.
                    if(article.img_href != null && !article.img_href.isEmpty()){
                        BrowerActivity.start(itemView.getContext(), article.img_href);
                    }

                    //神策埋点
                    HashMap<String, Object> params = new HashMap<>();
                    // For news rows AdType is fixed and CourseID is always empty because an
                    // article carries no class.
                    params.put("AdID", article.id);
                    params.put("AdName", article.title);
                    params.put("XueKe", article.subject_type);
                    params.put("AdType", "示例速递");
                    params.put("MuBiaoDiZhi", article.img_href);
                    params.put("CourseID", "");
                    SensorsTracker.INSTANCE.trackEvent("AdvertisementClick", params);

                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

        }
    }
    @RequiresApi(api = Build.VERSION_CODES.N)
    public class SubClassVH extends RecyclerView.ViewHolder{
        /**
         * Both formatters are kept per holder and reused across binds, and they use the device's
         * default time zone, so the same begin_at can show a different day on different devices.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        public TextView title;//标题
        public TextView teacher;//老师信息
        public SuperTextView timeView;//时间
        public SuperTextView teacherTag;//老师标签
        public ImageView cover;

        public SubClassVH(View view){
            super(view);
            title = view.findViewById(R.id.tv_title);
            teacher = view.findViewById(R.id.tv_teacher);
            timeView = view.findViewById(R.id.sv_time);
            teacherTag = view.findViewById(R.id.sv_teacher);
            cover = view.findViewById(R.id.iv_cover);
        }

        /**
         * Appends one placeholder character and covers exactly that character with a BoldTagSpan
         * that draws the tag name on a grey background; start must equal the builder's length
         * before the append for the span to land on the placeholder.
         */
        private void addGreyTag(SpannableStringBuilder sSpan, String name, int start){
            sSpan.append("1");
            BoldTagSpan boldTagSpan = new BoldTagSpan(title.getContext(),
                    0xFF9FABC0, 0xffffffff, name, false, 12);
            boldTagSpan.setMargin(4);
            sSpan.setSpan(boldTagSpan, start , start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Same as addGreyTag but with a red background, used for the class's first label.
         */
        private void addRedTag(SpannableStringBuilder sSpan, String name, int start){
            sSpan.append("1");
            BoldTagSpan boldTagSpan = new BoldTagSpan(title.getContext(),
                    0xFFFF5B58, 0xffffffff, name, false, 12);
            boldTagSpan.setMargin(4);
            sSpan.setSpan(boldTagSpan, start , start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Builds the title as an optional red tag from the first class label, an optional grey tag
         * from course_object, then the subject text. Example: with one label and a course_object
         * the placeholders sit at 0 and 1 before the subject; with only course_object its tag sits
         * at 0.
         */
        public void bind(InfoResponse.RecommendClass recommendClass){
            SpannableStringBuilder stringBuilder1 = SpanTextBuilder.newBuilder("", title.getContext())
                    .build();
            int start = 0;
                if(recommendClass.class_info.getLabels().size() > 0){
                    addRedTag(stringBuilder1, recommendClass.class_info.getLabels().get(0).label_name, start);
                    // Moves the grey tag's offset past the red tag's placeholder so the two spans
                    // do not cover the same character.
                    start = 1;//"1".length()
                }
            String courseObjectDesc = recommendClass.class_info.course_object;
            if(courseObjectDesc != null && !courseObjectDesc.isEmpty()){
                addGreyTag(stringBuilder1, recommendClass.class_info.course_object, start);
            }
            // A missing subject is written as the text "null".
            stringBuilder1.append(recommendClass.class_info.subject + "");
            title.setText(stringBuilder1);
            title.getPaint().setFakeBoldText(true);

            //课程开始日期，时间
            String dateInfo = dateFormat.format(new Date(recommendClass.class_info.begin_at * 1000L)) + " "
                        + timeFormat.format(new Date(recommendClass.class_info.begin_at * 1000L));
            // begin_at is read as seconds since the epoch and multiplied by 1000L so the
            // millisecond value is computed as a long; the text is the date, a space, then the
            // HH:mm time.
            timeView.setText(dateInfo);
            //老师，html格式
            teacher.setText(Html.fromHtml(recommendClass.class_info.teachers));
            //课程图片
            Glide.with(cover.getContext())
                    .load(recommendClass.app_img_url)
                    .transform(new CornersTransform(cover.getContext(), DensityUtil.dp2px(8)))
                    .placeholder(R.drawable.shape_round_normal_grey)
                    .into(cover);
            //老师标签
            teacherTag.setVisibility(View.GONE);
            // The teacher tag is considered only when exactly one teacher is listed; with zero or
            // several teachers it stays hidden.
            if(recommendClass.class_info.getTeachers_info().size() == 1){
                String teacherLabel = recommendClass.class_info.getTeachers_info().get(0).getLabels();
                // The tag is hidden first on every bind and made visible here only when a label
                // exists, so a recycled holder does not keep the previous item's tag.
                if(teacherLabel != null && !teacherLabel.isEmpty()){
                    // Only the first comma-separated label is shown, for example labels "A,B"
                    // display "A".
                    String[] labels = teacherLabel.split(",");
                    teacherTag.setText(labels[0]);
                    teacherTag.setVisibility(View.VISIBLE);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // A non-zero class_id takes priority and routes to the course detail page with
                    // goods type 2 and entry position 0. Otherwise a non-empty href opens in the
                    // in-app browser, and with neither the tap only records the event.
                    if (recommendClass.class_id != 0) {
                        HashMap params = new HashMap();
                        HashMap utmMap = new HashMap();
                        InfoResponse.Images.AdUtmConfig config = recommendClass.ad_utm_config;
                        // Without an ad_utm_config the utmMap stays empty but is still passed
                        // along with the route.
                        if(config != null) {
                            utmMap.put("utm_source", recommendClass.ad_utm_config.utm_source);
                            utmMap.put("utm_medium", recommendClass.ad_utm_config.utm_medium);
                            utmMap.put("utm_content", recommendClass.ad_utm_config.utm_content);
                            utmMap.put("utm_campaign", recommendClass.ad_utm_config.utm_campaign);
                        }
                        params.put("classId", recommendClass.class_id);
                        params.put("goodsType", 2);//商品类型
                        params.put("enterPosition", 0);//入口
                        params.put("utmMap", utmMap);//广告渠道参数
                        PageRouter.routeUrl(itemView.getContext(), PageRouter.routeNames.get("courseDetail"), params);
                    } else if(recommendClass.href != null && !recommendClass.href.isEmpty()){
                        BrowerActivity.start(itemView.getContext(), recommendClass.href);
                    }

                    //神策埋点
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("AdID", recommendClass.id);
                    params.put("AdName", recommendClass.ad_name);
                    params.put("XueKe", recommendClass.subject_type);
                    params.put("AdType", "推荐讲座");
                    params.put("MuBiaoDiZhi", recommendClass.href);
                    // CourseID is the class id as text, or empty when the row has no class.
                    params.put("CourseID", recommendClass.class_id != 0 ? recommendClass.class_id + "" : "");
                    SensorsTracker.INSTANCE.trackEvent("AdvertisementClick", params);

                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
