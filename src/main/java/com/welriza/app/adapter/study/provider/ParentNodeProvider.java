/*
 * Binds ParentNode rows, showing the wrapped skill tree's title as styled text and an arrow icon
 * whose image and rotation follow the node's expanded state. A tap on the row goes to onClick,
 * which hands the node, its position and the skill tree id to the adapter's ParentClickListener.
 * This provider does not toggle expansion itself; that is left to the listener.
 */
package com.welriza.app.adapter.study.provider;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welriza.app.R;
import com.welriza.app.activity.study.KnowledgeChildNode;
import com.welriza.app.adapter.study.KnowledgeCourseAdapter;
import com.welriza.app.bean.node.ParentNode;
import com.welriza.app.util.DefaultSpanStyle;
import com.welriza.app.util.StyledText;

import com.chad.library.adapter.base.entity.node.BaseNode;
import org.jetbrains.annotations.NotNull;

public class ParentNodeProvider extends BaseNodeProvider {

    private KnowledgeCourseAdapter.ParentClickListener parentClickListener;

    public ParentNodeProvider(KnowledgeCourseAdapter.ParentClickListener parentClickListener) {
        super();
        this.parentClickListener = parentClickListener;
    }

    @Override
    public void convert(@NotNull BaseViewHolder baseViewHolder, BaseNode baseNode) {
        ParentNode node = (ParentNode) baseNode;
        baseViewHolder.setText(R.id.tv_title, new StyledText(node.getItem().skillTree.getText(), new DefaultSpanStyle()));
        ImageView arrow = baseViewHolder.findView(R.id.iv_state);
        // Both branches set the rotation and the image, so a recycled view never keeps the other
        // state's arrow: expanded gives rotation 0 with the collapse icon, and collapsed gives
        // rotation 90 with the enter icon.
        if (node.isExpanded()) {
            // The rotation step is skipped when findView finds no iv_state view.
            if (arrow != null) {
                arrow.setRotation(0);
            }
            baseViewHolder.setImageResource(R.id.iv_state, R.drawable.icon_card_shouqi);
        } else {
            if (arrow != null) {
                arrow.setRotation(90);
            }
            baseViewHolder.setImageResource(R.id.iv_state, R.drawable.icon_card_enter);
        }
    }

    // view type of this provider
    @Override
    public int getItemViewType() {
        return KnowledgeCourseAdapter.TYPE_PARENT;
    }

    // layout of this provider
    @Override
    public int getLayoutId() {
        return R.layout.list_item_knowledgepoint_child_new;
    }

    // click on a parent node
    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        ParentNode node = (ParentNode) data;
        KnowledgeChildNode childNode = node.getItem();
        // The skill tree id is read here so the listener does not need to unwrap the node's item.
        parentClickListener.onParentClick(node, position, childNode.skillTree.getId());
    }
}
