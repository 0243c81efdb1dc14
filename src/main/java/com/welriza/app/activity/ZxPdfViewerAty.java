package com.welriza.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.util.FileShareUtil;
import com.welriza.app.widget.TitleBar;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZxPdfViewerAty extends BaseActivity {

    private WebView webView;
    private TitleBar titleBar;
    private String filePath;
    private String title;
    private static final String FILE_PATH_KEY = "filepath";
    private static final String HTTPS_SCHEME = "https";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_pdf_viewer);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setRightIcon(R.drawable.icon_nav_share);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {
                // Empty paths are ignored. A path that no longer exists shows a toast instead of
                // sharing.
                if (TextUtils.isEmpty(filePath)) return;
                List<File> files = new ArrayList<>();
                File file = new File(filePath);
                if (!file.exists()) {
                    App.getInstance().showToastIcon("文件不存在: " + filePath, 0);
                    return;
                }
                files.add(file);
                FileShareUtil.shareFiles(ZxPdfViewerAty.this, files);
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // setSavePassword is applied only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // remove JavaScript interfaces the system may inject
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        Intent intent = getIntent();
        // With no path extra there is nothing to show, so the activity closes.
        if (intent.hasExtra(FILE_PATH_KEY)) {
            this.filePath = intent.getStringExtra(FILE_PATH_KEY);
            title = intent.getStringExtra("title");
            titleBar.setTitle(title);
            if (HTTPS_SCHEME.equalsIgnoreCase(Uri.parse(filePath).getScheme())) {
                // Passes 0 to replace the share icon, since a remote URL has no local file to
                // share.
                titleBar.setRightIcon(0);
                webSettings.setAllowUniversalAccessFromFileURLs(true);
                // Encoding the path keeps its own "?" and "&" from breaking the viewer's query
                // string.
                String url = "file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(filePath);
                webView.loadUrl(url);
                // Passes the same URL to the Sensors Data JS bridge hook.
                JSHookAop.loadUrl(webView, url);
            } else if (new File(filePath).exists()) {
                String url = "file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode("file://" + filePath);
                webView.loadUrl(url);
                JSHookAop.loadUrl(webView, url);
            } else {
                // A missing local file leaves the activity open with an empty WebView and only
                // shows a toast.
                App.getInstance().showToastIcon("文件不存在: " + filePath, 0);
            }

        } else {
            finish();
            return;
        }

    }

    /**
     * Sets the "title" and FILE_PATH_KEY extras that onCreate reads.
     */
    public static void startViewer(Context context, String title, String filePath) {
        Intent intent = new Intent(context, ZxPdfViewerAty.class);
        intent.putExtra("title", title);
        intent.putExtra(ZxPdfViewerAty.FILE_PATH_KEY, filePath);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is assigned before the early finish in onCreate, so it is set whenever onCreate
        // has run that far.
        webView.destroy();
    }
}
