/*
 * Runs the tablet live room's cache button end to end. The student is enrolled, storage permission
 * is granted and a storage volume is added inside the app's files folder; tapping the button shows
 * VideoCacheDialog, whose first path choice starts ZXDownloadService. The service is built and
 * started by hand, and the test polls the OfflieVideoBean row until both sizes equal the seeded
 * video's length, then compares the file bytes. A second tap with the row present opens the
 * offline list, and a restart over a half-written file must still end with the whole video. The
 * @After step empties the table.
 */
package com.welriza.app.widget.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.live.live_play.LiveRoomTestBase;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.activity.user.offline.NewOfflineVideosAty;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.function.download.ZXDownloadService;
import com.welriza.backend.MeState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The tablet room's cache button downloads the replay into the app's offline store. */
public class VideoCacheDialogTest extends LiveRoomTestBase {

    @Test
    public void theChosenDefinitionIsDownloadedAndStored() throws Exception {
        signInStudent();
        // The signed-in student is enrolled in 10401 so the room can serve its replay.
        enroll("10001", 10401);
        // the seeded replay's first definition, on the stand-in's file route
        byte[] video = MeState.of(backend.store()).files.get("files/video/10401_fd.mp4");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's own storage volume, in the app's data folder
        shadowOf(App.getInstance().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("internal",
                new File(App.getInstance().getFilesDir(), "storage"), "手机存储", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        // The room is opened on 10401, the id the stored download row is later looked up by.
        LivePlayPadActivity a = open(LivePlayPadActivity.class,
                LivePlayPadActivity.buildIntent(App.getInstance(), "104", "10401", 0, false, true, false));
        // The room's "这里没听懂" text showing means the page has loaded before the cache button is
        // used.
        waitInRoom(() -> shows(a, "这里没听懂"));
        a.findViewById(R.id.ll_live_download).performClick();
        waitInRoom(() -> dialog(a) != null);
        RecyclerView paths = dialog(a).getView().findViewById(R.id.recyclerView);
        // Robolectric does no layout by itself, so the list is measured and laid out at 1080×1000;
        // without it there is no view holder for position 0.
        paths.measure(0, 0);
        paths.layout(0, 0, 1080, 1000);
        // Choosing the first listed storage path starts the download.
        paths.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("视频正在缓存中...", toast());

        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        // Only create goes through the controller; onStartCommand is called directly so the same
        // service object can be started again later with start id 2.
        ZXDownloadService service = Robolectric.buildService(ZXDownloadService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        waitInRoom(() -> {
            // The row is looked up by c_id 10401; both sizes equal to the video's length means the
            // download has finished.
            OfflieVideoBean b = DataSupport.where("c_id = ?", "10401").findFirst(OfflieVideoBean.class);
            return b != null && b.getTotal_size() == video.length && b.getDownloaded_size() == video.length;
        });
        OfflieVideoBean stored = DataSupport.where("c_id = ?", "10401").findFirst(OfflieVideoBean.class);
        // The stored path must lie under the app's files folder, where the added volume points.
        assertTrue(stored.getFile_path().startsWith(App.getInstance().getFilesDir().getPath()));
        assertArrayEquals(video, Files.readAllBytes(Paths.get(stored.getFile_path())));

        // a second tap finds the stored video and opens the offline list on its replay tab
        a.findViewById(R.id.ll_live_download).performClick();
        waitInRoom(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(NewOfflineVideosAty.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("whitchTab", 0));

        // a resumed download that the server answers with the whole body starts the file over
        File file = new File(stored.getFile_path());
        // Cutting the file to half the video's length leaves a partial download for the second
        // start to resume.
        Files.write(file.toPath(), Arrays.copyOf(video, video.length / 2));
        service.onStartCommand(start, 0, 2);
        // Waiting on length alone: the bytes are compared only once the file has reached full
        // size.
        waitInRoom(() -> file.length() >= video.length);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }

    @After
    public void forgetStoredVideos() {
        // the LitePal stand-in keeps its database open from test to test
        DataSupport.deleteAll(OfflieVideoBean.class);
    }

    /**
     * Returns the first VideoCacheDialog fragment whose view exists, or null while none has one,
     * so callers can poll for the shown dialog.
     */
    private static VideoCacheDialog dialog(LivePlayPadActivity a) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoCacheDialog && f.getView() != null) {
                return (VideoCacheDialog) f;
            }
        }
        return null;
    }
}
