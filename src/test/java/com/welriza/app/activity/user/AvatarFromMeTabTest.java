/*
 * Changes the avatar from the Me tab against the test backend. pickFromAlbum signs in, opens the
 * tab, taps the avatar and picks the album item. pickAndCrop then answers the album request with a
 * generated JPEG, builds the crop screen from the next request, confirms it and passes its result
 * back to the home screen. The tests compare the local user database with the user and upload
 * objects in the backend's store.
 */
package com.welriza.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.clipimage.ClipImageActivity;
import com.welriza.app.database.UserInfoDao;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.backend.AccountState;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import prefs.PrefKeys;

/** Change the avatar from the Me tab (album, crop, OSS upload, user info refresh). */
public class AvatarFromMeTabTest extends SignedInBase {

    /**
     * A 200×200 solid red JPEG in the cache dir gives the album result a real file to decode and
     * crop.
     */
    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app().getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Signs in, opens the Me tab, taps the avatar and picks "从相册选择"; returns the home. */
    private MainActivity pickFromAlbum() {
        signIn("13800000001");
        PreferenceUtil.putBoolean2(app(), PrefKeys.DISCLAIMER_AGREED, true);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_user).performClick();
        // Idling lets the tab switch finish before the avatar is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.iv_avatar));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the choice dialog is the album entry.
        dialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Answers the album with a photo and confirms the crop screen that the tab opens next. */
    private void pickAndCrop(MainActivity main) throws Exception {
        ShadowActivity shadow = shadowOf(main);
        // Requests come in order: first the album pick, then, after its result, the crop screen.
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        Intent clip = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        crop.findViewById(R.id.btn_confirm).performClick();
        // The crop result is delivered to the home screen as its own activity result, and the
        // upload starts from there.
        shadow.receiveResult(clip, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    @Test
    public void aCroppedAlbumImageBecomesTheAvatar() throws Exception {
        pickAndCrop(pickFromAlbum());

        String before = new UserInfoDao(app()).queryByUserId("10001").getAvatar();
        // Polls until the local avatar changes; String.valueOf turns a null starting value into
        // "null", so the comparison cannot throw.
        waitFor(() -> !String.valueOf(before).equals(new UserInfoDao(app()).queryByUserId("10001").getAvatar()));
        String avatar = backend.store().user("10001").avatar;
        assertEquals(avatar, new UserInfoDao(app()).queryByUserId("10001").getAvatar());
        assertTrue(avatar.contains("avatar_10001_"));
    }

    @Test
    public void aRefusedUploadKeepsTheAvatar() throws Exception {
        MainActivity main = pickFromAlbum();
        // Closing the session token on the backend makes the upload request be refused.
        backend.store().closeSession(PreferenceUtil.getStringWithDefault(app(), "tokenValue", ""));
        pickAndCrop(main);
        waitFor(() -> "上传头像失败".equals(toast()));

        // A refused upload must leave the stored avatar empty and put no object in the backend's
        // upload store.
        assertEquals("", backend.store().user("10001").avatar);
        assertTrue(backend.store().area(AccountState.class, null).ossObjects.isEmpty());
    }
}
