/*
 * Shows downloaded offline videos in two pages, one per tab, and keeps their rows in step with a
 * bound download service. On every resume, saved records are read from the LitePal database,
 * grouped by parent name and type, and handed to one OfflineVideoAdapter per tab. While the
 * service is bound, two callback families update both the visible row holder and the in-memory
 * bean for each task. An edit mode, tied to the tab that was current when it began, drives
 * select-all, the delete button state and a confirmed batch delete, after which storage text and
 * empty views are refreshed.
 */
package com.welriza.app.activity.user.offline;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.adapter.offline.ChildItemProvider;
import com.welriza.app.adapter.offline.OfflineVideoAdapter;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.function.download.DownloadListener;
import com.welriza.app.function.download.DownloadTask;
import com.welriza.app.function.download.ZXDownloadService;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.StorageUtil;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadTask;
import com.welriza.app.widget.ZXIndicatorTitleView;
import com.welriza.app.widget.button.StateButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.litepal.crud.DataSupport;

/**
 * Handles its own back, edit, select-all and delete clicks through onClick; initViews must run
 * before any adapter, page or button field is used.
 */
public class NewOfflineVideosAty extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView editButton;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private TextView storageText;
    private OfflinePagerAdapter pagerAdapter;
    private View bottomActionView;
    private StateButton selectAllButton;
    private StateButton deleteButton;

    /** 当前选中的页签索引 */
    private int currentPage;
    /**
     * The array length sets the page count, the pager count and the indicator count; index 0 is
     * the study tab and index 1 the live tab, and the lookup helpers below hard-code those two
     * indexes.
     */
    private String[] tabTitles = new String[]{"知识点", "直播回放"};
    /**
     * Filled once in initViews; each holder's root view is reused every time the pager re-adds
     * that page.
     */
    private List<PageHolder> pages = new ArrayList<>();
    private OfflineVideoAdapter studyAdapter;
    private OfflineVideoAdapter liveAdapter;
    /** 编辑时所在的页签，-1 表示未处于编辑状态 */
    private int editingTab = -1;
    /**
     * True between the two calls of toggleEditMode; select-all clicks are ignored while it is
     * false.
     */
    private boolean editMode = false;
    /**
     * Reset to false whenever edit mode is entered or left, so the first select-all click always
     * selects everything.
     */
    private boolean selectAllFlag = false;

    private ZXDownloadService downloadService;
    /**
     * Becomes true once bindService succeeds or onServiceConnected runs, and false on disconnect
     * or unbind, so it guards against a double bind or an unbind without a bind.
     */
    private boolean serviceBound = false;
    /**
     * Both callback families are registered each time the service connects; each callback tries
     * the on-screen row holder and the adapter bean separately, and either may be absent.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            // The cast holds only when the binder comes from ZXDownloadService running in this
            // process.
            ZXDownloadService.LocalBinder binder = (ZXDownloadService.LocalBinder) service;
            downloadService = binder.getService();
            // 注册下载任务监听器
            downloadService.setDownloadListener(new DownloadListener() {
                @Override
                public void onStart(DownloadTask task, long downloadedSize, long totalSize) {

                }

                @Override
                public void onProgress(DownloadTask task, long downloadedSize, long totalSize) {
                    // The int task id is passed as the position argument; the helper maps it to an
                    // adapter position in either tab.
                    ChildItemProvider.ItemGroupChildVH vh = getVhByPosition(task.getId());
                    if (null != vh) {
                        // The byte ratio is scaled to the bar's maximum: 30 of 120 bytes with a
                        // max of 100 gives 0.25 × 100 = 25.
                        vh.showDownloading((int) ((downloadedSize * 1.0f / totalSize) * vh.progressBar
                                .getMax()), downloadedSize, totalSize);
                    }
                    // The bean is updated even when its row is off screen and has no holder, so it
                    // keeps the latest sizes and clears the error flag.
                    OfflieVideoBean bean = getBeanByPosition(task.getId());
                    if (null != bean) {
                        bean.setDownloaded_size(downloadedSize);
                        bean.setTotal_size(totalSize);
                        bean.setIs_error(0);
                    }
                }

                @Override
                public void onCancel(DownloadTask task) {

                }

                @Override
                public void onAdd(DownloadTask task) {
                    ChildItemProvider.ItemGroupChildVH vh = getVhByPosition(task.getId());
                    if (null != vh) {
                        vh.showWaiting();
                    }
                }

                @Override
                public void onConnecting(DownloadTask task) {
                    ChildItemProvider.ItemGroupChildVH vh = getVhByPosition(task.getId());
                    if (null != vh) {
                        vh.showConnecting();
                    }
                }

                @Override
                public void onComplete(DownloadTask task, long downloadedSize, long totalSize) {
                    ChildItemProvider.ItemGroupChildVH vh = getVhByPosition(task.getId());
                    if (null != vh) {
                        vh.showFinished(totalSize);
                    }
                    OfflieVideoBean bean = getBeanByPosition(task.getId());
                    if (null != bean) {
                        // On completion the downloaded size is set to the total, so the bean reads
                        // as fully downloaded whatever size was last reported.
                        bean.setDownloaded_size(totalSize);
                        bean.setTotal_size(totalSize);
                        bean.setIs_error(0);
                    }
                }

                @Override
                public void onError(DownloadTask task, Throwable throwable) {
                    ChildItemProvider.ItemGroupChildVH vh = getVhByPosition(task.getId());
                    if (null != vh) {
                        vh.showFailed(0);
                    }
                    OfflieVideoBean bean = getBeanByPosition(task.getId());
                    if (null != bean) {
                        // Only the error flag changes here; the sizes from the last progress
                        // callback are kept.
                        bean.setIs_error(1);
                    }
                }

                @Override
                public void onUpdate(DownloadTask task, long downloadedSize, long totalSize) {
                    ChildItemProvider.ItemGroupChildVH vh = getVhByPosition(task.getId());
                    if (null != vh) {
                        // Uses the same ratio-to-bar formula as onProgress but shows the row as
                        // paused.
                        vh.showPaused((int) (downloadedSize * 1.0f / totalSize * vh.progressBar.getMax()));
                    }
                    OfflieVideoBean bean = getBeanByPosition(task.getId());
                    if (null != bean) {
                        bean.setDownloaded_size(downloadedSize);
                        bean.setTotal_size(totalSize);
                        bean.setIs_error(0);
                    }
                }
            });

            // 注册阿里云下载回调
            downloadService.setCallback(new ZXDownloadService.DownloadCallback() {
                @Override
                public void onProgress(AliyunDownloadTask task, int proress) {
                    // Callbacks from this family are looked up by vid and only in the live tab's
                    // adapter.
                    ChildItemProvider.ItemGroupChildVH vh = findVhByTaskId(task.getVid());
                    long totalSize = task.getTotalSize();
                    // The percent is turned back into bytes: a total of 2000 at 40 gives 2000 ×
                    // 0.40 = 800 bytes; the percent itself is passed to the row.
                    long downloadedSize = (long) (totalSize * (proress / 100F));
                    if (null != vh) {
                        vh.showDownloading(proress, downloadedSize, totalSize);
                    }
                    OfflieVideoBean bean = findBeanByTaskId(task.getVid());
                    if (null != bean) {
                        bean.setDownloaded_size(downloadedSize);
                        bean.setTotal_size(totalSize);
                        bean.setIs_error(0);
                    }
                }

                @Override
                public void onStop(AliyunDownloadTask task) {
                    ChildItemProvider.ItemGroupChildVH vh = findVhByTaskId(task.getVid());
                    OfflieVideoBean bean = findBeanByTaskId(task.getVid());
                    int proress = 0;
                    if (null != bean) {
                        // No progress comes with a stop, so the percent is rebuilt from the bean:
                        // 500 of 2000 bytes gives 25; with no bean it stays 0.
                        proress = (int) (bean.getDownloaded_size() * 1.0f / bean.getTotal_size() * 100);
                    }
                    if (null != vh) {
                        vh.showPaused(proress);
                    }
                }

                @Override
                public void onCompletion(AliyunDownloadTask task) {
                    LogUtil.error("下載监听------>onCompletion");
                    ChildItemProvider.ItemGroupChildVH vh = findVhByTaskId(task.getVid());
                    if (null != vh) {
                        vh.showFinished(task.getTotalSize());
                    }
                    OfflieVideoBean bean = findBeanByTaskId(task.getVid());
                    if (null != bean) {
                        bean.setDownloaded_size(task.getTotalSize());
                        bean.setTotal_size(task.getTotalSize());
                        bean.setIs_error(0);
                        // Unlike the other completion path, this one also stores the finished
                        // task's file path on the bean.
                        bean.setFile_path(task.getFilePath());
                    }
                }

                @Override
                public void onError(AliyunDownloadTask task, int code, String msg, String requestId) {
                    LogUtil.error("下載监听------>onError");
                    // Only this callback checks the task for null before reading its id.
                    if (task != null) {
                        ChildItemProvider.ItemGroupChildVH vh = findVhByTaskId(task.getVid());
                        if (null != vh) {
                            vh.showFailed(0);
                        }
                        OfflieVideoBean bean = findBeanByTaskId(task.getVid());
                        if (null != bean) {
                            bean.setIs_error(1);
                        }
                    }
                }

                @Override
                public void onWait(AliyunDownloadTask task) {
                    ChildItemProvider.ItemGroupChildVH vh = findVhByTaskId(task.getVid());
                    if (null != vh) {
                        vh.showWaiting();
                    }
                }

                @Override
                public void onStart(AliyunDownloadTask task) {
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            downloadService.setDownloadListener(null);
        }
    };

    /**
     * 根据任务ID获取当前的 ViewHolder
     */
    private ChildItemProvider.ItemGroupChildVH getVhByPosition(int position) {
        // Tries the study adapter first and falls back to the live tab's list only when the study
        // position is negative; a holder is returned only when that row is laid out, otherwise
        // null.
        RecyclerView rv = pages.get(0).recyclerView;
        int posInAdapter = studyAdapter.getPositionByTaskId(position);
        if (posInAdapter < 0) {
            posInAdapter = liveAdapter.getPositionByTaskId(position);
            rv = pages.get(1).recyclerView;
        }
        if (posInAdapter >= 0) {
            return (ChildItemProvider.ItemGroupChildVH) rv.findViewHolderForAdapterPosition(posInAdapter);
        }
        return null;
    }

    /**
     * 根据任务ID获取数据 Bean
     */
    private OfflieVideoBean getBeanByPosition(int position) {
        // Same study-then-live search as getVhByPosition, but returns the adapter's bean, so it
        // also works for rows that are off screen.
        int posInAdapter = studyAdapter.getPositionByTaskId(position);
        OfflieVideoBean bean = null;
        if (posInAdapter < 0) {
            posInAdapter = liveAdapter.getPositionByTaskId(position);
            if (posInAdapter >= 0) {
                bean = liveAdapter.getOfflineVideoBean(posInAdapter);
            }
        } else {
            bean = studyAdapter.getOfflineVideoBean(posInAdapter);
        }
        return bean;
    }

    /**
     * 根据阿里云任务ID查找 ItemGroupChildVH
     */
    private ChildItemProvider.ItemGroupChildVH findVhByTaskId(String vid) {
        // Always searches the live tab, so vids held only in the study adapter give null here.
        RecyclerView rv = pages.get(1).recyclerView;
        int position = liveAdapter.getPositionByVid(vid);
        if (position >= 0) {
            return (ChildItemProvider.ItemGroupChildVH) rv.findViewHolderForAdapterPosition(position);
        }
        return null;
    }

    /**
     * 根据阿里云任务ID查找视频数据 Bean
     */
    private OfflieVideoBean findBeanByTaskId(String vid) {
        // A negative position from getPositionByVid is treated as not found.
        int position = liveAdapter.getPositionByVid(vid);
        if (position >= 0) {
            return liveAdapter.getOfflineVideoBean(position);
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_offline_videos);
        // Views and both adapters must exist before the service can connect and call back into
        // them.
        initViews();
        // 在 Activity 启动时启动下载服务，然后通过 bindDownloadService 绑定
        ZXDownloadService.startDownloadService(this.activityContext);
    }

    /**
     * 绑定下载服务
     */
    private void bindDownloadService() {
        // Binding happens in onStart and unbinding in onStop, so callbacks only reach this screen
        // while it is visible.
        if (!serviceBound) {
            Intent intent = new Intent(this, ZXDownloadService.class);
            // BIND_AUTO_CREATE creates the service if it is not running; it was also started
            // explicitly in onCreate.
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 解绑下载服务
     */
    private void unbindDownloadService() {
        if (serviceBound) {
            // The flag is cleared here because onServiceDisconnected is not called after a normal
            // unbind.
            if (downloadService != null) {
                downloadService.setDownloadListener(null);
                downloadService.setCallback(null);
            }
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bindDownloadService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds both adapters from the database, dropping any bean
        // changes made in memory by the callbacks.
        loadOfflineVideos();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindDownloadService();
    }

    /**
     * 加载离线视频数据
     */
    private void loadOfflineVideos() {
        /**从数据库中加载之前离线的视频数据*/

        List<OfflieVideoBean> offlieVideoBeans = DataSupport.findAll(OfflieVideoBean.class);
        // Each map is keyed by parent name, with a list of that parent's videos in database order.
        Map<String, List<OfflieVideoBean>> liveBeans = new HashMap<>();
        Map<String, List<OfflieVideoBean>> studyBeans = new HashMap<>();
        if (null != offlieVideoBeans && offlieVideoBeans.size() > 0) {
            for (OfflieVideoBean bean : offlieVideoBeans) {
                // Only the types liveback and study are kept; records of any other type are
                // skipped and appear in neither tab.
                if ("liveback".equals(bean.getType())) {
                    if (liveBeans.get(bean.getParent_name()) == null) {
                        liveBeans.put(bean.getParent_name(), new ArrayList<>());
                    }
                    List<OfflieVideoBean> list = liveBeans.get(bean.getParent_name());
                    list.add(bean);
                    liveBeans.put(bean.getParent_name(), list);
                }
                if ("study".equals(bean.getType())) {
                    if (studyBeans.get(bean.getParent_name()) == null) {
                        studyBeans.put(bean.getParent_name(), new ArrayList<>());
                    }
                    List<OfflieVideoBean> list = studyBeans.get(bean.getParent_name());
                    list.add(bean);
                    studyBeans.put(bean.getParent_name(), list);
                }
            }
        }
        // Data is set on both adapters even when the query is empty, so both lists are cleared;
        // refreshStorageInfo then shows their empty views.
        studyAdapter.setData(studyBeans);
        liveAdapter.setData(liveBeans);
        refreshStorageInfo();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        editButton = (TextView) findViewById(R.id.tv_edit);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        storageText = (TextView) findViewById(R.id.tv_storage);
        bottomActionView = findViewById(R.id.bottom_action);
        selectAllButton = (StateButton) findViewById(R.id.tv_select_all);
        deleteButton = (StateButton) findViewById(R.id.tv_delete);

        // Stays disabled until updateDeleteButton sees at least one selected item in the editing
        // tab.
        deleteButton.setEnabled(false);// 默认不点选的状态下禁用

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // One holder per tab title, built before the pager adapter, which reads pages by index.
        for (int i = 0; i < tabTitles.length; i++) {
            PageHolder holder = new PageHolder(this);
            pages.add(holder);
        }

        pagerAdapter = new OfflinePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only stored here; toggleEditMode reads the pager's current item directly.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode off keeps titles at their own width instead of sharing the full bar width.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the set line width rather than the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 0.0));
                indicator.setColors(Color.parseColor("#FFAE54"));
                indicator.setLineHeight(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 2.0));
                indicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 16.0));
                return indicator;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                ZXIndicatorTitleView titleView = new ZXIndicatorTitleView(context);
                titleView.setText(tabTitles[index]);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final index is captured so each title switches to its own page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // 初始化 RecyclerView 适配器
        studyAdapter = new OfflineVideoAdapter(this);
        // Selection changes in either adapter re-evaluate the delete button, which only counts the
        // tab in edit mode.
        studyAdapter.setSelectionListener(new OfflineVideoAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateDeleteButton();
            }
        });
        // Index 0 holds the study adapter, matching the first tab title and the helpers' search
        // order.
        pages.get(0).recyclerView.setAdapter(studyAdapter);

        liveAdapter = new OfflineVideoAdapter(this);
        liveAdapter.setSelectionListener(new OfflineVideoAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateDeleteButton();
            }
        });
        pages.get(1).recyclerView.setAdapter(liveAdapter);

        // A value of 0 or less leaves the pager on its first page; startWithTab(context, 1) opens
        // the live tab.
        int whitchTab = getIntent().getIntExtra("whitchTab", 0);
        if (whitchTab > 0) {
            viewPager.setCurrentItem(whitchTab);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each adapter owns an executor that is shut down when the screen is destroyed.
        if (liveAdapter != null) {
            liveAdapter.shutdownExecutor();
        }
        if (studyAdapter != null) {
            studyAdapter.shutdownExecutor();
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, NewOfflineVideosAty.class);
        context.startActivity(starter);
    }

    /**
     * The extra key must match the one read in initViews.
     */
    public static void startWithTab(Context context, int which) {
        Intent starter = new Intent(context, NewOfflineVideosAty.class);
        starter.putExtra("whitchTab", which);
        context.startActivity(starter);
    }

    /**
     * Pages are not created here; the same prebuilt root views are added to and removed from the
     * container.
     */
    public class OfflinePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object object) {
            // Identity check works because instantiateItem returns the view itself as the page
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets the same instance be added again later without already having
            // a parent.
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView = pages.get(position).rootView;
            container.addView(rootView);
            return rootView;
        }
    }

    /**
     * 切换编辑状态：进入/退出批量删除
     */
    private void toggleEditMode() {
        // The tab is captured on entry, so switching pages during edit mode does not change which
        // adapter select-all and delete act on.
        int whichEdit = viewPager.getCurrentItem();
        if (editMode) {
            editButton.setText("编辑");
            editMode = false;
            selectAllFlag = false;
            // Only the adapter of the tab that entered edit mode is reset, then editingTab goes
            // back to -1.
            if (editingTab > -1) {
                if (editingTab == 0) {
                    studyAdapter.setEditMode(editMode);
                    studyAdapter.setAllSelected(selectAllFlag);
                    studyAdapter.notifyDataSetChanged();
                } else {
                    liveAdapter.setEditMode(false);
                    liveAdapter.setAllSelected(selectAllFlag);
                    liveAdapter.notifyDataSetChanged();
                }
                editingTab = -1;
            }
            bottomActionView.setVisibility(View.GONE);
        } else {
            editButton.setText("退出编辑");
            editMode = true;
            // Each new edit session starts with nothing selected in the chosen adapter.
            selectAllFlag = false;
            editingTab = whichEdit;
            if (editingTab == 0) {
                studyAdapter.setEditMode(editMode);
                studyAdapter.setAllSelected(selectAllFlag);
                studyAdapter.notifyDataSetChanged();
            } else {
                liveAdapter.setEditMode(editMode);
                liveAdapter.setAllSelected(selectAllFlag);
                liveAdapter.notifyDataSetChanged();
            }
            bottomActionView.setVisibility(View.VISIBLE);
        }
        // After leaving edit mode editingTab is -1, so the count is 0 and the delete button is
        // disabled.
        updateDeleteButton();
    }

    /**
     * 根据选中数量更新删除按钮的可用状态
     */
    private void updateDeleteButton() {
        // Outside edit mode the count stays 0, which keeps delete disabled.
        int selectedCount = 0;
        if (editingTab > -1) {
            if (editingTab == 0) {
                selectedCount = studyAdapter.getSelectedCount();
            } else {
                selectedCount = liveAdapter.getSelectedCount();
            }
        }
        if (selectedCount > 0) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }

    /**
     * 刷新存储空间信息
     */
    public void refreshStorageInfo() {
        // When external storage is present, both free-space figures are shown on one line;
        // otherwise only internal storage is shown.
        StorageUtil storageUtil = new StorageUtil(this);
        if (storageUtil.hasExternalStorage()) {
            long internal = storageUtil.getAvailableSize(storageUtil.getInternalPath());
            long external = storageUtil.getAvailableSize(storageUtil.getExternalPath());
            storageText.setText(String.format("手机存储：剩余%s  |  SD卡存储：剩余%s",
                    storageUtil.formatSize(internal), storageUtil.formatSize(external)));
        } else {
            long internal = storageUtil.getAvailableSize(storageUtil.getInternalPath());
            storageText.setText(String.format("手机存储：剩余%s", storageUtil.formatSize(internal)));
        }
        // Called after loading and after deleting, so each tab's empty view follows its adapter's
        // current item count.
        pages.get(0).setEmptyVisible(studyAdapter.getItemCount() == 0);
        pages.get(1).setEmptyVisible(liveAdapter.getItemCount() == 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                toggleEditMode();
                break;
            case R.id.tv_select_all:
                // Ignored outside edit mode, where the bottom bar holding this button is hidden.
                if (!editMode) return;
                selectAllFlag = !selectAllFlag;
                // The flag flips on each click: the first selects all in the editing tab and the
                // second clears them.
                if (editingTab > -1) {
                    if (editingTab == 0) {
                        studyAdapter.setAllSelected(selectAllFlag);
                        studyAdapter.notifyDataSetChanged();
                    } else {
                        liveAdapter.setAllSelected(selectAllFlag);
                        liveAdapter.notifyDataSetChanged();
                    }
                }
                updateDeleteButton();
                break;
            case R.id.tv_delete:
                // Delete is only enabled while editingTab is 0 or 1 with a selection, so this
                // picks the editing tab's adapter; the count fills the message, for example 3
                // selected gives 3.
                OfflineVideoAdapter adapter = editingTab == 0 ? studyAdapter : liveAdapter;
                int count = adapter.getSelectedCount();
                new MaterialDialog.Builder(this)
                        .content(String.format("点击确定将删除您 已选择的%d个视频", count))
                        .positiveText("删除")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // editingTab is read when the button is pressed, not when the
                                // dialog was built.
                                if (editingTab == 0) {
                                    studyAdapter.deleteSelected();
                                } else {
                                    liveAdapter.deleteSelected();
                                }
                                // Leaves edit mode, which resets selection and disables delete,
                                // before the empty views and storage text are refreshed for the
                                // shorter list.
                                toggleEditMode();
                                refreshStorageInfo();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Each holder builds one page's view tree once and keeps its list and empty view for later
     * use.
     */
    public class PageHolder {
        public RecyclerView recyclerView;
        public View rootView;
        public View emptyView;

        public PageHolder(Context context) {
            // Inflating with a null parent ignores the layout root's own layout params; the view
            // gets its parent later when the pager adds it.
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_page_offline_video, null);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            emptyView = rootView.findViewById(R.id.empty_view);
        }

        public void setEmptyVisible(boolean visible) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
