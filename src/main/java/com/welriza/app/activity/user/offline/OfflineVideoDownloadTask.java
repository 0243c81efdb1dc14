/*
 * Adapts an OfflieVideoBean to the DownloadInfo contract. A downloader reads the id, URL, path and
 * progress from the bean and writes the total size, progress and error back into it in memory.
 * save() then copies those three values onto the stored row that has the same c_id.
 */
package com.welriza.app.activity.user.offline;

import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.function.download.DownloadInfo;

import org.litepal.crud.DataSupport;

public class OfflineVideoDownloadTask extends DownloadInfo {
  private OfflieVideoBean videoBean;
  public OfflineVideoDownloadTask(OfflieVideoBean videoBean) {
    this.videoBean = videoBean;
  }
  @Override
  public int getId() {
    return videoBean.getTask_id();
  }

  @Override
  public void setError(int error) {
    videoBean.setIs_error(error);
  }

  @Override
  public void save() {
    // The stored row is looked up again by c_id instead of saving the wrapped bean, so only
    // downloaded size, total size and error flag change on disk; if no row matches, nothing is
    // written.
    OfflieVideoBean bean = DataSupport.where("c_id=?", videoBean.getC_id() + "").findFirst(OfflieVideoBean.class);
    if(null != bean) {
      bean.setDownloaded_size(getSofar());
      bean.setTotal_size(getTotal());
      bean.setIs_error(getError());
      bean.save();
    }
  }

  @Override
  public void setTotal(long total) {
    videoBean.setTotal_size(total);
  }

  @Override
  public void setSofar(long downLoadedSize) {
    videoBean.setDownloaded_size(downLoadedSize);
  }

  @Override
  public long getSofar() {
    return videoBean.getDownloaded_size();
  }

  @Override
  public String getPath() {
    return videoBean.getFile_path();
  }

  @Override
  public int getError() {
    return videoBean.getIs_error();
  }

  @Override
  public long getTotal() {
    return videoBean.getTotal_size();
  }

  @Override
  public String getUrl() {
    return videoBean.getUrl();
  }
}
