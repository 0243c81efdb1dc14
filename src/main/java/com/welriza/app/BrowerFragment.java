/*
 * Shows one web page in a custom web view with a progress bar and pull-to-refresh. newInstance
 * stores the URL in the arguments, and onCreateView inflates the layout and wires the views.
 * onActivityCreated then reads the URL back and loads it, so the arguments must hold a url, as
 * newInstance ensures. The web view is paused, resumed and destroyed along with the fragment.
 */
package com.welriza.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welriza.app.activity.BaseFragment;
import com.welriza.app.widget.ZXWebView;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class BrowerFragment extends BaseFragment {
    private ViewGroup rootView;
    private ZXWebView webView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    private void initViews(View root) {
        // The inflated root is kept as a ViewGroup so onDestroy can detach the web view from it.
        rootView = (ViewGroup) root;
        webView = root.findViewById(R.id.webView);
        swipeRefreshLayout = root.findViewById(R.id.swipelayout);
        swipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.themeColor));
        progressBar = root.findViewById(R.id.progressBar);
        webView.setLoadCallBack(new ZXWebView.LoadCallback() {
            @Override
            public void onProgress(int progress) {
                // Progress of 100 or more hides the bar. Any lower value shows and updates it, so
                // the bar reappears when a new load starts.
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onTitleReceived(String title) {
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops after a fixed 1000 ms delay rather than when the page
                // finishes, and the reload starts right after that delay is scheduled.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
                webView.reload();

            }
        });

    }

    public static BrowerFragment newInstance(String url) {
        BrowerFragment fragment = new BrowerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true after stepping back in the page history, or false when there is no web view or
     * no history to go back to.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The URL is loaded here rather than in onCreateView's caller, because webView is only
        // assigned by initViews during onCreateView. The same URL is then also handed to
        // JSHookAop.loadUrl.
        String url = getArguments().getString("url");
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brower, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The web view is detached from its parent before destroy is called on it.
            rootView.removeView(webView);
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
