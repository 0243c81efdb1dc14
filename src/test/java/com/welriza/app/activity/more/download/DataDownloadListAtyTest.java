/*
 * Checks the material download list with one mounted phone-storage volume added before each test.
 * A priced row asks for confirmation, charges student 10001 and writes the file into the first
 * resource folder. A student short of protons is refused and keeps the balance. Balances are read
 * from the backend store before and after, so the checks hold whatever the seeded balance is.
 * Downloads go through FileDownloader's service, bound in this process.
 */
package com.welriza.app.activity.more.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.app.function.download.StorageDirs;
import com.welriza.backend.MeState;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

/** A priced material is bought with protons and downloaded into the resource folder. */
public class DataDownloadListAtyTest extends MeTestBase {

    /**
     * Runs before every test, so each starts with this one volume, rooted at files/storage under
     * the app's private folder and reported as mounted.
     */
    @Before
    public void phoneStorage() {
        // the phone's own storage volume, in the app's data folder
        shadowOf(App.getInstance().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("internal",
                new File(App.getInstance().getFilesDir(), "storage"), "手机存储", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    @Test
    public void aPricedMaterialCostsProtonsAndIsSaved() {
        signIn();
        // The starting balance is read straight from the store and is the base for the final
        // check.
        int protons = MeState.of(backend.store()).protons("10001");
        // The write permission is granted before the screen opens, so the app already holds it
        // when the download starts.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the system's service manager: FileDownloader's service, bound in this process
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Any bindService to the SeparateProcessService component now receives this instance's
        // binder, so the downloader talks to a service living in the test process.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getInstance(), FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        DataDownloadListAty a = open(DataDownloadListAty.class, new Intent(App.getInstance(), DataDownloadListAty.class));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits for at least three rows, so that index 2 exists.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        View row = row(list, 2);
        assertEquals("热学专题讲义.pdf", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        click(row.findViewById(R.id.content));
        MaterialDialog cost = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载资料需花费20个质子，是否继续", cost.getContentView().getText().toString());
        click(cost.getActionButton(DialogAction.POSITIVE));
        // with phone storage only no storage choice is asked; FileDownloader posts its callbacks with a short delay: the clock must move on
        await(() -> "资料下载完成".equals(toast()));
        // The saved file is looked up in the first resource folder, where the download lands when
        // phone storage is the only volume.
        File saved = new File(StorageDirs.getResourceDirs(a)[0], "热学专题讲义.pdf");
        assertTrue(saved.length() > 0);
        assertEquals(protons - 20, MeState.of(backend.store()).protons("10001"));
    }

    @Test
    public void tooFewProtonsAreRefused() {
        signIn();
        MeState me = MeState.of(backend.store());
        // changeProtons takes a difference, so passing 10 minus the current balance leaves exactly
        // 10; a balance of 150 gives a change of -140.
        me.changeProtons("10001", 10 - me.protons("10001"), "test");
        DataDownloadListAty a = open(DataDownloadListAty.class, new Intent(App.getInstance(), DataDownloadListAty.class));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // At least six rows must be bound before row 5, the 50-proton material, is clicked.
        waitFor(() -> list.getAdapter().getItemCount() > 5);
        click(row(list, 5).findViewById(R.id.content));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()
                .equals("下载资料需花费50个质子\n您的质子数量不足"));
        // The refusal leaves the balance untouched at 10.
        assertEquals(10, me.protons("10001"));
    }
}
