/*
 * Lists downloadable resources page by page, marks the ones already on disk, and runs a download
 * flow into a chosen storage directory, with an optional proton charge. onCreate scans the
 * resource directories first, builds the views, and then observes two LiveData streams from
 * DataDownloadModel. The page stream fills items and downloadedMap. The URL stream leads to a
 * save-location choice, a storage permission request and a FileDownloader task. The adapter reads
 * items, downloadedMap and loadMoreHelper directly, and a row tap goes back through the view model
 * to request a URL. downloadId and savePath hold the one active download, shared by the listener,
 * the cancel button and the completion matcher.
 */
package com.welriza.app.activity.more.download;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.login.NewLoginActivity;
import com.welriza.app.activity.user.EditUserInfoActivity;
import com.welriza.app.bean.data_download.DataListResponse;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.function.download.StorageDirs;
import com.welriza.app.util.FileUtil;
import com.welriza.app.util.LoadMoreHelper;
import com.welriza.app.util.StorageUtil;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.PermissionDialog;
import com.coorchice.library.SuperTextView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataDownloadListAty extends BaseActivity {
    /**
     * Sentinel the view model puts in the bundle's url field in place of a link; it is checked
     * before any download starts and opens the not-enough-protons dialog instead.
     */
    private static final String PROTON_NOT_ENOUGH = "proton not enough";
    /**
     * Value of an item's done field meaning not yet bought; together with a positive proton count
     * it triggers the cost confirmation, and such items are switched locally to the bought value
     * once a URL arrives.
     */
    private static final String UNPURCHASED = "未购买";
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private DataDownloadAdapter adapter;
    private LoadMoreHelper loadMoreHelper;
    private DataDownloadModel viewModel;
    private ProgressDialog progressDialog;
    /**
     * Formats each row's release date; it is created once and used only from onBindViewHolder.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Starts at 1; onLoadMore increments it before requesting, and the page observer overwrites it
     * with the server's currentPage.
     */
    private int page = 1;
    /**
     * Stays 0 until a response arrives; no-more-data is set only when it is positive and equal to
     * page.
     */
    private int totalPage = 0;
    private List<DataListResponse.Item> items = new ArrayList<>();
    /**
     * Keyed by item id; true when a file on either storage root has exactly the item's res_name.
     * Entries are added per loaded page and set true when a download completes.
     */
    private HashMap<Integer, Boolean> downloadedMap = new HashMap<>();

    /**
     * Id of the running FileDownloader task, or -1 when none is running; the cancel button pauses
     * and clears only when it is not -1.
     */
    private int downloadId = -1;
    /**
     * Target path of the active download with '*' removed; the completion callback matches its
     * file name against res_name.
     */
    private String savePath;

    /**
     * One listener shared by every download; it drives the single progressDialog and updates the
     * downloaded marks.
     */
    private FileDownloadSampleListener downloadListener = new FileDownloadSampleListener() {

        @Override
        public void pending(BaseDownloadTask basedownloadtask, int i, int i1) {
            super.pending(basedownloadtask, i, i1);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            Log.d("download", "soFarBytes = " + soFarBytes + " , totalBytes = " + totalBytes);
            // Float division keeps the fraction before scaling, so 512 of 2048 bytes gives 0.25 ×
            // 100 = 25; integer division would give 0 until the download finished.
            progressDialog.setProgress((int) (((float) soFarBytes) / totalBytes * 100));
        }

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);
            progressDialog.dismiss();
            App.getInstance().showToast("资料下载完成");
            DataDownloadedAty.DownloadedFile file = new DataDownloadedAty.DownloadedFile();
            // Only the file name is compared, so the first item whose res_name equals the saved
            // file's name is marked, and only that row is redrawn.
            File f = new File(savePath);
            for (int i = 0; i < items.size(); i++) {
                if (f.getName().equals(items.get(i).getRes_name())) {
                    downloadedMap.put(items.get(i).getId(), true);
                    adapter.notifyItemChanged(i);
                    Log.d("DataDownloadListAty", "" + f.getName());
                    break;
                }
            }
            // Resetting to -1 means a later tap on the cancel button finds no task to pause or
            // clear.
            downloadId = -1;
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            progressDialog.dismiss();
            App.getInstance().showToast("下载失败");
            // Cleared on failure as well, so the next download starts from a clean state.
            downloadId = -1;
        }
    };

    public static void launch(Context context) {
        context.startActivity(new Intent(context, DataDownloadListAty.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_download);

        // Disk is scanned once, before any page loads; the page observer keeps this list, so files
        // finished later are marked only through the completion callback.
        final List<DataDownloadedAty.DownloadedFile> downloadedFiles = loadDownloadedFiles();
        initViews();
        viewModel = ViewModelProviders.of(this).get(DataDownloadModel.class);
        viewModel.getDataList().observe(this, new Observer<DataListResponse>() {
            @Override
            public void onChanged(@Nullable final DataListResponse dataListResponse) {
                // Clears the loading flag so LoadMoreHelper can ask for the next page.
                loadMoreHelper.setLoading(false);
                totalPage = dataListResponse.getTotalPage();
                page = dataListResponse.getCurrentPage();
                // Page 1 replaces the list with the response's own list, and later pages append to
                // it; for example, page 2 with 10 items after a first page of 10 gives 20 rows.
                if (page == 1) {
                    items = dataListResponse.getReslist();
                } else if (page > 1) {
                    items.addAll(dataListResponse.getReslist());
                }

                // Only the new page's items get entries. Each starts false and becomes true if any
                // scanned file, on either root, has the same name.
                for (DataListResponse.Item item : dataListResponse.getReslist()) {
                    downloadedMap.put(item.getId(), false);
                    for (DataDownloadedAty.DownloadedFile downloadedFile : downloadedFiles) {
                        if (downloadedFile.name.equals(item.getRes_name())) {
                            downloadedMap.put(item.getId(), true);
                        }
                    }
                }

                // For example, totalPage 3 and page 3 stop further loads; a totalPage of 0 never
                // marks the end.
                if (totalPage > 0 && totalPage == page) {
                    loadMoreHelper.setNoMoreData(true);
                }

                // A full refresh is needed because page 1 replaces the list object.
                adapter.notifyDataSetChanged();

            }
        });
        viewModel.getDownloadUrlBundle().observe(this, new Observer<Bundle>() {
            @Override
            public void onChanged(@Nullable Bundle bundle) {
                // The bundle carries id, needProton, url and fileName. An empty url shows a toast,
                // the sentinel shows the proton dialog, and anything else continues to the
                // download.
                int id = bundle.getInt("id");
                int needProton = bundle.getInt("needProton");
                String url = bundle.getString("url");
                String fileName = bundle.getString("fileName");
                if (TextUtils.isEmpty(url)) {
                    App.getInstance().showToast("下载链接为空");
                } else if (PROTON_NOT_ENOUGH.equals(url)) {
                    showNotEnoughProtonDialog(needProton);
                } else {
                    // Marks the matching unbought item as bought so its row shows the bought label
                    // without reloading the page.
                    for (DataListResponse.Item item : items) {
                        if (id == item.getId() && UNPURCHASED.equals(item.getDone())) {
                            item.setDone("已购买");
                            adapter.notifyDataSetChanged();
                        }
                    }
                    showSaveLocationDialog(url, fileName);
                }
            }
        });

        // Asks for the first page; the result arrives through the list observer above.
        requestPage(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadId != -1) {
            FileDownloader.getImpl().pause(downloadId);
            downloadId = -1;
        }
        // The shared dialog is dismissed here so it does not stay attached to a finishing
        // activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示本地存储和SD卡存储选项
     */
    private void showSaveLocationDialog(final String url, final String fileName) {
        // Root directory index 0 is phone storage and index 1 is the external card. This matches
        // the dialog's item order and the storageType set in loadDownloadedFiles.
        StorageUtil storageUtil = new StorageUtil(this);
        boolean hasExternalStorage = storageUtil.hasExternalStorage();
        String[] rootDirs = StorageDirs.getResourceDirs(this);
        final String localDir = rootDirs[0];
        if (hasExternalStorage) {
            new MaterialDialog.Builder(this)
                    .title("请选择资料保存位置")
                    .items("手机存储", "外置存储卡")
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            dialog.dismiss();
                            String savePath;
                            String baseDir;
                            if (position == 0) {
                                baseDir = localDir;
                            } else {
                                // Fetched again inside the callback; index 1 is read only on this
                                // path, which exists only when external storage was reported.
                                String[] rootDirs = StorageDirs.getResourceDirs(activityContext);
                                baseDir = rootDirs[1];
                            }
                            // fileName comes from the view model bundle and is joined to the base
                            // directory by plain concatenation.
                            savePath = baseDir + File.separator + fileName;
                            // The check uses the same '*'-stripped path that startDownload will
                            // write to. A fileName such as ../x resolves outside baseDir and is
                            // refused with the failure toast.
                            if (!isInsideDir(baseDir, savePath.replace("*", ""))) {
                                App.getInstance().showToast("下载失败");
                                return;
                            }
                            // The download starts only after the permission callback reports that
                            // all permissions were granted.
                            requestStoragePermission(fileName, url, savePath);
                        }
                    })
                    .show();
        } else {
            // With no external card there is no dialog, and the file always goes into the local
            // directory.
            String savePath = localDir + File.separator + fileName;
            if (!isInsideDir(localDir, savePath.replace("*", ""))) {
                App.getInstance().showToast("下载失败");
                return;
            }
            requestStoragePermission(fileName, url, savePath);
        }
    }

    /**
     * Canonical paths resolve .. segments and links before comparing. Adding a trailing separator
     * stops a sibling such as /res2 from matching /res. A path equal to the directory itself
     * returns false, and an I/O error also returns false, so the download is refused.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void startDownload(String filename, final String url, String savePath) {
        // If a file already exists at the path, a toast is shown and no task or dialog is created.
        if (FileUtil.fileExists(savePath.replace("*", ""))) {
            App.getInstance().showToast("资料已下载");
            return;
        }
        progressDialog.setMessage(filename);
        savePath = savePath.replace("*", "");
        // Adds a fixed Referer header and asks for up to 100 progress callbacks, matching the
        // dialog's 0–100 scale; the returned task id is kept for cancelling.
        downloadId = FileDownloader.getImpl().create(url)
                .addHeader("Referer","https://www.download-source.example/")
                .setPath(savePath)
                .setCallbackProgressTimes(100)
                .setListener(downloadListener).start();
        // Stored in the field so the listener's name match and the cancel button use the same
        // path.
        this.savePath = savePath;
        // The dialog is reused across downloads, so its progress is reset to 0 each time it is
        // shown.
        progressDialog.show();
        progressDialog.setProgress(0);
    }

    /**
     * Requests write access to external storage. The explain and go-to-settings steps each build a
     * PermissionDialog with the same storage text. Only a full grant starts the download, and a
     * denial ends the flow with no message.
     */
    private void requestStoragePermission(final String filename, final String url, final String savePath) {
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(final ExplainScope explainScope, List<String> deniedList) {
                        final PermissionDialog permissionDialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        permissionDialog.show();
                        permissionDialog.withNegativeText("取消")
                                .withPositiveText("好的")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        permissionDialog.dismiss();
                                    }
                                });
                        // The explanatory text is set only when at least one permission is still
                        // denied.
                        if (deniedList.size() != 0) {
                            permissionDialog.withContent(getString(R.string.permission_storage_datum));
                        }
                        // Hands the dialog to the explain scope; the negative listener above only
                        // dismisses it.
                        explainScope.showRequestReasonDialog(permissionDialog);
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(final ForwardScope forwardScope, List<String> deniedList) {
                        final PermissionDialog permissionDialog = new PermissionDialog(activityContext, "权限申请", deniedList);
                        permissionDialog.show();
                        permissionDialog.withNegativeText("取消")
                                .withPositiveText("设置")
                                .withNegativeClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        permissionDialog.dismiss();
                                    }
                                });
                        if (deniedList.size() != 0) {
                            permissionDialog.withContent(getString(R.string.permission_storage_datum));
                        }
                        // Same dialog shape as the explain step, but handed to the forward scope
                        // with a settings button.
                        forwardScope.showForwardToSettingsDialog(permissionDialog);
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // When not all permissions are granted nothing happens, and the chosen
                        // path is dropped.
                        if (allGranted) {
                            startDownload(filename, url, savePath);
                        }
                    }
                });
    }

    /**
     * Lists every entry of each resource root, subdirectories included, except names ending in
     * .temp. The first root is tagged storageType 0 and the second root 1; any later root also
     * gets 0.
     */
    private List<DataDownloadedAty.DownloadedFile> loadDownloadedFiles() {
        List<DataDownloadedAty.DownloadedFile> fileList = new ArrayList<>();
        String[] rootDirs = StorageDirs.getResourceDirs(this);
        int index = 0;
        for (String dir : rootDirs) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    // skip unfinished downloads
                    if (file.getName().endsWith(".temp")) {
                        continue;
                    }
                    DataDownloadedAty.DownloadedFile downloadedFile = new DataDownloadedAty.DownloadedFile();
                    downloadedFile.file = file;
                    downloadedFile.name = file.getName();
                    if (index == 1) {
                        downloadedFile.storageType = 1;
                    } else {
                        downloadedFile.storageType = 0;
                    }
                    fileList.add(downloadedFile);
                }
            }
            // Incremented outside the null check, so a missing directory still advances the index
            // and keeps storageType aligned with root order.
            index += 1;
        }
        return fileList;
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("资料下载");
        titleBar.setRightText("已下载");
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View view) {
                // Opens the list of already downloaded files.
                DataDownloadedAty.start(activityContext);
            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreHelper = new LoadMoreHelper();
        // onLoadMore bumps page before requesting and sets loading so the helper does not fire
        // again until the page observer clears it.
        loadMoreHelper.attach(recyclerView, new LoadMoreHelper.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page += 1;
                requestPage(page);
                loadMoreHelper.setLoading(true);
            }
        });
        adapter = new DataDownloadAdapter(this);
        recyclerView.setAdapter(adapter);

        // One dialog is reused for every download; its maximum of 100 matches the percent value
        // from the progress callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setTitle("资料下载");
        // Cancel pauses the task and clears its stored data for savePath only when a task is
        // running; the dialog is dismissed in every case.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadId != -1) {
                    FileDownloader.getImpl().pause(downloadId);
                    FileDownloader.getImpl().clear(downloadId, savePath);
                    App.getInstance().showToastIcon("已取消下载", Toast.LENGTH_SHORT);
                }
                progressDialog.dismiss();
            }
        });
    }

    private void requestPage(int currentPage) {
        viewModel.loadDataList(currentPage);
    }

    /**
     * Formats needProton into the message. The SingleButtonCallback opens EditUserInfoActivity
     * only when a current user exists, so with no user it does nothing.
     */
    private void showNotEnoughProtonDialog(int needProton) {
        new MaterialDialog.Builder(this)
                .title(String.format("下载资料需花费%d个质子\n您的质子数量不足", needProton))
                .content("设置头像后可获得50个质子奖励")
                .positiveText("设置头像")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserInfo userInfo = App.getInstance().getCurrentUserInfo();
                        if (userInfo != null) {
                            EditUserInfoActivity.start(activityContext, userInfo, App.getInstance().getUserRole());
                        }
                    }
                })
                .show();
    }

    /**
     * Holds no data of its own; it reads the activity's items, downloadedMap, dateFormat and
     * loadMoreHelper, so the item count always equals items.size().
     */
    public class DataDownloadAdapter extends RecyclerView.Adapter<DataDownloadViewHolder> {
        private Activity activity;

        public DataDownloadAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * One listener serves every row; the holder comes from the view's tag set in
         * onBindViewHolder. If privacy is not accepted, the login screen opens and nothing is
         * requested.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                if (!App.getInstance().isPrivacyAccepted()) {
                    NewLoginActivity.start(activity);
                    return;
                }
                DataDownloadViewHolder viewHolder = (DataDownloadViewHolder) v.getTag();
                // The position was recorded at the last bind, so it indexes the current items
                // list.
                final DataListResponse.Item item = items.get(viewHolder.position);
                // For example, an item with proton 5 whose done field is the unpurchased value
                // asks for confirmation first, while proton 0 or an already bought item requests
                // the URL at once.
                if (item.getProton() > 0 && UNPURCHASED.equals(item.getDone())) {
                    new MaterialDialog.Builder(activityContext)
                            .content(String.format("下载资料需花费%d个质子，是否继续", item.getProton()))
                            .negativeText("取消")
                            .positiveText("下载")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    viewModel.requestDownloadUrl(item.getId(), item.getProton(), item.getRes_name());
                                }
                            })
                            .show();
                } else {
                    viewModel.requestDownloadUrl(item.getId(), item.getProton(), item.getRes_name());
                }
            }
        };

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final DataDownloadViewHolder holder, final int position) {
            DataListResponse.Item item = items.get(position);
            holder.setPosition(position);
            holder.contentView.setTag(holder);

            holder.nameText.setText(item.getRes_name());
            // The date is in seconds; multiplying by 1000L converts it to milliseconds in long
            // arithmetic, so large values do not overflow int.
            holder.dateText.setText("开放下载日期：" + dateFormat.format(new Date(item.getDate() * 1000L)));

            // Shows the proton cost unless done equals the bought value.
            holder.sizeText.setText(!"已购买".equals(item.getDone()) ?
                    "所需质子：" + item.getProton() : "已购买");


            // Compares in seconds. Items whose release date is still in the future hide the state
            // area and disable the click.
            if (System.currentTimeMillis() / 1000 >= item.getDate()) {
                holder.stateLayout.setVisibility(View.VISIBLE);
                holder.contentView.setEnabled(true);
            } else {
                holder.stateLayout.setVisibility(View.GONE);
                holder.contentView.setEnabled(false);
            }

            Log.d("DataDownloadListAty", "downloadedMap" + downloadedMap);
            // Reference comparison works because autoboxed true is the cached Boolean.TRUE; an id
            // with no entry gives null and shows the normal state.
            if (downloadedMap != null && downloadedMap.get(item.getId()) == Boolean.TRUE) {
                holder.succeedStateText.setVisibility(View.VISIBLE);
                holder.normalStateText.setVisibility(View.GONE);

            } else {
                holder.succeedStateText.setVisibility(View.GONE);
                holder.normalStateText.setVisibility(View.VISIBLE);
            }



            // The footer text appears only on the last row, and only when the helper says a footer
            // is due.
            if (loadMoreHelper.shouldShowFooter() && position == items.size() - 1) {
                holder.footerText.setVisibility(View.VISIBLE);
            } else {
                holder.footerText.setVisibility(View.GONE);
            }
        }

        @Override
        public DataDownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_data_download, parent, false);
            DataDownloadViewHolder viewHolder = new DataDownloadViewHolder(itemView);
            // The listener is attached once per holder; which row was tapped is read from the tag
            // at click time.
            viewHolder.contentView.setOnClickListener(itemClickListener);
            return viewHolder;
        }
    }

    public static class DataDownloadViewHolder extends RecyclerView.ViewHolder {
        private View contentView;
        private TextView nameText;
        private LinearLayout stateLayout;
        private SuperTextView normalStateText;
        private SuperTextView succeedStateText;
        private TextView dateText;
        private TextView sizeText;
        private TextView footerText;
        private ProgressBar progressBar;
        /**
         * Adapter position from the most recent bind; the click listener uses it to index items.
         */
        private int position;

        public DataDownloadViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            stateLayout = itemView.findViewById(R.id.tv_state);
            normalStateText = itemView.findViewById(R.id.tv_state_nor);
            succeedStateText = itemView.findViewById(R.id.tv_state_succeed);
            dateText = itemView.findViewById(R.id.tv_date);
            sizeText = itemView.findViewById(R.id.tv_zhizi);
            footerText = itemView.findViewById(R.id.tv_footer);
            progressBar = itemView.findViewById(R.id.progressBar);
            contentView = itemView.findViewById(R.id.content);
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }
}
