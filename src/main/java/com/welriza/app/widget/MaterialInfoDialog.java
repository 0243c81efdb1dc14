/*
 * Shows a bottom dialog listing materials by name and quantity. newInstance stores the list in the
 * fragment arguments as a Serializable. createContentView builds a white view with rounded top
 * corners, a close button and an empty RecyclerView. onActivityCreated then reads the list back
 * into materials and attaches an adapter that reads that field. Only an instance whose list
 * survives the Serializable cast can be created.
 */
package com.welriza.app.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.order.Order3;
import com.welriza.app.util.DensityUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MaterialInfoDialog extends ZXBottomDialog {
	private RecyclerView recyclerView;
	/**
	 * Empty until onActivityCreated replaces it with the list from the arguments.
	 */
	private List<Order3.MaterialInfo> materials = new ArrayList<>(0);

	public static MaterialInfoDialog newInstance(List<Order3.MaterialInfo> materials) {
		Bundle args = new Bundle();
		// The cast throws ClassCastException if the given List implementation is not Serializable;
		// ArrayList is.
		args.putSerializable("list", (Serializable) materials);

		MaterialInfoDialog fragment = new MaterialInfoDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// recyclerView is assigned in createContentView, so that method must have run before this
		// point. This unchecked cast reads back the list stored by newInstance.
		materials = (List<Order3.MaterialInfo>) getArguments().getSerializable("list");

		MaterialAdapter adapter = new MaterialAdapter();
		recyclerView.setAdapter(adapter);
	}

	@Override
	public View createContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
		View view = inflater.inflate(R.layout.dialog_material_info, parent, false);
		{
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			float r = DensityUtil.dp2px(5.0F);
			// Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
			// the top corners are rounded, by 5 dp.
			background.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
			view.setBackground(background);
		}

		{
			view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
				public void onClick(View view) {
					dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
		}

		{
			recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
			recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		}

		return view;
	}

	public static class Item implements Parcelable {

		public String name;
		public int quantity;

		/**
		 * Fields must be read in the order writeToParcel writes them: name, then quantity.
		 */
		public Item(Parcel in) {
			name = in.readString();
			quantity = in.readInt();
		}

		public static final Creator<Item> CREATOR = new Creator<Item>() {
			@Override
			public Item createFromParcel(Parcel in) {
				return new Item(in);
			}

			@Override
			public Item[] newArray(int size) {
				return new Item[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeInt(quantity);
		}
	}

	/**
	 * Not static, so it reads the enclosing dialog's materials list on each count and bind rather
	 * than holding its own copy.
	 */
	public class MaterialAdapter extends RecyclerView.Adapter<MaterialViewHolder> {

		private MaterialAdapter() {
		}

		@Override
		public int getItemCount() {
			return materials.size();
		}

		@Override
		public void onBindViewHolder(MaterialViewHolder holder, int position) {
			Order3.MaterialInfo item = materials.get(position);
			holder.nameView.setText(item.name);
			// Shows a quantity of 3 as "x 3".
			holder.quantityView.setText("x " + item.quantity);
		}

		@Override
		public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_material_info, parent, false);
			return new MaterialViewHolder(view);
		}
	}

	public static class MaterialViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public TextView quantityView;

		public MaterialViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.text1);
			quantityView = (TextView) itemView.findViewById(R.id.text2);
		}
	}
}
