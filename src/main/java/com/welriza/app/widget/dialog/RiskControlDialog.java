/*
 * Shows a bottom-sheet WebView that loads a verification page from the API server and exposes a
 * JsBridge object to it under the name jsinterface. The page reports success or failure through
 * the bridge, and each bridge call is posted to the WebView's thread. On success the dialog is
 * dismissed and three strings go to the VerifyResultListener; on failure a toast is shown. If no
 * listener is set, a success report neither dismisses the dialog nor reports anything.
 */
package com.welriza.app.widget.dialog;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.welriza.app.R;
import com.welriza.app.network.ServerUrls;
import com.welriza.app.widget.ZXBottomFullDialog;

public class RiskControlDialog extends ZXBottomFullDialog {

    private final String tag = "RiskControlDialog";

    private WebView webView;

    private VerifyResultListener resultListener;

    @Override
    public String getDialogTag() {
        return tag;
    }

    /**
     * Shows the dialog under the fixed tag returned by getDialogTag.
     */
    @Override
    public void showDialog(FragmentManager manager) {
        super.show(manager,getDialogTag());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        webView = view.findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // The password-saving setting is only changed on API 18 and below.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowFileAccess(false);
        // The bridge is registered only on API 17 and above, where page script can call only
        // methods marked @JavascriptInterface.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsBridge(),"jsinterface");
        }
        // Removes any objects registered under these names, so the page reaches only the
        // jsinterface bridge.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Every navigation loads inside this same WebView instead of being handed to another app,
        // so the bridge stays available on the new page.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = ServerUrls.getApiUrl() + "sms/getAfsHtmlForApp";
        webView.loadUrl(url);
    }
    public class JsBridge {

        /**
         * JavaScript interface methods run off the main thread, so the work is posted to the
         * WebView. results must hold at least three entries, passed in order as scene, session id
         * and signature, and the dialog is dismissed before the listener runs.
         */
        @JavascriptInterface
        public void onVerifySuccess(final String[] results) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (resultListener != null) {
                        dismiss();
                        resultListener.onVerifyResult(results[0],results[1], results[2]);
                    }
                }
            });

        }

        @JavascriptInterface
        public String getScene() {
            return "";
        }

        /**
         * Logs the page's error text and shows a short failure toast on the main thread; the
         * dialog stays open.
         */
        @JavascriptInterface
        public void onVerifyError(final String e) {
            Log.d("风控滑块验证失败", e);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "验证失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    public void setResultListener(VerifyResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Building the content view also sets up the WebView, so the page starts loading as soon as
     * the view is created.
     */
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        View view = inflater.inflate(R.layout.dialog_risk_control2,parent,false);
        initWebView(view);
        return view;
    }

    public interface VerifyResultListener {
        void onVerifyResult(String scene,String sessionId, String sig);
    }
}
