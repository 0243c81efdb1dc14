/*
 * Handles download-completion broadcasts by turning the intent into a download model and logging
 * its id, URL, target path and temporary path. It also offers a helper that writes a file's bytes
 * unchanged behind a fixed text marker into a sibling file and then removes the source.
 */
package com.welriza.app.activity.user.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welriza.app.util.LogUtil;
import com.liulishuo.filedownloader.model.FileDownloadModel;
import com.liulishuo.filedownloader.services.FileDownloadBroadcastHandler;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DownloadCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the broadcast to the analytics SDK's receiver tracking before any parsing happens.
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        // parseIntent rebuilds the FileDownloader model carried in the broadcast.
        FileDownloadModel model = FileDownloadBroadcastHandler.parseIntent(intent);
        // The int id is boxed so it fits a %s placeholder alongside the three strings.
        LogUtil.debug("DCR", String.format("id=%s, url=%s, path=%s, tempPath=%s",
                Integer.valueOf(model.getId()), model.getUrl(), model.getTargetFilePath(), model.getTempFilePath()));
    }

    /**
     * Copies the file to "path_encrypt" prefixed with an "encrypt" marker, then deletes the original.
     */
    public void encryptFile(String path) {

        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        try {
            File encryptSourceFile = new File(path);
            fis = new FileInputStream(encryptSourceFile);
            // The output sits beside the source, so a.mp4 yields a.mp4_encrypt.
            File encryptFile = new File( path + "_encrypt");
            bos = new BufferedOutputStream(new FileOutputStream(encryptFile));
            // The marker is encoded with the platform default charset; as ASCII text it adds seven
            // bytes ahead of the copied content.
            bos.write("encrypt".getBytes());
            byte[] buf = new byte[4096];
            int len = 0;
            // Copies in 4096-byte chunks, writing only len bytes so a short final read adds no
            // stale buffer data.
            while ((len = fis.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
            // Both streams close before the delete so the source is released; closing them again
            // in finally has no further effect.
            fis.close();
            bos.close();
            encryptSourceFile.delete();

        } catch (Exception e) {
            // Failures while opening, copying or closing are only printed, and the method returns
            // normally with no signal to the caller.
            e.printStackTrace();
        } finally {
            // Runs on both paths, so streams left open by an exception are still closed.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
