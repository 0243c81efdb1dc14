/*
 * Follows an update check from the Me tab's Settings screen; checkUpdate signs in, opens Settings
 * and taps the check entry. The backend's release record decides the outcome: with version_code 38
 * the check ends in the up-to-date toast, with a release URL it shows UpdateDialog. Confirming
 * starts UpdateService, which the test runs by hand. Robolectric's DownloadManager fetches
 * nothing, so the test downloads the request's URI with OkHttp, writes the bytes to the request's
 * destination and marks the request successful, after which the service starts the install intent.
 */
package com.welriza.app.function.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welriza.app.R;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.activity.user.MeTestBase;
import com.welriza.app.activity.user.setting.SettingActivity;
import com.welriza.app.widget.dialog.UpdateDialog;
import com.welriza.backend.StartRoutes;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** Settings "检查更新" → UpdateDialog → UpdateService downloads the APK and installs it. */
public class UpdateServiceTest extends MeTestBase {

    private SettingActivity checkUpdate() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.tab_user));
        click(main.findViewById(R.id.iv_setting));
        SettingActivity settings = open(SettingActivity.class, next());
        click(settings.findViewById(R.id.tv_checkupdate));
        return settings;
    }

    @Test
    public void theInstalledVersionIsTheLatest() {
        // With version_code 38 the release is treated as no newer than the installed build, so the
        // check ends in a toast instead of a dialog.
        StartRoutes.State.of(backend.store()).release.addProperty("version_code", 38);
        checkUpdate();
        waitForToast("当前已是最新版本");
    }

    @Test
    public void aNewerReleaseIsDownloadedIntoAppStorageAndInstalled() throws Exception {
        // the published release lies on the backend stand-in
        StartRoutes.State.of(backend.store()).release.addProperty("url", backend.url() + "app-1.11.0.apk");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = checkUpdate();
        // The dialog appears only after the check's reply arrives, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The dialog title is the release version followed by "更新".
        assertEquals("1.11.0更新", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        click(dialog.findViewById(R.id.btn_confirm));

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // create then startCommand runs the service's onCreate and onStartCommand on the captured
        // intent with start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

        // the system's DownloadManager: fetch the request's address into its destination
        DownloadManager manager = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        // The service queues its request from another thread; exactly one request is expected.
        waitFor(() -> shadowManager.getRequestCount() == 1);
        waitForToast("开始下载");
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowManager.getRequest(0));
        byte[] apk = new OkHttpClient().newCall(new Request.Builder().url(request.getUri().toString()).build())
                .execute().body().bytes();
        // The request's destination is where the service looks for the finished APK; writing the
        // fetched bytes there does the system download's job.
        File file = new File(request.getDestination().getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk);
        }
        // The successful status is the state the service's thread waits for before asking for the
        // install.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // the service's thread sees the finished download and asks for the install
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through the app's FileProvider authority.
        assertEquals("com.welriza.app.fileprovider", install.getData().getAuthority());
        // The install must use update_apk/chiralzaixian.apk in app-specific external storage, the
        // same file the download was written to.
        File stored = new File(settings.getExternalFilesDir("update_apk"), "chiralzaixian.apk");
        assertEquals(file.getCanonicalPath(), stored.getCanonicalPath());
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(stored.toPath()));
        // A ZIP archive, and so an APK, begins with the byte 'P', a quick sign the fetched body is
        // the archive and not an error page.
        assertEquals('P', apk[0]);
    }
}
