/*
 * Lists every downloaded file found in the resource directories, newest first. The user can open
 * PDFs, delete or share one file from its swipe menu, or select several files in edit mode and
 * delete or share them together. fileItems is the one list shared by the activity, the adapter and
 * the view holders. Selection and swipe-open flags live on each DownloadedFile, and the adapter
 * only reads them during binding, so every change to the list or its flags is followed by a notify
 * call. Bulk deletion rebuilds the list from disk, while single deletion removes one entry in
 * place.
 */
package com.welriza.app.activity.more.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.ZxPdfViewerAty;
import com.welriza.app.function.download.StorageDirs;
import com.welriza.app.util.FileShareUtil;
import com.welriza.app.util.StorageUtil;
import com.welriza.app.widget.DisabledLinearLayoutManager;
import com.welriza.app.widget.NoAlphaItemAnimator;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.ZXSwipeMenuRecyclerView;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 已下载资料列表
 */

public class DataDownloadedAty extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ZXSwipeMenuRecyclerView recyclerView;

    /**
     * Formats lastModified to minute precision for each row's date text.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Controls row binding: in edit mode rows show a checkbox and swiping is disabled.
     */
    private boolean editMode = false; //是否是编辑模式

    private DataDownloadedAdapter adapter;
    private DisabledLinearLayoutManager layoutManager;

    private LinearLayout bottomActionLayout;
    private ImageView checkBox;
    private TextView selectAllText;

    private TextView deleteText;
    private TextView shareText;

    private StorageUtil storageUtil;

    /**
     * Drives the select-all toggle. It is recomputed after each single-row tap and reset when edit
     * mode ends.
     */
    private boolean allSelected = false; //是否全部选中

    /**
     * Backing list for the adapter, with list index equal to adapter position. The holder
     * callbacks rely on this when they call fileItems.get(getAdapterPosition()).
     */
    private List<DownloadedFile> fileItems = new ArrayList<>();

    /**
     * Stays true for the 500 ms after a programmatic swipe, so a second request in that window is
     * ignored.
     */
    private boolean isAnimating; //是否正在播放动画

    /**
     * Starts the screen with no extras, because everything it shows is read from local storage.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DataDownloadedAty.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_downloaded);
        // initViews must run first, because loadFileList calls notifyDataSetChanged on the adapter
        // that initViews creates.
        initViews();

        loadFileList();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        recyclerView = findViewById(R.id.recyclerView);
        bottomActionLayout = findViewById(R.id.bottom_action);
        // The bottom bar stays hidden until edit mode is turned on.
        bottomActionLayout.setVisibility(View.GONE);
        checkBox = findViewById(R.id.checkBox);
        selectAllText = findViewById(R.id.text1);
        deleteText = findViewById(R.id.tv_delete);
        shareText = findViewById(R.id.tv_share);

        titleBar.setRightText("编辑");
        titleBar.setTitle("已下载");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
                toggleEditMode();
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        checkBox.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        shareText.setOnClickListener(this);

        // This layout manager lets openItemSwipeMenu turn list scrolling off while a row animates.
        layoutManager = new DisabledLinearLayoutManager(activityContext);
        recyclerView.setLayoutManager(layoutManager);
        NoAlphaItemAnimator itemAnimator = new NoAlphaItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        adapter = new DataDownloadedAdapter();
        recyclerView.setAdapter(adapter);
        // The recycler view asks this control which row has an open swipe menu and hands the
        // opening back to it. A result of -1 from findFirstSwipedPosition means no row, and
        // openItemSwipeMenu ignores it.
        recyclerView.setSwipeMenuControl(new ZXSwipeMenuRecyclerView.SwipeMenuControl() {
            @Override
            public int getOpenablePosition() {
                return adapter.findFirstSwipedPosition();
            }

            @Override
            public void openMenu(int position) {
                openItemSwipeMenu(position);
            }
        });

        storageUtil = new StorageUtil(this);
    }

    /**
     * 对指定位置项目的侧滑菜单执行动画操作
     */
    private void openItemSwipeMenu(int position) {
        // A negative position comes from findFirstSwipedPosition when no row is marked open.
        if (position < 0) {
            return;
        }

        if (isAnimating) { //动画还没结束，不处理
            return;
        }

        // Returns null when the row is not laid out, for example when it is scrolled off screen,
        // and then nothing happens.
        ItemViewHolder viewHolder = (ItemViewHolder) recyclerView
                .findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            return;
        }

        // Scrolling stays off and isAnimating stays true until the delayed runnable below resets
        // both together.
        isAnimating = true;
        layoutManager.setScrollEnabled(false); //动画期间禁用列表滑动
        viewHolder.swipeLayout.close(true);

        //延时500ms，等待滑动动画结束再允许滑动列表
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutManager.setScrollEnabled(true);
                isAnimating = false;
            }
        }, 500);
    }

    /**
     * 显示删除单个文件对话框
     */
    private void showDeleteFileDialog(final DownloadedFile item) {
        String fileName = item.name;

        // Names are shortened only for the dialog text. A 40-character name shows its first 30
        // characters plus "...", while names of up to 32 characters appear whole.
        if (fileName.length() > 32) {
            fileName = fileName.substring(0, 30) + "...";
        }

        new MaterialDialog.Builder(this)
                .content(String.format("点击确定按钮将永久删除资料“%s”", fileName))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The entry is removed only if the file was deleted from disk. The
                        // position is read before removal so that notifyItemRemoved gets the old
                        // index. indexOf matches by identity, because DownloadedFile does not
                        // override equals.
                        if (item.file.delete()) {
                            int position = fileItems.indexOf(item);
                            fileItems.remove(item);
                            adapter.notifyItemRemoved(position);
                            App.getInstance().showToastIcon("资料已删除", 0);
                        } else {
                            App.getInstance().showToastIcon("删除失败", 0);
                        }
                    }
                }).show();
    }

    /**
     * 加载文件列表
     */
    private void loadFileList() {
        // Clearing first lets this method run again after bulk deletion without duplicating rows.
        fileItems.clear();

        String[] resourceDirs = StorageDirs.getResourceDirs(this);
        int index = 0;
        for (String dirPath : resourceDirs) {
            File dir = new File(dirPath);
            File[] files = dir.listFiles();
            // listFiles returns null for a missing or unreadable directory, which is then skipped.
            // index still advances, so later directories keep their position.
            if (files != null) {
                for (File file : files) {
                    // Files with the .temp suffix are left out of the list.
                    if (file.getName().endsWith(".temp")) {
                        continue;
                    }

                    DownloadedFile item = new DownloadedFile();
                    item.file = file;
                    item.name = file.getName();
                    item.lastModified = file.lastModified();
                    item.size = file.length();
                    // storageType depends only on the directory's index in the array from
                    // getResourceDirs. Files from the second directory get 1, the external card
                    // label. Files from every other directory, including a third or later one, get
                    // 0.
                    if (index == 1) {
                        item.storageType = 1;
                    } else {
                        item.storageType = 0;
                    }
                    fileItems.add(item);
                }
            }
            index++;
        }

        Collections.sort(fileItems, new Comparator<DownloadedFile>() {
            @Override
            public int compare(DownloadedFile o1, DownloadedFile o2) {
                // Sorts newest first by comparing o2 to o1: a file modified at 2000 ms comes
                // before one modified at 1000 ms.
                return Long.valueOf(o2.lastModified).compareTo(o1.lastModified);
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // Leaving edit mode clears every selection and allSelected, so the next entry into edit
        // mode starts with nothing selected.
        if (editMode) { //当前为编辑模式，切换到非编辑模式
            bottomActionLayout.setVisibility(View.GONE);
            titleBar.setRightText("编辑");
            setAllItemsSelected(false); //取消全选
            editMode = false; //非编辑模式
            allSelected = false;
        } else { //当前为非编辑模式，切换到编辑模式
            bottomActionLayout.setVisibility(View.VISIBLE);
            titleBar.setRightText("退出编辑");
            // The label shows the total count captured on entry, for example 全选(5) for five files.
            selectAllText.setText(String.format("全选(%d)", fileItems.size()));

            editMode = true; //编辑模式

            // Swipe flags are cleared because swiping is disabled in edit mode. Without this,
            // findFirstSwipedPosition would still report a stale row.
            for (DownloadedFile item : fileItems) {
                item.swipeOpened = false; //清除侧滑菜单打开标记
            }
        }
        // Rebinding every row shows or hides the row checkboxes and switches swiping to match the
        // new mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除选中的文件
     */
    private void showDeleteFilesDialog(final List<File> files) {
        new MaterialDialog.Builder(this)
                .content(String.format("点击确定将删除您已选择的%d份资料", files.size()))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The return values of delete are not checked. The list is rebuilt from
                        // disk right after, so the rows shown are the files that are actually
                        // present.
                        for (File file : files) {
                            file.delete();
                        }
                        // This dialog is reached only from the bottom bar, which is visible only
                        // in edit mode, so this toggle leaves edit mode and clears selections.
                        // loadFileList then rereads the directories and redraws the list.
                        toggleEditMode(); //关闭编辑模式
                        loadFileList(); //重新读取文件列表
                        App.getInstance().showToastIcon("资料已删除", 0);
                    }
                }).show();
    }

    /**
     * 全选/全不选所有项目
     */
    private void setAllItemsSelected(boolean selectAll) {
        // Updates only the model flags and the bottom checkbox image. Callers must notify the
        // adapter so the row checkboxes redraw.
        if (selectAll) {
            for (DownloadedFile item : fileItems) {
                item.selected = true;
            }
            checkBox.setImageResource(R.drawable.icon_edit_selected);
        } else {
            for (DownloadedFile item : fileItems) {
                item.selected = false;
            }
            checkBox.setImageResource(R.drawable.icon_edit_unselected);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // checkBox and text1 share one case and both act as the select-all toggle.
        switch (v.getId()) {
            case R.id.checkBox:
            case R.id.text1: //全选/全不选
                // Each early return records the click with SensorsDataAutoTrackHelper itself,
                // because it skips the shared call at the end of the method.
                if (fileItems.size() == 0) { //没有文件
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The toggle flips the stored allSelected flag instead of scanning the items, so
                // it follows whatever state the last action recorded.
                if (allSelected) { //当前状态为全选状态，进行全不选操作
                    setAllItemsSelected(false);
                    allSelected = false; //非全选状态
                } else { //当前不是全选状态，进行全选操作
                    setAllItemsSelected(true);
                    allSelected = true; //全选状态
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete: //删除已选择的项目
                if (fileItems.size() == 0) { //没有文件
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Counting first avoids opening a dialog for zero files. The second pass then
                // collects the selected files in list order.
                int count = 0;
                for (DownloadedFile item : fileItems) {
                    if (item.selected) {
                        count++;
                    }
                }
                if (count == 0) { //没有选择任何一项
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                final List<File> files = new ArrayList<>();
                for (DownloadedFile item : fileItems) {
                    if (item.selected) {
                        files.add(item.file);
                    }
                }
                showDeleteFilesDialog(files);
                break;
            case R.id.tv_share: //分享已选择的项目
                if (fileItems.size() == 0) { //没有文件
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Uses the same two passes as delete, then hands all selected files to
                // FileShareUtil at once.
                int count1 = 0;
                for (DownloadedFile item : fileItems) {
                    if (item.selected) {
                        count1++;
                    }
                }
                if (count1 == 0) { //没有选择任何一项
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                List<File> shareFiles = new ArrayList<>();
                for (DownloadedFile item : fileItems) {
                    if (item.selected) {
                        shareFiles.add(item.file);
                    }
                }
                shareFiles(shareFiles);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Reads fileItems and the activity's editMode directly and keeps no data of its own.
     */
    public class DataDownloadedAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private DataDownloadedAdapter() {
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_data_downloaded, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            DownloadedFile item = fileItems.get(position);
            holder.titleText.setText(item.name);
            holder.dateText.setText(dateFormat.format(new Date(item.lastModified)));
            holder.sizeText.setText(storageUtil.formatSize(item.size));

            // storageType 0 shows as phone storage and 1 as the external card, matching what
            // loadFileList assigns.
            holder.storageText.setText(item.storageType == 0 ? "手机储存" : "外置存储卡");

            // Both branches set the checkbox and swipe state because holders are reused. Otherwise
            // a recycled row from edit mode would keep its checkbox.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.swipeLayout.setSwipeEnabled(false);
                if (item.selected) {
                    holder.checkBox.setImageResource(R.drawable.icon_edit_selected);
                } else {
                    holder.checkBox.setImageResource(R.drawable.icon_edit_unselected);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.swipeLayout.setSwipeEnabled(true);
            }

        }

        /**
         * Returns the index of the first item with swipeOpened set, for example 2 when only the
         * third item is marked, or -1 when none is.
         */
        public int findFirstSwipedPosition() {
            int position = 0;
            for (DownloadedFile item : fileItems) {
                if (item.swipeOpened) {
                    return position;
                }
                position++;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return fileItems.size();
        }
    }

    /**
     * Each click or swipe callback looks up the current item through getAdapterPosition instead of
     * keeping a reference. This keeps the item correct after removals shift rows.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView checkBox;

        public TextView titleText;
        public TextView dateText;
        public TextView sizeText;
        public TextView storageText;

        public View content;

        public SwipeLayout swipeLayout;
        public View swipeItemDelete;
        public View swipeItemShare;

        public View imageView1;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            titleText = itemView.findViewById(R.id.tv_title);
            dateText = itemView.findViewById(R.id.tv_date);
            sizeText = itemView.findViewById(R.id.tv_size);
            storageText = itemView.findViewById(R.id.tv_storage);

            content = itemView.findViewById(R.id.content);

            swipeLayout = itemView.findViewById(R.id.swipelayout);
            swipeItemDelete = itemView.findViewById(R.id.swipe_item_delete);
            swipeItemShare = itemView.findViewById(R.id.swipe_item_share);

            imageView1 = itemView.findViewById(R.id.text1);

            swipeLayout.setClickToClose(true);

            content.setOnClickListener(this);
            swipeItemDelete.setOnClickListener(this);
            swipeItemShare.setOnClickListener(this);

            // The callbacks onOpen and onClose set and clear swipeOpened on this row's current item, and
            // findFirstSwipedPosition later reads that flag.
            swipeLayout.addSwipeListener(swipeListener);
        }

        public SwipeLayout.SwipeListener swipeListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) { //记录菜单打开状态
                int position = getAdapterPosition();
                // When the holder has no adapter position, no item can be looked up, so the flag
                // is left alone.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                DownloadedFile item = fileItems.get(position);
                item.swipeOpened = true;
            }

            @Override
            public void onClose(SwipeLayout layout) { //记录菜单关闭状态
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                DownloadedFile item = fileItems.get(position);
                item.swipeOpened = false;
            }
        };

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A click on a holder with no adapter position is only tracked and then dropped.
            if (position == RecyclerView.NO_POSITION) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            DownloadedFile item = fileItems.get(position);
            switch (v.getId()) {
                case R.id.content:
                    if (editMode) { //编辑模式下
                        // In edit mode a tap toggles the item's selection, and notifyItemChanged
                        // rebinds only this row.
                        item.selected = !item.selected;
                        adapter.notifyItemChanged(position, 0); //刷新单个项目
                        // allSelected is recomputed from every item so that the next select-all
                        // tap flips the right way.
                        allSelected = isAllChecked();
                        DataDownloadedAty.this.checkBox.setImageResource(allSelected ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);
                    } else { //非编辑模式下
                        // Only absolute paths ending exactly in .pdf or .PDF open in the viewer. A
                        // mixed-case suffix such as .Pdf gets the dialog.
                        if (item.file.getAbsolutePath().endsWith(".pdf") || item.file.getAbsolutePath().endsWith(".PDF")) {
                            ZxPdfViewerAty.startViewer(DataDownloadedAty.this, item.name, item.file.getAbsolutePath());
                        } else {
                            new MaterialDialog.Builder(v.getContext())
                                    .content("仅支持查看PDF文档，其它格式文档可以左滑卡片，分享至第三方应用查看")
                                    .positiveText("好的")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                    break;
                case R.id.swipe_item_delete: //删除单个文件
                    // The row is removed only after the user confirms and the file is gone from
                    // disk.
                    showDeleteFileDialog(item);
                    break;
                case R.id.swipe_item_share: //分享文件
                    List<File> files = new ArrayList<>();
                    files.add(item.file);
                    shareFiles(files);
                    // After the share starts, openItemSwipeMenu is called for this position. It
                    // does nothing if a swipe animation is still running or the row is not laid
                    // out.
                    openItemSwipeMenu(position);
                    break;
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Returns true as soon as no unselected item exists, which includes an empty list.
         */
        private boolean isAllChecked() {
            boolean result = true;
            for (DownloadedFile item : fileItems) {
                if (!item.selected) {
                    result = false;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Used by both the bulk share action and the per-row swipe share, and it passes the list to
     * FileShareUtil as given.
     */
    public void shareFiles(List<File> files) {
        FileShareUtil.shareFiles(this, files);
    }

    /**
     * Mutable row model built in loadFileList. name, lastModified and size are read once at load
     * time and not refreshed afterwards.
     */
    public static class DownloadedFile {
        public File file;
        public String name; //文件名
        public long lastModified; //最后修改时间
        public long size; //文件大小
        public int storageType; //存储位置 = 0 表示手机存储 = 1 表示外置存储卡
        public boolean selected; //是否已选择
        public boolean swipeOpened; //侧滑菜单是否打开
    }
}
