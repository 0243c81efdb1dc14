/*
 * Displays a sub-class's courseware page in a WebView inside a fragment, or an empty view when
 * there is none. onCreate reads the id and the device type from the arguments. onCreateView
 * configures the WebView and subscribes to its load events, and onViewCreated then calls
 * loadCourseware when an id is present. A successful response copies persisted HTTP cookies into
 * the WebView before loading the courseware URL. Each completed load injects a script that routes
 * image taps to the ImageJsBridge registered as imagelistner, which opens remote images directly
 * and decodes inline base64 images to a cache file first.
 */
package com.welriza.app.activity.live.live_play;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseFragment;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.api.rxjava.ZXSubscriber;
import com.welriza.app.bean.live.CourseWareResponse;
import com.welriza.app.function.imageviewer.ImageViewerAty;
import com.welriza.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.welriza.app.function.outline_image.OutlineImageHandle;
import com.welriza.app.network.ApiClient;
import com.welriza.app.util.ImageUtils;
import com.welriza.app.widget.WebViewLoader;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import api.LiveClassApi;

import rx.Subscriber;

public class LiveOutlineFragment extends BaseFragment{

    private ProgressBar progressBar;
    private WebView webView;
    private RelativeLayout container;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private LiveClassApi apiService = ApiClient.getApiRetrofit().create(LiveClassApi.class);

    private String subClassId;

    private OutlineImageHandle imageHandle;

    /**
     * Holds the argument value, or "phone" by default; only "pad" changes the layout in
     * onCreateView.
     */
    private String deviceType = "phone";

    public class ImageJsBridge{
        private Context context;

        public ImageJsBridge(Context c){
            this.context = c;
        }

        @JavascriptInterface
        public void openImage(String image){
            // Each branch adds one item to this list and opens the viewer at index 0, so the
            // viewer is handed a single image.
            List imageItems = new ArrayList<>();
            if (TextUtils.isEmpty(image)) {
                return;
            }
            // Remote URLs need no decoding, so the viewer opens at once with the URL as the item
            // path.
            if (image.startsWith("http")) {
                UrlFileImageItem item = new UrlFileImageItem();
                item.setPath(image);
                imageItems.add(item);
                ImageViewerAty.start(getContext(), imageItems, 0);
            }
            if (image.startsWith("data:image")) {
                // The dialog and the task must be made on the main thread, so the work is
                // posted there from the script thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ZXProgressDialog dialog = new ZXProgressDialog(getContext());
                        // Decoding runs in doInBackground and the viewer opens in onPostExecute on
                        // the main thread, with the progress dialog shown in between.
                        new AsyncTask<String, Void, String> () {
                            @Override
                            public String doInBackground(String... params) {
                                // params[0] is the data URI with its first 22 characters removed
                                // by the execute call below.
                                String partBase64 = params[0];
                                Bitmap bitmap = ImageUtils.decodeBase64Bitmap(partBase64);
                                // Every inline image is written under the same file name, so each
                                // tap replaces the previous file, which is deleted first.
                                File cacheFile = new File(App.getInstance().getExternalCacheDir(), "base64_temp.jpeg");
                                if (cacheFile.exists()) {
                                    cacheFile.delete();
                                }
                                if (bitmap != null) {
                                    ImageUtils.saveBitmap(cacheFile.getAbsolutePath(), bitmap);
                                    // The bitmap is recycled once it is saved, since only the file
                                    // path is passed on.
                                    if (!bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                    return cacheFile.getAbsolutePath();
                                }
                                // When decoding yields no bitmap, nothing is written and null
                                // becomes the result.
                                return null;
                            }

                            @Override
                            public void onPreExecute() {
                                dialog.show();
                            }

                            @Override
                            public void onPostExecute(String s) {
                                // Skips opening the viewer when the fragment has left its activity
                                // while decoding ran.
                                if ( isDetached() || getActivity() == null ) {
                                    return;
                                }
                                dialog.dismiss();
                                UrlFileImageItem item = new UrlFileImageItem();
                                item.setPath(s);
                                imageItems.add(item);
                                ImageViewerAty.start(getContext(), imageItems, 0);
                            }
                        }.execute(image.substring(22));
                    }
                });
            }
        }
    }


    // 给页面中每张图片加点击事件，通过 imagelistner 打开图片
    private void injectImageClickScript() {
        // Gives each img element present at that moment its own click listener, which reads its
        // src attribute and passes it to openImage. Images added to the page afterwards get no
        // listener.
        webView.loadUrl("javascript:(function () {\n" +
                "    var imgList = document.getElementsByTagName(\"img\");\n" +
                "    for (var i = 0, len = imgList.length; i < len; i++) {\n" +
                "        var img_ = imgList[i];\n" +
                "        img_.addEventListener(\"click\", function () {\n" +
                "            var img_src = this.getAttribute(\"src\");\n" +
                "            window.imagelistner.openImage(img_src);\n" +
                "        });\n" +
                "    }\n" +
                "})()");
        JSHookAop.loadUrl(webView, "javascript:(function () {\n" +
                "    var imgList = document.getElementsByTagName(\"img\");\n" +
                "    for (var i = 0, len = imgList.length; i < len; i++) {\n" +
                "        var img_ = imgList[i];\n" +
                "        img_.addEventListener(\"click\", function () {\n" +
                "            var img_src = this.getAttribute(\"src\");\n" +
                "            window.imagelistner.openImage(img_src);\n" +
                "        });\n" +
                "    }\n" +
                "})()");
    }

    @Deprecated
    private void injectLegacyImageScript() {
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "var images = {list : []};" +
                "objs = [].slice.call(objs);" +
                "objs.forEach(function(item, index) {" +
                "images.list[index] = item.getAttribute(\"src\");" +
                "item.onclick = function() {" +
                "window.imagelistner.openImage(item.getAttribute(\"src\"), index, objs.length, JSON.stringify(images));" +
                "}" +
                "})" +
                "})()");
        JSHookAop.loadUrl(webView, "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "var images = {list : []};" +
                "objs = [].slice.call(objs);" +
                "objs.forEach(function(item, index) {" +
                "images.list[index] = item.getAttribute(\"src\");" +
                "item.onclick = function() {" +
                "window.imagelistner.openImage(item.getAttribute(\"src\"), index, objs.length, JSON.stringify(images));" +
                "}" +
                "})" +
                "})()");
    }

    /**
     * Arguments go through a Bundle so that onCreate can read them back when the system recreates
     * the fragment.
     */
    public static LiveOutlineFragment newInstance(String subClassId, String deviceType) {
        LiveOutlineFragment fragment = new LiveOutlineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subClassId", subClassId);
        bundle.putString("deviceType", deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * progressBar is hidden on any answer or error. The WebView is shown only for code 1 with
     * courseware.
     */
    private void loadCourseware() {
        apiService.getCourseware(subClassId)
                .compose( bindToLifecycle() )
                .compose( RxSchedulers.<CourseWareResponse>applySchedulers() )
                .subscribe( new ZXSubscriber<CourseWareResponse>(getContext()) {
                    @Override
                    public void onNext(CourseWareResponse courseWareResponse) {
                        super.onNext(courseWareResponse);
                        progressBar.setVisibility(View.GONE);
                        if ( courseWareResponse.getCode() == 1 ) {
                            if ( courseWareResponse.hasCourseware ) {
                                //有课程大纲
                                syncCookies(courseWareResponse.courseware_url);
                                webView.loadUrl(courseWareResponse.courseware_url);
                                JSHookAop.loadUrl(webView, courseWareResponse.courseware_url);
                                webView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }else {
                                webView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                //显示无大纲界面
                            }
                        }else {
                            String msg = courseWareResponse.getMsg();
                            // A "NotLogin" message is not shown; any other failure message is
                            // shown as a toast as it arrives.
                            if( !"NotLogin".equals(msg) ){
                                App.getInstance().showToast(courseWareResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Copies the persisted cookies that match the URL into the WebView's CookieManager. URLs other
     * than http and https return early, since HttpUrl.parse gives null for them.
     */
    private void syncCookies(String url){
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        // A new jar over the shared-preferences store reads the persisted cookies, and
        // loadForRequest keeps only those that apply to this URL.
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
        List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(url));
        Log.d(className, "syncCookies: "+ cookies.size());
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for ( Cookie cook : cookies ) {
            // Builds a Set-Cookie style string: for example, name sid, value 42 and path / give
            // "sid=42; path=/; domain=" followed by the cookie's domain. The string is stored
            // under that domain rather than the full URL.
            StringBuilder sbValue = new StringBuilder(50);
            sbValue.append(cook.name());
            sbValue.append("=");
            sbValue.append(cook.value());
            sbValue.append("; ");
            sbValue.append("path=");
            sbValue.append(cook.path());
            sbValue.append("; ");
            sbValue.append("domain=");
            sbValue.append(cook.domain());
            manager.setCookie(cook.domain(), sbValue.toString());
        }
        // API 21 and up persist the cookies with flush. Older versions need the CookieSyncManager
        // instance created before sync can be called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.flush();
        }else {
            CookieSyncManager.createInstance(getContext());
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep null and "phone", and onViewCreated then skips the
        // load because subClassId is empty.
        if ( getArguments() == null ) {
            return;
        }
        subClassId = getArguments().getString("subClassId", "");
        deviceType = getArguments().getString("deviceType", "phone");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates with the container's context, so container must not be null here.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_live_outline, container, false);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        emptyImage = (ImageView)view.findViewById(R.id.iv_empty);
        emptyText = (TextView)view.findViewById(R.id.tv_empty);
        webView = (WebView)view.findViewById(R.id.webView);
        this.container = (RelativeLayout)view.findViewById(R.id.rl_container);

        // Pad mode swaps the container background, makes the WebView transparent, shrinks the
        // empty text to size 10 and uses the pad empty icon.
        if ( "pad".equals(deviceType) ) {
            this.container.setBackground(getContext().getResources().getDrawable(R.drawable.bg_live_below_corner));
            webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            emptyText.setTextSize(10);
            emptyImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_live_outline_pad_empty));
        }

        // The WebView stays hidden until loadCourseware finds courseware or a load completes.
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        // Password saving is turned off only on API 18 and below.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
            webSettings.setSavePassword(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);//设置使支持javascript脚本
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // A wide viewport with overview mode and zoom lets a page wider than the screen fit its
        // width and still be pinch-zoomed, without on-screen zoom buttons.
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Removes any objects registered under these three names from the page's script scope. The
        // same removal is repeated after the bridge is added below.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // Each onNext hides the page behind the progress bar. onCompleted shows the page again,
        // hides the bar and injects the image-click script into the loaded document.
        WebViewLoader.observeLoad(webView)
                .compose( bindToLifecycle() )
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        injectImageClickScript();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        webView.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

        // The bridge is added only on API 17 and up, where page script can reach only methods
        // marked @JavascriptInterface. On older versions window.imagelistner is absent, so image
        // taps do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(new ImageJsBridge(getContext()), "imagelistner");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // An empty id skips the request and leaves the WebView hidden.
        if ( TextUtils.isEmpty(subClassId) ) {
            return;
        }
        loadCourseware();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The true argument also removes disk-cached files. After that the reference is dropped
        // and a garbage collection is requested.
        if (webView != null) {
            webView.clearCache(true);
            webView.removeAllViews();
            webView = null;
            if (imageHandle != null) {
                imageHandle.clearCache();
            }
            Runtime.getRuntime().gc();
        }
    }
}
