/*
 * In-app browser: start passes a URL through the intent, onCreate loads it in the ZXWebView, and
 * the back key walks the page history before closing. A WebViewClient intercepts links: app-scheme
 * links go to an ACTION_VIEW intent, live registration links open the course detail page through
 * PageRouter and finish the browser, and live replay links open the phone or pad player. Progress
 * callbacks drive the progress bar, and the WebView follows the activity's pause, resume and
 * destroy.
 */
package com.welriza.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.welriza.app.R;
import com.welriza.app.activity.live.live_play.LivePlayActivity;
import com.welriza.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.welriza.app.util.DeviceUtils;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.ZXWebView;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowerActivity extends BaseActivity {

    private static final String PARAM_URL = "param_url";
    private ZXWebView webView;
    private ProgressBar progressBar;
    private TitleBar titleBar;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BrowerActivity.class);
        intent.putExtra(PARAM_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back steps through visited pages first and only closes the activity once the WebView has
        // no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brower);
        initViews();

        // Without the extra nothing is loaded; the same URL is also handed to the SensorsData
        // JSHookAop hook.
        if (getIntent().hasExtra(PARAM_URL)) {
            String url = getIntent().getStringExtra(PARAM_URL);
            webView.loadUrl(url);
            JSHookAop.loadUrl(webView, url);
        }

    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        webView.setLoadCallBack(new ZXWebView.LoadCallback() {
            @Override
            public void onProgress(int newProgress) {
                // 100 or more means the page finished, so the bar is hidden; e.g. 40 shows the bar
                // at 40.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onTitleReceived(String title) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (tryOpenLiveReg(BrowerActivity.this, url)) {
                    return;
                }
                if (tryOpenLiveReplay(BrowerActivity.this, url)) {
                    return;
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            @RequiresApi(api = 21)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Delegates to the string overload so both API levels share one set of rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView loading the URL itself; the checks run in this
                // order, so an app-scheme link is never tested as a live link.
                if (url.startsWith("app://www.courseapp.example")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (tryOpenLiveReg(BrowerActivity.this, url)) {
                    return true;
                } else if (tryOpenLiveReplay(BrowerActivity.this, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    public static boolean tryOpenLiveReg(BrowerActivity self, String url) {
        return self.handleLiveRegUrl(url);
    }

    public static boolean tryOpenLiveReplay(BrowerActivity self, String url) {
        return self.handleLiveReplayUrl(url);
    }

    private boolean handleLiveRegUrl(String url) {
        // Only URLs with a livereg fragment or a /page/livereg path are handled; anything else
        // returns false and loads normally.
        if (!(url.contains("#livereg") || url.contains("/page/livereg"))) {
            return false;
        }
        Log.d("zx_webview", "livereg");
        try {
            URL parsedUrl = new URL(url);
            String refPart = parsedUrl.getRef();
            String classIdStr = null;
            // Fragment form: the id is the second slash-separated part of the fragment, e.g.
            // fragment livereg/123?x=1 gives 123; a fragment without a slash yields no id and
            // returns false.
            if (refPart != null) {
                String[] refSplits = refPart.split("[/]");
                if (refSplits.length > 1) {
                    classIdStr = refSplits[1];
                    if (classIdStr.contains("?")) {
                        classIdStr = classIdStr.split("[?]")[0];
                    }
                }
            } else {
                // Path form: the id is what follows /page/livereg/ up to any query, e.g.
                // .../page/livereg/456?from=ad gives 456.
                String[] classIdSplits = url.split("/page/livereg/");
                if (classIdSplits.length > 1) {
                    classIdStr = classIdSplits[1];
                    if (classIdStr.contains("?")) {
                        classIdStr = classIdStr.split("[?]")[0];
                    }
                }
            }
            if (classIdStr != null) {
                HashMap<String, String> utm = new HashMap<>();
                // The query is split into name=value pairs that stay encoded; pairs without
                // exactly one equals sign, such as from or a=b=c, are skipped, so from=ad gives
                // {from: ad}.
                String queryString = Uri.parse(url).getEncodedQuery();
                if (!TextUtils.isEmpty(queryString)) {
                    String[] qs = queryString.split("&");
                    for (String q : qs) {
                        String[] qqs = q.split("=");
                        if (qqs != null && qqs.length == 2) {
                            utm.put(qqs[0], qqs[1]);
                        }
                    }
                }
                HashMap<String, Object> params = new HashMap<>();
                // A non-numeric id throws NumberFormatException, caught below, and the URL is
                // reported as unhandled.
                params.put("classId", Integer.parseInt(classIdStr));
                params.put("goodsType", 2);
                params.put("flag", "FLAG_ACTIVITY_SINGLE_TOP");
                params.put("enterPosition", 0);
                params.put("utmMap", utm);
                PageRouter.routeUrl(activityContext, PageRouter.routeNames.get("courseDetail"), params);
                finish();
            } else {
                return false;
            }


        } catch (MalformedURLException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean handleLiveReplayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Matches live/<digits>/<digits>/replay after a hash anywhere in the URL, e.g.
        // #live/12/34/replay gives groups 12 and 34; either group may be empty because the digits
        // are optional.
        Pattern pattern = Pattern.compile(".*#live\\/([0-9]*)\\/([0-9]*)\\/replay.*");
        Matcher matcher = pattern.matcher(url);
        boolean handled = matcher.matches();
        if (handled) {
            String classId = matcher.group(1);
            String url2 = matcher.group(2);
            // Large layouts open the pad player, others the phone player; the browser stays open.
            if (DeviceUtils.isLargeLayout(activityContext)) {
                LivePlayPadActivity.start(this, classId, url2, -1L, false);
            } else {
                LivePlayActivity.start(this, classId, url2, -1L, false);
            }
        }
        return handled;
    }

    public static ProgressBar getProgressBar(BrowerActivity self) {
        return self.progressBar;
    }
}
