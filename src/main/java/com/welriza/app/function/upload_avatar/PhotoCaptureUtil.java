/*
 * Starts the system camera so it writes a full-size photo to a caller-chosen path, from either an
 * Activity or a Fragment. The result comes back in onActivityResult under REQUEST_CODE_CAPTURE.
 * Any file already at the path is deleted first. From Android N the file is shared through a
 * FileProvider under the package name plus ".fileprovider"; older versions use a plain file URI.
 * getTempPhotoPath gives a default path in the app's external pictures directory.
 */
package com.welriza.app.function.upload_avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

public class PhotoCaptureUtil {
    //拍照
    public static final int REQUEST_CODE_CAPTURE = 11;

    public static String getTempPhotoPath(Context context) {
        // getAbsolutePath has no trailing separator, so one is added before the name. For
        // example, ".../files/Pictures" becomes ".../files/Pictures/takephoto_temp.jpg", a file
        // inside the Pictures directory.
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "takephoto_temp" + ".jpg";
    }

    /**
     * If no app handles ACTION_IMAGE_CAPTURE, nothing is launched and no result ever arrives.
     */
    public static void takePhoto(Activity activity, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            File file = null;
            Uri uri;
            try {

                file = new File(path);
                // Clearing the old file means a photo from an earlier capture cannot be mistaken
                // for the new one.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null path makes new File throw, which the catch swallows. file then stays null and
            // no camera is started.
            if (null != file) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // With EXTRA_OUTPUT set, the camera saves the full image at this URI instead of
                // returning it in the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            }
        }
    }

    /**
     * Same steps as takePhoto, but the result goes to the fragment's onActivityResult. The
     * fragment must be attached, because getActivity and getContext are dereferenced.
     */
    public static void takePhotoFromFragment(Fragment fragment, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            File file = null;
            Uri uri;
            try {

                file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != file) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                fragment.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            }
        }
    }
}
