/*
 * Renders one downloaded or downloading video as a child row in an offline-video list built on the
 * BaseItemProvider multi-type adapter library. Binding goes through bindChildState, which handles
 * only items of type 1 that carry a group child, and then ItemGroupChildVH.bindItem, which picks
 * the title line, storage label, check icon, progress and state text. The download state is first
 * set from the video's stored flags and is then overwritten in turn by the download manager's task
 * status and by the Aliyun start, wait and stop queues, so the last matching source decides what
 * shows. Row taps, check taps and download taps are forwarded to the three listeners given at
 * construction.
 */
package com.welriza.app.adapter.offline;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.bean.video.DownloadVideoBean;
import com.welriza.app.function.download.DownloadManager2;
import com.welriza.app.function.download.DownloadTask;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.StorageUtil;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadManager;
import com.welriza.app.util.aliyun_download.util.download.AliyunDownloadTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.jetbrains.annotations.NotNull;

public class ChildItemProvider extends BaseItemProvider<DownloadVideoBean> {

  public interface ChildItemClickListener{
      void onChildClick(DownloadVideoBean videoBean,int position);
  }
  public interface CheckClickListener{
      void onChildCheck(DownloadVideoBean videoBean,int position);
  }
  /**
   * Also receives the holder, so the caller can update that row's views directly.
   */
  public interface DownloadClickListener{
     void onDownloadClick(BaseViewHolder holder,DownloadVideoBean videoBean,int position);
  }

  /**
   * Read on each bind; after setEditMode the rows must be rebound before they change.
   */
  private boolean editMode;
  private ChildItemClickListener childClickListener;
  private CheckClickListener checkListener;
  private DownloadClickListener downloadListener;


  public ChildItemProvider(boolean editMode,ChildItemClickListener clickListener,CheckClickListener checkListener,DownloadClickListener downloadListener){
      // Registers the check and download icons so taps on them go to onChildClick instead of
      // onClick.
      addChildClickViewIds(R.id.iv_child_check,R.id.iv_download);
      this.editMode = editMode;
      this.childClickListener = clickListener;
      this.checkListener = checkListener;
      this.downloadListener = downloadListener;
  }
  
  /**
   * Only items of type 1 with a group child are bound; anything else leaves the holder as it was.
   * Outside edit mode the child's checked flag is cleared, so selections do not survive leaving
   * edit mode.
   */
  private void bindChildState(@NotNull ItemGroupChildVH holder,DownloadVideoBean item){
      if(item.getType()==1){
          OfflineVideoAdapter.ChildItem child = item.getGroupChild();
          if(child==null){
              return;
          }
          if(!editMode){
              child.is_checked = false;
          }
          holder.bindItem(child,editMode);
      }
  }  

    @Override
    public void onClick(@NotNull BaseViewHolder holder, @NotNull View view, DownloadVideoBean data, int position) {
        // A tap on the whole row; the listener is called without a null check, so one must be
        // supplied.
        childClickListener.onChildClick(data,position);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @NotNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflates the same layout that getLayoutId names but returns the custom holder, which
        // both convert methods cast back to ItemGroupChildVH.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offline_videos_group_item_liveback, parent, false);
        return new ItemGroupChildVH(view);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, DownloadVideoBean data) {
         bindChildState((ItemGroupChildVH) holder,data);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, DownloadVideoBean data, @NotNull List<?> payloads) {
        // Payload updates run the library default first and then rebind everything, so payloads
        // get no partial handling.
        super.convert(holder, data, payloads);
        bindChildState((ItemGroupChildVH) holder,data);

    }

    @Override
    public void onChildClick(@NotNull BaseViewHolder holder, @NotNull View view, DownloadVideoBean data, int position) {
        // Only the two ids registered in the constructor are handled; any other id does nothing.
        switch (view.getId()){
            case R.id.iv_child_check:{
                checkListener.onChildCheck(data,position);
            }
            break;
            case R.id.iv_download:{
                downloadListener.onDownloadClick(holder,data,position);
             }
            break;
        }
    }

    @Override
    public int getItemViewType() {
        // Type 1 is the same value bindChildState checks on each item before binding.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_offline_videos_group_item_liveback;
    }

    /**
     * Holds the row's views and maps the video's download state onto them through the show
     * methods, each of which sets the state text, its color, the progress bar and the download
     * icon together.
     */
    public class ItemGroupChildVH extends BaseViewHolder {

        public TextView stateText;
        public TextView titleText;

        public TextView timeLimitText;

        public TextView storageText;
        public TextView subtitleText;

        public ImageView checkIcon;
        public ImageView downloadIcon;
        public MaterialProgressBar progressBar;
        public StorageUtil storageUtil;
        
        /**
         * Formats the watch deadline; each holder has its own instance.
         */
        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public ItemGroupChildVH(View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_child_check);
            titleText = itemView.findViewById(R.id.tv_title);
            subtitleText = itemView.findViewById(R.id.tv_title2);
            
            // 初始化时间限制TextView
            timeLimitText = itemView.findViewById(R.id.tv_time_limit);
            
            stateText = itemView.findViewById(R.id.tv_state);
            storageText = itemView.findViewById(R.id.tv_storage);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            progressBar = itemView.findViewById(R.id.progressBar);
            // The check icon and progress bar start hidden and binding shows them as needed; a max
            // of 100 makes the bound progress a percentage.
            checkIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressBar.setMax(100);
            storageUtil = new StorageUtil(itemView.getContext());
        }
        /**
         * Used for the last row of a group: only the bottom corners get the 4 dp radius.
         */
        private void roundBottomCorners() {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#ffffff"));
            int dpRadius = DensityUtil.dp2px(itemView.getContext(),4);
            // 左上和右上为0（直角），左下和右下为dpRadius
            shape.setCornerRadii(new float[]{
                    0, 0,        // 左上角
                    0, 0,        // 右上角
                    dpRadius, dpRadius,   // 右下角
                    dpRadius, dpRadius    // 左下角
            });
            itemView.setBackground(shape);
        }

        /**
         * Used when a row is both first and last, so it is alone in its group.
         */
        private void roundAllCorners() {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#ffffff"));
            int dpRadius = DensityUtil.dp2px(itemView.getContext(),4);
            shape.setCornerRadius(dpRadius); // 四个角都圆
            itemView.setBackground(shape);
        }

        /**
         * Used for rows in the middle of a group: square corners on a white background.
         */
        private void clearCorners() {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#ffffff"));
            shape.setCornerRadius(0); // 清除圆角
            itemView.setBackground(shape);
        }

        /**
         * Used for the first row of a group that has more rows after it.
         */
        private void roundTopCorners() {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#ffffff"));
            int dpRadius = DensityUtil.dp2px(itemView.getContext(),4); // 圆角大小 dp

            // 创建一个圆角矩形，只让顶部两个角圆角
            shape.setCornerRadii(new float[]{
                    dpRadius, dpRadius,     // 左上角
                    dpRadius, dpRadius,     // 右上角
                    0, 0,                   // 右下角（直角）
                    0, 0                    // 左下角（直角）
            });
            itemView.setBackground(shape);
        }

        public void bindItem(OfflineVideoAdapter.ChildItem item,boolean isEdit){
            // Study videos always show the subtitle line; other videos show the title line plus
            // the deadline only when a deadline above zero is set.
            if("study".equals(item.video.getType())){
                subtitleText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                timeLimitText.setVisibility(View.GONE);

            }else{
                if(item.video.getDeadline_at()>0){
                    subtitleText.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    
                    // 对非study类型使用timeLimitText方式显示
                    timeLimitText.setVisibility(View.VISIBLE);
                    // The deadline is in seconds and is multiplied by 1000 because Date takes
                    // milliseconds.
                    timeLimitText.setText("观看有效期至 " + dateFormat.format(new Date(item.video.getDeadline_at() * 1000)));
                }else{
                    subtitleText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    timeLimitText.setVisibility(View.GONE);
                }
            }
            // Both text views get the video's name; the visibility set above decides which one shows.
            subtitleText.setText(item.name);
            titleText.setText(item.name);
            // Storage 0 is labeled as phone storage, and any other value as SD card.
            storageText.setText(item.video.getStorage() == 0 ? "手机存储" : "SD卡");
            if (isEdit) {
                checkIcon.setVisibility(View.VISIBLE);
                checkIcon.setImageResource((item.is_checked) ? R.drawable.icon_pitch_on :R.drawable.icon_check_normal);
            }else{
                checkIcon.setVisibility(View.GONE);
            }
            long total = item.video.getTotal_size();
            long has_download = item.video.getDownloaded_size();
            // Percent of bytes done, truncated: 30 MB of 120 MB gives 0.25 × 100 = 25.
            int progress = (int)((float)has_download/(float)total*progressBar.getMax());
            progressBar.setIndeterminate(false);
            // Baseline from the stored flags: finished comes first, then the error flag, otherwise
            // paused. The checks below may replace it.
            if(item.video.isFinished()){
                showFinished(total);
            }else{
                if(item.video.getIs_error()==1){
                    showFailed(progress);
                }else{
                    showPaused(progress);
                }
            }


            // A task known to the download manager overrides the baseline: status 10 shows
            // connecting, 13 downloading and 17 waiting, and any other status keeps the baseline.
            DownloadTask task = DownloadManager2.getInstance().getTask(item.video.getTask_id());
            if(task!=null){
                switch (task.getStatus()){
                    case 10:{
                        showConnecting();
                    }
                    break;
                    case 13:{
                        showDownloading(progress,has_download,total);
                    }
                    break;
                    case 17:{
                        showWaiting();
                    }
                    break;
                }
            }
            // Aliyun tasks are matched by vid, and a started one shows downloading. The start
            // queue comes from the app context and is skipped when the video has no vid.
            ConcurrentLinkedQueue<AliyunDownloadTask> started = AliyunDownloadManager.getInstance(App.getInstance()).getStartQueue();
            if(started!=null&&!TextUtils.isEmpty(item.video.getVid())){

                for (AliyunDownloadTask t:started) {
                    if(t.getVid().equals(item.video.getVid())&&t.getState()== AliyunDownloadTask.TaskState.Start){
                        showDownloading(progress,has_download,total);
                    }
                }

            }

            // The wait and stop queues are checked after the start queue, so a matching waiting or
            // stopped task has the final say.
            ConcurrentLinkedQueue<AliyunDownloadTask> stopedTasks =  AliyunDownloadManager.getInstance(ChildItemProvider.this.getContext()).getStopQueue();
            ConcurrentLinkedQueue<AliyunDownloadTask> waitingTasks =  AliyunDownloadManager.getInstance(ChildItemProvider.this.getContext()).getWaitQueue();

            if(waitingTasks.size()>0){
                for (AliyunDownloadTask t:waitingTasks) {
                    if(t.getVid().equals(item.video.getVid())&&t.getState()== AliyunDownloadTask.TaskState.Wait){
                        showWaiting();
                    }
                }
            }
            if(stopedTasks.size()>0){
                for (AliyunDownloadTask t:stopedTasks) {
                    if(t.getVid().equals(item.video.getVid())&&t.getState()== AliyunDownloadTask.TaskState.Stop){
                        showPaused(progress);
                    }
                }
            }

            // The background shape follows the row's place in its group, giving connected rows one
            // rounded block.
            if (item.isFirst && item.isLast) {
                roundAllCorners();
            } else if (item.isFirst) {
                roundTopCorners();
            } else if (item.isLast) {
                roundBottomCorners();
            } else {
                clearCorners();
            }
        }
        /**
         * Red text, the bar kept at the last progress, and a retry icon.
         */
        public void showFailed(int progress){
            stateText.setText("下载失败");
            stateText.setTextColor(Color.parseColor("#FF6969"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.icon_video_download_retry);
        }

        /**
         * Shows the total size in grey, hides the bar, and hides the download icon while keeping
         * its space.
         */
        public void showFinished(long total){
            stateText.setText(storageUtil.formatSize(total));
            stateText.setTextColor(Color.parseColor("#a7a8a8"));
            progressBar.setVisibility(View.GONE);
            progressBar.setIndeterminate(false);
            downloadIcon.setVisibility(View.INVISIBLE);
        }

        /**
         * Orange text, the bar at the last progress, and a download icon to resume.
         */
        public void showPaused(int progress){
            stateText.setText("已暂停");
            stateText.setTextColor(Color.parseColor("#FFAE54"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.icon_video_download);
        }
        /**
         * The bar is indeterminate because no byte progress is known yet; the icon is hidden but
         * keeps its space.
         */
        public void showConnecting(){
            stateText.setText("连接中");
            stateText.setTextColor(Color.parseColor("#FFAE54"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            downloadIcon.setVisibility(View.INVISIBLE);
        }

        /**
         * Shows the downloaded and total sizes with a determinate bar and a pause icon.
         */
        public void showDownloading(int progress,long has_download,long total){
            stateText.setText("下载中：" + storageUtil.formatSize(has_download) + "/" + storageUtil.formatSize(total));
            stateText.setTextColor(Color.parseColor("#a7a8a8"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.icon_video_download_pause);
        }
        /**
         * An indeterminate bar with a pause icon, like the downloading state but without byte
         * counts.
         */
        public void showWaiting(){
            stateText.setText("等待中");
            stateText.setTextColor(Color.parseColor("#FFAE54"));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.icon_video_download_pause);
        }

    }

}
