package com.welriza.app.function.upload_avatar;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * Opens the system album to pick images. Results arrive in onActivityResult with
 * REQUEST_CODE_ALBUM: one picked image as getData, several as getClipData.
 */
public class AlbumPicker {
    //相册
    public static final int REQUEST_CODE_ALBUM = 33;

    public static void openAlbum(Activity activity) {
        openAlbum(activity, false);
    }

    /**
     * @param multiple true lets the user pick several images at once
     */
    public static void openAlbum(Activity activity, boolean multiple) {
        activity.startActivityForResult(albumIntent(multiple), REQUEST_CODE_ALBUM);
    }

    public static void openAlbum(Fragment fragment) {
        // Started from the fragment so the result is delivered to the fragment's onActivityResult.
        fragment.startActivityForResult(albumIntent(false), REQUEST_CODE_ALBUM);
    }

    private static Intent albumIntent(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        return intent;
    }
}
