/*
 * Turns a map of group names to downloaded videos into one flat list of title and child rows,
 * drawn by GroupTitleProvider and ChildItemProvider. The adapter is also the listener for the
 * clicks of both providers. A child click plays a finished file. A download click pauses or starts
 * either a DownloadManager2 task or an encrypted Aliyun task. In edit mode, check clicks keep
 * child and title selection in step. deleteSelected removes the checked children from the list,
 * the database and the download queues, deletes their files on one background thread, and then
 * drops the titles left with no children.
 */
package com.welriza.app.adapter.offline;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welriza.app.activity.App;
import com.welriza.app.activity.ZXPlayerActivity;
import com.welriza.app.activity.user.offline.NewOfflineVideosAty;
import com.welriza.app.activity.user.offline.OfflineVideoDownloadTask;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.bean.video.DownloadVideoBean;
import com.welriza.app.bean.video.VideoPlayAuthResponse;
import com.welriza.app.function.download.DownloadManager2;
import com.welriza.app.function.download.DownloadTask;
import com.welriza.app.function.download.ZXDownloadService;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadManager;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadTask;
import com.welriza.app.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.litepal.crud.DataSupport;

import api.VideoApi;

import org.jetbrains.annotations.NotNull;

/**
 * Implements all four provider callbacks itself; the listener fields below each hold this adapter,
 * which the constructor hands to the providers.
 */
public class OfflineVideoAdapter extends BaseProviderMultiAdapter<DownloadVideoBean> implements GroupTitleProvider.CheckListener, ChildItemProvider.ChildItemClickListener, ChildItemProvider.CheckClickListener, ChildItemProvider.DownloadClickListener {

    /**
     * Row type codes stored in each DownloadVideoBean and returned by the providers'
     * getItemViewType, so the two values must stay distinct.
     */
    public static final int TYPE_GROUP_TITLE = 0;
    public static final int TYPE_GROUP_CHILD = 1;
    /**
     * One worker thread, used only to delete files away from the UI thread.
     */
    private ExecutorService executor;
    private NewOfflineVideosAty activity;
    private ChildItemProvider childProvider;
    private GroupTitleProvider groupTitleProvider;
    private boolean editMode = false;
    private ChildItemProvider.ChildItemClickListener childItemClickListener;
    private ChildItemProvider.CheckClickListener checkClickListener;
    private ChildItemProvider.DownloadClickListener downloadClickListener;
    private GroupTitleProvider.CheckListener checkListener;

    public interface SelectionListener {
        void onSelectionChanged();
    }

    private SelectionListener selectionListener;

    /**
     * editMode is false at this point, so both providers start outside edit mode; later changes
     * reach them only through setEditMode.
     */
    public OfflineVideoAdapter(NewOfflineVideosAty activity) {
        this.activity = activity;
        checkListener = this;
        childItemClickListener = this;
        checkClickListener = this;
        downloadClickListener = this;
        groupTitleProvider = new GroupTitleProvider(editMode, checkListener);
        childProvider = new ChildItemProvider(editMode, childItemClickListener, checkClickListener, downloadClickListener);
        addItemProvider(groupTitleProvider);
        addItemProvider(childProvider);
        initExecutor();
    }

    /**
     * Any stored type other than the two constants yields -1, which matches neither provider.
     */
    @Override
    public int getItemType(@NotNull List<? extends DownloadVideoBean> data, int position) {
        if (data.get(position).getType() == TYPE_GROUP_TITLE) {
            return TYPE_GROUP_TITLE;
        } else if (data.get(position).getType() == TYPE_GROUP_CHILD) {
            return TYPE_GROUP_CHILD;
        }
        return -1;
    }

    @Override
    public void onDownloadClick(BaseViewHolder baseViewHolder, DownloadVideoBean bean, int position) {

        ChildItem groupChild = bean.getGroupChild();
        if (groupChild == null) {
            return;
        }
        if (groupChild.video.getIs_encrypt() != 1) {
            int task_id = groupChild.video.getTask_id();
            DownloadTask task = DownloadManager2.getInstance().getTask(task_id);
            if (task != null) {
                DownloadManager2.getInstance().stopTask(task_id);
                // When the task reports status 17, the row is replaced so that it is bound again
                // through the partial-update path.
                if (task.getStatus() == 17) {
                    DownloadVideoBean newData = new DownloadVideoBean(null, groupChild, TYPE_GROUP_CHILD);
                    setData(position, newData);
                }
            } else {
                OfflineVideoDownloadTask offlineVideoDownloadTask = new OfflineVideoDownloadTask(groupChild.video);
                ZXDownloadService.startZxDownload(getContext(), offlineVideoDownloadTask);
            }
        } else {
            ((ChildItemProvider.ItemGroupChildVH) baseViewHolder).showConnecting();
            ConcurrentLinkedQueue<AliyunDownloadTask> startQueue = AliyunDownloadManager.getInstance(getContext()).getStartQueue();
            ConcurrentLinkedQueue<AliyunDownloadTask> stopQueue = AliyunDownloadManager.getInstance(getContext()).getStopQueue();
            ConcurrentLinkedQueue<AliyunDownloadTask> waitQueue = AliyunDownloadManager.getInstance(getContext()).getWaitQueue();
            AliyunDownloadManager.getInstance(getContext()).getPendingQueue();
            // A task with this vid that is in the start queue and in state Start is paused, and
            // nothing else happens.
            if (startQueue.size() > 0) {
                for (AliyunDownloadTask task : startQueue) {
                    if (task.getVid().equals(groupChild.video.getVid())) {
                        if (task.getState() == AliyunDownloadTask.TaskState.Start) {
                            AliyunDownloadManager.getInstance(getContext()).stopTask(task);
                            return;
                        }
                    }
                }
            }
            // A stopped task is resumed by fetching a new play auth and starting a download, not
            // by reusing the queued task object.
            if (stopQueue.size() > 0) {
                for (AliyunDownloadTask task : stopQueue) {
                    if (task.getVid().equals(groupChild.video.getVid())) {
                        if (task.getState() == AliyunDownloadTask.TaskState.Stop) {
                            downloadVideo(getContext(), groupChild);
                            return;
                        }
                    }
                }
            }
            // A task with this vid that is in the wait queue and in state Wait is stopped.
            if (waitQueue.size() > 0) {
                for (AliyunDownloadTask task : waitQueue) {
                    if (task.getVid().equals(groupChild.video.getVid())) {
                        if (task.getState() == AliyunDownloadTask.TaskState.Wait) {
                            AliyunDownloadManager.getInstance(getContext()).stopTask(task);
                            return;
                        }
                    }
                }
            }
            // Reached when no queue holds this vid in the state its own loop checks; for example,
            // a vid in the start queue whose state is Wait is not stopped there and is stopped
            // only if the wait queue also holds it.
            downloadVideo(getContext(), groupChild);
        }

    }


    @Override
    public void onChildClick(DownloadVideoBean bean, int position) {

        ChildItem childItem = bean.getGroupChild();
        if (childItem == null) {
            return;
        }

        if (childItem.video.isFinished()) {
            boolean isExpireTimeVideo = "liveback".equals(childItem.video.getType());
            if (isExpireTimeVideo) { //限时回看视频，过期不能播放
                // deadline_at is compared in seconds, and a value of 0 or less means no limit; for
                // example, deadline_at 1000 with current second 1001 shows the dialog.
                long currentSecond = System.currentTimeMillis()/1000;
                if (childItem.video.getDeadline_at() > 0 && currentSecond > childItem.video.getDeadline_at()) {
                    new MaterialDialog.Builder(getContext())
                            .content("课程观看有效期已到，无法播放视频。视频文件占用内存空间，是否删除？")
                            .positiveText("删除").negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Marks just this child and reuses deleteSelected, so any rows
                                    // already checked in edit mode are deleted along with it.
                                    childItem.is_checked = true;
                                    deleteSelected();
                                    getActivity(OfflineVideoAdapter.this).refreshStorageInfo();
                                }
                            })
                            .show();
                    return;
                }
            }

            String file_path = childItem.video.getFile_path();
            if (TextUtils.isEmpty(file_path)) {
                App.getInstance().showToastIcon("视频为空无法播放，请重新下载", Toast.LENGTH_SHORT);
                return;
            }
            File file = new File(childItem.video.getFile_path());
            if (!file.exists()) {
                App.getInstance().showToastIcon("视频已被删除无法播放", Toast.LENGTH_SHORT);
                return;
            }
            ZXPlayerActivity.start(getContext(), childItem.video);
        } else {
            App.getInstance().showToastIcon("请完成下载后再观看", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onChildCheck(DownloadVideoBean bean, int position) {
        ChildItem childItem = bean.getGroupChild();
        if (childItem == null) {
            return;
        }
        if (editMode) {
            childItem.is_checked = !childItem.is_checked;
            // A new wrapper replaces the row so setData can rebind it with a partial payload; the
            // ChildItem inside is the same object.
            DownloadVideoBean newData = new DownloadVideoBean(null, childItem, TYPE_GROUP_CHILD);
            setData(position, newData);
            updateGroupTitleChecked(childItem.parentId);
            
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
    }


    private void initExecutor() {
        // Deletions run one at a time, in the order they were submitted, with up to 15 jobs
        // waiting; under the default rejection policy, one more waiting job makes execute throw
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(15));
    }

    /**
     * After shutdown, a later deleteSelected can no longer schedule file deletion, because execute
     * on a shut-down pool is rejected.
     */
    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    //部分删除
    public void deleteSelected() {
        // First pass: for each checked child, its path is collected, its DownloadManager2 task is
        // stopped, its database row is deleted by c_id, its list row is removed, and every Aliyun
        // task with the same vid is removed.
        Iterator<DownloadVideoBean> iterator = getData().iterator();
        List<String> pathsToDelete = new ArrayList<>();

        while (iterator.hasNext()) {
            DownloadVideoBean item = iterator.next();
            if (item.getType() == TYPE_GROUP_CHILD) {
                ChildItem child = item.getGroupChild();
                if (child.is_checked) {
                    pathsToDelete.add(child.video.getFile_path());
                    //删除正在下载队列里的任务
                    DownloadManager2.getInstance().stopTask(child.video.getTask_id());
                    //从数据库删除数据
                    DataSupport.deleteAll(OfflieVideoBean.class, "c_id = ?", child.video.getC_id() + "");
                    // Removing through the iterator lets the list shrink mid-loop without a
                    // ConcurrentModificationException.
                    iterator.remove();
                    //删除阿里云视频加密队列
                    ConcurrentLinkedQueue<AliyunDownloadTask> startQueue = AliyunDownloadManager.getInstance(App.getInstance()).getStartQueue();
                    ConcurrentLinkedQueue<AliyunDownloadTask> pendingQueue = AliyunDownloadManager.getInstance(getContext()).getPendingQueue();
                    ConcurrentLinkedQueue<AliyunDownloadTask> runningQueue = AliyunDownloadManager.getInstance(getContext()).getStartQueue();
                    ConcurrentLinkedQueue<AliyunDownloadTask> stopQueue = AliyunDownloadManager.getInstance(getContext()).getStopQueue();
                    ConcurrentLinkedQueue<AliyunDownloadTask> waitQueue = AliyunDownloadManager.getInstance(getContext()).getWaitQueue();
                    // Gathers the tasks of every queue into one collection, so that a single loop
                    // finds all tasks with this vid whatever their state.
                    ConcurrentLinkedQueue<AliyunDownloadTask> queue = new ConcurrentLinkedQueue<>();
                    if (!startQueue.isEmpty()) {
                        queue.addAll(startQueue);
                    }
                    if (!stopQueue.isEmpty()) {
                        queue.addAll(stopQueue);
                    }
                    if (!runningQueue.isEmpty()) {
                        queue.addAll(runningQueue);
                    }
                    if (!pendingQueue.isEmpty()) {
                        queue.addAll(pendingQueue);
                    }
                    if (!waitQueue.isEmpty()) {
                        queue.addAll(waitQueue);
                    }
                    if (!queue.isEmpty()) {
                        for (AliyunDownloadTask task : queue) {
                            if (task.getVid().equals(child.video.getVid())) {
                                AliyunDownloadManager.getInstance(App.getInstance()).removeTask(task);
                            }
                        }
                    }
                }
            }
        }

        // Files are deleted on the executor after the list has changed, so the UI does not wait on
        // disk I/O. Empty paths are skipped, directories first go through
        // FileUtil.deleteRecursively, and anything still present is then removed with File.delete.
        if (executor != null) {
            executor.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : pathsToDelete) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(path);
                        if (file.isDirectory()) {
                            FileUtil.deleteRecursively(file);
                        }
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }));
        }

        // mark group titles that no longer have any child
        for (int i = 0; i < getData().size(); i++) {
            DownloadVideoBean current = getData().get(i);
            DownloadVideoBean next = (i + 1 < getData().size()) ? getData().get(i + 1) : null;

            boolean emptyTitle = current.getType() == OfflineVideoAdapter.TYPE_GROUP_TITLE;
            // A title is marked when the next row is another title or when it is the last row; for
            // example, in [T1, C, T2, T3, C], only T2 is marked.
            boolean isLastInGroup = (next == null) || (next.getType() == OfflineVideoAdapter.TYPE_GROUP_TITLE);

            if (emptyTitle && isLastInGroup) {
                current.getGroupTitle().btach_delete = 1;
            }
        }

        // Removal waits for a second pass so that the neighbour checks above run on a list that
        // does not shrink while they scan it.
        Iterator<DownloadVideoBean> iterator1 = getData().iterator();
        while (iterator1.hasNext()) {
            DownloadVideoBean item = iterator1.next();
            if (item.getType() == OfflineVideoAdapter.TYPE_GROUP_TITLE && item.getGroupTitle() != null) {
                if (item.getGroupTitle().btach_delete == 1) {
                    iterator1.remove();
                }
            }
        }

        // A full refresh, because rows were removed at several positions.
        notifyDataSetChanged();
    }

    private void downloadVideo(Context context, ChildItem childItem) {
        // Only a response with code 1 stores the play auth and region on the video and starts the
        // Aliyun download; other codes and errors only go through the base subscriber's handling.
        ApiClient.getLapiRetrofit().create(VideoApi.class).getVideoPlayAuthById(childItem.video.getVid()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<VideoPlayAuthResponse>() {
            @Override
            public void onNext(VideoPlayAuthResponse response) {
                super.onNext(response);
                if (response != null && response.getCode() == 1) {
                    LogUtil.error("------>url start download");
                    childItem.video.setPlay_auth(response.data.play_auth);
                    childItem.video.setPlay_region(response.data.region);
                    ZXDownloadService.startAliyunDownload(context, childItem.video);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }


    @Override
    public void onCheck(DownloadVideoBean bean, int position) {

        GroupItem2 groupTitle = bean.getGroupTitle();
        if (groupTitle == null) {
            return;
        }

        if (editMode) {
            groupTitle.is_checked = !groupTitle.is_checked;
            DownloadVideoBean newData = new DownloadVideoBean(groupTitle, null, TYPE_GROUP_TITLE);
            setData(position, newData);
            // Children follow their title, so checking a title selects the whole group for
            // deleteSelected, which reads only the children's flags.
            updateChildrenChecked(groupTitle.parentId, groupTitle.is_checked);

            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
    }

    /**
     * Each matching child is rebound with setData at its list index, so only the changed rows are
     * refreshed.
     */
    private void updateChildrenChecked(int groupId, boolean checked) {
        // This position counts every row, titles included, so it matches list indices for setData.
        int position = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_GROUP_CHILD && item.getGroupChild() != null) {
                if (item.getGroupChild().parentId == groupId) {
                    item.getGroupChild().is_checked = checked;
                    DownloadVideoBean newData = new DownloadVideoBean(null, item.getGroupChild(), TYPE_GROUP_CHILD);
                    setData(position, newData);
                }
            }
            position++;
        }
    }

    /**
     * Checks the title only when all of its children are checked; for example, 2 of 3 gives false,
     * and checking the third gives 3 == 3 and true. With no children, 0 == 0 gives true. If
     * several titles share the id, the last one found is updated.
     */
    private void updateGroupTitleChecked(int groupId) {
        GroupItem2 groupItem = null;
        int checkedCount = 0;
        int totalCount = 0;
        int position = 0;
        int titleItemPosition = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_GROUP_TITLE && item.getGroupTitle() != null) {
                if (item.getGroupTitle().parentId == groupId) {
                    groupItem = item.getGroupTitle();
                    titleItemPosition = position;
                }
            }
            if (item.getType() == TYPE_GROUP_CHILD && item.getGroupChild() != null) {
                if (item.getGroupChild().parentId == groupId) {
                    totalCount++;
                    if (item.getGroupChild().is_checked) {
                        checkedCount++;
                    }
                }
            }
            position++;
        }

        boolean isAllChecked = totalCount == checkedCount;
        if (groupItem != null) {
            groupItem.is_checked = isAllChecked;
            DownloadVideoBean newData = new DownloadVideoBean(groupItem, null, TYPE_GROUP_TITLE);
            setData(titleItemPosition, newData);
        }
    }

    /**
     * Only sets the flags; no notify is issued, so the icons change once the caller refreshes the
     * list.
     */
    public void setAllSelected(boolean selected) {
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_GROUP_TITLE && item.getGroupTitle() != null) {
                item.getGroupTitle().is_checked = selected;
            }
            if (item.getType() == TYPE_GROUP_CHILD && item.getGroupChild() != null) {
                item.getGroupChild().is_checked = selected;
            }
        }
    }
    /**
     * Counts checked children only, which are the rows deleteSelected removes; titles are not
     * counted.
     */
    public int getSelectedCount() {
        int count = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_GROUP_CHILD && item.getGroupChild() != null) {
                if (item.getGroupChild().is_checked) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void setData(int position, DownloadVideoBean newData) {
        if (position >= getData().size()) {
            return;
        }
        getData().set(position, newData);
        notifyItemChanged(position + getHeaderLayoutCount(), "payload");
    }


    /**
     * Returns the list index of the first child with this vid, titles counted and the header not,
     * or -1 if none matches.
     */
    public int getPositionByVid(String vid) {
        int position = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_GROUP_CHILD) {
                OfflieVideoBean video = item.getGroupChild().video;
                if (vid.equals(video.getVid())) {
                    return position;
                }
            }
            position++;
        }
        return -1;
    }

    /**
     * The same scan as getPositionByVid, keyed by download task id.
     */
    public int getPositionByTaskId(int task_id) {
        int position = 0;
        for (DownloadVideoBean item : getData()) {
            if (item.getType() == TYPE_GROUP_CHILD) {
                if (task_id == item.getGroupChild().video.getTask_id()) {
                    return position;
                }
            }
            position++;
        }
        return -1;
    }

    /**
     * Returns null for title rows; position must be a valid list index.
     */
    public OfflieVideoBean getOfflineVideoBean(int position) {
        DownloadVideoBean item = getData().get(position);
        if (item.getType() == TYPE_GROUP_CHILD && item.getGroupChild() != null) {
            return getData().get(position).getGroupChild().video;
        }
        return null;
    }

    /**
     * Static accessor that lets the delete dialog's anonymous callback reach the activity.
     */
    public static NewOfflineVideosAty getActivity(OfflineVideoAdapter adapter) {
        return adapter.activity;
    }

    /**
     * For each entry, adds one title row and then one child row per video, and setList replaces
     * all rows. For example, key A with videos v1 and v2 gives [T(A), C(v1, first), C(v2, last)];
     * a single video is both first and last, and an empty list adds no title. Rows follow the
     * map's iteration order.
     */
    public void setData(Map<String, List<OfflieVideoBean>> mapData) {

        List<DownloadVideoBean> dataList = new ArrayList<>();

        for (Map.Entry<String, List<OfflieVideoBean>> groupMap : mapData.entrySet()) {
            GroupItem2 groupItem = new GroupItem2();
            groupItem.title = groupMap.getKey();
            int listSize = groupMap.getValue().size();
            int positionInList = 0;
            for (OfflieVideoBean item : groupMap.getValue()) {
                if (positionInList == 0) {
                    // The title takes parentId from the first video, while each child keeps its
                    // own parent_id; check syncing links them only where these values agree.
                    groupItem.parentId = item.getParent_id();
                    dataList.add(new DownloadVideoBean(groupItem, null, TYPE_GROUP_TITLE));
                }
                ChildItem childItem = new ChildItem();
                childItem.title = groupItem.title;
                childItem.name = item.getName();
                childItem.parentId = item.getParent_id();
                childItem.video = item;
                if (positionInList == 0) {
                    childItem.isFirst = true;
                }
                if (positionInList == listSize - 1) {
                    childItem.isLast = true;
                }
                dataList.add(new DownloadVideoBean(null, childItem, TYPE_GROUP_CHILD));
                positionInList++;
            }
        }
        setList(dataList);
    }


    /**
     * Sets the flag that the click handlers read, plus both providers' binding flags; no refresh
     * is issued here.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        groupTitleProvider.setEditMode(editMode);
        childProvider.setEditMode(editMode);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Mutable state for one row; the same instance survives the wrapper replacements made by
     * setData, so is_checked persists across rebinds.
     */
    public static class ChildItem {
        public int parentId;
        public String title;
        public String name;
        public boolean is_checked;
        public boolean isFirst;
        public boolean isLast;
        public OfflieVideoBean video;
    }

    /**
     * One instance per group, shared by every wrapper of its title row; parentId links it to its
     * children.
     */
    public static class GroupItem2 {
        public int parentId;
        public String title;
        public boolean is_checked;
        // set to 1 when the group has no children left and must be removed
        public int btach_delete;
    }

}
