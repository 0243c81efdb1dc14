/*
 * Shows one purchased course as a header plus a tabbed list of its lessons. It loads an online
 * course when goodsType is 2 and an offline course for any other goodsType, on every refresh. Each
 * load fills the header and splits the lessons by state into one or two lists. It then replaces
 * tabTitles and rebuilds the holder pages through setupPages, gives the lists to two reused
 * adapters and jumps to currentTab. The indicator adapter and the pager adapter both size
 * themselves from tabTitles, so it must be replaced before setupPages runs to keep both in step
 * with holders.
 */
package com.welriza.app.activity.live.mycourse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.MyLiveCourseSubAdapter;
import com.welriza.app.api.rxjava.ApiResponseHandler;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.live.new_api.LiveClassInfo;
import com.welriza.app.bean.live.new_api.LiveSubClassLight;
import com.welriza.app.bean.offline.OfflineClassInfo;
import com.welriza.app.repository.liveclass.LiveClassRepository;
import com.welriza.app.repository.offlineclass.OfflineClassRepository;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import rx.Subscriber;

/**
 * 直播课-我的课程-单个课程页
 */
public class MyCourseSubActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Default two tab titles. Each load swaps in a one- or two-entry array. Before the first load
	 * the indicator already shows these two titles, while the pager has no adapter yet.
	 */
	public String[] tabTitles = {"已上的课", "待上的课"};
	/**
	 * One holder per tab. setupPages rebuilds this list so that its size equals tabTitles.length
	 * by the time the pager reads it.
	 */
	public List<MySubclassHolder> holders = new ArrayList<>();

	public ViewPager viewPager;
	/**
	 * Index of the page to show. setupPages sets it to the last tab (1 with two tabs, 0 with one),
	 * and onPageSelected then tracks it as the user changes pages.
	 */
	public int currentTab;
	public MagicIndicator magicIndicator;

	private TitleBar titleBar;
	private TextView titleText;
	private TextView subtitleText;
	private TextView infoText;

	public View qunContainer;
	public TextView numberTypeText;
	public TextView qqQrText;
	public View copyView;

	public int loadingState = 0;
	/**
	 * Base spacing in pixels. Tab titles use twice this value as horizontal padding.
	 */
	public final int padding = DensityUtil.dp2px(8);
	public int thirdTextColor;
	public int titleTextColor;
	private RefreshLayout refreshLayout;

	private int serviceType;
	/**
	 * Holds the group number at index 0 and the QR code at index 1, or null when the course has no
	 * group. Both the copy button and the group row read it.
	 */
	private String[] qqGroupInfo;
	public int sortOrder;
	/**
	 * normalAdapter always feeds the first tab and pendingAdapter the second. Both adapters
	 * survive reloads and are attached to new holders each time.
	 */
	private MyLiveCourseSubAdapter normalAdapter;
	private MyLiveCourseSubAdapter pendingAdapter;

	/**
	 * Opens the screen for an online course (goodsType 2). The flags reuse an existing instance on
	 * top of the stack and clear any activities above an earlier instance.
	 */
	public static void start(Context context, String classId) {
		Intent intent = new Intent(context, MyCourseSubActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("class_id", classId);
		intent.putExtra("goodsType", 2);
		context.startActivity(intent);
	}

	/**
	 * Same as start, but with a caller-chosen goodsType. Only 2 selects the online load path; any
	 * other value selects the offline one.
	 */
	public static void startWithGoodsType(Context context, String classId, int goodsType){
		Intent intent = new Intent(context, MyCourseSubActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("class_id", classId);
		intent.putExtra("goodsType", goodsType);
		context.startActivity(intent);
	}

	private String subject;
	private int price;
	private String classId;
	private int buySubCount;
	private int goodsType;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycourse_sub);

		// Theme colors are resolved from attributes, falling back to the given color resources.
		thirdTextColor = ThemeUtil.getThemeColor(activityContext, R.attr.textColorThird, R.color.textColorThird);

		titleTextColor = ThemeUtil.getThemeColor(activityContext, R.attr.textColorTitle, R.color.textColorTitle);

		goodsType = getIntent().getIntExtra("goodsType", 2);

		// Without class_id there is nothing to load, so the screen closes before any view is set
		// up.
		if (!getIntent().hasExtra("class_id")) {
			finish();
			return;
		} else {
			classId = getIntent().getStringExtra("class_id");
		}

		titleBar = findViewById(R.id.titleBar);
		titleBar.setMode(TitleBar.Mode.TITLE);
		titleBar.setClickListener(new TitleBar.ClickListener() {
			@Override
			public void onLeftClick(View view) {
				finish();
			}

			@Override
			public void onRightClick(View view) {
			}
		});

		titleText = findViewById(R.id.tv_title);

		subtitleText = findViewById(R.id.tv_subtitle);
		subtitleText.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);

		infoText = findViewById(R.id.text1);

		qunContainer = findViewById(R.id.qun_container);
		numberTypeText = findViewById(R.id.tv_number_type);
		qqQrText = findViewById(R.id.tv_qq_qr);
		copyView = findViewById(R.id.text);
		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Copies only the group number. When no group was loaded, the click does nothing
				// except the tracking call below.
				if (qqGroupInfo != null) {
					ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("copylink", qqGroupInfo[0]));
					App.getInstance().showToast("复制成功");
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// The pager adapter is created here but attached only in setupPages, once tabTitles and
		// holders match.
		pagerAdapter = new SubclassPagerAdapter();
		normalAdapter = new MyLiveCourseSubAdapter(activityContext);
		pendingAdapter = new MyLiveCourseSubAdapter(activityContext);

		viewPager = findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(this);

		magicIndicator = findViewById(R.id.magic_indicator);
		CommonNavigator commonNavigator = new CommonNavigator(this);
		commonNavigator.setScrollPivotX(0.25f);
		commonNavigator.setAdjustMode(false);
		commonNavigator.setHorizontalScrollBarEnabled(true);
		// indicatorAdapter is a field initializer, so it already exists when onCreate reaches this
		// line.
		commonNavigator.setAdapter(indicatorAdapter);
		magicIndicator.setNavigator(commonNavigator);
		ViewPagerHelper.bind(magicIndicator, viewPager);

		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setEnableHeaderTranslationContent(true);
		refreshLayout.setEnableAutoLoadMore(false);
		refreshLayout.setEnableOverScrollDrag(false);
		refreshLayout.setEnableOverScrollBounce(false);

		// Every refresh, including the first automatic one, reloads the whole course. goodsType
		// picks the online or offline repository.
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				if(goodsType == 2){
					loadOnlineClassData(true);
				}else {
					loadOfflineClassData(true);
				}

			}
		});

		// The first load runs 150 ms after onCreate through autoRefresh, which fires the refresh
		// listener above.
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh();
			}
		}, 150);
	}

	/**
	 * Rebuilds the pages from the current tabTitles. There is always one holder using
	 * normalAdapter, plus one using pendingAdapter when there are two titles. It then reattaches
	 * the pager adapter and redraws the indicator. Callers must set tabTitles, qqGroupInfo and
	 * serviceType first.
	 */
	private void setupPages() {
		holders.clear();

		MySubclassHolder holder1 = new MySubclassHolder(this);
		holder1.setAdapter(normalAdapter);
		holders.add(holder1);
		currentTab = 0;

		if (tabTitles.length == 2) {
			MySubclassHolder holder2 = new MySubclassHolder(this);
			holder2.setAdapter(pendingAdapter);
			holders.add(holder2);
			// With two tabs, the second tab opens by default.
			currentTab = 1;
		}

		viewPager.setAdapter(pagerAdapter);

		magicIndicator.getNavigator().notifyDataSetChanged();

		// A serviceType of 2 labels the number as a dedicated head teacher's. Any other value
		// labels it as the course group's.
		if (qqGroupInfo != null) {
			qunContainer.setVisibility(View.VISIBLE);
			qqQrText.setText(qqGroupInfo[0]);
			numberTypeText.setText(serviceType == 2 ? "专属班主任 " : "课程专属QQ群 ");
		}
	}

	/**
	 * Loads the online course detail. The refresh indicator is stopped in onCompleted or onError,
	 * so a null result only shows a toast here.
	 */
	private void loadOnlineClassData(boolean isPullDown) {

		LiveClassRepository.getInstance().loadClassDetail(isPullDown, classId)
				.compose(bindToLifecycle())
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new Subscriber<LiveClassInfo>() {

					@Override
					public void onCompleted() {
						refreshLayout.finishRefresh();
					}

					@Override
					public void onError(Throwable e) {
						new ApiResponseHandler<>().handleError(e);
						refreshLayout.finishRefresh();
					}

					@Override
					public void onNext(LiveClassInfo source) {
						if (source == null) {
							App.getInstance().showToastIcon("找不到该课程", 0);
							return;
						}

						//基本信息
						subject = source.getSubject();
						price = source.getPrice();
						buySubCount = source.getBuySubCount();

						subtitleText.setText(subject);

						// Free courses (price 0) show only the lesson count. Paid courses also
						// show how many lessons were bought; for example, 12 lessons with
						// buySubCount 3 shows both numbers on one line.
						String totalStr;
						if (price == 0) {
							totalStr = String.format("共%1$d节课", source.getSubclass().size());
						} else {
							totalStr = String.format("共%1$d节课  ·  已报名%2$d节", source.getSubclass().size(), buySubCount);
						}
						infoText.setText(totalStr);

						//子课程
						List<LiveSubClassLight> subclasses = source.getSubclass();

						// Group info is built only when both the group number and the QR code are
						// non-empty.
						String[] groupInfo = null;
						if (!TextUtils.isEmpty(source.getQq_group_num()) && !TextUtils.isEmpty(source.getQr_code())) {
							groupInfo = new String[2];
							groupInfo[0] = source.getQq_group_num();
							groupInfo[1] = source.getQr_code();
						}


						// A banner item is passed to the adapters only when the course has an
						// intro link.
						MyLiveCourseSubAdapter.BannerItem recommend = null;
						if (!TextUtils.isEmpty(source.getIntro_link())) {
							recommend = new MyLiveCourseSubAdapter.BannerItem();
							recommend.classId = source.getAdCid();
							recommend.imageUrl = source.getAd_pic();
							recommend.linkUrl = source.getIntro_link();
						}

						int num = 0;
						List<LiveSubClassLight> state0 = new ArrayList<>();
						List<LiveSubClassLight> state1 = new ArrayList<>();
						// Lessons whose sub_index is 0 get their list position instead. A lesson
						// at position 3 reporting 0 becomes 3, while the first lesson keeps 0.
						// State 0 goes to state0 (second tab) and any other state goes to state1
						// (first tab).
						for (LiveSubClassLight sub : subclasses) {
							if (sub.getSub_index() == 0) {
								sub.setSub_index(num);
							}

							sub.setGoods_type(2);

							if (sub.getState() == 0) {
								state0.add(sub);
							} else {
								state1.add(sub);
							}
							num++;
						}

						// Sorts state1 by begin_at truncated to int, latest first, so 200 comes
						// before 100. On equal positive times, the larger numeric subclass_id
						// comes first, which requires subclass_id to parse as an int. Equal times
						// that are not positive compare as equal, so those lessons keep their
						// order because Collections.sort is stable.
						Collections.sort(state1, new Comparator<LiveSubClassLight>() {
							@Override
							public int compare(LiveSubClassLight sc1, LiveSubClassLight sc2) {
								int time = Integer.valueOf((int) sc2.getBegin_at()).compareTo((int) sc1.getBegin_at());
								if (time == 0 && sc1.getBegin_at() > 0 && sc2.getBegin_at() > 0) {
									return Integer.valueOf(sc2.getSubclass_id()).compareTo(Integer.valueOf(sc1.getSubclass_id()));
								} else {
									return time;
								}
							}
						});


						// One tab for all lessons when either list is empty; otherwise the two
						// default titles.
						if (state0.size() == 0 || state1.size() == 0) {
							tabTitles = new String[]{"全部课程"};
						} else {
							tabTitles = new String[]{"已上的课", "待上的课"};
						}

						// These must be set before setupPages, which reads both to fill the group
						// row.
						qqGroupInfo = groupInfo;
						serviceType = source.getService_type();

						setupPages();

						// With two tabs, state1 goes to the first page and state0 to the second.
						// With one tab, normalAdapter gets whichever list is non-empty, or the
						// empty state0 when both lists are empty.
						if (state1.size() > 0 && state0.size() > 0) {
							normalAdapter.updateData(state1, recommend, groupInfo, source.getService_type());
							pendingAdapter.updateData(state0, recommend, groupInfo, source.getService_type());
						} else {
							normalAdapter.updateData(state1.size() > 0 ? state1 : state0, recommend, groupInfo, source.getService_type());
						}
						// Shows the tab chosen by setupPages.
						viewPager.setCurrentItem(currentTab);
					}
				});
	}

	/**
	 * Offline counterpart of loadOnlineClassData, with the same header, split, sort and page
	 * rebuild. The lessons are converted first, and no group info or banner is passed, so
	 * qqGroupInfo becomes null.
	 */
	private void loadOfflineClassData(boolean isPullDown) {

		OfflineClassRepository.getInstance().loadOfflineClassInfo(isPullDown, classId)
				.compose(bindToLifecycle())
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new Subscriber<OfflineClassInfo>() {

					@Override
					public void onCompleted() {
						refreshLayout.finishRefresh();
					}

					@Override
					public void onError(Throwable e) {
						new ApiResponseHandler<>().handleError(e);
						refreshLayout.finishRefresh();
					}

					@Override
					public void onNext(OfflineClassInfo offlineClassInfo) {
						if (offlineClassInfo == null) {
							App.getInstance().showToastIcon("找不到该课程", 0);
							return;
						}

						//基本信息
						subject = offlineClassInfo.getTitle();
						price = offlineClassInfo.getPrice();
						buySubCount = offlineClassInfo.getBuySubCount();


						subtitleText.setText(subject);

						String totalStr;
						if (price == 0) {
							totalStr = String.format("共%1$d节课", offlineClassInfo.getSubsInfo().size());
						} else {
							totalStr = String.format("共%1$d节课  ·  已报名%2$d节", offlineClassInfo.getSubsInfo().size(), buySubCount);
						}
						infoText.setText(totalStr);

					    List<LiveSubClassLight> subclasses = new ArrayList<>();
						//子课程
						for (OfflineClassInfo.SubsInfoBean offlineSubclass : offlineClassInfo.getSubsInfo()) {
							LiveSubClassLight lightweightSubclass = new LiveSubClassLight();
							lightweightSubclass.setBegin_at(offlineSubclass.getBeginAt());
							lightweightSubclass.setEnd_at(offlineSubclass.getEndAt());
							lightweightSubclass.setBuy(offlineSubclass.isBuy());
							// Offline lessons have no subject, so one is built from the 1-based
							// index. sub_index stores that index 0-based (1 becomes 0). The id is
							// turned into a string so the shared comparator can parse it back.
							lightweightSubclass.setSubject("第"+offlineSubclass.getSubIndex()+"节课");
							lightweightSubclass.setPrice(offlineSubclass.getPrice());
							lightweightSubclass.setSubclass_id(offlineSubclass.getSubclassId()+"");
							lightweightSubclass.setSub_index(offlineSubclass.getSubIndex()-1);
							lightweightSubclass.setTeachers(offlineSubclass.getTeacherName());
							lightweightSubclass.setClass_id(classId);
							// goods_type 5 marks converted offline lessons, versus 2 set on online
							// ones.
							lightweightSubclass.setGoods_type(5);
							subclasses.add(lightweightSubclass);
						}

						String[] groupInfo = null;

						List<LiveSubClassLight> state0 = new ArrayList<>();
						List<LiveSubClassLight> state1 = new ArrayList<>();
						for (LiveSubClassLight sub : subclasses) {

							if (sub.getState() == 0) {
								state0.add(sub);
							} else {
								state1.add(sub);
							}
						}

						Collections.sort(state1, new Comparator<LiveSubClassLight>() {
							@Override
							public int compare(LiveSubClassLight sc1, LiveSubClassLight sc2) {
								int time = Integer.valueOf((int) sc2.getBegin_at()).compareTo((int) sc1.getBegin_at());
								if (time == 0 && sc1.getBegin_at() > 0 && sc2.getBegin_at() > 0) {
									return Integer.valueOf(sc2.getSubclass_id()).compareTo(Integer.valueOf(sc1.getSubclass_id()));
								} else {
									return time;
								}
							}
						});


						if (state0.size() == 0 || state1.size() == 0) {
							tabTitles = new String[]{"全部课程"};
						} else {
							tabTitles = new String[]{"已上的课", "待上的课"};
						}

						qqGroupInfo = groupInfo;
						serviceType = offlineClassInfo.getService_type();

						setupPages();

						if (state1.size() > 0 && state0.size() > 0) {
							normalAdapter.updateData(state1, null, groupInfo, offlineClassInfo.getService_type());
							pendingAdapter.updateData(state0, null, groupInfo, offlineClassInfo.getService_type());
						} else {
							normalAdapter.updateData(state1.size() > 0 ? state1 : state0, null, groupInfo, offlineClassInfo.getService_type());
						}
						viewPager.setCurrentItem(currentTab);
					}
				});
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentTab in step with swipes and indicator taps.
		currentTab = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	/**
	 * Builds the tab strip from tabTitles, with a rounded 16 dp by 2 dp line in the theme color
	 * under the selected title. Tapping a title selects the matching page.
	 */
	private CommonNavigatorAdapter indicatorAdapter = new CommonNavigatorAdapter() {
		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public IPagerIndicator getIndicator(Context context) {
			LinePagerIndicator indicator = new LinePagerIndicator(context);
			indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
			indicator.setRoundRadius(DensityUtil.dp2px(2));
			indicator.setYOffset(DensityUtil.dp2px(0));
			indicator.setColors(ThemeUtil.getThemeColor(context));
			indicator.setLineHeight(DensityUtil.dp2px(2));
			indicator.setLineWidth(DensityUtil.dp2px(16));
			return indicator;
		}

		@Override
		public IPagerTitleView getTitleView(Context context, final int index) {
			ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
			titleView.setText(tabTitles[index]);
			titleView.setPadding(padding * 2, 0, padding * 2, 0);
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			return titleView;
		}
	};


	public SubclassPagerAdapter pagerAdapter;

	/**
	 * Serves one page per tab. Each holder's RecyclerView is both the page view and its key
	 * object, which is why isViewFromObject compares identity.
	 */
	public class SubclassPagerAdapter extends PagerAdapter {

		private SubclassPagerAdapter() {}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view returned by instantiateItem, which stays valid even after
			// holders has been rebuilt.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// position indexes holders, which setupPages keeps the same size as tabTitles, the
			// source of getCount.
			RecyclerView view = (RecyclerView) holders.get(position).getView();
			container.addView(view);
			return view;
		}
	}
}
