/*
 * Covers the offline videos screen and how the player handles saved progress, with LitePal records
 * of OfflieVideoBean as the shared state. The first test writes a fully downloaded record and its
 * file and binds the download service in-process. It then opens the screen from the Me tab and
 * walks through list, play, edit, select all and delete. The second test saves a record with
 * progress, destroys the player right after setup and reads the record back. Both tests start by
 * deleting every stored record, so rows left by an earlier test cannot change what is listed or
 * found.
 */
package com.welriza.app.activity.user.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.ZXPlayerActivity;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.app.bean.db.OfflieVideoBean;
import com.welriza.app.function.download.ZXDownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab's offline videos list a stored replay, play it, and edit mode deletes it with its file. */
public class NewOfflineVideosAtyTest extends MeTestBase {

    @Test
    public void aStoredReplayIsListedAndDeleted() throws Exception {
        signIn();
        // the LitePal stand-in keeps its database open from test to test
        DataSupport.deleteAll(OfflieVideoBean.class);
        // The file name joins the title and the id 10401, and the bean's path points at this file,
        // so deleting the entry can remove it.
        File file = new File(App.getInstance().getFilesDir(), "光学漫谈[10401].mp4_encrypt");
        // 2048 zero bytes match the total and downloaded sizes set below, and those equal sizes
        // mark the video as finished.
        Files.write(file.toPath(), new byte[2048]);
        OfflieVideoBean bean = new OfflieVideoBean(10401, 104, "光学漫谈", "物理光学专题", "u", file.getPath(), "liveback");
        bean.setTotal_size(2048);
        bean.setDownloaded_size(2048);
        bean.save();
        // The permission is granted before any screen opens, so code that checks for storage
        // permission finds it held.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the system's service manager: the bound download service runs in this process
        ZXDownloadService service = Robolectric.buildService(ZXDownloadService.class).create().get();
        // Any bindService call for this component now receives the binder of the service built
        // above.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getInstance(), ZXDownloadService.class), service.onBind(null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        click(main.findViewById(R.id.offline_video_card));
        NewOfflineVideosAty a = open(NewOfflineVideosAty.class, next());
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = (RecyclerView) ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.recyclerView);
        // The stored video is expected at adapter row 1; row 0 is not checked.
        assertEquals("光学漫谈", ((TextView) row(list, 1).findViewById(R.id.tv_title2)).getText().toString());
        // The state column shows the 2048-byte size as 2.0KB, that is 2048 / 1024.
        assertEquals("2.0KB", ((TextView) row(list, 1).findViewById(R.id.tv_state)).getText().toString());

        // a finished video plays from its file
        click(row(list, 1));
        assertEquals(ZXPlayerActivity.class.getName(), next().getComponent().getClassName());

        click(a.findViewById(R.id.tv_edit));
        click(a.findViewById(R.id.tv_select_all));
        click(a.findViewById(R.id.tv_delete));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The count in the message is 1, the number of rows that select-all picked.
        assertEquals("点击确定将删除您 已选择的1个视频", dialog.getContentView().getText().toString());
        click(dialog.getActionButton(DialogAction.POSITIVE));
        // The file disappears asynchronously, so the test polls for it instead of checking once.
        waitFor(() -> !file.exists());
        // Once the record matched by c_id 10401 is gone, no row should remain in the list.
        assertTrue(DataSupport.where("c_id = ?", "10401").find(OfflieVideoBean.class).isEmpty());
        assertFalse(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void closingThePlayerBeforeTheVideoLoadsKeepsTheSavedProgress() {
        DataSupport.deleteAll(OfflieVideoBean.class);
        // No file exists at this path; the test depends only on the record.
        OfflieVideoBean bean = new OfflieVideoBean(10401, 104, "光学漫谈", "物理光学专题", "u", "光学漫谈[10401].mp4_encrypt", "liveback");
        bean.setTotal_size(2048);
        bean.setDownloaded_size(2048);
        // 40 is the progress value that must survive the player closing.
        bean.setProgress(40);
        bean.save();

        // closed before the player reports the video's duration
        ZXPlayerActivity.start(Robolectric.setupActivity(Activity.class), bean);
        // setup is followed at once by destroy, with no playback callbacks in between, so the
        // player never learns the video's duration.
        Robolectric.buildActivity(ZXPlayerActivity.class, next()).setup().destroy();
        // The record is found by c_id 10401 and parent_id 104, the first two constructor values,
        // and its progress must still be exactly 40.
        assertEquals(40f, DataSupport.where("c_id = ? and parent_id = ?", "10401", "104").findFirst(OfflieVideoBean.class).getProgress(), 0f);
    }
}
