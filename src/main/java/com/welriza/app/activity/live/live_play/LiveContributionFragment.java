/*
 * Shows a room's gift contribution ranking as a vertical list. The fragment reads the room, user,
 * live flag and device type from its arguments, and once its view exists it fetches the room's
 * ranking through WalletGiftApi and passes the result to the inner RankAdapter. The fetch keeps
 * the entries ranked 1 to 5 sorted by rank and appends one entry ranked above 5. It then shows or
 * hides an empty view and a "no contribution" notice, depending on whether the list is empty and
 * whether the current user appears in the data. The adapter draws a cup for ranks 1 to 3 and a
 * rank number otherwise, and colors the current user's row; a device type of "pad" switches
 * layouts, text sizes, colors and icons.
 */
package com.welriza.app.activity.live.live_play;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.live.GiftRankingResponse;
import com.welriza.app.function.imageloader.glide.CropCircleTransformation;
import com.welriza.app.network.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import api.WalletGiftApi;

public class LiveContributionFragment extends BaseFragment {
    private static final String ROOM_ID_KEY = "roomId";
    private String roomId;
    private String userId;
    private boolean isLive;
    private RecyclerView recyclerView;
    private TextView noContributeView;
    private LinearLayout emptyView;
    private LinearLayout containerLayout;
    private TextView emptyContributeView;
    private ImageView emptyGiftIcon;

    private RankAdapter adapter;
    private boolean hasLoaded;
    /**
     * Only the value "pad" is ever compared, so any other value gets the phone layouts and
     * styling.
     */
    private String deviceType = "phone";

    /**
     * Reset on each successful load and set when any returned entry has the current user's id,
     * including entries ranked above 5 that are dropped from the list.
     */
    private boolean isUserInRanking;

    /**
     * Created when the fragment object is constructed, so it is already available when the first
     * request is made.
     */
    private WalletGiftApi apiService = ApiClient.getApiRetrofit().create(WalletGiftApi.class);

    /**
     * The four values go into the argument bundle so they survive fragment recreation. onCreate
     * reads them back with defaults: "" for both ids, true for isLive and "phone" for the device
     * type.
     */
    public static LiveContributionFragment newInstance(String roomId, String userId, boolean isLive, String deviceType) {
        LiveContributionFragment liveContributionFragment = new LiveContributionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ROOM_ID_KEY, roomId);
        bundle.putString("userId", userId);
        bundle.putString("deviceType", deviceType);
        bundle.putBoolean("isLive", isLive);
        liveContributionFragment.setArguments(bundle);
        return liveContributionFragment;
    }

    /**
     * Replaces the stored room id and requests that room's ranking, bound to the fragment
     * lifecycle through bindToLifecycle. The response handler touches noContributeView, emptyView
     * and adapter, which are assigned only in onCreateView, so this must run after the view is
     * created.
     */
    public void loadContribution(String roomId) {
        this.roomId = roomId;
        apiService.getRoomGiftRanking(roomId).compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<GiftRankingResponse>(getContext()) {

                    @Override
                    public void onNext(GiftRankingResponse response) {
                        super.onNext(response);
                        // A code of 1 means success. Any other code shows the server message as a
                        // toast and leaves the current list and views unchanged.
                        if (response.getCode() == 1) {
                            List<GiftRankingResponse.Item> items = new ArrayList<>();
                            isUserInRanking = false;
                            GiftRankingResponse.Item userItem = null;
                            for (GiftRankingResponse.Item item : response.getData()) {
                                // Ranks arrive as strings and must be numeric; Integer.valueOf
                                // throws NumberFormatException for anything else.
                                int rank = Integer.valueOf(item.getRank());
                                // 五名以外的条目只保留最后一个，排序后放到列表末尾
                                if (rank > 5) {
                                    userItem = item;
                                } else {
                                    items.add(item);
                                }
                                // Checked for every entry, not only the kept ones, so a user
                                // ranked above 5 still counts as being in the ranking.
                                if (userId.equals(item.getUser_id())) {
                                    isUserInRanking = true;
                                }
                            }
                            // Sorts the top-five entries in ascending rank, so ranks 3, 1, 2
                            // become 1, 2, 3; the comparator returns 1 when the first rank is
                            // larger and -1 otherwise.
                            Collections.sort(items, new Comparator<GiftRankingResponse.Item>() {
                                @Override
                                public int compare(GiftRankingResponse.Item o1, GiftRankingResponse.Item o2) {
                                    return Integer.valueOf(o1.getRank()) - Integer.valueOf(o2.getRank()) > 0 ? 1 : -1;
                                }
                            });
                            // Example: ranks 1, 2, 3, 7, 9 in that response order give the list 1,
                            // 2, 3, 9, because each later entry above 5 overwrites the earlier
                            // one.
                            if (userItem != null) {
                                items.add(userItem);
                            }
                            // The notice appears only while live, when the list has entries but
                            // none of them belongs to the user. An empty list shows the empty view
                            // instead of the notice.
                            if (!isUserInRanking && items.size() != 0 && isLive) {
                                noContributeView.setVisibility(View.VISIBLE);
                            } else {
                                noContributeView.setVisibility(View.GONE);
                            }
                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                // Passing null makes the adapter clear its current list, so rows
                                // from a previous load do not stay on screen.
                                adapter.setItems(null);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                adapter.setItems(items);
                            }
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 当 Fragment 被加入到 Activity 时调用（运行于UI线程）
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * 创建 Fragment 时被回调，读取传入的参数。
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        // An empty room id makes onViewCreated skip the first load. isLive defaults to true when
        // the key is absent.
        roomId = getArguments().getString(ROOM_ID_KEY, "");
        userId = getArguments().getString("userId", "");
        isLive = getArguments().getBoolean("isLive", true);
        deviceType = getArguments().getString("deviceType", "phone");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_contribution, container, false);
        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        noContributeView = (TextView) view.findViewById(R.id.no_contribute);
        noContributeView.setVisibility(View.GONE);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        emptyContributeView = (TextView) view.findViewById(R.id.empty_contribute);
        emptyGiftIcon = (ImageView) view.findViewById(R.id.iv_empty_gift);
        // The pad variant uses smaller, translucent white text and a pad-specific empty icon on
        // the same layout.
        if ("pad".equals(deviceType)) {
            noContributeView.setTextSize(10f);
            noContributeView.setTextColor(getContext().getResources().getColor(R.color.text_white_a60));
            emptyContributeView.setTextSize(10f);
            emptyContributeView.setTextColor(getContext().getResources().getColor(R.color.text_white_a60));
            emptyGiftIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_empty_gift_contribute_pad));
        }
        // A new adapter is created with each view, and loadContribution fills whichever adapter is
        // current.
        adapter = new RankAdapter();
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        System.out.println("onCreateView");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 视图创建完成后，房间号不为空时加载贡献榜。
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a room id nothing is fetched, and the empty view and the notice stay hidden
        // until loadContribution is called.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        loadContribution(roomId);
    }

    /**
     * Indexed by rank minus 1, so ranks 1, 2 and 3 map to gold, silver and bronze.
     */
    private int[] cupIcons = {R.drawable.icon_cup_gold, R.drawable.icon_cup_sliver, R.drawable.icon_cup_bronze};

    /**
     * Binds ranking entries to rows. The list order is the order loadContribution produced, and
     * the adapter does no sorting itself.
     */
    public class RankAdapter extends RecyclerView.Adapter<ContributionViewHolder> {

        private List<GiftRankingResponse.Item> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ContributionViewHolder viewHolder, int i) {
            GiftRankingResponse.Item item = items.get(i);
            viewHolder.bind(item.getNickname(), item.getHead_icon());
            // A null rank is parsed as -1 and takes the text branch. Example: rank 2 shows
            // cupIcons[1] and hides the number, while rank 4 hides the cup and shows "4".
            int rank = Integer.valueOf(item.getRank() == null ? "-1" : item.getRank());
            // Both views get an explicit visibility on every bind because holders are recycled,
            // and a stale cup or number would otherwise remain.
            if (rank < 4 && rank > 0) {
                viewHolder.cupIcon.setVisibility(View.VISIBLE);
                viewHolder.cupIcon.setImageResource(cupIcons[rank - 1]);
                viewHolder.rankView.setVisibility(View.GONE);
            } else {
                viewHolder.cupIcon.setVisibility(View.GONE);
                viewHolder.rankView.setVisibility(View.VISIBLE);
                viewHolder.rankView.setText(item.getRank());
            }

            viewHolder.protonTextView.setText(item.getProton());

            // Every branch sets a background, so a recycled row that once held the user's entry
            // returns to transparent.
            if (userId != null && userId.equals(item.getUser_id())) {
                if ("pad".equals(deviceType)) {
                    //此ID为用户ID，为其本身ID时，背景色为橙色
                    viewHolder.bgContainer.setBackgroundColor(getContext().getResources().getColor(R.color.statusColoOrange));
                } else {
                    //此ID为用户ID，为其本身ID时，背景色为绿色
                    viewHolder.bgContainer.setBackgroundColor(getContext().getResources().getColor(R.color.statusColorGreen));
                }
            } else {
                //此ID为非用户ID，为其他人的ID时，背景色为透明色
                viewHolder.bgContainer.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            }
        }

        @NonNull
        @Override
        public ContributionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            ContributionViewHolder contributionViewHolder;
            View view;
            if ("pad".equals(deviceType)) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_play_contribute_pad, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_live_play_contribute, viewGroup, false);
            }
            contributionViewHolder = new ContributionViewHolder(view);
            //默认把排名View 去除，后面有需要直接设置为可见
            contributionViewHolder.rankView.setVisibility(View.GONE);
            //默认把奖杯去除，后面有需要直接设置为可见
            contributionViewHolder.cupIcon.setVisibility(View.GONE);
            return contributionViewHolder;
        }

        /**
         * With null the current list is cleared in place; otherwise the caller's list becomes the
         * adapter's list itself, so the caller must not change it afterwards.
         */
        public void setItems(List<GiftRankingResponse.Item> items) {
            if (items == null) {
                this.items.clear();
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Caches each row's views once so that binding does no lookups.
     */
    public class ContributionViewHolder extends RecyclerView.ViewHolder {
        public TextView nickView;
        public TextView protonView;
        public ImageView avatarView;
        public LinearLayout bgContainer;
        public ImageView cupIcon;
        public TextView rankView;
        public TextView protonTextView;

        public ContributionViewHolder(@NonNull View itemView) {
            super(itemView);
            nickView = (TextView) itemView.findViewById(R.id.tv_nick);
            protonView = (TextView) itemView.findViewById(R.id.tv_proton);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            bgContainer = (LinearLayout) itemView.findViewById(R.id.ll_bg_container);
            cupIcon = (ImageView) itemView.findViewById(R.id.iv_cup);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank);
            protonTextView = (TextView) itemView.findViewById(R.id.tv_proton);
        }

        /**
         * When the url is non-empty, the default avatar serves as both the placeholder and the
         * error image, and the loaded picture is cropped to a circle. Loading the default drawable
         * explicitly in the else branch replaces any avatar that a recycled row showed before.
         */
        public void bind(String nick, String avatarUrl) {
            nickView.setText(nick);
            // With an empty url avatarView shows the default avatar.
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(itemView.getContext())
                        .load(avatarUrl)
                        .error(R.drawable.img_avantar_default)
                        .transform(new CropCircleTransformation(itemView.getContext()))
                        .placeholder(R.drawable.img_avantar_default)
                        .into(avatarView);
            } else {
                Glide.with(itemView.getContext())
                        .load(R.drawable.img_avantar_default)
                        .into(avatarView);
            }
        }
    }
}
