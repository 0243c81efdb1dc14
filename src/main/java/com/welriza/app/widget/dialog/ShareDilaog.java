/*
 * Builds a bottom DialogPlus whose content is a four-column grid of share targets, each with a
 * label, an icon and an Umeng SHARE_MEDIA value. The constructor creates the grid and the dialog.
 * showDialog rebuilds the items, attaches a new ShareAdapter carrying the current
 * OnShareTargetListener, and shows the dialog. A tapped cell reports its adapter position to the
 * adapter's item listener, which dismisses the dialog and then passes the chosen target on to the
 * share listener.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareDilaog {
    /**
     * Read by index alongside shareNames and shareIcons; showDialog walks only as many indexes as
     * shareNames has, here five.
     */
    private static final com.umeng.socialize.bean.SHARE_MEDIA[] shareTargets = {
            com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN,
            com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE,
            com.umeng.socialize.bean.SHARE_MEDIA.QQ,
            com.umeng.socialize.bean.SHARE_MEDIA.QZONE,
            com.umeng.socialize.bean.SHARE_MEDIA.SINA,
            com.umeng.socialize.bean.SHARE_MEDIA.TENCENT,
            com.umeng.socialize.bean.SHARE_MEDIA.DOUBAN,
            null
    };
    /**
     * Its length sets how many targets appear, so shareIcons and shareTargets each need at least
     * that many entries.
     */
    private static final String[] shareNames = {
            "微信",
            "微信朋友圈",
            "QQ",
            "QQ空间",
            "新浪"
    };

    private static final int[] shareIcons = {
            R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_qq,
            R.drawable.umeng_socialize_qzone,
            R.drawable.umeng_socialize_sina
    };

    private Context context;

    public interface OnShareTargetListener {
        void onShareTargetSelected(com.umeng.socialize.bean.SHARE_MEDIA target);
    }

    public interface OnShareItemClickListener {
        void onItemClick(View v, int pos);
    }

    /**
     * Copied into the adapter inside showDialog, so it must be set before showDialog to reach the
     * grid that is shown.
     */
    private OnShareTargetListener listener;

    public void setOnShareListener(OnShareTargetListener listener) {
        this.listener = listener;
    }

    private DialogPlus dialog;

    private RecyclerView recyclerView;

    private ShareAdapter adapter;

    public ShareDilaog(Context context) {
        this.context = context;

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context,4));
        // The dialog is cancelable and anchored to the bottom of the screen, and the grid is its
        // whole content.
        dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(recyclerView))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .create();
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        
        // The dialog is closed only when isShowing() reports true.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public class ShareItem {
        public String label;
        public int iconRes;
        public com.umeng.socialize.bean.SHARE_MEDIA target;
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnShareItemClickListener clickListener;

        private TextView titleView;
        private ImageView iconView;

        /**
         * The whole cell is clickable, not just the icon or the title.
         */
        public ShareViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnShareItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Reports the holder's current adapter position, which indexes the adapter's item
                // list.
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {

        private List<ShareItem> items;

        /**
         * The same DialogPlus the outer class created; it is dismissed when a cell is tapped.
         */
        private DialogPlus dialog;

        private OnShareTargetListener shareListener;

        public ShareAdapter(List<ShareItem> items, DialogPlus dialog) {
            this.items = items;
            this.dialog = dialog;
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_share, parent, false);
            ShareViewHolder holder =  new ShareViewHolder(view);
            holder.setClickListener(itemClickListener);
            return holder;
        }

        public void setShareListener(OnShareTargetListener shareListener) {
            this.shareListener = shareListener;
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            final ShareItem item = items.get(position);
            holder.titleView.setText(item.label);
            holder.iconView.setImageResource(item.iconRes);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Dismisses the dialog first, then reports item.target: a tap on the cell at position 0
         * reports SHARE_MEDIA.WEIXIN.
         */
        private OnShareItemClickListener itemClickListener = new OnShareItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                dialog.dismiss();

                ShareItem item = items.get(pos);

                if (shareListener != null) {
                    shareListener.onShareTargetSelected(item.target);
                }
            }
        };
    }

    public void showDialog() {
        // Each call builds a fresh item list and adapter, pairing index i of the three arrays: i =
        // 2 gives the label QQ, the qq icon and SHARE_MEDIA.QQ.
        List<ShareItem> items = new ArrayList<>();

        for (int i = 0 ; i < shareNames.length; i++) {
            ShareItem item = new ShareItem();
            item.label = shareNames[i];
            item.iconRes = shareIcons[i];
            item.target = shareTargets[i];
            items.add(item);
        }

        adapter = new ShareAdapter(items,dialog);
        adapter.setShareListener(listener);
        recyclerView.setAdapter(adapter);

        dialog.show();
    }
}
