/*
 * Bottom-sheet picker that steps through three address levels (province, city, district). Each
 * level is loaded from the server into its own list page, and all three pages are stacked in one
 * container. The chosen names live in three fields that the dialog and its inner page classes
 * share. Picking an item stores its name, clears the levels below it and moves on through
 * selectTab, which shows one page, starts that page's load and calls refreshViews to update the
 * headers, highlights and indicators. Choosing a district reports all three names to the listener,
 * and the dialog stays open.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.AddressApi;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.network.ApiClient;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * The dialog is its own click listener for the three tab headers, and onClick maps each header to
 * its tab index.
 */
public class AddressPickerDialog implements View.OnClickListener {
    private Context context;
    private View rootView;
    private FrameLayout container;
    private View tabIndicator1;
    private View tabIndicator2;
    private View tabIndicator3;
    private TextView provinceText;
    private TextView cityText;
    private TextView districtText;

    private DialogPlus dialog;

    // bundle data
    private String province;
    /**
     * These names stay null when no bundle is given. Every check on them goes through
     * TextUtils.isEmpty, which treats null and "" alike.
     */
    private String city;
    private String district;

    /**
     * The listener is optional: when it is null, a district tap still updates the views but
     * reports nothing.
     */
    private OnAddressSelectedListener listener;

    /**
     * Pages
     */
    private int currentTab = 0;
    /**
     * currentTab holds 0, 1 or 2 for province, city or district, and refreshViews reads it to
     * choose the visible indicator.
     */
    private ProvincePage provincePage;
    private CityPage cityPage;
    private DistrictPage districtPage;

    /**
     * Reads the keys "prov", "city" and "district", each defaulting to "" when absent. Pages are
     * built and the first page load starts here, during construction, before show is called.
     */
    public AddressPickerDialog(Context context, @Nullable Bundle bundle) {
        this.context = context;

        if (bundle != null) {
            province = bundle.getString("prov", "");
            city = bundle.getString("city", "");
            district = bundle.getString("district", "");
        }

        initViews();
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new DialogPlus around the same root view on every call and anchors it to the
     * bottom. Header click listeners are attached here rather than in initViews, so headers react
     * only after show.
     */
    public void show()  {

        dialog = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(rootView))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .create();
        dialog.show();

        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        districtText.setOnClickListener(this);
    }

    /**
     * Does nothing before show, because dialog is null until then, and does nothing when the
     * dialog is already hidden.
     */
    public void dismiss()  {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Rebuilds the headers and highlights from the three name fields. A lower header is visible
     * only when the level above it is non-empty, and hidden headers use INVISIBLE so they keep
     * their space. For example, province "A" with city "" shows the city header with empty text
     * and leaves the district header invisible.
     */
    private void refreshViews() {
        if (TextUtils.isEmpty(province)) {
            provinceText.setText("");
            provincePage.getAdapter().setSelectedName("");
        } else {
            provinceText.setText(province);
            provincePage.getAdapter().setSelectedName(province);
        }

        if (!TextUtils.isEmpty(province)) {
            cityText.setVisibility(View.VISIBLE);

            cityText.setText(city);
            cityPage.getAdapter().setSelectedName(city);
        } else {
            cityText.setVisibility(View.INVISIBLE);
            cityPage.getAdapter().setSelectedName("");
        }

        if (!TextUtils.isEmpty(city)) {
            districtText.setVisibility(View.VISIBLE);

            districtText.setText(district);
            districtPage.getAdapter().setSelectedName(district);
        } else {
            districtText.setVisibility(View.INVISIBLE);
            districtPage.getAdapter().setSelectedName("");
        }

        // A currentTab outside 0 to 2 leaves the indicators as they were.
        if (currentTab == 0) {
            tabIndicator1.setVisibility(View.VISIBLE);
            tabIndicator2.setVisibility(View.GONE);
            tabIndicator3.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            tabIndicator1.setVisibility(View.GONE);
            tabIndicator2.setVisibility(View.VISIBLE);
            tabIndicator3.setVisibility(View.GONE);
        } else if (currentTab == 2) {
            tabIndicator1.setVisibility(View.GONE);
            tabIndicator2.setVisibility(View.GONE);
            tabIndicator3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Concatenates lines with no separators, so line breaks are lost. Returns "" when the asset is
     * missing, and partial text if reading fails midway. The reader is closed when reading ends.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {

                String next = "";
                // readLine strips each terminator, so the lines "ab" and "cd" come back as "abcd".
                while (null != (next = br.readLine())) {
                    sb.append(next);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Inflates the layout with no parent, creates the three pages, adds all of them to one
     * container and wires their item clicks. selectTab then decides which page is visible.
     */
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_address_picker, null);
        container = rootView.findViewById(R.id.container);

        tabIndicator1 = rootView.findViewById(R.id.tab_indicator_1);
        tabIndicator2 = rootView.findViewById(R.id.tab_indicator_2);
        tabIndicator3 = rootView.findViewById(R.id.tab_indicator_3);

        provinceText = rootView.findViewById(R.id.tv_province);
        cityText = rootView.findViewById(R.id.tv_city);
        districtText = rootView.findViewById(R.id.tv_district);

        provincePage = new ProvincePage(context);
        cityPage = new CityPage(context);
        districtPage = new DistrictPage(context);


        // All pages stay attached, and switching tabs only toggles visibility, so each page keeps
        // its adapter and last list across tab changes.
        container.addView(provincePage.getView());
        container.addView(cityPage.getView());
        container.addView(districtPage.getView());

        provincePage.getAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A new province invalidates any earlier city and district, so both are cleared
                // before the city page loads for it.
                province = provincePage.getAdapter().getItems().get(position).getName();
                city = "";
                district = "";

                selectTab(1);
            }
        });

        cityPage.getAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A new city clears only the district, and the province is kept for the district
                // request.
                city = cityPage.getAdapter().getItems().get(position).getName();
                district = "";

                selectTab(2);
            }
        });

        districtPage.getAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last level does not change tab. refreshViews and notifyDataSetChanged
                // re-highlight the tapped row, then the listener receives all three names.
                district = districtPage.getAdapter().getItems().get(position).getName();
                refreshViews();
                districtPage.getAdapter().notifyDataSetChanged();

                if (listener != null) {
                    listener.onAddressSelected(province, city, district);
                }
            }
        });

        // With a preset province the dialog opens on the district tab and loads districts for the
        // bundled province and city; otherwise it starts at the province list.
        if (!TextUtils.isEmpty(province)) {
            selectTab(2);
        } else {
            selectTab(0);
        }
    }

    /**
     * currentTab is set first because refreshViews, called last, reads it. Each call reloads the
     * shown page from the server, even when returning to a tab that already has a list. An index
     * outside 0 to 2 only stores the index and refreshes.
     */
    private void selectTab(int index) {
        currentTab = index;

        if (index == 0) {
            provincePage.getView().setVisibility(View.VISIBLE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.GONE);

            provincePage.loadProvinces();
        } else if (index == 1) {
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.VISIBLE);
            districtPage.getView().setVisibility(View.GONE);

            cityPage.loadCities(province);
        } else if (index == 2) {
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.VISIBLE);

            districtPage.loadDistricts(province, city);
        }

        refreshViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ids other than the three headers only reach the analytics call below.
        switch (v.getId()) {
            case R.id.tv_province:
                selectTab(0);
                break;

            case R.id.tv_city:
                selectTab(1);
                break;

            case R.id.tv_district:
                selectTab(2);
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Holds the single name TextView of a row, looked up once when the row view is created.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public AddressViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.text1);
        }
    }

    /**
     * One adapter type serves all three levels. A row whose name equals selectedName is tinted and
     * every other row is white, so at most the rows carrying that exact name are highlighted.
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {
        private List<DeliveryAddress> items = new ArrayList<>();
        private String selectedName;
        private ItemClickListener itemClickListener;

        public List<DeliveryAddress> getItems() {
            return items;
        }

        public void setItems(List<DeliveryAddress> items) {
            // Keeps the given list reference as the backing data. Callers must call
            // notifyDataSetChanged themselves, as the page loaders do.
            this.items = items;
        }

        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }


        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cities_picker, parent, false);
            AddressViewHolder holder = new AddressViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, final int position) {
            holder.nameText.setText(items.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Both backgrounds are set explicitly because a recycled row would otherwise keep the
            // tint from its previous binding.
            if (items.get(position).getName().equals(selectedName)) {
                holder.itemView.setBackgroundResource(R.color.color_20000000);
            } else {
                holder.itemView.setBackgroundResource(R.color.white);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A non-static inner class, so the subclasses can read the dialog's province field. Each page
     * creates its own AddressApi from the shared Retrofit client and owns one RecyclerView,
     * adapter and progress bar.
     */
    public class PickerPage {
        public View view;
        public RecyclerView recyclerView;
        public AddressAdapter adapter;
        public AddressApi api = ApiClient.getApiRetrofit().create(AddressApi.class);
        public ProgressBar progressBar;
        private Context context;

        public PickerPage(Context context) {
            this.context = context;

            view = LayoutInflater.from(context).inflate(R.layout.layout_address_picker_page, null);
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this.context));

            adapter = new AddressAdapter();
            recyclerView.setAdapter(adapter);

            progressBar = view.findViewById(R.id.progressBar);
        }

        public View getView() {
            return view;
        }

        public AddressAdapter getAdapter() {
            return adapter;
        }

        public void setLoading(boolean loading) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public class ProvincePage extends PickerPage {

        public ProvincePage(Context context) {
            super(context);
        }

        /**
         * The spinner stays visible until the stream completes or fails. On error the province
         * list already shown is left unchanged.
         */
        public void loadProvinces() {
            setLoading(true);

            api.getProvinces()
                    .compose(RxSchedulers.<List<DeliveryAddress>>applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            setLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setLoading(false);
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> data) {
                            adapter.setItems(data);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }


    public class CityPage extends PickerPage {

        public CityPage(Context context) {
            super(context);
        }

        /**
         * parentName is captured when the request starts, and onNext compares it with the live
         * province. If A's reply arrives after B was picked, it is dropped. On error the list is
         * emptied so cities of an earlier province do not stay on screen.
         */
        public void loadCities(final String parentName) {
            setLoading(true);

            api.getCities(parentName)
                    .compose(RxSchedulers.<List<DeliveryAddress>>applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            setLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setLoading(false);
                            adapter.setItems(new ArrayList<DeliveryAddress>());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> data) {
                            // A late answer for a province no longer chosen is dropped.
                            if (!TextUtils.equals(parentName, province)) {
                                return;
                            }
                            adapter.setItems(data);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }


    }

    public class DistrictPage extends PickerPage {

        public DistrictPage(Context context) {
            super(context);
        }

        /**
         * Sends the province name, then the city name. An error empties the list, as on the city
         * page.
         */
        public void loadDistricts(String parentName, String parentName2) {
            setLoading(true);

            api.getDistricts(parentName, parentName2)
                    .compose(RxSchedulers.<List<DeliveryAddress>>applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            setLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setLoading(false);
                            adapter.setItems(new ArrayList<DeliveryAddress>());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> data) {
                            adapter.setItems(data);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Called on each district tap with the three names as they stand at that moment.
     */
    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String district);
    }
}
