/*
 * Binds the group-title rows of the offline video list. It inflates the title layout into a
 * GroupTitleViewHolder and sets the title text. In edit mode it also shows a check icon that
 * mirrors the group's checked flag. Clicks on that icon go to the CheckListener passed to the
 * constructor, which toggles the state and rebinds the row. The edit-mode flag is read on every
 * bind and changed through setEditMode, and a bind outside edit mode clears the group's checked
 * flag.
 */
package com.welriza.app.adapter.offline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welriza.app.R;
import com.welriza.app.bean.video.DownloadVideoBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GroupTitleProvider extends BaseItemProvider<DownloadVideoBean> {
    /**
     * Taken from the adapter at construction and later changed by setEditMode; a change shows only
     * once rows are bound again.
     */
    private boolean editMode;
    private CheckListener checkListener;

    public interface CheckListener {
        void onCheck(DownloadVideoBean bean, int position);
    }
    public GroupTitleProvider(boolean editMode, CheckListener checkListener) {
        // Registers the check icon as a child click target, so onChildClick receives its clicks.
        addChildClickViewIds(R.id.iv_title_check);
        this.editMode = editMode;
        this.checkListener = checkListener;
    }

    /**
     * Caches both views once per row; the casts in convert work because onCreateViewHolder always
     * creates this type.
     */
    public static class GroupTitleViewHolder extends BaseViewHolder {
        public ImageView checkIcon;
        public TextView titleView;

        public GroupTitleViewHolder(View view) {
            super(view);
            checkIcon = (ImageView) view.findViewById(R.id.iv_title_check);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    @Override
    @NotNull
    public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offline_videos_group_title, parent, false);
        return new GroupTitleViewHolder(view);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, DownloadVideoBean item) {
        bindGroupTitle((GroupTitleViewHolder) helper, item);
    }

    @Override
    public void convert(@NotNull BaseViewHolder helper, DownloadVideoBean item, @NotNull List<?> payloads) {
        // Partial updates from the adapter's setData arrive here; the payload content is not read,
        // and the row is bound in full.
        super.convert(helper, item, payloads);
        bindGroupTitle((GroupTitleViewHolder) helper, item);
    }

    private void bindGroupTitle(@NotNull GroupTitleViewHolder helper, DownloadVideoBean item) {

        // Rows of another type, and titles without a GroupItem2, are left untouched.
        if (item.getType() == OfflineVideoAdapter.TYPE_GROUP_TITLE) {
            OfflineVideoAdapter.GroupItem2 groupTitle = item.getGroupTitle();
            if (groupTitle == null) {
                return;
            }
            // Leaving edit mode clears the selection on the shared GroupItem2 itself, not only on
            // the view, so it stays cleared when edit mode returns.
            if (!editMode) {
                groupTitle.is_checked = false;
            }
            helper.titleView.setText(groupTitle.title);

            if (editMode) {
                helper.checkIcon.setVisibility(View.VISIBLE);
                helper.checkIcon.setImageResource(groupTitle.is_checked ? R.drawable.icon_pitch_on : R.drawable.icon_check_normal);
            } else {
                helper.checkIcon.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, DownloadVideoBean data, int position) {
        // Only a click on the check icon reaches the listener.
        if (view.getId() == R.id.iv_title_check) {
            checkListener.onCheck(data, position);
        }
    }

    // item view type handled by this provider
    @Override
    public int getItemViewType() {
        return OfflineVideoAdapter.TYPE_GROUP_TITLE;
    }

    // layout of this provider's items
    @Override
    public int getLayoutId() {
        return R.layout.list_item_offline_videos_group_title;
    }
}
