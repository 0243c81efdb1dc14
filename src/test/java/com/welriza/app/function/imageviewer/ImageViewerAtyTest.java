/*
 * Opens the image viewer on two local PNG files and checks paging and saving. png writes a small
 * bitmap into the cache folder and wraps its path in a UrlFileImageItem. The test starts
 * ImageViewerAty through its start helper, builds it from the captured intent, moves to the second
 * page, waits for that page's fragment to load its bitmap and taps download. Saved bytes are
 * caught by a stream registered for the gallery URI, and the last broadcast must ask for a media
 * scan.
 */
package com.welriza.app.function.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.user.SignedInBase;
import com.welriza.app.function.imageviewer.imageitem.BaseImageItem;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The image viewer pages through images and saves the shown one to the gallery. */
public class ImageViewerAtyTest extends SignedInBase {

    private UrlFileImageItem png(String name) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40×30 ARGB bitmap compressed to PNG gives a real, decodable file for the viewer to
            // load.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UrlFileImageItem item = new UrlFileImageItem();
        item.setPath(file.getPath());
        return item;
    }

    @Test
    public void swipesAndSavesTheShownImage() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<BaseImageItem> items = new ArrayList<>();
        items.add(png("a.png"));
        items.add(png("b.png"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 0 opens the viewer on the first item.
        ImageViewerAty.start(caller, items, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ImageViewerAty aty = Robolectric.buildActivity(ImageViewerAty.class, intent).setup().get();
        TextView index = aty.findViewById(R.id.tv_index);
        // The label shows position plus one over the item count: page 0 of two items reads 1/2,
        // page 1 reads 2/2.
        assertEquals("1/2", index.getText().toString());

        ((ViewPager) aty.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());
        // The ViewPager fragment adapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, so this tag finds the fragment for page 1.
        ImageViewerFrag page = (ImageViewerFrag) aty.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        // The page loads its bitmap asynchronously, and the save needs it loaded before download
        // is tapped.
        waitFor(() -> page.getBitmap() != null);
        // No media provider runs here: the viewer's first gallery insert gets id 1 and writes into memory.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(aty.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        tap(aty.findViewById(R.id.iv_download));
        waitFor(() -> toast() != null);
        assertEquals("保存图片成功", toast());
        // Any bytes in the registered stream show the image went through the content resolver to
        // the gallery entry.
        assertTrue(gallery.size() > 0);
        // Only the most recent broadcast is checked, the one sent after the image was written.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());
    }
}
