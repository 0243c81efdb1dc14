/*
 * Shows a full-screen popup with a translucent backdrop over a white list of five transaction-type
 * filters, with a check mark on the row whose value matches the constructor's filter value. The
 * adapter owns the items and the current filter value. Each row's holder forwards taps to the
 * adapter's shared item listener, which moves the check mark, hands the tapped item to the
 * registered OnFilterSelectedListener and closes the popup. Tapping the backdrop or pressing back
 * closes it without any callback.
 */
package com.welriza.app.activity.payment.quark;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class QuarkFilterPopup extends PopupWindow {

  private LinearLayout rootLayout;
  private RecyclerView filterList;
  /**
   * Optional; when null, a pick still moves the check mark and dismisses, but no one is told.
   */
  private OnFilterSelectedListener listener;

  public QuarkFilterPopup(Context context, String filterValue) {
    rootLayout = new LinearLayout(context);
    rootLayout.setBackgroundColor(Color.parseColor("#90000000"));
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

    filterList = new RecyclerView(context);
    filterList.setLayoutManager(new LinearLayoutManager(context));
    filterList.setBackgroundColor(Color.parseColor("#ffffff"));
    // WRAP_CONTENT leaves the area below the rows as part of rootLayout, so taps there reach the
    // root's click listener and close the popup.
    filterList.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    rootLayout.addView(filterList);
    setContentView(rootLayout);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    // A focusable popup plus a focusable root lets rootLayout receive the back key through its key
    // listener below.
    setFocusable(true);
    setOutsideTouchable(true);
    rootLayout.setFocusable(true);
    rootLayout.setFocusableInTouchMode(true);

    rootLayout.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes back so it only closes the popup; other keys return false and
        // pass on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          QuarkFilterPopup.this.dismiss();
          return true;
        }
        return false;
      }
    });
    // Rows set their own click listeners and take their taps, so only the backdrop area reaches
    // this one.
    rootLayout.setOnClickListener(new View.OnClickListener() {
      @SensorsDataInstrumented
      @Override
      public void onClick(View view) {
        QuarkFilterPopup.this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      }
    });

    // filterValue must not be null, because the adapter calls equals on it.
    FilterAdapter adapter = new FilterAdapter(filterValue);
    filterList.setAdapter(adapter);
  }

  public void setListener(OnFilterSelectedListener listener) {
    this.listener = listener;
  }

  public interface OnFilterSelectedListener {
    void onFilterSelected(FilterItem filterItem);
  }

  public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
    private List<FilterItem> items;
    private String filterValue;

    /**
     * Builds the fixed list in display order, with the first item's value empty and the other four
     * keyed deposit, withdraw, consumption and refund. Each is marked selected when its value
     * equals filterValue, so "" checks the first row and a value matching none leaves every row
     * unchecked.
     */
    public FilterAdapter(String filterValue) {
      items = new ArrayList();
      this.filterValue = filterValue;
      String[] filterNames = {"全部", "充值", "提现", "消费", "退费"};

      FilterItem item = new FilterItem();
      item.label = filterNames[0];
      item.value = "";
      item.selected = this.filterValue.equals("");
      FilterItem item1 = new FilterItem();
      item1.label = filterNames[1];
      item1.value = "deposit";
      item1.selected = this.filterValue.equals("deposit");
      FilterItem item2 = new FilterItem();
      item2.label = filterNames[2];
      item2.value = "withdraw";
      item2.selected = this.filterValue.equals("withdraw");
      FilterItem item3 = new FilterItem();
      item3.label = filterNames[3];
      item3.value = "consumption";
      item3.selected = this.filterValue.equals("consumption");
      FilterItem item4 = new FilterItem();
      item4.label = filterNames[4];
      item4.value = "refund";
      item4.selected = this.filterValue.equals("refund");

      items.add(item);
      items.add(item1);
      items.add(item2);
      items.add(item3);
      items.add(item4);
    }

    /**
     * One instance is shared by every holder. The callback fires even when the tapped row was
     * already selected, since selectItem's early return does not stop the rest of this method.
     */
    public ItemClickListener itemListener = new ItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        FilterAdapter.this.selectItem(position);
        if (QuarkFilterPopup.getListener(QuarkFilterPopup.this) != null) {
          QuarkFilterPopup.getListener(QuarkFilterPopup.this).onFilterSelected(FilterAdapter.this.items.get(position));
        }
        QuarkFilterPopup.this.dismiss();
      }
    };

    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quark_detail_filter, parent, false);
      FilterViewHolder holder = new FilterViewHolder(inflate);
      holder.setItemClickListener(this.itemListener);
      return holder;
    }

    public void onBindViewHolder(FilterViewHolder viewHolder, int position) {
      FilterItem item = items.get(position);
      viewHolder.nameView.setText(item.label);
      // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether checked or not.
      viewHolder.checkView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    /**
     * Ignores out-of-range positions and a tap on the value already current; otherwise marks only
     * the tapped item selected and records its value. Example: with filterValue "", a tap on
     * position 2 unchecks row 0, checks row 2 and sets filterValue to "withdraw"; a second tap on
     * row 2 returns early.
     */
    public void selectItem(int position) {
      if (position < 0 || position >= items.size() || items.get(position).value.equals(filterValue)) {
        return;
      }
      for (int i = 0; i < items.size(); i++) {
        if(i == position) {
          items.get(i).selected = true;
          filterValue = items.get(i).value;
        } else {
          items.get(i).selected = false;
        }
      }
      // A full refresh is used because two rows change at once: the old check goes and the new one
      // appears.
      notifyDataSetChanged();
    }
  }

  /**
   * label is the shown text, value the key handed back to the listener, and selected drives the
   * check icon.
   */
  public class FilterItem {
    public String label;
    public String value = "";
    public boolean selected;
  }

  public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameView;
    public ImageView checkView;
    public ItemClickListener itemClickListener;

    public FilterViewHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.tv_name);
      checkView = (ImageView) itemView.findViewById(R.id.iv_icon);
      itemView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener listener) {
      itemClickListener = listener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
      if (itemClickListener != null) {
        itemClickListener.onItemClick(view, getAdapterPosition());
      }
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
  }

  public static OnFilterSelectedListener getListener(QuarkFilterPopup popup) {
    return popup.listener;
  }
}
