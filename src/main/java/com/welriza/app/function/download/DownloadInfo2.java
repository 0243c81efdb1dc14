/*
 * Exposes a download record's id, url, path, byte counters and error flag, with setters and save.
 */
package com.welriza.app.function.download;

public interface DownloadInfo2 {
    int getError();
    int getId();
    String getPath();
    String getUrl();
    long getSofar();
    long getTotal();
    void setError(int error);
    void setSofar(long sofar);
    void setTotal(long total);
    void save();
}
