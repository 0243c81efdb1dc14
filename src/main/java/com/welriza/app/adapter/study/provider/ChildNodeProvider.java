/*
 * Binds ChildNode rows, each wrapping a Course, into the course row layout and routes taps to the
 * adapter's listeners. convert derives the status label and its colour from Course.getLearnState.
 * It shows the landmark icon only for a course type of 2, and in edit mode it shows the add button
 * only for courses not yet finished. Colours are resolved once in the constructor and reused, and
 * onChildClick tells the row container from the add button by view id.
 */
package com.welriza.app.adapter.study.provider;

import android.view.View;

import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.adapter.study.KnowledgeCourseAdapter;
import com.welriza.app.bean.Course;
import com.welriza.app.bean.node.ChildNode;
import com.welriza.app.util.ThemeUtil;

import com.chad.library.adapter.base.entity.node.BaseNode;
import org.jetbrains.annotations.NotNull;

public class ChildNodeProvider extends BaseNodeProvider {
    public static final int STATE_LOCKED_FLAG = 1;
    public static final int STATE_FLAG_TWO = 1 << 1;

    private int colorThird;
    private int colorGreen;
    private int colorOrange;
    /**
     * Holds KnowledgeCourseAdapter.MODE_NORMAL or MODE_EDIT, and only MODE_EDIT changes what
     * convert binds.
     */
    private int mode;

    private KnowledgeCourseAdapter.CourseItemClickListener childClickListener;
    private KnowledgeCourseAdapter.ChildClickListener childAddListener;

    public ChildNodeProvider(int mode, KnowledgeCourseAdapter.CourseItemClickListener childClickListener, KnowledgeCourseAdapter.ChildClickListener childAddListener) {
        super();
        this.mode = mode;
        this.childClickListener = childClickListener;
        this.childAddListener = childAddListener;
        // Theme colours are resolved once here, from the app (the provider has no context yet), and
        // reused for every bound row.
        colorThird = ThemeUtil.getThemeColor(App.getInstance(), R.attr.textColorThird, R.color.textColorThird);
        colorGreen = ThemeUtil.getThemeColor(App.getInstance(), R.attr.brandColorGreen, R.color.brandColorGreen);
        colorOrange = ThemeUtil.getThemeColor(App.getInstance(), R.attr.brandColorOrange, R.color.brandColorOrange);

        // Only views registered here reach onChildClick, so removing an id silences taps on that
        // view.
        addChildClickViewIds(R.id.container, R.id.iv_add);
    }

    // view type of this provider
    @Override
    public int getItemViewType() {
        return KnowledgeCourseAdapter.TYPE_CHILD;
    }

    // layout of this provider
    @Override
    public int getLayoutId() {
        return R.layout.list_item_course_new;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        ChildNode node = (ChildNode) baseNode;
        baseViewHolder.setText(R.id.tv_title, node.getCourse().getText());
        baseViewHolder.setText(R.id.tv_subtitle, node.getCourse().getDesp());
        // iv_state is hidden first because rows are recycled, and only the LOCKED case below shows
        // it again.
        baseViewHolder.setGone(R.id.iv_state, true);

        // In normal mode iv_add keeps whatever visibility the layout gives it.
        if (mode == KnowledgeCourseAdapter.MODE_EDIT) {
            // Example: a course with endAt 0 and unlocked 0 is LEARNING or LOCKED and gets the
            // button, while one with endAt set or unlocked 1 does not.
            baseViewHolder.setVisible(R.id.iv_add, node.getCourse().getLearnState() != Course.LearnState.FINISHED && node.getCourse().getLearnState() != Course.LearnState.FINISHED_FORCE);
        }

        // 显示地图图标
        baseViewHolder.setGone(R.id.iv_landmark, node.getCourse().getType() != 2);
        // Every LearnState value has a case, so the tv_state text and colour are rewritten on each
        // rebind.
        switch (node.getCourse().getLearnState()) {
            case LOCKED:
                baseViewHolder.setText(R.id.tv_state, "未开始");
                baseViewHolder.setTextColor(R.id.tv_state, colorThird);
                baseViewHolder.setGone(R.id.iv_state, false);
                break;
            case LEARNING:
                baseViewHolder.setText(R.id.tv_state, "进行中");
                baseViewHolder.setTextColor(R.id.tv_state, colorOrange);
                break;
            case FINISHED:
                baseViewHolder.setText(R.id.tv_state, "已完成");
                baseViewHolder.setTextColor(R.id.tv_state, colorGreen);
                break;
            case FINISHED_FORCE:
                // FINISHED_FORCE uses the same muted colour as LOCKED, but it still counts as
                // finished for the add button above.
                baseViewHolder.setText(R.id.tv_state, "已解锁");
                baseViewHolder.setTextColor(R.id.tv_state, colorThird);
                break;
        }
        // The label joins the prefix with the raw difficulty integer, so a difficulty of 3 gives
        // "难度 3".
        baseViewHolder.setText(R.id.tv_diffculty, "难度 " + node.getCourse().getDiffcult());
    }

    // click on the container or the add button
    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        ChildNode node = (ChildNode) data;
        // Both listeners are called without null checks, so the adapter must be given non-null
        // listeners for both ids registered in the constructor.
        if (view.getId() == R.id.container) {
            childClickListener.onChildClick(node, position, helper);
        } else if (view.getId() == R.id.iv_add) {
            childAddListener.onChildAdd(node, position);
        }
    }
}
