/*
 * Wraps one vertically scrolling RecyclerView that serves as a single tab page. The owner supplies
 * the adapter and adds the view to the pager.
 */
package com.welriza.app.activity.live.mycourse;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.util.DensityUtil;

/**
 * 课程 ViewPager ViewHolder
 */
public class MySubclassHolder {

	private Context context;
	private RecyclerView recyclerView;

	public MySubclassHolder(Context context) {
		this.context = context;

		recyclerView = new RecyclerView(context);
		// With clipToPadding off, rows scroll through the 8 dp top and 65 dp bottom padding
		// instead of being clipped there.
		recyclerView.setClipToPadding(false);
		recyclerView.setPadding(0, DensityUtil.dp2px(8), 0, DensityUtil.dp2px(65));
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
	}

	public View getView() {
		return recyclerView;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		recyclerView.setAdapter(adapter);
	}
}
