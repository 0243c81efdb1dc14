/*
 * Shows one web page in a single-item RecyclerView; each bind loads the URL passed to the
 * constructor into a web view created for the holder. The background colour and a theme flag sit
 * in static fields, so every instance shares them and the last holder created sets the colour.
 */
package com.welriza.app.activity.live.signup;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.ViewUtil;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.widget.ZXWebView;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

public class ClassQAAdapter extends RecyclerView.Adapter<ClassQAAdapter.MyViewHolder> {

    private String url;

    public ClassQAAdapter(String url) {
        this.url = url;
    }

    /**
     * Static and written by each new view holder from the current theme, so every adapter instance
     * reads the value set last.
     */
    private static int backgroundColor;

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static int setBackgroundColor(int backgroundColor) {
        ClassQAAdapter.backgroundColor = backgroundColor;
        return backgroundColor;
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ZXWebView webView = new ZXWebView(parent.getContext());
        MyViewHolder viewHolder = new MyViewHolder(webView);
        // True only when the stored theme value is 101; an absent value defaults to 100 and gives
        // false.
        darkTheme = PreferenceUtil.getInt(parent.getContext(), "CURRENT_THEME", 100) == 101;
        return viewHolder;
    }

    private static boolean darkTheme ;

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // 24 dp is converted to pixels; the sides get half of it (12 dp) and the top and bottom
        // get all of it.
        int padding = DensityUtil.dp2px(holder.itemView.getContext(), 24.0F);
        ViewUtil.setPadding(holder.webView, padding / 2, padding, padding / 2, padding);
        holder.webView.loadUrl(url);
        // Passes the same view and URL to the Sensors Data hook after the page load is started.
        JSHookAop.loadUrl(holder.webView, url);
    }

    @Override
    public int getItemCount() {
        // Always one item, the single web page.
        return 1;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ZXWebView webView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            webView = (ZXWebView) itemView;
            // Reads the theme's primary background attribute, falling back to a colour resource,
            // then stores it in the shared static and applies it to this web view.
            setBackgroundColor(ThemeUtil.getThemeColor(itemView.getContext(), R.attr.backgroundPrimary, R.color.backgroundColorPrimary));
            webView.setBackgroundColor(getBackgroundColor());
        }
    }
}
