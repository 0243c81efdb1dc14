/*
 * Shows a list of property change records, with a title, a signed change amount and a creation
 * time in each row. The list is public, and setProperties replaces it as a whole and redraws every
 * row. The Context given to the constructor supplies the colours for the amount text.
 */
package com.welriza.app.adapter.proton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.proton.MyPropertyBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PropertyViewHolder>{
    /**
     * Public, and replaced by reference in setProperties; both getItemCount and binding read it.
     */
    public List<MyPropertyBean.Data.PropertyInfo> properties = new ArrayList<>();

    private Context context;

    public PaymentAdapter(Context context) {
        this.context = context;
    }

    @NotNull
    @Override
    public PropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment_proton, parent, false);
        PropertyViewHolder holder = new PropertyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(PropertyViewHolder holder, int position) {
        MyPropertyBean.Data.PropertyInfo info = properties.get(position);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createdAt is in seconds and becomes milliseconds through long arithmetic; the result is
        // then formatted in the device's default time zone.
        Date date = new Date(info.getCreatedAt().intValue() * 1000L);
        holder.dateView.setText(format.format(date));

        holder.titleView.setText(""+info.getTitle());
        // With a null change value the price view is cleared.
        if(info.getChangedNum() != null) {
            // Positive values get a plus sign and the orange brand colour. Zero and negative
            // values get a minus sign before the absolute value, in black. For example, 5 shows
            // "+5", -5 shows "-5" and 0 shows "-0".
            if (info.getChangedNum().intValue() > 0) {
                //变化值大于0
                holder.priceView.setText("+" + Math.abs(info.getChangedNum().intValue()));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.brandColorOrange));
            } else {
                holder.priceView.setText("-" + Math.abs(info.getChangedNum().intValue()));
                holder.priceView.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
        } else {
            holder.priceView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    /**
     * Stores the given list itself without copying it; the list must not be null, since
     * getItemCount calls size on it.
     */
    public void setProperties(List<MyPropertyBean.Data.PropertyInfo> properties) {
        this.properties = properties;
        notifyDataSetChanged();
    }

    public static class PropertyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView priceView;
        public TextView dateView;

        /**
         * Finds the three text views once, so that binding only has to set their text.
         */
        public PropertyViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_proton);
            priceView = itemView.findViewById(R.id.tv_price);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }
}
