/*
 * Writes a tiny PDF header into a file with a non-ASCII name and opens it through
 * ZxPdfViewerAty.startViewer. It then checks the viewer's title, the pdf.js URL it loads and the
 * share intent it sends.
 */
package com.welriza.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.welriza.app.BackendTest;
import com.welriza.app.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The PDF viewer: a downloaded file opens in the pdf.js asset page and can be shared. */
public class ZxPdfViewerAtyTest extends BackendTest {

    @Test
    public void aDownloadedPdfOpensInPdfJsAndIsShared() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        File pdf = new File(caller.getFilesDir(), "讲义.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n".getBytes());
        }
        ZxPdfViewerAty.startViewer(caller, "讲义", pdf.getAbsolutePath());
        // The viewer is built from the intent startViewer recorded on the caller, not started
        // directly.
        ZxPdfViewerAty aty = Robolectric.buildActivity(ZxPdfViewerAty.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        assertEquals("讲义", ((TextView) aty.findViewById(R.id.tv_title)).getText().toString());
        // The file URL is passed as a single Uri.encode'd query value, so slashes and the
        // non-ASCII name are escaped inside file=.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode("file://" + pdf.getAbsolutePath()),
                shadowOf((WebView) aty.findViewById(R.id.webView)).getLastLoadedUrl());

        aty.findViewById(R.id.ib_right).performClick();
        Intent chooser = shadowOf(aty).getNextStartedActivity();
        // The share goes through a chooser; the actual ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.welriza.app.fileprovider/files/" + Uri.encode("讲义.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
