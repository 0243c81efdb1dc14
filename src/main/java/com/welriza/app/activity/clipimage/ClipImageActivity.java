/*
 * The avatar crop screen as the Me tab and the profile editor start it: it is login/CropActivity
 * (same layout, crop and cache file) under the name and launch methods those callers use, with the
 * caller's request code. An album pick that gives no file path arrives as a Uri; its content is
 * copied to a cache file first, and CropActivity then crops that file. The result carries the
 * cropped file's path in the "crop_image" extra (CropActivity.EXTRA_CROP_FILE_PATH).
 */
package com.welriza.app.activity.clipimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welriza.app.activity.login.CropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ClipImageActivity extends CropActivity {

    private static final String EXTRA_SRC_URI = "srcUri";

    public static void startWithPath(Activity activity, String path, int requestCode) {
        activity.startActivityForResult(pathIntent(activity, path), requestCode);
    }

    public static void startWithPath(Fragment fragment, String path, int requestCode) {
        fragment.startActivityForResult(pathIntent(fragment.requireContext(), path), requestCode);
    }

    public static void startWithUri(Activity activity, Uri uri, int requestCode) {
        activity.startActivityForResult(uriIntent(activity, uri), requestCode);
    }

    public static void startWithUri(Fragment fragment, Uri uri, int requestCode) {
        fragment.startActivityForResult(uriIntent(fragment.requireContext(), uri), requestCode);
    }

    private static Intent pathIntent(Context context, String path) {
        Intent intent = new Intent(context, ClipImageActivity.class);
        intent.putExtra(EXTRA_SRC_FILE_PATH, path);
        return intent;
    }

    private static Intent uriIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, ClipImageActivity.class);
        intent.putExtra(EXTRA_SRC_URI, uri);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra(EXTRA_SRC_URI);
        if (!intent.hasExtra(EXTRA_SRC_FILE_PATH) && uri != null) {
            String path = copyToCache(uri);
            if (path != null) {
                intent.putExtra(EXTRA_SRC_FILE_PATH, path);
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies the picked image into the cache directory; null when it can't be read.
     */
    private String copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "clip_src");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
