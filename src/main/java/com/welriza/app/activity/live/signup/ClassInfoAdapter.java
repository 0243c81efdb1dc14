/*
 * Renders each item, either live or offline class info, as a web view holding its description
 * HTML. When the stored theme preference selects dark mode, the view applies a colour inversion.
 * backgroundColor and darkMode are static, so all instances share them. darkMode is refreshed in
 * each onCreateViewHolder, and backgroundColor in each holder constructor. setItems supplies the
 * list and rebinds every row.
 */
package com.welriza.app.activity.live.signup;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.live.new_api.LiveClassInfo;
import com.welriza.app.bean.offline.OfflineClassInfo;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.ThemeUtil;
import com.welriza.app.util.ViewUtil;
import com.welriza.app.widget.ZXWebView;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoAdapter extends RecyclerView.Adapter<ClassInfoAdapter.MyViewHolder> {
    /**
     * Set by each holder constructor from the theme's primary background attribute, then applied
     * to that holder's web view.
     */
    private static int backgroundColor;
    /**
     * Refreshed on every onCreateViewHolder and read by each holder's loadDesc.
     */
    private static boolean darkMode;
    private List<Object> items = new ArrayList<>();

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns the same value it stores.
     */
    public static int setBackgroundColor(int backgroundColor) {
        ClassInfoAdapter.backgroundColor = backgroundColor;
        return backgroundColor;
    }

    public static boolean isDarkMode() {
        return darkMode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item view is a ZXWebView built in code, and the holder casts itemView back to that
        // type.
        View pageView = new ZXWebView(parent.getContext());
        ClassInfoAdapter.MyViewHolder holder = new ClassInfoAdapter.MyViewHolder(pageView);
        // Dark mode is on only when the stored theme value is 101; 100 is the default when nothing
        // is stored.
        darkMode = PreferenceUtil.getInt(pageView.getContext(), "CURRENT_THEME", 100) == 101;
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Object item = items.get(position);
        // Example: if 24dp converts to 72 px, the web view gets 36 px left and right and 72 px top
        // and bottom.
        int sup = DensityUtil.dp2px(holder.itemView.getContext(), 24.0F);
        ViewUtil.setPadding(holder.webView, sup / 2, sup, sup / 2, sup);
        // Items must be LiveClassInfo or OfflineClassInfo, because every other type reaches the
        // cast to OfflineClassInfo.
        if (item instanceof LiveClassInfo) {
            holder.loadDesc(((LiveClassInfo)item).getDesp());
        } else {
            holder.loadDesc(((OfflineClassInfo)item).getDesp());
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Keeps the given list itself rather than a copy, then rebinds every row.
     */
    public void setItems(List items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * 页面Holder
     *
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ZXWebView webView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ClassInfoAdapter.setBackgroundColor(ThemeUtil.getThemeColor(itemView.getContext(), R.attr.backgroundPrimary, R.color.backgroundColorPrimary));
            this.webView = (ZXWebView)itemView;
            this.webView.setBackgroundColor(ClassInfoAdapter.getBackgroundColor());
        }

        public void loadDesc(String html) {
            // In dark mode the body gets the dark-scale class, which inverts colours at 0.9.
            // Images and videos are capped at the view width.
            String content = "<!DOCTYPE html>\n"
                    + "<html>\n"
                    + "<head>\n"
                    + "    <meta charset=\"UTF-8\">\n"
                    + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
                    + "    <style>\n"
                    + "        .dark-scale {                filter: invert(0.9);  -webkit-filter: invert(0.9);         }"
                    + "         video {\n"
                    + "            max-width: 100%;\n"
                    + "            height: auto;\n"
                    + "        }\n"
                    + "        img {\n"
                    + "            max-width: 100%;\n"
                    + "            height: auto;\n"
                    + "        }\n"
                    + "    </style>\n"
                    + "</head>\n"
                    + "<body class='"
                    + (ClassInfoAdapter.isDarkMode() ? "dark-scale" : "") + "'>"
                    + html
                    + "</body>\n"
                    + "</html>";
            WebView view = this.webView;
            // The base URL lets relative resource paths in the description resolve against the
            // static host.
            view.loadDataWithBaseURL("https://static.learnhub.example/", content, "text/html", "utf-8", null);
            JSHookAop.loadDataWithBaseURL(view, "https://static.learnhub.example/", content, "text/html", "utf-8", null);

        }
    }
}
