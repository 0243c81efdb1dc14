/*
 * Shows coupon redemption records as a simple one-type RecyclerView list. Each row shows the
 * redemption code, the course subject, the price and the redemption time. setItems replaces the
 * backing list, and addItems appends to whichever list is current. Both trigger a full refresh.
 */
package com.welriza.app.adapter.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.bean.coupon.CouponHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优惠券历史记录
 */
public class CouponHistoryAdapter extends RecyclerView.Adapter<CouponHistoryAdapter.CouponHistoryVH> {

    private List<CouponHistory> items;

    public CouponHistoryAdapter() {
        items = new ArrayList<>();
    }

    public void setItems(List<CouponHistory> items) {
        // Keeps the caller's list itself, so a later addItems call appends into that same list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<CouponHistory> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CouponHistoryVH holder, int position) {

        final CouponHistory couponHistory = items.get(position);

        holder.codeView.setText("兑换码: " + couponHistory.getCode());
        holder.titleView.setText(couponHistory.getSubject());
        holder.priceView.setText("¥" + couponHistory.getPrice());

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年M月dd日 H:mm");
        // used_at is in seconds and is multiplied by 1000 to get Date milliseconds; the day is
        // shown with two digits, while the month and hour are not padded.
        holder.timeView.setText("兑换时间: " + fmt.format(new Date(couponHistory.getUsed_at() * 1000)));
    }

    @NonNull
    @Override
    public CouponHistoryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coupon_history, parent, false);
        return new CouponHistoryVH(view);
    }

    public static class CouponHistoryVH extends RecyclerView.ViewHolder {
        private TextView codeView;
        private TextView titleView;
        private TextView priceView;
        private TextView timeView;

        public CouponHistoryVH(@NonNull View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.tv_coupon_code);
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
