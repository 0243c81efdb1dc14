package com.welriza.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileShareUtil {

    /**
     * Offers the files to other apps through the chooser; one file goes as ACTION_SEND, several as
     * ACTION_SEND_MULTIPLE. The files must lie under the FileProvider's paths.
     */
    public static void shareFiles(Activity activity, List<File> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        String authority = activity.getPackageName() + ".fileprovider";
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(activity, authority, file));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享文件"));
    }
}
