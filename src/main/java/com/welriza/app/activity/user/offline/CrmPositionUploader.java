/*
 * Uploads playback positions of downloaded live-replay videos to the server and marks each
 * uploaded row so it is not sent again. uploadPendingPositions works only in the app's main
 * process. It selects the pending rows and queues one PositionUploadTask per row on a
 * single-thread executor, so uploads run one after another off the caller's thread. Each task
 * builds its own API client and changes the database only when the response body has code 1.
 */
package com.welriza.app.activity.user.offline;

import com.welriza.app.activity.App;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.network.ApiClient;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.util.LogUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.crud.DataSupport;

import api.CrmPositionApi;

import base.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class CrmPositionUploader {

  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

  public static void uploadPendingPositions() {
    App.getInstance();
    // A process whose name differs from the package name returns early; a null name counts as the
    // main process.
    String processName = App.getProcessName(android.os.Process.myPid());
    boolean isMainProcess = true;
    if (processName != null) {
      if(!processName.equals(App.getInstance().getPackageName())) {
        isMainProcess = false;
      }
    }
    if(!isMainProcess) {
      return;
    }
    // Pending means type liveback, flag_upload_crm_pos 0 and a positive crm_need_position, so rows
    // with no recorded position are never sent.
    List<OfflieVideoBean> unuploadList = DataSupport.where("type=? and flag_upload_crm_pos=? and crm_need_position>0", "liveback", String.valueOf(0)).find(OfflieVideoBean.class);
    // Position and duration are sent as text with two decimals, e.g. 75.5 becomes "75.50", while
    // 0.5 becomes ".50" because the integer part is optional in this pattern.
    DecimalFormat df = new DecimalFormat("#.00");
    ExecutorService executor = EXECUTOR;
    if(null != unuploadList && unuploadList.size() > 0) {
      for (OfflieVideoBean bean : unuploadList) {
        executor.execute(new PositionUploadTask(String.valueOf(bean.getParent_id()), String.valueOf(bean.getC_id()), df.format(bean.getCrm_need_position()), df.format(bean.getVideo_duration())));
      }
    }
  }

  public static class PositionUploadTask implements Runnable {
    private String classId;
    private String subclassId;
    private String currentPos;
    private String duration;

    private CrmPositionApi api;
    public PositionUploadTask(String classId, String subclassId, String currentPos, String duration) {
      this.classId = classId;
      this.subclassId = subclassId;
      this.currentPos = currentPos;
      this.duration = duration;

      this.api = ApiClient.createRetrofit(ServerUrls.getLapiUrl()).create(CrmPositionApi.class);
    }
    @Override
    public void run() {
      LogUtil.debug(String.format("准备上传 class_id=%s, subclass_id=%s, current_pos=%s, duration=%s", classId, subclassId, currentPos, duration));
      Call<BaseResponse> call = api.keepLivePlaybackCall(classId, subclassId, currentPos, duration);
      try {
        Response<BaseResponse> response = call.execute();
        // Only a successful response whose body has code 1 sets the flag; any other response or an
        // exception leaves it at 0, so the next uploadPendingPositions call queues the row again.
        if(response != null && response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
          LogUtil.debug(String.format("上传成功 class_id=%s, subclass_id=%s", classId, subclassId));
          OfflieVideoBean bean = DataSupport.where("c_id=? and parent_id=?", subclassId, classId).findFirst(OfflieVideoBean.class);
          if(null != bean) {
            bean.setFlag_upload_crm_pos(1);
            // updateAll writes the flag to every row matching both ids, not only the row just
            // found.
            bean.updateAll("c_id=? and parent_id=?", subclassId, classId);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
