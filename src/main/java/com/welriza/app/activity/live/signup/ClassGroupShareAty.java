/*
 * Shows a group-buy share page for a class or, when the product type is 5, a mall item. It fetches
 * group data by group id, fills the header, price lines and member grid, starts a countdown to the
 * group deadline, and lets the user share a link through GroupShareDialog. onCreate picks one of
 * two loaders, and both store their result in the shared response field and call showGroupInfo.
 * showGroupInfo sets groupNum and remainingCount, which the adapter, the countdown and the share
 * button read later. Back navigation depends on the launch source and may notify other screens
 * through local broadcasts.
 */
package com.welriza.app.activity.live.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.ldl.GroupShareInfoResponse;
import com.welriza.app.bean.live.LiveGroupShareInfoResponse;
import com.welriza.app.bean.live.LiveGroupShareInfoResponse.MemberInfo;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.util.ViewUtil;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.ZXWebView;
import com.welriza.app.widget.dialog.GroupShareDialog;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.List;

import api.CartGroupApi;
import api.LiveClassApi;

public class ClassGroupShareAty extends BaseActivity {

    private TitleBar titleBar;
    private TextView leftView;
    private TextView titleView;
    private TextView shortDespView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView groupInfoView;
    private RecyclerView recyclerView;
    private ZXWebView webView;
    private TextView rightButton;
    private SuperTextView stateView;

    private String groupId;
    /**
     * Launch origin, read from the "from" extra with default 1; onBackPressed branches on 1, 2 and
     * 3.
     */
    private int source;
    private String orderNo;
    /**
     * Product type, default 2; 5 selects the mall loader and mall share links, and any other value
     * selects the class loader.
     */
    private int productType;

    /**
     * Created in showGroupInfo and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Group size minus current members, set in showGroupInfo and shown in both the countdown text
     * and the share description.
     */
    private int remainingCount;
    /**
     * Total seats in the group; the adapter uses it as its item count, so the grid stays empty
     * until data arrives.
     */
    private int groupNum;

    /**
     * Data for the current screen; it stays null until a load succeeds, and the share button does
     * nothing while it is null.
     */
    private LiveGroupShareInfoResponse response;

    /**
     * Members shown in the grid, assigned after each successful load just before the adapter is
     * notified.
     */
    private List<MemberInfo> members;

    private ItemAdapter itemAdapter;

    /**
     * Passes the order number, group id, launch source and product type as extras; onCreate
     * requires only group_id and closes the page without it.
     */
    public static void start4(Context context, String orderNo, String groupId, int from, int productType) {
        Intent intent = new Intent(context, ClassGroupShareAty.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("group_id", groupId);
        intent.putExtra("from", from);
        intent.putExtra("productType", productType);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_group_share);
        // The layout is set first, then the page closes at once when no group id was passed,
        // skipping view setup and loading.
        if (!getIntent().hasExtra("group_id")) {
            finish();
            return;
        }
        initViews();
        groupId = getIntent().getStringExtra("group_id");
        source = getIntent().getIntExtra("from", 1);
        orderNo = getIntent().getStringExtra("order_no");
        productType = getIntent().getIntExtra("productType", 2);
        // Mall items (type 5) load from the cart group service; every other type loads from the
        // live class service.
        if (productType == 5) {
            loadGroupInfo();
        } else {
            loadShareInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps its ticks from writing to the views of a destroyed page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Fills every view from one response and starts the deadline countdown; both loaders call it
     * after storing response.
     */
    private void showGroupInfo(LiveGroupShareInfoResponse groupInfo) {
        titleBar.setTitle(groupInfo.title);
        titleView.setText(groupInfo.title);
        shortDespView.setText(groupInfo.short_desp);
        // State 1 (group open) shows a red tag plus the bottom share bar and its shadow. State 2
        // (success) and state 3 (failed) show a coloured tag and hide the bar. Any other state
        // hides the tag as well.
        if (groupInfo.state == 1) {
            stateView.setText("正在拼团");
            stateView.setSolid(Color.parseColor("#ED3351"));
            stateView.setTextColor(Color.parseColor("#ffffff"));

            stateView.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            // Bottom padding of qb_px_100 leaves room for the visible share bar; the other states
            // reset it to 0.
            ViewUtil.setPadding(findViewById(R.id.content), 0, 0, 0, getResources().getDimensionPixelSize(R.dimen.qb_px_100));
        } else if (groupInfo.state == 2) {
            stateView.setText("拼团成功");
            stateView.setSolid(Color.parseColor("#6ACCBF"));
            stateView.setTextColor(Color.parseColor("#ffffff"));

            stateView.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.shadow).setVisibility(View.GONE);
            ViewUtil.setPadding(findViewById(R.id.content), 0, 0, 0, 0);
        } else if (groupInfo.state == 3) {
            stateView.setText("拼团失败");
            stateView.setSolid(Color.parseColor("#DEE0E5"));
            stateView.setTextColor(Color.parseColor("#7E7E7E"));

            stateView.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.shadow).setVisibility(View.GONE);
            ViewUtil.setPadding(findViewById(R.id.content), 0, 0, 0, 0);
        } else {
            stateView.setVisibility(View.GONE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.shadow).setVisibility(View.GONE);
            ViewUtil.setPadding(findViewById(R.id.content), 0, 0, 0, 0);
        }

        // 团购价
        String price = PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(groupInfo.price);
        // The label is in the normal style, followed by the price enlarged 1.5 times in the accent
        // colour.
        priceView.setText(SpanTextBuilder.newBuilder("团购价 ", activityContext)
                .setForegroundColor(Color.parseColor("#ed7083")).setText(price).setRelativeSize(1.5f).build());

        // 原价
        originalPriceView.setText("原价 " + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(groupInfo.original_price));

        // Example: group_num 5 with 2 members gives remainingCount 3, and the grid then shows 2
        // avatars and 3 empty seats. groupNum must be set here before the adapter is notified.
        remainingCount = groupInfo.group_num - groupInfo.getMember_info().size();
        groupNum = groupInfo.group_num;
        groupInfoView.setText(SpanTextBuilder
                .newBuilder(groupInfo.group_num + " 人开团，已参加 " + groupInfo.getMember_info().size() + " 人，还差", activityContext)
                .setText(" " + remainingCount + " ").setForegroundColor(Color.parseColor("#EF3A58")).setRelativeSize(1.4f).setText("人拼团成功")
                .build());

        // Remaining time in seconds: create_at is in epoch seconds and duration in hours, so
        // create_at 1000 with duration 24 ends at 1000 + 86400. The current time is divided by
        // 1000 to match that unit.
        long timeLeft = groupInfo.create_at + groupInfo.duration * 60 * 60 - System.currentTimeMillis() / 1000;

        // Ticks once per second for timeLeft seconds. Each tick passes the whole seconds left to
        // DateRangeFormat for the day, hour, minute and second parts.
        countDownTimer = new CountDownTimer(timeLeft * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                int d = DateRangeFormat.days(second);
                int h = DateRangeFormat.hours(second);
                int m = DateRangeFormat.minutes(second);
                int s = DateRangeFormat.seconds(second);
                // Days print unpadded, while hours, minutes and seconds are zero-padded to two
                // digits.
                SpannableStringBuilder spanBuilder = SpanTextBuilder
                        .newBuilder("还差", App.getInstance().getApplicationContext())
                        .setText("" + remainingCount).setForegroundColor(Color.parseColor("#EF3A58"))
                        .setText("人拼团成功\n剩余 ")
                        .setText(String.format("%d天 : %02d : %02d : %02d", d, h, m, s)).build();
                leftView.setText(spanBuilder);
            }

            @Override
            public void onFinish() {
                // At the end the same text is shown with every time part set to zero.
                SpannableStringBuilder spanBuilder = SpanTextBuilder
                        .newBuilder("还差", App.getInstance().getApplicationContext())
                        .setText("" + remainingCount).setForegroundColor(Color.parseColor("#EF3A58"))
                        .setText("人拼团成功\n剩余 ")
                        .setText(String.format("%d天 : %02d : %02d : %02d", 0, 0, 0, 0)).build();
                leftView.setText(spanBuilder);
            }
        };
        countDownTimer.start();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                // The title-bar back arrow goes through onBackPressed, so it follows the same
                // source-based routing as the system back key.
                onBackPressed();
            }
        });

        stateView = findViewById(R.id.tv_state);
        // Hidden until showGroupInfo decides from the group state.
        stateView.setVisibility(View.GONE);
        titleView = findViewById(R.id.text1);
        shortDespView = findViewById(R.id.text2);
        priceView = findViewById(R.id.tv_price);
        originalPriceView = findViewById(R.id.tv_original_price);
        groupInfoView = findViewById(R.id.text3);
        recyclerView = findViewById(R.id.recyclerView);
        // Six avatar cells per row, and the grid does not take part in nested scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setNestedScrollingEnabled(false);
        itemAdapter = new ItemAdapter();
        recyclerView.setAdapter(itemAdapter);
        webView = findViewById(R.id.webView);
        leftView = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right_);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Until a load has filled response, the click is only tracked and nothing opens.
                if (response == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String baseUrl = null;
                // The host depends on the build type and on whether this is a mall item (type 5).
                if (App.getInstance().isReleaseBuild()) {
                    if (productType == 5) {
                        baseUrl = "https://mall.learnhub.example/";
                    } else {
                        baseUrl = "https://www.learnhub.example/";
                    }
                } else {
                    if (productType == 5) {
                        baseUrl = "https://mall.learnhub-test.example/";
                    } else {
                        baseUrl = "https://www.learnhub-test.example/";
                    }
                }

                String buildUrl = null;
                // Mall links put the group id in the path, while class links put it after a hash
                // fragment.
                if (productType == 5) {
                    buildUrl = baseUrl + "groupActivity/" + response.group_id;
                } else {
                    buildUrl = baseUrl + "#groupActivity/" + response.group_id;
                }
                GroupShareDialog groupShareDialog = new GroupShareDialog();
                groupShareDialog.setShareUrl(buildUrl);
                // The title shows the group price and the original price through PriceFormatter,
                // and the description adds the title and remainingCount.
                groupShareDialog.setTitle(String.format("【拼团优惠价】￥%s，原价￥%s",
                        PriceFormatter.format(response.price),
                        PriceFormatter.format(response.original_price)));
                groupShareDialog.setDescription(String.format("%s，只差%s人即可成团",
                        response.title, remainingCount));
                groupShareDialog.setThumbUrl(response.cover);
                groupShareDialog.showDialog(getSupportFragmentManager());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 加载详情
     *
     * @param html 富文本
     */
    private void loadDesc(String html) {
        // Wraps the HTML fragment in a full page with a device-width viewport, and caps images and
        // videos at the view width with heights kept in proportion.
        String content = "<!DOCTYPE html>\n"
                + "<html>\n"
                + "<head>\n"
                + "    <meta charset=\"UTF-8\">\n"
                + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
                + "    <style>\n"
                + "        video {\n"
                + "            max-width: 100%;\n"
                + "            height: auto;\n"
                + "        }\n"
                + "        img {\n"
                + "            max-width: 100%;\n"
                + "            height: auto;\n"
                + "        }\n"
                + "    </style>\n"
                + "</head>\n"
                + "<body>"
                + html
                + "</body>\n"
                + "</html>";
        // The base URL lets relative resource paths inside the fragment resolve against the static
        // host.
        webView.loadDataWithBaseURL("https://static.learnhub.example/", content, "text/html", "utf-8", null);
        JSHookAop.loadDataWithBaseURL(webView, "https://static.learnhub.example/", content, "text/html", "utf-8", null);
    }

    /**
     * Loads class group data by group id, and bindToLifecycle ties the request to this activity's
     * lifecycle. Only code 1 counts as success; other codes and errors leave the page as
     * initialised.
     */
    private void loadShareInfo() {
        ApiClient.getApiRetrofit()
                .create(LiveClassApi.class).getGroupShareInfo(groupId)
                .compose(this.<LiveGroupShareInfoResponse>bindToLifecycle())
                .compose(RxSchedulers.<LiveGroupShareInfoResponse> applySchedulers())
                .subscribe(new ZXSubscriber<LiveGroupShareInfoResponse>() {
                    @Override
                    public void onNext(LiveGroupShareInfoResponse response) {
                        super.onNext(response);
                        // Stores the response before showGroupInfo so the share button can read
                        // it. members is set before notifyDataSetChanged because onBindViewHolder
                        // reads it.
                        if (response != null && response.getCode() == 1) {
                            ClassGroupShareAty.this.response = response;
                            titleBar.setTitle(response.title);
                            titleView.setText(response.title);
                            shortDespView.setText(response.short_desp);
                            showGroupInfo(ClassGroupShareAty.this.response);
                            loadDesc(response.desp);
                            members = response.getMember_info();
                            itemAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Loads mall group data from a separate base URL. It merges goods info and group info into one
     * LiveGroupShareInfoResponse, so showGroupInfo and the share button work the same as for
     * classes.
     */
    private void loadGroupInfo() {
        ApiClient.createRetrofit(ServerUrls.getLapiAltUrl())
                .create(CartGroupApi.class).getGroupShareInfoById(groupId)
                .compose(this.<GroupShareInfoResponse>bindToLifecycle())
                .compose(RxSchedulers.<GroupShareInfoResponse> applySchedulers())
                .subscribe(new ZXSubscriber<GroupShareInfoResponse>() {
                    @Override
                    public void onNext(GroupShareInfoResponse response) {
                        super.onNext(response);
                        if (response != null && response.getCode() == 1) {
                            // Missing data, goods info or group info ends processing and leaves
                            // the page as initialised.
                            if (response.getData() == null) {
                                return;
                            }
                            if (response.getData().getGoods_info() == null || response.getData().getGroup_info() == null) {
                                return;
                            }
                            // Both goods info and group info are present here, so the field reads
                            // below are safe.
                            GroupShareInfoResponse.GroupInfo group = response.getData().getGroup_info();
                            // Goods info supplies title, description and cover; the group fields
                            // copied below overwrite its state and timing.
                            ClassGroupShareAty.this.response = response.getData().getGoods_info();
                            ClassGroupShareAty.this.response.state = group.state;
                            ClassGroupShareAty.this.response.group_num = group.group_num;
                            ClassGroupShareAty.this.response.group_id = group.group_id;
                            ClassGroupShareAty.this.response.end_at = group.group_set_end_at;
                            ClassGroupShareAty.this.response.duration = group.duration;
                            ClassGroupShareAty.this.response.can_open = group.can_open;
                            ClassGroupShareAty.this.response.create_at = group.create_at;
                            ClassGroupShareAty.this.response.is_drop = group.is_drop;
                            // Order matters here: the goods price is saved as original_price
                            // before price is replaced by the group price. Swapping the two lines
                            // would make both prices equal.
                            ClassGroupShareAty.this.response.original_price = ClassGroupShareAty.this.response.price;
                            ClassGroupShareAty.this.response.price = group.price;
                            ClassGroupShareAty.this.response.setMember_info(group.getMember_info());
                            showGroupInfo(ClassGroupShareAty.this.response);
                            loadDesc(ClassGroupShareAty.this.response.desp);
                            members = ClassGroupShareAty.this.response.getMember_info();
                            itemAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public enum SignupType {
        // 直播
        LIVE,
        // 面授
        OFFLINE
    }

    @Override
    public void onBackPressed() {
        // Source 1 opens the main screen and broadcasts the live payment success without calling
        // finish. Sources 2 and 3 finish and broadcast the order number to the order list or order
        // detail listener. Any other source uses the default back behaviour.
        if (source == 1) {
            MainActivity.start2(this);
            Intent intent = new Intent("com.welriza.app.live.paysuccess");
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent);
        } else if (source == 2) {
            finish();
            Intent intent = new Intent("com.welriza.app.orderlist.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent);
        } else if (source == 3) {
            finish();
            Intent intent = new Intent("com.welriza.app.orderdetail.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows one cell per seat: positions below the member count show that member, and the rest
     * show an empty-seat image.
     */
    public class ItemAdapter extends RecyclerView.Adapter<GroupItemHolder> {
        @Override
        public int getItemCount() {
            // groupNum is 0 until showGroupInfo runs, so no cell is bound before members is set.
            return groupNum;
        }

        @Override
        public void onBindViewHolder(GroupItemHolder holder, int position) {
            if (position < members.size()) {
                MemberInfo memberInfo = members.get(position);
                // The leader tag takes priority; a non-leader with state 1 is tagged as awaiting
                // payment, and other members show no tag.
                if (members.get(position).is_leader == 1) {
                    GroupItemHolder.getTagView(holder).setVisibility(View.VISIBLE);
                    GroupItemHolder.getTagView(holder).setText("团长");
                    GroupItemHolder.getTagView(holder).setSolid(Color.parseColor("#59d1cc"));
                } else if (members.get(position).state == 1) {
                    GroupItemHolder.getTagView(holder).setVisibility(View.VISIBLE);
                    GroupItemHolder.getTagView(holder).setText("待支付");
                    GroupItemHolder.getTagView(holder).setSolid(Color.parseColor("#CDD3DF"));
                } else {
                    GroupItemHolder.getTagView(holder).setVisibility(View.GONE);
                }

                // The avatar is cropped to a circle, with the default avatar shown while loading
                // and on error.
                Glide.with(GroupItemHolder.getAvatarView(holder).getContext()).load(memberInfo.avatar)
                        .error(R.drawable.img_avantar_default)
                        .placeholder(R.drawable.img_avantar_default)
                        .transform(new CropCircleTransformation(GroupItemHolder.getAvatarView(holder).getContext()))
                        .into(GroupItemHolder.getAvatarView(holder));
            } else {
                // Empty seat. The tag is hidden here, so a recycled holder that showed a tag
                // earlier does not keep showing it.
                GroupItemHolder.getTagView(holder).setVisibility(View.GONE);
                GroupItemHolder.getAvatarView(holder).setImageResource(R.drawable.class_group_avatar);
            }
        }

        @Override
        public GroupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group_share, parent, false);
            return new GroupItemHolder(v);
        }
    }

    /**
     * Holds one grid cell's avatar and tag. The tag starts hidden, and the static getters take the
     * holder itself as their argument.
     */
    public static class GroupItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private SuperTextView tagView;

        public GroupItemHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.imageView);
            tagView = itemView.findViewById(R.id.tv_tag);
            tagView.setVisibility(View.GONE);
        }

        public static ImageView getAvatarView(GroupItemHolder $this) {
            return $this.avatarView;
        }

        public static SuperTextView getTagView(GroupItemHolder $this) {
            return $this.tagView;
        }
    }
}
