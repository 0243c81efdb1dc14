/*
 * Bottom-sheet dialog where the user picks one of ten proton options and a payment channel; the
 * chosen amount is handed to a PaymentListener. newInstance stores the current count and device
 * type as arguments. onCreate reads those arguments and builds the option list and adapter.
 * createContentView inflates the layout and wires its clicks through bindViews, and onStart sizes
 * the window for phone or pad. Tapping a row stores that option's price in selectedCount, which
 * the WeChat and Alipay handlers read, and further methods show follow-up alerts for success,
 * failure, incomplete payment or suspended service.
 */
package com.welriza.app.activity.live.live_play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.user.proton.ProtonDetailActivity;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.widget.ZXBottomDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class RechargeProtonDialog extends ZXBottomDialog {
    /**
     * Values for the deviceType argument; onStart matches them exactly, so any other string leaves
     * the window's gravity and width unchanged.
     */
    public static final String PHONE_TYPE = "phone";
    public static final String PAD_TYPE = "pad";
    /**
     * Fragment tag passed to show in showDialog.
     */
    private final String TAG = "recharge_proton_dialog";
    private ProtonCountAdapter adapter;
    /**
     * Count passed to newInstance; it is shown in tv_proton and forwarded to ProtonDetailActivity
     * from showPaymentIncomplete.
     */
    private int protonCount;
    private TextView protonCountView;
    private TextView priceView;
    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;
    /**
     * Price of the tapped option, 0 until a row is tapped; both payment handlers refuse to pay
     * while it is 0 or less.
     */
    private int selectedCount;

    private PaymentListener listener;

    /**
     * Filled in onCreate and handed to the adapter by reference, so the adapter reads this same
     * list.
     */
    private final List<ProtonOption> options = new ArrayList<>();
    /**
     * Ten options in the five-column grid make two full rows.
     */
    private final int maxOptions = 10;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ImageView closeButton;
    private LinearLayout dialogLayout;
    private String deviceType;
    public String text;
    public Long extraId;

    /**
     * Relies on the adapter already built in onCreate; createContentView calls it on the freshly
     * inflated view.
     */
    private void bindViews(View view) {
        protonCountView = view.findViewById(R.id.tv_proton);
        priceView = view.findViewById(R.id.tv_price);
        closeButton = view.findViewById(R.id.iv_close);

        recyclerView = view.findViewById(R.id.recyclerView);
        wechatLayout = view.findViewById(R.id.ll_wechat);
        alipayLayout = view.findViewById(R.id.ll_alipay);
        // Five columns, so options 1–5 fill the first row and 6–10 the second.
        layoutManager = new GridLayoutManager(view.getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        protonCountView.setText(protonCount + "");

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // With no row tapped, selectedCount is still 0, so a toast is shown and the click
                // is still tracked before returning early.
                if (selectedCount <= 0) {
                    App.getInstance().showToast("请选择您要购买的质子数");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (listener != null) {
                    // Both channels are disabled before onPay so a second tap cannot start another
                    // payment while the first is handled; with no listener set, nothing is
                    // disabled and nothing is paid.
                    wechatLayout.setEnabled(false);
                    alipayLayout.setEnabled(false);
                    // Amount is the selected price times 100: tapping the third option (price 3)
                    // sends 300 with type wx, the same number as that option's proton count.
                    listener.onPay(selectedCount * 100, "wx");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (selectedCount <= 0) {
                    App.getInstance().showToast("请选择您要购买的质子数");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Same flow as the WeChat handler; only the payType string passed to onPay
                // differs.
                if (listener != null) {
                    wechatLayout.setEnabled(false);
                    alipayLayout.setEnabled(false);
                    listener.onPay(selectedCount * 100, "alipay");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Looked up after the listeners; onStart uses it only for pad layouts and skips it while
        // it is null.
        dialogLayout = view.findViewById(R.id.ll_dialog);
    }

    /**
     * Implemented by the host: onPay receives the amount and channel key, and onSuccess is called
     * from showPaySuccess before its alert appears.
     */
    public interface PaymentListener {
        void onPay(int amountInCny, String payType);

        void onSuccess();
    }

    /**
     * onCreate reads both values from these arguments, which the no-argument constructor alone
     * leaves unset. A null deviceType falls back to phone, because Bundle.getString with a default
     * returns the default for a null value.
     */
    public static RechargeProtonDialog newInstance(int protonCount, String deviceType) {
        RechargeProtonDialog dialog = new RechargeProtonDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("proton", protonCount);
        bundle.putString("deviceType", deviceType);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Static, so it can be shown without creating this dialog; it only displays a one-button
     * alert.
     */
    public static void showServiceSuspended(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("质子充值停用")
                .setMessage("非常抱歉，质子充值功能暂停使用，可以通过其它途径获取质子，详情请访问质子管理页面。")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                })
                .show();

    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; their state
     * travels through the arguments set in newInstance.
     */
    public RechargeProtonDialog() {
    }

    @Override
    public void showDialog(FragmentManager manager) {
        super.show(manager, TAG);
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Notifies the listener first, then shows a non-cancelable alert that closes only through its
     * button; this dialog itself is not dismissed here.
     */
    public void showPaySuccess(Context context) {
        if (listener != null) {
            listener.onSuccess();
        }
        new AlertDialog.Builder(context)
                .setTitle("支付成功")
                .setMessage("已顺利完成支付！")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void setPaymentListener(PaymentListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a one-button alert and does not call the listener.
     */
    public void showPaymentFailed(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("支付失败")
                .setMessage("未在30分钟内完成支付。")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                })
                .show();
    }

    /**
     * Two-button alert: the negative button only closes it, and the positive one opens
     * ProtonDetailActivity with the count from the arguments.
     */
    public void showPaymentIncomplete(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("支付失败")
                .setMessage("未完成支付，如有疑问可在【质子管理】页面查看充值记录。")
                .setNegativeButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                })
                .setPositiveButton("质子管理", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface di, int which) {
                        ProtonDetailActivity.launch(context, protonCount);
                        SensorsDataAutoTrackHelper.trackDialog(di, which);
                    }
                })
                .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless setArguments was called, as newInstance does.
        protonCount = getArguments().getInt("proton");
        deviceType = getArguments().getString("deviceType", PHONE_TYPE);
        // Reset so a recreated dialog starts with nothing selected and the pay buttons refuse
        // until a row is tapped.
        selectedCount = 0;
        // Cleared before refilling so a repeated onCreate on the same instance still leaves
        // exactly ten options.
        options.clear();
        for (int i = 0; i < maxOptions; i++) {
            // i + 1 runs from 1 to 10, giving prices 1 to 10 and proton counts 100 to 1000.
            options.add(new ProtonOption(i + 1));
        }
        adapter = new ProtonCountAdapter();
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Records the tapped row so onBindViewHolder highlights it; for example, position
                // 4 selects price 5 and shows 5 in tv_price.
                adapter.selectedPosition = position;
                selectedCount = adapter.items.get(position).price;

                priceView.setText(selectedCount + "");
                // Rebinds every row so the old highlight is cleared and the new one drawn.
                adapter.notifyDataSetChanged();
            }
        });
        // The click listener is set before any row exists, because onCreateViewHolder copies it
        // into each holder only once.
        adapter.setItems(options);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 根据手机和PAD设备的不同进行布局调整
        if (PHONE_TYPE.equals(deviceType)) {
            // Phone layout: pinned to the bottom edge at full width.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (PAD_TYPE.equals(deviceType)) {
            // Pad layout: centered and 350 dp wide, converted to pixels by DensityUtil; the white
            // rounded background is applied only if bindViews has already set dialogLayout.
            lp.gravity = Gravity.CENTER;
            lp.width = DensityUtil.dp2px(350);
            if (dialogLayout != null)
                dialogLayout.setBackground(getResources().getDrawable(R.drawable.bg_corner_white));
        }
        // Height and dim come from the base class for both device types, and setAttributes applies
        // the edited parameters to the window.
        lp.height = getDialogHeight();
        lp.dimAmount = getDimAmount();
        window.setAttributes(lp);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated against container for its layout parameters but not attached; bindViews wires
        // it before it is returned.
        View view = inflater.inflate(R.layout.layout_recharge_proton, container, false);
        bindViews(view);
        return view;
    }

    /**
     * One option: count n gives price n and protonCount n * 100, so ProtonOption(7) shows ¥ 7 and
     * 700.
     */
    public static class ProtonOption {
        public int protonCount;
        public int price;

        public ProtonOption(int count) {
            this.protonCount = count * 100;
            this.price = count;
        }
    }


    /**
     * Inner rather than static, so onBindViewHolder can call the dialog's getResources().
     */
    public class ProtonCountAdapter extends RecyclerView.Adapter<ProtonViewHolder> {

        private List<ProtonOption> items = new ArrayList<>();
        private ItemClickListener listener;
        public int selectedPosition = -1; // -1表示没有选中项

        public void setItems(List<ProtonOption> options) {
            // Keeps the given list itself rather than a copy.
            this.items = options;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ProtonViewHolder holder, int position) {
            // Price gets a ¥ prefix; the count is shown as a plain number.
            holder.priceView.setText("¥ " + items.get(position).price);
            holder.protonCountView.setText(items.get(position).protonCount + "");
            // Only the row at selectedPosition is highlighted; the initial -1 matches no row.
            if (selectedPosition != position) {
                holder.setBackgroundRes(R.drawable.shape_round_bg_lightgray);
                holder.protonCountView.setTextColor(getResources().getColor(R.color.text_title));
            } else {
                holder.setBackgroundRes(R.drawable.shape_gift_bg_themecolor);
                holder.protonCountView.setTextColor(getResources().getColor(R.color.deep_accent_yellow));
            }
        }

        @NonNull
        @Override
        public ProtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_recharge_proton, parent, false);
            ProtonViewHolder holder = new ProtonViewHolder(view);
            holder.setListener(listener);
            return holder;
        }
    }

    /**
     * Inner class like the adapter; it forwards row taps to the ItemClickListener copied in by
     * onCreateViewHolder.
     */
    public class ProtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView priceView;
        public TextView protonCountView;
        public ItemClickListener listener;

        public ProtonViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            priceView = itemView.findViewById(R.id.tv_price);
            protonCountView = itemView.findViewById(R.id.tv_proton);
        }

        public void setBackgroundRes(int resId) {
            itemView.setBackgroundResource(resId);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                // getAdapterPosition() can return NO_POSITION (-1) while the list is being
                // changed, so that value is not passed to onItemClick.
                listener.onItemClick(v, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

}
