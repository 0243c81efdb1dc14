/*
 * Shows the user's delivery addresses, loaded from the server, in a RecyclerView, and lets the
 * user add, edit, delete or choose a default address. A single mutable list, addresses, is shared
 * by the activity and the inner adapter: network callbacks change it in place and then call
 * notifyDataSetChanged, and the adapter reads it directly on every bind. Row taps go through
 * AddressActionListener back to the activity. The activity then either opens the edit screen or
 * sends a request through AddressApi, showing the shared progress dialog while it runs. When the
 * user leaves through the title bar's left button, the current default address is sent to Flutter
 * as JSON before the activity finishes.
 */
package com.welriza.app.activity.user.delivery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.AddressApi;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.flutter.FlutterEventChannels;
import com.welriza.app.api.rxjava.ZXSubscriberNew;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.address.AddressListResponse;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.network.ApiClient;
import com.welriza.app.widget.TitleBar;
import com.welriza.app.widget.dialog.ZXProgressDialog;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.BaseResponse;

public class DeliveryListAty extends BaseActivity {

    private View emptyView;
    /**
     * Created in initTitleBar, so it exists before the first request's callback can call
     * notifyDataSetChanged on it.
     */
    private AddressAdapter adapter;
    /**
     * The adapter holds no copy of its own, so this list must only be changed in place, never
     * reassigned.
     */
    private List<DeliveryAddress> addresses = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * One dialog is shared by load, set-default and delete requests, and each callback dismisses
     * it on both success and error.
     */
    private ZXProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        // Must run before loadAddresses, because it creates progressDialog and the adapter;
        // loading first would call show() on a null dialog.
        initTitleBar();
        loadAddresses();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadAddresses();
    }

    private void initTitleBar() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("收货地址");
        titleBar.setRightText("添加地址");
        titleBar.setClickListener(new TitleBar.ClickListener() {

            @Override
            public void onRightClick(View view) {
                // Adding is refused once the loaded list holds 7 or more entries; the count comes
                // from the last successful load.
                if (addresses.size() >= 7) {
                    App.getInstance().showToast("收货地址数量已达到上限，无法添加");
                    return;
                }
                CreateDeliveryAddressAty.start(activityContext, null);
            }

            @Override
            public void onLeftClick(View view) {

                EventChannel eventChannel = FlutterEventChannels.channelMap.get("com.addressToFlutter");
                if (eventChannel != null) {
                    Map<String, String> defaultAddress = null;
                    if (addresses != null && addresses.size() > 0) {
                        // There is no break, so if several entries carry is_default 1, the last
                        // one in list order is the one sent.
                        for (DeliveryAddress deliveryAddress : addresses) {
                            if (deliveryAddress.getIs_default() == 1) {
                                // Every value is a string, so the numeric id and is_default are
                                // passed through String.valueOf first. Example: id 42 becomes
                                // "42".
                                defaultAddress = new HashMap<>();
                                defaultAddress.put("user_id", deliveryAddress.getUser_id());
                                defaultAddress.put("id", String.valueOf(deliveryAddress.getId()));
                                defaultAddress.put("name", deliveryAddress.getName());
                                defaultAddress.put("province", deliveryAddress.getProvince());
                                defaultAddress.put("city", deliveryAddress.getCity());
                                defaultAddress.put("address", deliveryAddress.getAddress());
                                defaultAddress.put("mobile", deliveryAddress.getMobile());
                                defaultAddress.put("district", deliveryAddress.getDistrict());
                                defaultAddress.put("is_default", String.valueOf(deliveryAddress.getIs_default()));
                            }
                        }
                    }
                    EventChannel.EventSink eventSink = FlutterEventChannels.addressSink;
                    if (eventSink != null) {
                        // Flutter gets null, not a JSON object, when no default address was found
                        // or the list is empty.
                        eventSink.success(defaultAddress == null ? null : new Gson().toJson(defaultAddress));
                    }
                }

                // Runs whether or not anything was sent, so the back button always closes the
                // screen.
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //设置adapter
        adapter = new AddressAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new AddressActionListener() {
            @Override
            public void onSelect(int position) {
                // Tapping the row that is already default makes no request.
                if (addresses.get(position).getIs_default() == 1) {
                    // 已经是默认地址
                    return;
                }
                // 设置默认
                setDefaultAddress(addresses.get(position).getId());
            }

            @Override
            public void onEdit(int position) {
                CreateDeliveryAddressAty.start(DeliveryListAty.this.activityContext, addresses.get(position));
            }

            @Override
            public void onDelete(int position) {
                new MaterialDialog.Builder(DeliveryListAty.this.activityContext)
                        .content("删除后无法恢复，您确定删除吗？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // position is the value captured when the row was bound;
                                // notifyDataSetChanged after each change re-binds the rows so the
                                // captured indexes match the list again.
                                deleteAddress(addresses.get(position).getId());
                            }
                        })
                        .show();
            }
        });

        progressDialog = new ZXProgressDialog(this);
    }

    private void loadAddresses() {
        // The dialog is dismissed in both onCustomError and onSuccess below, so it is hidden
        // whichever way the request ends.
        progressDialog.show();
        ApiClient.getApiRetrofit().create(AddressApi.class).getAddresses()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<AddressListResponse>(activityContext) {
                    @Override
                    public boolean onCustomError(Throwable e) {
                        progressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onSuccess(AddressListResponse t) {
                        progressDialog.dismiss();
                        // A code of 1 means success here; any other code shows the server's
                        // message and leaves the current list unchanged.
                        if (t.getCode() == 1) {
                            if (t.data != null) {
                                // Clearing and refilling the list keeps the adapter reading the
                                // same object.
                                addresses.clear();
                                addresses.addAll(t.data.getAddresses());
                                adapter.notifyDataSetChanged();
                            }
                            // This runs even when data is null, so the empty view then reflects
                            // whatever list was already there.
                            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            App.getInstance().showToast(t.getMsg());
                        }
                    }
                });
    }

    private void setDefaultAddress(int id) {
        progressDialog.show();
        ApiClient.getApiRetrofit().create(AddressApi.class).setDefaultAddress(id)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<BaseResponse>(DeliveryListAty.this) {
                    @Override
                    public boolean onCustomError(Throwable e) {
                        progressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseResponse t) {
                        progressDialog.dismiss();
                        if (t.getCode() == 1) {
                            // The server's change is copied locally instead of reloading: the
                            // chosen id is set to 1 and every other entry to 0. Example: ids [3,
                            // 5, 8] with 5 chosen give flags [0, 1, 0].
                            for (int i = 0; i < addresses.size(); i++) {
                                if (id == addresses.get(i).getId()) {
                                    addresses.get(i).setIs_default(1);
                                } else {
                                    addresses.get(i).setIs_default(0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            App.getInstance().showToastIcon(t.getMsg(), 0);
                        }
                    }
                });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DeliveryListAty.class);
        // CLEAR_TOP removes activities above an existing instance, and SINGLE_TOP sends the intent
        // to that instance's onNewIntent, which reloads.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void deleteAddress(int id) {
        progressDialog.show();
        ApiClient.getApiRetrofit().create(AddressApi.class).deleteAddress(id)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriberNew<BaseResponse>(this) {
                    @Override
                    public boolean onCustomError(Throwable e) {
                        progressDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void onSuccess(BaseResponse t) {
                        progressDialog.dismiss();
                        if (t.getCode() == 1) {
                            // Only the first entry with a matching id is removed; the break also
                            // stops the loop before the index shift after remove(i) could skip an
                            // element.
                            for (int i = 0; i < addresses.size(); i++) {
                                if (id == addresses.get(i).getId()) {
                                    addresses.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // After the last address is deleted, the empty view appears without a
                            // reload.
                            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            App.getInstance().showToastIcon(t.getMsg(), 0);
                        }
                    }
                });
    }

    /**
     * An inner, non-static class, so it reads the enclosing activity's addresses list;
     * getItemCount and onBindViewHolder always reflect that list's current contents.
     */
    public class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {

        private AddressActionListener listener;

        /**
         * Private, so only the enclosing activity creates it.
         */
        private AddressAdapter() {
        }

        public void setListener(AddressActionListener listener) {
            this.listener = listener;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_delivery_address, parent, false);
            return new AddressViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            DeliveryAddress address = addresses.get(position);
            // The tip view appears only on the first row, whichever address is at index 0.
            if (position == 0) {
                holder.tipView.setVisibility(View.VISIBLE);
            } else {
                holder.tipView.setVisibility(View.GONE);
            }

            // Default rows get a checked radio, the "selected" label and the primary-colour
            // background. Every other row is reset explicitly, because recycled holders keep the
            // last state they were given.
            if (address.getIs_default() == 1) {
                holder.radioButton.setChecked(true);
                holder.radioButton.setText("已选");
                holder.containerView.setBackgroundColor(
                        holder.containerView.getResources().getColor(R.color.colorPrimary));
            } else {
                holder.radioButton.setChecked(false);
                holder.radioButton.setText("选择");
                holder.containerView.setBackgroundColor(Color.WHITE);
            }

            holder.nameView.setText(address.getName());
            holder.mobileView.setText(address.getMobile());
            // The four parts are joined with no separator, in the order province, city, district,
            // street address.
            holder.contentView.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getAddress());

            // Each click handler calls the listener only if one is set, then reports the click to
            // Sensors Data tracking.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.modifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit(position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }
    }

    /**
     * Looks up each row's child views once per holder so that binding does not repeat
     * findViewById.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView mobileView;
        public TextView contentView;
        public RadioButton radioButton;
        public TextView modifyView;
        public TextView deleteView;
        public View containerView;
        public View tipView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.tv_tip);
            nameView = itemView.findViewById(R.id.tv_name);
            mobileView = itemView.findViewById(R.id.tv_mobile);
            contentView = itemView.findViewById(R.id.tv_content);
            radioButton = itemView.findViewById(R.id.radioButton);
            modifyView = itemView.findViewById(R.id.tv_modify);
            deleteView = itemView.findViewById(R.id.tv_delete);
            containerView = itemView.findViewById(R.id.container1);
        }
    }

    /**
     * Each callback receives the row's adapter position, which the activity uses as an index into
     * addresses.
     */
    public interface AddressActionListener {
        void onSelect(int position);

        void onEdit(int position);

        void onDelete(int position);
    }
}
