/*
 * Feeds an AdapterView with one plain text row per Province, showing its name. Rows are inflated
 * from the platform's single-text layout and recycled through a view holder kept in each view's
 * tag.
 */
package com.welriza.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welriza.app.bean.Province;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private List<Province> provinces;

    public ProvinceAdapter(List<Province> provinces) {
        this.provinces = provinces;
    }

    @Override
    public Province getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProvinceViewHolder holder;

        // Only new rows are inflated and searched; a recycled view reuses the holder already
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

            holder = new ProvinceViewHolder();
            holder.nameView = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceViewHolder) convertView.getTag();
        }

        Province currentProvince = provinces.get(position);

        holder.nameView.setText(currentProvince.getName());

        return convertView;
    }

    public final class ProvinceViewHolder {
        public TextView nameView;
    }

}
