/*
 * Runs a two-tab course cart where each tab is a PageCartFragment that owns its item list, its
 * checked-goods maps and its union-group state. On every refresh the activity points its own map
 * fields at the current fragment's maps, recomputes the bottom bar and hands the same map objects
 * to that fragment's ItemAdapter. In normal mode, checked goods are priced by a server call, and
 * the confirm button builds a ConfirmOrderInfo for OrderConfirmAty2. When the fragment's isLive
 * flag is set, checkout first goes through an offline form dialog. In edit mode, the same button
 * deletes the edit-checked goods on the server and then reloads the tab.
 */
package com.welriza.app.activity.payment.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.flutter.FlutterEventChannels;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderInfo;
import com.welriza.app.activity.payment.order.order_confirm.ConfirmOrderItem;
import com.welriza.app.activity.payment.order.order_confirm.OrderConfirmAty2;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.cart.CartCountResponse;
import com.welriza.app.bean.cart.Chapters;
import com.welriza.app.bean.cart.GoodsInfo;
import com.welriza.app.bean.cart.ldl.CalCartPriceParams;
import com.welriza.app.bean.cart.ldl.CalCartPriceResponse;
import com.welriza.app.bean.eventbus.C;
import com.welriza.app.bean.eventbus.Event;
import com.welriza.app.bean.live.GetUnionResponse;
import com.welriza.app.bean.offline.OfflineOrderResponse;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.DateRangeFormat;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PriceFormatter;
import com.welriza.app.util.SpanTextBuilder;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.welriza.app.widget.common_adapter_vh.CommonDividerVH;
import com.welriza.app.widget.common_adapter_vh.CommonShadowVH;
import com.welriza.app.widget.dialog.OfflineCourseFormDialog;
import com.welriza.app.widget.dialog.ZXProgressFragDialog;
import com.welriza.app.widget.question.CenterImageSpan;
import com.coorchice.library.SuperTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import api.CartApi;
import api.CartGroupApi;
import api.ChargeApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import base.BaseResponse;
import base.BaseResponse2;

public class ShoppingCartAty extends BaseActivity {

  private TextView titleView;
  private TextView editView;
  /**
   * Its tag holds 0 or 1. refreshViews sets it to 1 only when every eligible item is checked, and
   * a click then clears all instead of selecting all.
   */
  private TextView selectAllBox;
  private Button   confirmButton;
  private TextView priceView;
  private View     emptyView;

  private ViewPager    viewPager;
  private MagicIndicator magicIndicator;
  /**
   * The titles also fix the page count. Index 0 is priced and built with goods type 2, and index 1
   * with goods type 5.
   */
  private final String[]        tabTitles = new String[] { "直播课", "面授课" };

  /**
   * Slots are filled by the pager adapter's getItem as pages are created, so any slot can still be
   * null, and every use checks it first.
   */
  private PageCartFragment[] fragments;

  //flag
  private int editMode;
  /**
   * These maps are keyed by goods id, and true means checked, so a false entry counts as
   * unchecked. refreshViews and selectAllGoods rebind them to the current fragment's maps, so
   * writes here land in that fragment's state.
   */
  private HashMap<String, Boolean> selectedGoods     = new HashMap<>();
  private HashMap<String, Boolean> editSelectedGoods = new HashMap<>();
  private HashMap<String, Boolean> groupChecked      = new HashMap<>();
  private Map<String, List<GoodsItem>> groupedGoods = new HashMap<>();

  /**
   * Taken from the current fragment on each item change. calcPrice writes each union's real price
   * into it, and submitOrder passes it on to the order.
   */
  private List<GetUnionResponse.Data> unionList; //获取所有联报列表
  private ShoppingCartPagerAdapter pagerAdapter;

  //count
  private int cartPrice;
  /**
   * Both prices come from the last successful calcPrice. submitOrder copies them into the order,
   * and their difference is shown as the saving.
   */
  private int originalPrice;

  //offline
  public OfflineCourseFormDialog formDialog;
  /**
   * Set by the form listener before the cache call, then passed on by submitOrder when the tab is
   * isLive.
   */
  public OfflineOrderResponse.DataBean   offlineOrder;
  /**
   * Caches the submitted offline form on the server and only moves on to submitOrder once that
   * call succeeds; a refusal shows the server's message, and on error nothing more happens.
   */
  private OfflineCourseFormDialog.OnSubmitListener formListener = new OfflineCourseFormDialog.OnSubmitListener() {
    @Override
    public void onSubmit(OfflineOrderResponse.DataBean offlineOrder, boolean needLocalList, int sourceDialog) {
      // The order is kept on the activity first so that submitOrder, run after a successful cache,
      // can hand the same object to the confirm screen.
      ShoppingCartAty.this.offlineOrder = offlineOrder;
      ApiClient.createRetrofit(ServerUrls.getLapiAltUrl())
        .create(ChargeApi.class)
        .cacheOfflineOrder(ShoppingCartAty.this.offlineOrder)
        .compose(bindToLifecycle())
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new ZXSubscriber<BaseResponse2>() {
          @Override
          public void onNext(BaseResponse2 baseResponse2) {
            super.onNext(baseResponse2);
            // A code of 1 means the server stored the form. Only then does checkout continue.
            if (baseResponse2.getCode() == 1) {
              submitOrder();
            } else {
              App.getInstance().showToast(baseResponse2.getMsg());
            }
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
          }
        });
    }
  };
  //progress
  private ZXProgressFragDialog progressDialog;
  /**
   * Each page fragment created here is stored in fragments so the activity can reach its maps,
   * items and adapter, and each one gets the shared fragmentListener.
   */
  public class ShoppingCartPagerAdapter extends FragmentPagerAdapter {

    public ShoppingCartPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int i) {
      // Position 0 asks for goods type 2 and every other position for type 5, matching the
      // goods_type refreshViews sends to the price call.
      fragments[i] = PageCartFragment.newInstance(i == 0 ? 2 : 5);
      if (fragments[i].listener == null) {
        fragments[i].listener = fragmentListener;
      }
      return fragments[i];
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }

    @Override
    public int getCount() {
      return tabTitles.length;
    }
  }

  /**
   * Only the current page's changes trigger a refresh. onInvalidSelected deletes straight away
   * without a confirm dialog, using whatever the fragment has put in its editCheckedGoods.
   */
  public PageCartFragment.CartListener fragmentListener = new PageCartFragment.CartListener() {
    @Override public void onItemsChanged() {
      int i = viewPager.getCurrentItem();
      if (fragments[i] != null) {
        unionList = fragments[i].unionList;
        refreshViews();
      }
    }

    @Override public void onInvalidSelected() {
      deleteSelectedCourses();
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shopping_cart);

    bindViews();
  }

  /**
   * Wires every view, builds the pager and tab indicator, then asks for the cart count shown in
   * the title.
   */
  private void bindViews() {
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    titleView = findViewById(R.id.tv_title);
    editView = findViewById(R.id.tv_edit);
    editView.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // Each tap flips editMode between 0 and 1, pushes it to the current fragment and clears
        // the edit selection, so a new edit session starts empty.
        int i = viewPager.getCurrentItem();
        if (editMode == 0) {
          editMode = 1;
          if (fragments[i] != null) {
            fragments[i].mode = editMode;
          }
          //清空已选
          editSelectedGoods.clear();
          refreshViews();
        }
        else {
          editMode = 0;
          if (fragments[i] != null) {
            fragments[i].mode = editMode;
          }
          //清空已选
          editSelectedGoods.clear();
          refreshViews();
        }

        // Every fragment's edit set is cleared, including off-screen tabs, so deletion checks
        // never carry over into a later session.
        for (PageCartFragment frag : fragments) {
          if (frag != null) {
            frag.editCheckedGoods.clear();
          }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    confirmButton = findViewById(R.id.btn_confirm);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // Mode 0 checks out; mode 1 asks before deleting.
        if (editMode == 0) {
          int i = viewPager.getCurrentItem();
          boolean isLive = false;
          if (fragments[i] != null) {
            isLive = fragments[i].isLive;
            // The activity's map is pointed at this tab's checkedGoods so that submitOrder reads
            // the picks shown on screen.
            selectedGoods = fragments[i].checkedGoods;
          }
          if (isLive) {
            // The form dialog is built once and reused on later taps. An empty selection stops
            // here before any dialog is created.
            if (formDialog == null) {
              Set<String> selectedIds = selectedGoods.keySet();
              if (selectedIds.isEmpty()) {
                // The click is tracked before this early return, as it is at the other exits.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
              }
              //取第一个去报名，上面处理了空
              String classId = "";
              // Null keys and entries that are not true are skipped. HashMap order is unspecified,
              // so "first" means whichever checked id the map yields first.
              for (Entry<String, Boolean> entry : selectedGoods.entrySet()) {
                if (entry.getKey() == null || !Boolean.TRUE.equals(entry.getValue())) {
                  continue;
                }
                classId = entry.getKey();
                break;
              }
              if (!TextUtils.isEmpty(classId)) {
                formDialog = new OfflineCourseFormDialog();
                formDialog.setCourseInfo(classId, false, 0, 0);
                formDialog.setSubmitListener(formListener);
              }
            }
            // Checkout does not continue from here. It resumes only through formListener, after
            // the server accepts the cached form.
            formDialog.showDialog(getSupportFragmentManager());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
          }
          submitOrder();
        }
        else {
          new MaterialDialog.Builder(ShoppingCartAty.this)
            .title("提示")
            .content("确定要删除课程吗？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              // Only the positive button deletes; cancelling leaves the edit selection as it was.
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteSelectedCourses();
              }
            })
            .show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    priceView = findViewById(R.id.tv_price);
    selectAllBox = findViewById(R.id.checkbox);
    selectAllBox.setTag(0);
    selectAllBox.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // Tag 0 selects all eligible goods and tag 1 clears them. refreshViews then recomputes the
        // tag from the new counts.
        int flag = (int) v.getTag();
        if (flag == 0) {
          selectAllGoods(true);
        }
        else if (flag == 1) {
          selectAllGoods(false);
        }
        refreshViews();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    emptyView = findViewById(R.id.empty_view);
    findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        MainActivity.start2(ShoppingCartAty.this);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    viewPager = findViewById(R.id.viewpager);
    // With only two pages, a limit of 4 keeps both fragments alive once they are created, so their
    // selection maps survive tab switches.
    viewPager.setOffscreenPageLimit(4);
    fragments = new PageCartFragment[2];
    pagerAdapter = new ShoppingCartPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      // The bottom bar must show the newly current fragment's selection, count and price.
      @Override public void onPageSelected(int i){
        refreshViews();
      }

      @Override public void onPageScrolled(int i, float v, int i2) {
      }

      @Override public void onPageScrollStateChanged(int i) {

      }
    });

    magicIndicator = findViewById(R.id.magic_indicator);
    CommonNavigator commonNavigator = new CommonNavigator(this);
    commonNavigator.setScrollPivotX(0.25f);
    commonNavigator.setAdjustMode(false);
    // Titles keep their own width (adjust mode off) and scroll around a pivot a quarter of the way
    // across.
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {

      @Override public int getCount() {
        return tabTitles.length;
      }

      @Override public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(DensityUtil.dp2px(16));
        indicator.setRoundRadius(DensityUtil.dp2px(2));
        indicator.setYOffset(DensityUtil.dp2px(0));
        indicator.setColors(Color.parseColor("#00C7BF"));
        indicator.setLineHeight(DensityUtil.dp2px(3));
        return indicator;
      }

      @Override public IPagerTitleView getTitleView(Context context, int index) {
        ZXIndicatorTitleView indicatorTitleView = new ZXIndicatorTitleView(context);
        indicatorTitleView.setText(tabTitles[index]);
        indicatorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        indicatorTitleView.setPadding(DensityUtil.dp2px(16), 0, DensityUtil.dp2px(16), 0);
        indicatorTitleView.setOnClickListener(new View.OnClickListener() {
          @Override
          @SensorsDataInstrumented
          public void onClick(View v) {
            // Tapping a title switches the page; the bind below keeps the indicator in step with
            // swipes.
            viewPager.setCurrentItem(index);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
          }
        });
        return indicatorTitleView;
      }
    });

    magicIndicator.setNavigator(commonNavigator);
    ViewPagerHelper.bind(magicIndicator, viewPager);

    loadCartCount();
  }

  /**
   * On each return, the current tab reloads, its selection for the current mode is reset to
   * all-unchecked, and the title count is fetched again.
   */
  @Override
  public void onResume() {
    super.onResume();
    int i = viewPager.getCurrentItem();
    if (fragments[i] != null) {
      fragments[i].lazyLoad();
    }
    selectAllGoods(false);
    loadCartCount();
  }

  /**
   * The title shows the count only when the response code is 1. Failures leave the previous title
   * in place.
   */
  private void loadCartCount() {
    ApiClient.getApiRetrofit().create(CartApi.class).getCartCount()
        .compose(bindToLifecycle())
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new ZXSubscriber<CartCountResponse>() {
          @Override
          public void onNext(CartCountResponse cartCountResponse) {
            super.onNext(cartCountResponse);
            if (cartCountResponse.getCode() == 1) {
              titleView.setText(String.format("购课单(%s)", cartCountResponse.cart_count));
            }
          }

          @Override
          public void onError(Throwable e) {
            super.onError(e);
          }
        });
  }

  /**
   * Rebuilds the current tab's selection for the active mode, writing the given value for each
   * eligible goods id, so false clears rather than removes. In mode 0 only goods that canBuy and
   * are not invalid get an entry; in mode 1 every goods not marked invalid does. For example, with
   * three goods where one is invalid and one cannot be bought, mode 0 writes one entry and mode 1
   * writes two. The view is not refreshed here.
   */
  private void selectAllGoods(boolean selected) {
    int i = viewPager.getCurrentItem();
    if (fragments[i] == null) {
      return;
    }
    if (fragments[i] != null) {
      editSelectedGoods = fragments[i].editCheckedGoods;
      selectedGoods = fragments[i].checkedGoods;
    }

    List<Object> items = fragments[i].getItems();
    if (editMode == 0) {
      selectedGoods.clear();
      for (Object item : items) {
        if (item instanceof GoodsItem) {
          GoodsItem g = (GoodsItem) item;
          if (g.goodsInfo.canBuy()) {
            if(g.goodsInfo.getIs_invalid() != 1) {
              selectedGoods.put(g.goodsId, selected);
            }
          }
        }
      }
      // The rebuilt map is written back so the fragment and the activity share one object.
      fragments[i].checkedGoods = selectedGoods;
    }
    else {
      editSelectedGoods.clear();
      for (Object item : items) {
        if (item instanceof GoodsItem) {
          GoodsItem g = (GoodsItem) item;
          if(g.goodsInfo.getIs_invalid() != 1) {
            editSelectedGoods.put(g.goodsId, selected);
          }
        }
      }
      fragments[i].editCheckedGoods = editSelectedGoods;
    }
  }

  /**
   * Acts only in edit mode and must run before editMode is reset. It drops each deleted id from
   * the buy-mode map so deleted goods are no longer counted or priced, then empties the edit
   * selection.
   */
  private void removeEditSelected() {
    if (editMode == 1) {
      for (Entry<String, Boolean> entry : editSelectedGoods.entrySet()) {
        if (entry.getValue()) {
          selectedGoods.remove(entry.getKey());
        }
      }
      editSelectedGoods.clear();
    }
  }

  /**
   * Pulls the current fragment's items, maps and counts, then redraws the bottom bar for the
   * active mode and pushes the state into that fragment's adapter. For example, in mode 0 with
   * three true entries and canBuyCount 3, the select-all box is checked with tag 1, the button
   * reads 去结算(3) and a price request is sent. With none checked, a zero total is shown without any
   * request.
   */
  private void refreshViews() {
    List<Object> items = new ArrayList<>();
    int totalCanBuy = 0;
    int totalValidCount = 0;
    int i = viewPager.getCurrentItem();
    if (fragments[i] != null) {
      items = fragments[i].getItems();
      editSelectedGoods = fragments[i].editCheckedGoods;
      selectedGoods = fragments[i].checkedGoods;
      groupChecked = fragments[i].unionChecked;
      groupedGoods = fragments[i].unionGoodsMap;

      totalCanBuy = fragments[i].canBuyCount;
      totalValidCount = fragments[i].validCount;
    }

    //调用接口 计算价格  刷新UI
    if(editMode == 0) {
      editView.setText("编辑");
      priceView.setVisibility(View.VISIBLE);
      //计算总金额
      int num = 0;
      List<CalCartPriceParams.Item> goodItems = new ArrayList<>();
      for (Entry<String, Boolean> entry : selectedGoods.entrySet()) {
        if (entry.getValue()) {
          num++;
          CalCartPriceParams.Item item = new CalCartPriceParams.Item();
          item.goods_id = entry.getKey();
          // The goods type follows the tab index, just as the pager adapter chose it.
          item.goods_type = i == 0 ? 2 : 5;
          goodItems.add(item);
        }
      }
      //全选
      if (num > 0 && num == totalCanBuy) {
        selectAllBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pitch_on, 0, 0, 0);
        selectAllBox.setTag(1);
      }
      else {
        selectAllBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_normal, 0, 0, 0);
        selectAllBox.setTag(0);
      }
      //按钮显示文字
      confirmButton.setEnabled(num > 0);
      confirmButton.setText(String.format("去结算(%s)", num));

      if (num > 0) {
        CalCartPriceParams params = new CalCartPriceParams();
        params.goods_items = goodItems;
        calcPrice(params);
      }
      else {
        SpannableStringBuilder builder = SpanTextBuilder.newBuilder("合计:", this)
            .setText(PriceFormatter.CURRENCY_SYMBOL + "0").setRelativeSize(1.2F)
            .setForegroundColor(0xFFFFA000).build();
        priceView.setText(builder);
      }
    } else {
      editView.setText("完成");
      priceView.setVisibility(View.INVISIBLE);
      int num = 0;
      for (Entry<String, Boolean> entry : editSelectedGoods.entrySet()) {
        if (entry.getValue()) {
          num++;
        }
      }
      //全选
      if (num > 0 && num == totalValidCount) {
        selectAllBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pitch_on, 0, 0, 0);
        selectAllBox.setTag(1);
      }
      else {
        selectAllBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_check_normal, 0, 0, 0);
        selectAllBox.setTag(0);
      }
      //按钮显示文字
      confirmButton.setEnabled(num > 0);
      confirmButton.setText(String.format("删除(%s)", num));
    }

    // The empty view is changed only once the fragment reports it has loaded, so it does not show
    // before the first load finishes. The edit button hides whenever the list is empty.
    if (fragments[i] != null && fragments[i].loaded) {
      emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
    }
    editView.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);

    // Group states must be recomputed before the adapter gets the maps, or union headers would
    // show the previous selection.
    updateGroupChecked();

    //adapter
    if (fragments[i] == null ) {
      return;
    }
    // The adapter receives the same map objects, not copies, so later changes through the activity
    // or fragment show on the next rebind.
    fragments[i].adapter.setSelectedMap(selectedGoods);
    fragments[i].adapter.setEditSelectedMap(editSelectedGoods);
    fragments[i].adapter.setItems(items);
    fragments[i].adapter.setEditMode(editMode);
    fragments[i].adapter.setGroupCheckedMap(groupChecked);
    fragments[i].adapter.notifyDataSetChanged();
  }

  /**
   * Marks a union group true only when every goods item in it is checked in the active mode's map.
   * For example, a group of three with two checked is false and with three checked is true. An
   * empty group stays false because check > 0 is required. Results go into groupChecked, which
   * refreshViews has pointed at the fragment's unionChecked.
   */
  private void updateGroupChecked() {
    for (Entry<String, List<GoodsItem>> entry : groupedGoods.entrySet()) {
      String unionId = entry.getKey();
      List<GoodsItem> goodsItems = entry.getValue();
      int num = goodsItems.size();
      int check = 0;
      for (GoodsItem item : goodsItems) {
        String goodsId = item.goodsId;
        if (editMode == 0) {
          if (selectedGoods.get(goodsId) != null && selectedGoods.get(goodsId)) {
            check++;
          }
        }
        else {
          if (editSelectedGoods.get(goodsId) != null && editSelectedGoods.get(goodsId)) {
            check++;
          }
        }
      }
      if (check > 0 && check == num) {
        groupChecked.put(unionId, true);
      }
      else {
        groupChecked.put(unionId, false);
      }
    }
  }

  /**
   * Shows progress while the server prices the checked goods. Code 1 updates the totals, code -1
   * reloads the tab and shows the message, and any other code only shows the message. Errors just
   * hide the progress.
   */
  private void calcPrice(CalCartPriceParams params) {
    showProgress(true);
    ApiClient.createRetrofit(ServerUrls.getLapiAltUrl())
      .create(CartGroupApi.class)
      .calCartPrice(params)
      .compose(bindToLifecycle())
      .compose(RxSchedulers.applySchedulers())
      .subscribe(new ZXSubscriber<CalCartPriceResponse>() {
        @Override
        public void onNext(CalCartPriceResponse response) {
          super.onNext(response);
          showProgress(false);
          CalCartPriceResponse.DataBean data = response.getData();
          if (response.getCode() == 1) {
            cartPrice = data.cart_price;
            originalPrice = data.original_price;
            // For example, an original price of 30000 and a cart price of 25000 give a saving of
            // 5000. A second, smaller line shows it only when the saving is positive.
            int save = originalPrice - cartPrice;
            SpannableStringBuilder builder = SpanTextBuilder.newBuilder("合计:", ShoppingCartAty.this.activityContext)
              .setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(cartPrice)).setRelativeSize(1.2F).setForegroundColor(0xFFFFA000)
              .setText(save > 0 ? "\n已减：" + PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(save) : "").setRelativeSize(0.86f)
              .build();
            priceView.setText(builder);
            // Each union id returned is matched by equals against every entry of unionList, and
            // each match receives that union's real price.
            if (data.union_map != null && unionList != null) {
              for (Entry<String, CalCartPriceResponse.UnionMapItem> entry : data.union_map.entrySet()) {
                for (GetUnionResponse.Data d : unionList) {
                  if (entry.getKey().equals(d.getUnion_id())) {
                    d.setReal_price(entry.getValue().real_price);
                  }
                }
              }
            }
          } else if (response.getCode() == -1) {
            int i = viewPager.getCurrentItem();
            if (fragments[i] != null) {
              fragments[i].lazyLoad();
            }
            App.getInstance().showToast(response.getMsg());
          } else {
            App.getInstance().showToast(response.getMsg());
          }
        }

        @Override public void onError(Throwable e) {
          super.onError(e);
          showProgress(false);
        }
      });
  }

  /**
   * The dialog is created lazily, so a hide request before any show does nothing. It is shown
   * under its class's simple name as the fragment tag.
   */
  private void showProgress(boolean show) {
    if (!show && progressDialog == null) {
      return;
    }
    if (progressDialog == null) {
      progressDialog = new ZXProgressFragDialog();
    }
    if (show) {
      progressDialog.show(getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
    }
    else {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

  }

  public static void launch(Context context) {
    context.startActivity(new Intent(context, ShoppingCartAty.class));
  }

  /**
   * Builds one ConfirmOrderItem for each checked goods id that matches a GoodsItem in the current
   * tab's list. Prices come from the last calcPrice, so a stale price shows up here unchanged. The
   * confirm screen is opened only if at least one item matched.
   */
  private void submitOrder() {
    int i = viewPager.getCurrentItem();
    if (fragments[i] == null ) {
      return;
    }
    List<Object> items = fragments[i].getItems();
    ConfirmOrderInfo orderInfo = new ConfirmOrderInfo();
    orderInfo.setPrice(cartPrice);
    orderInfo.setFrom(2);
    orderInfo.setTotalPrice(originalPrice);
    List<ConfirmOrderItem> orderItems = new ArrayList<>();
    boolean hasStartedOrFinishedSubClass = false;
    for (Entry<String, Boolean> entry : selectedGoods.entrySet()) {
      if (entry.getValue()) {
        for (Object item : items) {
          if (item instanceof GoodsItem) {
            GoodsItem g = (GoodsItem) item;
            if(entry.getKey().equals(g.goodsId)) {
              ConfirmOrderItem orderItem = new ConfirmOrderItem();
              orderItem.setTitle(g.goodsInfo.getTitle());
              orderItem.setClassId(g.goodsInfo.getClass_id());
              orderItem.setGoodsId(g.goodsId);
              orderItem.setGoodsType(g.goodsInfo.getGoods_type());
              //union
              orderItem.setUnionId(g.title);
              orderItem.setUnionSort(g.sortOrder);
              orderItem.setUnionGroupSort(g.inCartAt);
              orderItem.setInCartAt(g.goodsInfo.getIn_cart_at());
              // A remaining-section count is passed only when it is below the total chapter count.
              // For example, 4 of 10 passes 4, while 10 of 10 passes 0.
              orderItem.setLeftSubCount(g.goodsInfo.getLeft_sub_count() < g.goodsInfo.getChapters().size() ? g.goodsInfo.getLeft_sub_count() : 0);
              orderItem.setOriginalPrice(g.goodsInfo.getPrice());
              // A positive remaining-section price takes precedence over the full price.
              orderItem.setRealPrice(g.goodsInfo.getLeft_sub_price() > 0 ? g.goodsInfo.getLeft_sub_price() : g.goodsInfo.getPrice());
              orderItem.setClassStartTime(g.goodsInfo.getBegin_at());
              orderItem.setClassEndTime(g.goodsInfo.getEnd_at());
              orderItem.setCanRefund(g.goodsInfo.getCan_refund());
              orderItem.setNeedAddress(g.goodsInfo.getNeed_address());
              orderItem.setTimeCycle(g.goodsInfo.getTimeCycle());
              orderItem.setTeachers(g.goodsInfo.getTeachers());
              orderItem.setTotalSubCount(g.goodsInfo.getChapters().size());
              orderItem.setMaterialInfoList(g.goodsInfo.getMaterials_info());
              //联保
              if (g.goodsInfo.getUnion_id() != null && !TextUtils.isEmpty(g.goodsInfo.getUnion_id())) {
                int unionId = Integer.valueOf(g.goodsInfo.getUnion_id());
                orderItem.setActivityType(unionId > 0 ? 2 : 0);
              }
              // This is in seconds, so chapter begin_at values are compared as seconds; the
              // adapter multiplies the same kind of value by 1000 for display. Once any chapter of
              // any checked goods has begun, the flag stays true.
              long currentDateSecond = System.currentTimeMillis()/1000L;
              for (Chapters chapter : g.goodsInfo.getChapters()) {
                //检查订单里 课程是否已经开始或结束
                if (currentDateSecond >= chapter.getBegin_at()) {
                  hasStartedOrFinishedSubClass = true;
                  break;
                }
              }
              orderItems.add(orderItem);
            }
          }
        }
      }
    }
    if (orderItems.size() == 0) {
      //没有订单项
      return;
    }
    orderInfo.setHasStartedOrFinishedSubClass(hasStartedOrFinishedSubClass);
    orderInfo.setItems(orderItems);
    orderInfo.setUnionInfos(unionList);
    // An isLive tab is sent as 面授 together with the offline form order gathered earlier; the other
    // tab goes as 直播 without it.
    if (fragments[i].isLive) {
      orderInfo.setCourseType("面授");
      OrderConfirmAty2.startWithOfflineForm(this, orderInfo, offlineOrder);
    }
    else {
      orderInfo.setCourseType("直播");
      OrderConfirmAty2.start(this, orderInfo);
    }
  }

  /**
   * Sends the current tab's edit-checked ids to the server as one JSON array string, for example
   * ["a","b"], and does nothing when none are checked. On success, it leaves edit mode, reloads
   * the tab and the title count, posts EC_10011 on the event bus and tells an attached Flutter
   * sink to reload. A failed code only shows the server message.
   */
  public void deleteSelectedCourses() {
    int i = viewPager.getCurrentItem();
    if (fragments[i] == null) {
      return;
    }
    editSelectedGoods = fragments[i].editCheckedGoods;
    JSONArray array = new JSONArray();
    for (Entry<String, Boolean> entry : editSelectedGoods.entrySet()) {
      if (entry.getValue()) {
        array.put(entry.getKey());
      }
    }
    if (array.length() == 0) {
      return;
    }
    String idStr = array.toString();
    showProgress(true);
    ApiClient.getApiRetrofit().create(CartApi.class).deleteCartGoods(idStr)
        .compose(bindToLifecycle())
        .compose(RxSchedulers.applySchedulers())
        .subscribe(new ZXSubscriber<BaseResponse>() {
          @Override
          public void onNext(BaseResponse baseResponse) {
            super.onNext(baseResponse);
            showProgress(false);
            if (baseResponse.getCode() == 1) {
              App.getInstance().showToast("删除成功");
              // This has to run while editMode is still 1, since removeEditSelected does nothing
              // in mode 0.
              removeEditSelected();
              editMode = 0;
              int i = viewPager.getCurrentItem();
              if (fragments[i] != null) {
                fragments[i].mode = editMode;
                fragments[i].lazyLoad();
              }
              loadCartCount();
              EventBus.getDefault().post(new Event<Object>(C.EventCode.EC_10011));
              if(FlutterEventChannels.cartCountSink != null) { FlutterEventChannels.cartCountSink.success("reload"); }
            }else{
              App.getInstance().showToast(baseResponse.getMsg());
            }
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            showProgress(false);
          }
        });
  }

  /**
   * One goods row. goodsId is the key used in every selection map. The invalid flag gives the row
   * a disabled checkbox in mode 0, while goodsInfo's is_invalid greys out the whole row and hides
   * its checkbox.
   */
  public static class GoodsItem {

    public GoodsInfo goodsInfo;
    public String goodsId;
    public String title;
    public int sortOrder;
    public int quantity;
    public boolean invalid;
    public long inCartAt;
  }
  /**
   * Spacer row. The adapter treats any list object that matches no other row type as one of these.
   */
  public static class ShadowItem {
    private int topMargin;
    private int sideMargin;
    private int bottomMargin;
    private int rightMargin;
    private boolean shadowVisible;

    public ShadowItem(int topMargin, int sideMargin) {
      this.topMargin = topMargin;
      this.sideMargin = sideMargin;
    }

    public ShadowItem(int topMargin, int sideMargin, int bottomMargin, int rightMargin, boolean shadowVisible) {
      this.topMargin = topMargin;
      this.sideMargin = sideMargin;
      this.bottomMargin = bottomMargin;
      this.rightMargin = rightMargin;
      this.shadowVisible = shadowVisible;
    }
  }
  /**
   * Divider row sizes are in dp and converted at bind time. The left and right paddings become the
   * divider's margins.
   */
  public static class DividerItem {
    private int dividerHeight;
    private int dividerPaddingLeft;
    private int dividerPaddingRight;

    public DividerItem(int dividerHeight, int dividerPaddingLeft, int dividerPaddingRight) {
      this.dividerHeight = dividerHeight;
      this.dividerPaddingLeft = dividerPaddingLeft;
      this.dividerPaddingRight = dividerPaddingRight;
    }
  }

  /**
   * Header row for a union group. When checkable, the adapter reads groupCheckedMap for unionId as
   * a plain boolean, so that map needs an entry for every such id, which updateGroupChecked
   * provides for grouped ids.
   */
  public static class UnionHeaderItem {

    public String unionId;
    public boolean checkable;
    public boolean checked;
    public GetUnionResponse.Data unionData;
    public List<String> goodsIds;
  }
  public static class CartItemRef {
    public long inCartAt;
    public int sortOrder;
    public String goodsId;
    public GoodsItem goodsItem;

    public CartItemRef(long inCartAt, int sortOrder, String goodsId, GoodsItem goodsItem) {
      this.inCartAt = inCartAt;
      this.sortOrder = sortOrder;
      this.goodsId = goodsId;
      this.goodsItem = goodsItem;
    }
  }

  /**
   * Marker object that the adapter renders as the header row with the clear action.
   */
  public static class EmptyItem {

  }

  /**
   * Renders the mixed cart list. The list may hold only GoodsItem, EmptyItem, UnionHeaderItem,
   * DividerItem and ShadowItem objects. Selection maps, edit mode and items are pushed in by the
   * activity before notifyDataSetChanged.
   */
  public static class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final int typeGoods        = 1;
    private final int typeInvalidHeader  = 2;
    private final int typeUnionHeader = 3;
    private final int typeShadow = 4;
    private final int typeDivider = 5;

    private ItemClickListener clickListener;

    private List<Object> items = new ArrayList<>();

    private HashMap<String, Boolean> selectedMap = new HashMap<>();
    private HashMap<String, Boolean> editSelectedMap = new HashMap<>();
    private HashMap<String, Boolean> groupCheckedMap = new HashMap<>();
    private int editMode;
    private final int grayColor = Color.parseColor("#959696");

    public ItemAdapter() {
    }

    /**
     * A non-null list is kept by reference, not copied, while null empties the current list.
     */
    public void setItems(List<Object> data) {
      if (data != null) {
        this.items = data;
      } else {
        items.clear();
      }
    }

    public void setSelectedMap(HashMap<String, Boolean> selectedMap) {
      this.selectedMap = selectedMap;
    }

    public void setEditSelectedMap(HashMap<String, Boolean> editSelectedMap) {
      this.editSelectedMap = editSelectedMap;
    }

    public void setGroupCheckedMap(HashMap<String, Boolean> groupCheckedMap) {
      this.groupCheckedMap = groupCheckedMap;
    }

    @Override public int getItemCount() {
      return items.size();
    }

    @Override public int getItemViewType(int position) {
      Object item = items.get(position);
      if (item instanceof GoodsItem) {
        return typeGoods;
      }
      else if (item instanceof EmptyItem) {
        return typeInvalidHeader;
      }else if (item instanceof UnionHeaderItem) {
        return typeUnionHeader;
      } else if (item instanceof DividerItem){
        return typeDivider;
      }else {
        return typeShadow;
      }
    }

    /**
     * Click listeners are handed to holders when they are created, so setClickListener must be
     * called before the first rows are built.
     */
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ViewHolder holder = null;
      switch (viewType) {
        case typeGoods: {
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shopping_cart, parent, false);
          GoodsViewHolder goodsViewHolder = new GoodsViewHolder(view);
          holder = goodsViewHolder;
          goodsViewHolder.setListener(clickListener);
        }
        break;
        case typeInvalidHeader: {
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shopping_cart_invalid_header, parent, false);
          InvalidHeaderViewHolder invalidHeaderViewHolder = new InvalidHeaderViewHolder(view);
          holder = invalidHeaderViewHolder;
          invalidHeaderViewHolder.setListener(clickListener);
        }
        break;
        case typeUnionHeader: {
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shopping_cart_union_header, parent, false);
          UnionHeaderViewHolder viewHolder = new UnionHeaderViewHolder(view);
          holder = viewHolder;
          viewHolder.listener = clickListener;
        }
        break;
        case typeDivider: {
          holder = CommonDividerVH.create(parent);
        }
        break;
        case typeShadow: {
          holder = CommonShadowVH.create(parent);
        }
        break;
      }
      return holder;
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
      int type = getItemViewType(position);
      if (type == typeGoods) {
        GoodsItem goodsItem = (GoodsItem) items.get(position);
        GoodsViewHolder viewHolder = (GoodsViewHolder) holder;
        viewHolder.titleView.setText(Html.fromHtml(goodsItem.goodsInfo.getTitle()));
        viewHolder.teacherView.setText(Html.fromHtml("授课老师：" + goodsItem.goodsInfo.getTeachers()));
        // Begin and end times are stored in seconds and converted to milliseconds for the date
        // range.
        String timeStr1 = DateRangeFormat.format(goodsItem.goodsInfo.getBegin_at() * 1000L, goodsItem.goodsInfo.getEnd_at() * 1000L);
        String timeCycle = goodsItem.goodsInfo.getTimeCycle();
        String countStr = "共" + goodsItem.goodsInfo.getChapters().size() + "节";
        viewHolder.timeView.setText(buildTimeSpannable(timeStr1, timeCycle, countStr, viewHolder.timeView.getContext()));
        // A partial price and a 剩余N章节 label appear only when the remaining count is between 1 and
        // one less than the chapter count. For example, 3 of 10 left shows the remaining-section
        // price and 剩余3章节.
        if (goodsItem.goodsInfo.getLeft_sub_count() > 0 && goodsItem.goodsInfo.getLeft_sub_count() < goodsItem.goodsInfo.getChapters().size()) {
          viewHolder.priceView.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(goodsItem.goodsInfo.getLeft_sub_price()));
          viewHolder.leftNumView.setText(String.format("剩余%s章节", goodsItem.goodsInfo.getLeft_sub_count()));
          viewHolder.leftNumView.setVisibility(View.VISIBLE);
        } else {
          viewHolder.priceView.setText(PriceFormatter.CURRENCY_SYMBOL + PriceFormatter.format(goodsItem.goodsInfo.getPrice()));
          viewHolder.leftNumView.setVisibility(View.GONE);
        }
        if(goodsItem.goodsInfo.getMaterials_info().size() > 0) {
          viewHolder.presentLayout.setVisibility(View.VISIBLE);
          viewHolder.presentView.setText("教材&福利 x " + goodsItem.quantity);
        }else{
          viewHolder.presentLayout.setVisibility(View.GONE);
        }
        // Invalid rows are disabled, greyed and have no checkbox. Valid rows reset every color
        // because holders are recycled from greyed rows.
        if (goodsItem.goodsInfo.getIs_invalid() == 1) {
          viewHolder.itemView.setEnabled(false);
          viewHolder.checkView.setVisibility(View.GONE);
          viewHolder.titleView.setTextColor(grayColor);
          viewHolder.timeView.setTextColor(grayColor);
          viewHolder.teacherView.setTextColor(grayColor);
          viewHolder.priceView.setTextColor(grayColor);
          viewHolder.presentView.setTextColor(grayColor);
        }
        else {
          viewHolder.itemView.setEnabled(true);
          viewHolder.checkView.setVisibility(View.VISIBLE);
          // In mode 0, a missing map entry shows as unchecked; rows with the invalid flag get the
          // disabled icon whatever the map holds.
          if(editMode == 0) {
            if (goodsItem.invalid) {
              viewHolder.checkView.setImageResource(R.drawable.icon_check_disabled);
            }
            else {
              if (selectedMap.get(goodsItem.goodsId) == null) {
                viewHolder.checkView.setImageResource(R.drawable.icon_check_normal);
              }
              else {
                viewHolder.checkView.setImageResource(selectedMap.get(goodsItem.goodsId) ?
                    R.drawable.icon_pitch_on :
                    R.drawable.icon_check_normal);
              }
            }
          } else {
            if(editSelectedMap.get(goodsItem.goodsId) == null) {
              viewHolder.checkView.setImageResource(R.drawable.icon_check_normal);
            }else {
              viewHolder.checkView.setImageResource(editSelectedMap.get(goodsItem.goodsId) ? R.drawable.icon_pitch_on : R.drawable.icon_check_normal);
            }
          }
          viewHolder.titleView.setTextColor(Color.parseColor("#333333"));
          viewHolder.timeView.setTextColor(Color.parseColor("#979898"));
          viewHolder.teacherView.setTextColor(Color.parseColor("#a1a1a1"));
          viewHolder.priceView.setTextColor(Color.parseColor("#FFA000"));
          viewHolder.presentView.setTextColor(Color.parseColor("#aaaaaa"));
        }
      } else if (type == typeDivider) {
        DividerItem divider = (DividerItem) items.get(position);
        CommonDividerVH dividerVH = (CommonDividerVH) holder;
        dividerVH.setHeight(DensityUtil.dp2px(divider.dividerHeight));
        dividerVH.setMargins(DensityUtil.dp2px(divider.dividerPaddingLeft), DensityUtil.dp2px(divider.dividerPaddingRight));
      } else if (type == typeShadow) {
        ShadowItem shadowItem = (ShadowItem) items.get(position);
        CommonShadowVH shadowVH = (CommonShadowVH) holder;
        shadowVH.setSideMargin(shadowItem.sideMargin);
        shadowVH.setTopMargin(DensityUtil.dp2px(shadowItem.topMargin));
      }else if (type == typeUnionHeader) {
        UnionHeaderItem unionHeaderItem = (UnionHeaderItem) items.get(position);
        UnionHeaderViewHolder vh = (UnionHeaderViewHolder) holder;
        if (unionHeaderItem.checkable) {
          vh.checkView.setVisibility(View.VISIBLE);
          vh.checkView.setImageResource(
              groupCheckedMap.get(unionHeaderItem.unionId) ? R.drawable.icon_pitch_on : R.drawable.icon_check_normal);
          vh.iconView.setImageResource(groupCheckedMap.get(unionHeaderItem.unionId) ? R.drawable.icon_tag_lianbao_fill: R.drawable.icon_tag_lianbao);
          // An active group shows the "discount met" text. Otherwise it invites the user to
          // qualify. Discount type 1 shows the amount with a 折 suffix, and any other type shows it
          // after 直减.
          if (groupCheckedMap.get(unionHeaderItem.unionId)) {   // 激活状态
            SpannableStringBuilder builder = SpanTextBuilder.newBuilder("已满足联报优惠，结算", vh.textView.getContext())
              .setText(unionHeaderItem.unionData.getDiscount_type() == 1 ? unionHeaderItem.unionData.getDiscountStr() + "折" : "直减" + unionHeaderItem.unionData.getDiscountStr())
              .setForegroundColor(0xFFFFA000)
              .build();
            vh.textView.setText(builder);
          } else {    //未激活
            SpannableStringBuilder builder = SpanTextBuilder.newBuilder("下列课程满足联报", vh.textView.getContext())
              .setText(unionHeaderItem.unionData.getDiscount_type() == 1 ? unionHeaderItem.unionData.getDiscountStr() + "折" : "直减" + unionHeaderItem.unionData.getDiscountStr())
              .setForegroundColor(0xFFFFA000)
              .setText("优惠")
              .build();
            vh.textView.setText(builder);
          }
        } else {
          // Non-checkable headers keep their space with an invisible check icon and always use the
          // outline tag icon.
          vh.checkView.setVisibility(View.INVISIBLE);
          vh.iconView.setImageResource(R.drawable.icon_tag_lianbao);
          SpannableStringBuilder builder = SpanTextBuilder.newBuilder("", vh.textView.getContext())
            .setText(unionHeaderItem.unionData.getDiscount_type() == 1 ? unionHeaderItem.unionData.getDiscountStr() + "折" : "直减" + unionHeaderItem.unionData.getDiscountStr())
            .setForegroundColor(0xFFFFA000)
            .setText("优惠")
            .build();
          vh.textView.setText(builder);
        }
      }
    }

    public void setEditMode(int mode) {
      this.editMode = mode;
    }

    public void setClickListener(ItemClickListener listener) {
      this.clickListener = listener;
    }

    // 在各段文字之间的空格处插入竖线图标
    private SpannableString buildTimeSpannable(String timeStr, String timeCycle, String timeCount, Context context) {
      int len1 = timeStr.length();
      int len2 = timeCycle.length();
      int len3 = timeCount.length();
      Drawable drawable = context.getResources().getDrawable(R.drawable.icon_small_vertical_line);
      // Bounds are set to the drawable's minimum size because an image span draws and measures
      // from the bounds.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      if (len2 == 0) {
        SpannableString string = new SpannableString(timeStr + "   " + timeCount);
        CenterImageSpan imageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        string.setSpan(imageSpan, len1 + 1, len1 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
      } else {
        SpannableString string = new SpannableString(timeStr + "   " + timeCycle + "   " + timeCount);
        CenterImageSpan imageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        string.setSpan(imageSpan, len1 + 1, len1 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CenterImageSpan imageSpan2 = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        string.setSpan(imageSpan2, len1 + 3 + len2 + 1, len1 + 3 + len2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
      }
    }
  }

  /**
   * Only the clear text is clickable, and it reports the adapter position to the shared listener.
   */
  public static class InvalidHeaderViewHolder extends ViewHolder
        implements View.OnClickListener{

    private View clearView;
    private ItemClickListener listener;

    public InvalidHeaderViewHolder(View itemView) {
      super(itemView);
      clearView = itemView.findViewById(R.id.tv_clear);
      clearView.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
      if(listener != null) {
        listener.onItemClick(v, getAdapterPosition());
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(ItemClickListener listener) {
      this.listener = listener;
    }
  }

  public static class BlankViewHolder extends ViewHolder {

    public BlankViewHolder(View itemView) {
      super(itemView);
      itemView.setBackgroundColor(0xFFFFFF);
    }
  }

  /**
   * The whole row is clickable and reports its adapter position. Toggling the selection is left to
   * whoever handles the click.
   */
  public static class GoodsViewHolder extends ViewHolder
      implements View.OnClickListener{

    private ImageView checkView;
    private TextView titleView;
    private TextView timeView;
    private TextView priceView;
    private TextView teacherView;
    private View presentLayout;
    private TextView presentView;
    private SuperTextView leftNumView;

    private ItemClickListener listener;

    public GoodsViewHolder(View itemView) {
      super(itemView);
      checkView = itemView.findViewById(R.id.iv_check);
      titleView = itemView.findViewById(R.id.tv_title);
      timeView = itemView.findViewById(R.id.tv_time);
      teacherView = itemView.findViewById(R.id.tv_teacher);
      presentView = itemView.findViewById(R.id.tv_present);
      presentLayout = itemView.findViewById(R.id.ll_present);
      priceView = itemView.findViewById(R.id.tv_price);
      leftNumView = itemView.findViewById(R.id.tv_left_num);
      itemView.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
      if (listener != null) {
        listener.onItemClick(v, getAdapterPosition());
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(ItemClickListener listener) {
      this.listener = listener;
    }
  }

  /**
   * Both the check icon and the row report clicks with the same position. A tap on the icon goes
   * only to the icon's listener, so it is reported once.
   */
  public static class UnionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView checkView;
    public ImageView iconView;
    public TextView textView; // 联报商品的优惠信息

    public ItemClickListener listener;

    public UnionHeaderViewHolder(View itemView) {
      super(itemView);
      checkView = itemView.findViewById(R.id.iv_check);
      iconView = itemView.findViewById(R.id.iv_icon);
      textView = itemView.findViewById(R.id.text1);
      checkView.setOnClickListener(this);
      itemView.setOnClickListener(this);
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

}
