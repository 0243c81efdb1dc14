/*
 * Shows one shopping-cart page for a single goods type. lazyLoad fetches that type's cart and
 * flattens it into items, a list of mixed row objects (shadows, dividers, union headers, goods,
 * and the invalid-section header) that ShoppingCartAty.ItemAdapter renders. Selection lives in
 * checkedGoods in mode 0, in editCheckedGoods in other modes, and in unionChecked per union.
 * Clicks and reloads report changes through CartListener, and the host reads items and the public
 * fields back.
 */
package com.welriza.app.activity.payment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.cart.CartResponse;
import com.welriza.app.bean.cart.GoodsInfo;
import com.welriza.app.bean.cart.MaterialInfo;
import com.welriza.app.bean.live.GetUnionResponse;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.CartApi;

public class PageCartFragment extends BaseFragment {
    /**
     * Created in onCreateView; the host can reach it through this public field.
     */
    public ShoppingCartAty.ItemAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Taken from the "goods_type" argument, defaulting to 2; a value of 5 marks this page as live
     * (isLive).
     */
    private int goodsType;
    /**
     * Rebuilt in place with clear() and add() on every successful load, never reassigned, so a
     * list obtained earlier from getItems or itemsOf stays current.
     */
    private List<Object> items = new ArrayList<>();
    private ZXProgressFragDialog progressDialog;

    /**
     * Maps goods id to checked state; a missing key counts as unchecked. Entries survive reloads,
     * except that goods marked invalid are removed during loading.
     */
    public HashMap<String, Boolean> checkedGoods = new HashMap<>();
    // Checked goods used when mode is not 0
    public HashMap<String, Boolean> editCheckedGoods = new HashMap<>();
    /**
     * Maps union id to its checked flag. Every loaded union is reset to false, and the flag is
     * read when a header's check icon is tapped.
     */
    public HashMap<String, Boolean> unionChecked = new HashMap<>();
    /**
     * Maps union id to that union's goods in the cart; it is cleared and refilled by every load.
     */
    public Map<String, List<ShoppingCartAty.GoodsItem>> unionGoodsMap = new HashMap<>();

    public List<GetUnionResponse.Data> unionList;
    /**
     * 0 is the normal buying selection that uses checkedGoods; any other value is the edit
     * selection that uses editCheckedGoods.
     */
    public int mode = 0;
    /**
     * Notified at the end of every successful load without a null check, so the host must set it
     * before lazyLoad runs.
     */
    public CartListener listener;

    /**
     * Static accessor that the anonymous subscriber and click listener use to reach the shared
     * list.
     */
    public static List itemsOf(PageCartFragment i) {
        return i.items;
    }

    public static void setLoading(PageCartFragment i, boolean isShow) {
        i.showProgress(isShow);
    }

    /**
     * The goods type is stored in the fragment's arguments rather than a field, so onCreate can
     * read it again if the system recreates the fragment.
     */
    public static PageCartFragment newInstance(int goodsType) {

        PageCartFragment f = new PageCartFragment();

        Bundle args = new Bundle();
        args.putInt("goods_type", goodsType);
        f.setArguments(args);

        return f;
    }

    public boolean isLive = false;
    /**
     * Both values are filled from the last successful load. For example, 7 returned goods with 2
     * marked invalid give validCount = 5, while canBuyCount comes straight from the server.
     */
    public int canBuyCount;
    public int validCount;
    // Set when first loaded
    public boolean loaded = false;

    /**
     * Creates one progress dialog lazily and reuses it. A hide request before any dialog exists
     * does nothing, so a hide never creates a dialog.
     */
    private void showProgress(boolean show) {
        if (!show && progressDialog == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ZXProgressFragDialog();
        }
        if (show) {
            progressDialog.show(getFragmentManager(), progressDialog.getClass().getSimpleName());
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goodsType = getArguments().getInt("goods_type", 2);
        isLive = goodsType == 5;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_item_list_cart, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ShoppingCartAty.ItemAdapter();
        adapter.setClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        emptyView = v.findViewById(R.id.empty_view);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void lazyLoad() {
        loadCart();
    }

    private void loadCart() {
        showProgress(true);
        // A Retrofit client is built against the alternative base URL on every load.
        CartApi cartApi = ApiClient.createRetrofit(ServerUrls.getLapiAltUrl()).create(CartApi.class);
        // bindLifecycle ties the request to this fragment's lifecycle, and applySchedulers sets
        // the threads it runs and delivers on.
        cartApi.getCartByType(goodsType)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CartResponse>() {
                    @Override
                    public void onNext(CartResponse res) {
                        super.onNext(res);
                        // The progress dialog is hidden before the response code is checked, so
                        // both the success path and the server-error path dismiss it.
                        setLoading(PageCartFragment.this, false);
                        // Only code 1 rebuilds the list; any other code shows the server's message
                        // and leaves the current items untouched.
                        if (res.getCode() == 1) {
                            loaded = true;
                            // Both shared structures are emptied before rebuilding, so rows from
                            // the previous load never mix with new ones.
                            itemsOf(PageCartFragment.this).clear();
                            unionGoodsMap.clear();
                            if (res.data != null) {
                                List<ShoppingCartAty.GoodsItem> goodsList = new ArrayList<>();
                                List<ShoppingCartAty.GoodsItem> invalidGoodsList = new ArrayList<>();
                                List<ShoppingCartAty.CartItemRef> sortGoodsList = new ArrayList<>();
                                unionList = res.data.getGoods_union();

                                for (GoodsInfo gi : res.data.getGoods_info()) {
                                    ShoppingCartAty.GoodsItem goodsItem = new ShoppingCartAty.GoodsItem();
                                    goodsItem.goodsId = gi.getGoods_id();
                                    // The union id is copied into title only when unionEnabled is
                                    // on. The title then decides below whether the goods stand
                                    // alone (null or "0") or join a union group.
                                    if (CartFeatureFlags.unionEnabled) {
                                        goodsItem.title = gi.getUnion_id();
                                    }
                                    goodsItem.goodsInfo = gi;
                                    // invalid means the goods cannot be bought. Such goods stay in
                                    // the normal sections but refuse checking in mode 0, which is
                                    // separate from getIs_invalid(), the flag that moves goods
                                    // into the invalid section.
                                    goodsItem.invalid = !gi.canBuy();
                                    // Each map in the material list pairs a material id with a
                                    // quantity, and only ids found in material_info are kept. For
                                    // example, [{3:2},{5:1}] with both ids listed gives two
                                    // material entries and a quantity of 3. With an empty list,
                                    // quantity and materials are left unchanged.
                                    if (gi.getMaterial().size() > 0) {
                                        List<Order3.MaterialInfo> materialInfo = new ArrayList<>();

                                        int initMaterialNum = 0;
                                        for (Map<Integer, Integer> gmm : gi.getMaterial()) {
                                            for (Map.Entry<Integer, Integer> materialPair : gmm.entrySet()) {
                                                int key = materialPair.getKey();
                                                int value = materialPair.getValue().intValue();

                                                for (MaterialInfo mi : res.data.getMaterial_info()) {
                                                    if (key == mi.getId()) {
                                                        Order3.MaterialInfo materialInfo1 = new Order3.MaterialInfo();
                                                        materialInfo1.material_id = (key);
                                                        materialInfo1.name = (mi.getName());
                                                        materialInfo1.quantity = (value);
                                                        materialInfo.add(materialInfo1);
                                                        initMaterialNum += value;
                                                    }
                                                }
                                            }
                                        }
                                        goodsItem.quantity = initMaterialNum;
                                        goodsItem.goodsInfo.setMaterials_info(materialInfo);
                                    }
                                    // Separate invalid goods.
                                    if (gi.getIs_invalid() == 1) {
                                        invalidGoodsList.add(goodsItem);
                                        if (checkedGoods.containsKey(goodsItem.goodsId)) {
                                            checkedGoods.remove(goodsItem.goodsId);
                                        }
                                        if (editCheckedGoods.containsKey(goodsItem.goodsId)) {
                                            editCheckedGoods.remove(goodsItem.goodsId);
                                        }
                                    } else if (goodsItem.title == null || "0".equals(goodsItem.title)) {
                                        goodsList.add(goodsItem);
                                        sortGoodsList.add(new ShoppingCartAty.CartItemRef(goodsItem.goodsInfo.getIn_cart_at(), 1, goodsItem.goodsId, goodsItem));
                                    } else {
                                        // Position of the goods within its union's class list
                                        for (GetUnionResponse.Data union : unionList) {
                                            if (goodsItem.title.equals(union.getUnion_id())) {
                                                for (int i = 0; i < union.getClass_list().size(); i++) {
                                                    GoodsInfo finalGoodsItem = union.getClass_list().get(i);
                                                    if (goodsItem.goodsInfo.getClass_id().equals(finalGoodsItem.getClass_id())) {
                                                        goodsItem.sortOrder = i;
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                        List<ShoppingCartAty.GoodsItem> unionGoods = unionGoodsMap.get(goodsItem.title);
                                        if (unionGoods == null) {
                                            unionGoods = new ArrayList<>();
                                        }
                                        unionGoods.add(goodsItem);
                                        unionGoodsMap.put(goodsItem.title, unionGoods);
                                    }
                                }
                                // Each union gets one type-2 sort reference stamped with its
                                // newest member's in-cart time, so a group moves up whenever any
                                // member is added. For example, members added at 100 and 250 give
                                // the group 250.
                                if (unionGoodsMap.size() > 0) {
                                    for (Map.Entry<String, List<ShoppingCartAty.GoodsItem>> union : unionGoodsMap.entrySet()) {
                                        // Find union's most recent (add to cart) goods
                                        long maxInCartAt = 0;
                                        for (ShoppingCartAty.GoodsItem item : union.getValue()) {
                                            if (item.goodsInfo.getIn_cart_at() > maxInCartAt) {
                                                maxInCartAt = item.goodsInfo.getIn_cart_at();
                                            }
                                        }
                                        sortGoodsList.add(new ShoppingCartAty.CartItemRef(maxInCartAt, 2, union.getKey(), null));
                                    }
                                }

                                // Newest first
                                Collections.sort(sortGoodsList, new Comparator<ShoppingCartAty.CartItemRef>() {
                                    @Override
                                    public int compare(ShoppingCartAty.CartItemRef o1, ShoppingCartAty.CartItemRef o2) {
                                        // Orders by descending inCartAt, newest first; equal
                                        // times compare as equal.
                                        return Long.compare(o2.inCartAt, o1.inCartAt);
                                    }
                                });
                                // Each standalone goods row is framed by an opening ShadowItem(5,
                                // 1) and a closing ShadowItem(5, 0), and `continue` skips the
                                // union handling.
                                for (ShoppingCartAty.CartItemRef ref : sortGoodsList) {
                                    if (ref.sortOrder == 1) {
                                        itemsOf(PageCartFragment.this).add(new ShoppingCartAty.ShadowItem(5, 1));
                                        itemsOf(PageCartFragment.this).add(ref.goodsItem);
                                        itemsOf(PageCartFragment.this).add(new ShoppingCartAty.ShadowItem(5, 0));
                                        continue;
                                    }
                                    if (unionGoodsMap.containsKey(ref.goodsId)) {
                                        List<ShoppingCartAty.GoodsItem> goodsInTheGroup = unionGoodsMap.get(ref.goodsId);
                                        if (goodsInTheGroup != null) {
                                            // Sort goods in the group
                                            Collections.sort(goodsInTheGroup, new Comparator<ShoppingCartAty.GoodsItem>() {
                                                @Override
                                                public int compare(ShoppingCartAty.GoodsItem o1, ShoppingCartAty.GoodsItem o2) {
                                                    return o1.sortOrder - o2.sortOrder > 0 ? 1 : -1;
                                                }
                                            });
                                            ShoppingCartAty.UnionHeaderItem headerItem = new ShoppingCartAty.UnionHeaderItem();
                                            headerItem.unionId = ref.goodsId;
                                            for (GetUnionResponse.Data union : res.data.getGoods_union()) {
                                                if (headerItem.unionId.equals(union.getUnion_id())) {
                                                    headerItem.unionData = union;
                                                    // A header is checkable only when every class in the
                                                    // union is present in the cart. For example, a union
                                                    // with 3 classes and 2 cart goods gives false.
                                                    headerItem.checkable = union.getClass_list().size() == goodsInTheGroup.size();
                                                    break;
                                                }
                                            }
                                            // The union's checked flag is reset on every load,
                                            // whatever it was before.
                                            unionChecked.put(headerItem.unionId, false);
                                            itemsOf(PageCartFragment.this).add(new ShoppingCartAty.ShadowItem(5, 1));
                                            itemsOf(PageCartFragment.this).add(headerItem);
                                            itemsOf(PageCartFragment.this).add(new ShoppingCartAty.DividerItem(1, 0, 0));
                                            for (ShoppingCartAty.GoodsItem item : goodsInTheGroup) {
                                                // Each member's inCartAt is overwritten with the
                                                // group's newest time, so every member carries the
                                                // group's timestamp.
                                                item.inCartAt = ref.inCartAt;
                                                itemsOf(PageCartFragment.this).add(item);
                                            }
                                            itemsOf(PageCartFragment.this).add(new ShoppingCartAty.ShadowItem(5, 0));
                                        }
                                    }
                                }



                                // Invalid goods are sorted by update time, newest first, and
                                // appended after all valid rows. The layout is an opening shadow,
                                // a divider, the EmptyItem header, then a divider before each
                                // goods row, and a closing shadow.
                                if (invalidGoodsList.size() > 0) {
                                    Collections.sort(invalidGoodsList, new Comparator<ShoppingCartAty.GoodsItem>() {
                                        @Override
                                        public int compare(ShoppingCartAty.GoodsItem o1, ShoppingCartAty.GoodsItem o2) {
                                            return Long.compare(o2.goodsInfo.getUpdate_cart_at(), o1.goodsInfo.getUpdate_cart_at());
                                        }
                                    });
                                    ShoppingCartAty.EmptyItem emptyItem = new ShoppingCartAty.EmptyItem();
                                    itemsOf(PageCartFragment.this).add(new ShoppingCartAty.ShadowItem(5, 1));
                                    itemsOf(PageCartFragment.this).add(new ShoppingCartAty.DividerItem(1, 0, 0));
                                    itemsOf(PageCartFragment.this).add(emptyItem);
                                    for(ShoppingCartAty.GoodsItem item : invalidGoodsList) {
                                        itemsOf(PageCartFragment.this).add(new ShoppingCartAty.DividerItem(1, 0, 0));
                                        itemsOf(PageCartFragment.this).add(item);
                                    }
                                    itemsOf(PageCartFragment.this).add(new ShoppingCartAty.ShadowItem(5, 0));
                                }

                                // Invalid goods are subtracted from the total returned, so
                                // validCount counts standalone and grouped goods together.
                                validCount = res.data.getGoods_info().size() - invalidGoodsList.size();
                                canBuyCount = res.data.getCanBuyCount();
                            }
                            listener.onItemsChanged();
                        } else {
                            App.getInstance().showToast(res.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setLoading(PageCartFragment.this, false);
                    }
                });
    }

    public List<Object> getItems() {
        return items;
    }

    public interface CartListener {
        void onItemsChanged();

        void onInvalidSelected();
    }

    /**
     * Turns adapter clicks into selection changes, choosing the action by the clicked row's type
     * and, for some rows, by which child view was tapped.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A negative position is ignored before the list is indexed.
            if (position < 0) {
                return;
            }
            Object item = itemsOf(PageCartFragment.this).get(position);
            if (item instanceof ShoppingCartAty.GoodsItem) {
                ShoppingCartAty.GoodsItem gi = (ShoppingCartAty.GoodsItem) item;
                // Rows in the invalid section ignore clicks; they are selected only as a whole
                // through the EmptyItem header.
                if (gi.goodsInfo.getIs_invalid() == 1) {
                    return;
                }
                if (view.getId() == R.id.ll_present) {
                    // Clicks on the present area are ignored
                } else if (mode == 0) {
                    // In mode 0, goods that cannot be bought show one of two toasts, chosen by
                    // whether getLeft_sub_price() is 0, and stay unchecked.
                    if (gi.invalid) {
                        String msg = gi.goodsInfo.getLeft_sub_price() == 0 ? "课程已结束，不可勾选" : "课程已报满，不可勾选";
                        App.getInstance().showToast(msg);
                        return;
                    }
                    boolean isChecked = false;
                    // The stored value is toggled; a missing key counts as unchecked, so the first
                    // tap stores true.
                    if (checkedGoods.get(gi.goodsId) != null) {
                        isChecked = checkedGoods.get(gi.goodsId);
                    }
                    checkedGoods.put(gi.goodsId, !isChecked);
                    if (listener != null) {
                        listener.onItemsChanged();
                    }
                } else {
                    // Edit mode toggles without the canBuy check, so goods that cannot be bought
                    // can still be selected here.
                    boolean isChecked = false;
                    if (editCheckedGoods.get(gi.goodsId) != null) {
                        isChecked = editCheckedGoods.get(gi.goodsId);
                    }
                    editCheckedGoods.put(gi.goodsId, !isChecked);
                    if (listener != null) {
                        listener.onItemsChanged();
                    }
                }
            } else if (item instanceof ShoppingCartAty.EmptyItem) {
                // Tapping the invalid-section header replaces the edit selection with exactly the
                // goods flagged invalid, then notifies onInvalidSelected.
                editCheckedGoods.clear();
                for (Object o : itemsOf(PageCartFragment.this)) {
                    if (o instanceof ShoppingCartAty.GoodsItem) {
                        ShoppingCartAty.GoodsItem io = (ShoppingCartAty.GoodsItem) o;
                        if (io.goodsInfo.getIs_invalid() == 1) {
                            editCheckedGoods.put(io.goodsId, true);
                        }
                    }
                }
                if (listener != null) {
                    listener.onInvalidSelected();
                }
            } else if (item instanceof ShoppingCartAty.UnionHeaderItem) {
                ShoppingCartAty.UnionHeaderItem hi = (ShoppingCartAty.UnionHeaderItem) item;
                // Every member of the union gets the same value, the inverse of the union's entry
                // in unionChecked, which loadCart resets to false.
                if (view.getId() == R.id.iv_check) {
                    if (unionGoodsMap.containsKey(hi.unionId)) {
                        for (ShoppingCartAty.GoodsItem item2 : unionGoodsMap.get(hi.unionId)) {
                            (mode == 0 ? checkedGoods : editCheckedGoods).put(item2.goodsId, !unionChecked.get(hi.unionId));
                        }
                        if (listener != null) {
                            listener.onItemsChanged();
                        }
                    }
                } else {
                    // Any other tap on a header opens UnionActivity with the ids of the union's
                    // goods in the cart.
                    if (unionGoodsMap.containsKey(hi.unionId)) {
                        List<ShoppingCartAty.GoodsItem> goodsInUnion = unionGoodsMap.get(hi.unionId);
                        String[] goodsIds = new String[goodsInUnion.size()];
                        for (int i = 0; i < goodsInUnion.size(); i++) {
                            goodsIds[i] = goodsInUnion.get(i).goodsId;
                        }
                        UnionActivity.start(getContext(), goodsIds, 2, "");
                    }
                }

            }
        }
    };
}
