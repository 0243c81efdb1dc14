/*
 * Presents a three-level province, city and district picker as a bottom dialog. Three pages, each
 * a RecyclerView list with a progress bar, sit in one container, and only the page for currentTab
 * is visible. Tapping a province clears city and district and moves to the city tab. Tapping a
 * city clears the district and moves to the district tab. Tapping a district reports all three
 * names to the listener; the dialog is not dismissed here. Each tab switch fetches that level's
 * list from the address API, then refreshes the tab labels, indicators and highlighted rows from
 * the three selected-name fields. setInitialAddress must run before the content view is created,
 * because initViews builds the pages with the context it stores and picks the starting tab from
 * the stored names.
 */
package com.welriza.app.widget.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.AddressApi;

import com.welriza.app.R;
import com.welriza.app.adapter.ItemClickListener;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.address.DeliveryAddress;
import com.welriza.app.network.ApiClient;
import com.welriza.app.widget.ZXBottomFullDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class AddressPickerDialog2 extends ZXBottomFullDialog implements View.OnClickListener {

    /**
     * The name chosen at each level, where null or empty means none yet. A lower level only makes
     * sense under the levels above it, so choosing a level clears every level below it.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;

    /**
     * Holds all three page views at once; their visibility, set in setCurrentTab, decides which
     * one shows.
     */
    private FrameLayout pageContainer;
    // 顶部Tab
    private TextView provinceTv, cityTv, districtTv;
    private View modalView;
    private View provinceIndicator, cityIndicator, districtIndicator;
    private ProvincePage provincePage;
    private CityPage cityPage;
    private DistrictPage districtPage;
    /**
     * Set only through setInitialAddress, and used to inflate the pages and set up their lists.
     */
    private Context context;
    /**
     * Optional; if it is null, a district tap only records the name.
     */
    private OnAddressSelectedListener addressListener;
    // 当前显示的是第几页
    // 0 展示province
    // 1 展示city
    // 2 展示district
    private int currentTab = 0;

    /**
     * All configuration arrives through setters after construction, not through constructor
     * arguments.
     */
    public AddressPickerDialog2() {
    }


    /**
     * Called on a district tap with the province and city held at that moment.
     */
    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String district);
    }

    /**
     * Assigned in createContentView to the inflated picker layout.
     */
    private View rootView;

    /**
     * Copies the three selected fields and currentTab into the header and the adapters' highlight
     * names. The city label appears once a province is set, and the district label once a city is
     * set. INVISIBLE keeps their space in the header, unlike GONE. New highlights appear when rows
     * are next bound, such as after the reload that setCurrentTab starts.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(selectedProvince)) {
            provinceTv.setText("");
            provincePage.getAdapter().setSelectedName("");
        } else {
            provinceTv.setText(selectedProvince);
            provincePage.getAdapter().setSelectedName(selectedProvince);
        }

        // Right after a province tap, selectedCity has been cleared, so the city label is visible
        // but blank.
        if (!TextUtils.isEmpty(selectedProvince)) {
            cityTv.setVisibility(View.VISIBLE);
            cityTv.setText(selectedCity);
            cityPage.getAdapter().setSelectedName(selectedCity);
        } else {
            cityTv.setVisibility(View.INVISIBLE);
            cityPage.getAdapter().setSelectedName("");
        }

        if (!TextUtils.isEmpty(selectedCity)) {
            districtTv.setVisibility(View.VISIBLE);
            districtTv.setText(selectedDistrict);
            districtPage.getAdapter().setSelectedName(selectedDistrict);
        } else {
            districtTv.setVisibility(View.INVISIBLE);
            districtPage.getAdapter().setSelectedName("");
        }

        // A currentTab outside 0 to 2 leaves all three indicators as they were.
        if (currentTab == 0) {
            provinceIndicator.setVisibility(View.VISIBLE);
            cityIndicator.setVisibility(View.GONE);
            districtIndicator.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            provinceIndicator.setVisibility(View.GONE);
            cityIndicator.setVisibility(View.VISIBLE);
            districtIndicator.setVisibility(View.GONE);
        } else if (currentTab == 2) {
            provinceIndicator.setVisibility(View.GONE);
            cityIndicator.setVisibility(View.GONE);
            districtIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lines are concatenated without their line breaks, which suits JSON-like content but merges
     * plain text lines. A missing or unreadable asset gives whatever was read so far, possibly "".
     * The reader is closed before returning.
     */
    public static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            // InputStreamReader is built without a charset, so it decodes with the platform
            // default, which on Android is UTF-8.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Runs from createContentView. It routes the header tabs to this dialog's onClick, makes the
     * mask close the dialog, builds the three pages and their item handlers, then opens the tab
     * that matches the preset names. Opening that tab also starts the first network load.
     */
    private void initViews(View rootView) {
        modalView = rootView.findViewById(R.id.modal);
        pageContainer = rootView.findViewById(R.id.container);
        // 获取顶部Tab文本视图和指示器
        provinceIndicator = rootView.findViewById(R.id.tab_indicator_1);
        cityIndicator = rootView.findViewById(R.id.tab_indicator_2);
        districtIndicator = rootView.findViewById(R.id.tab_indicator_3);
        provinceTv = rootView.findViewById(R.id.tv_province);
        cityTv = rootView.findViewById(R.id.tv_city);
        districtTv = rootView.findViewById(R.id.tv_district);

        provinceTv.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        districtTv.setOnClickListener(this);

        // 点击遮罩，退出
        modalView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Each page gets its own adapter and its own API instance; none of them are shared.
        provincePage = new ProvincePage(context);
        cityPage = new CityPage(context);
        districtPage = new DistrictPage(context);

        // 将分页视图添加到容器中
        pageContainer.addView(provincePage.getView());
        pageContainer.addView(cityPage.getView());
        pageContainer.addView(districtPage.getView());
        // 设置省份点击事件
        provincePage.getAdapter().setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the name from the adapter's current list at the tapped position. City and
                // district are cleared so an earlier lower choice is never paired with the new
                // province. setCurrentTab then loads that province's cities.
                selectedProvince = provincePage.getAdapter().addresses.get(position).getName();
                selectedCity = "";
                selectedDistrict = "";
                setCurrentTab(1);
            }
        });

        // 设置城市点击事件
        cityPage.getAdapter().setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The same pattern one level down: the district is cleared before the district
                // list for this province and city is loaded.
                selectedCity = cityPage.getAdapter().addresses.get(position).getName();
                selectedDistrict = "";
                setCurrentTab(2); // 显示地区页
            }
        });

        // 设置地区点击事件
        districtPage.getAdapter().setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The dialog stays open on the district tab after notifying.
                selectedDistrict = districtPage.getAdapter().addresses.get(position).getName();
                if (addressListener != null) {
                    addressListener.onAddressSelected(selectedProvince, selectedCity, selectedDistrict);
                }
            }
        });

        // 根据是否已选择省份确定初始显示
        if (!TextUtils.isEmpty(selectedProvince) && !TextUtils.isEmpty(selectedCity)) {
            setCurrentTab(2);
        } else if (!TextUtils.isEmpty(selectedProvince)) {
            setCurrentTab(1);
        } else {
            setCurrentTab(0);
        }
    }

    /**
     * Every switch triggers a fresh network load for that level, even when returning to a tab that
     * was already loaded. Results replace the adapter list on arrival, so for provinces and
     * districts a slow earlier response can overwrite a newer one.
     */
    private void setCurrentTab(int index) {
        // Stored before updateViews runs, so the indicators match the new tab.
        currentTab = index;
        if (index == 0) {
            // 显示省份页
            provincePage.getView().setVisibility(View.VISIBLE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.GONE);
            provincePage.loadProvinces();
        } else if (index == 1) {
            // 显示城市页
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.VISIBLE);
            districtPage.getView().setVisibility(View.GONE);
            // The province is passed by value at call time, so the callback can tell whether the
            // selection changed while the request was in flight.
            cityPage.loadCities(selectedProvince);
        } else if (index == 2) {
            // 显示地区页
            provincePage.getView().setVisibility(View.GONE);
            cityPage.getView().setVisibility(View.GONE);
            districtPage.getView().setVisibility(View.VISIBLE);
            districtPage.loadDistricts(selectedProvince, selectedCity);
        }
        // Runs as soon as the load has started, not when it finishes, so the header switches at
        // once.
        updateViews();
    }

    /**
     * Loads the full province list with no filter.
     */
    public class ProvincePage extends AddressPage {

        public ProvincePage(Context context) {
            super(context);
        }

        public void loadProvinces() {
            // The spinner is shown here and hidden by either onCompleted or onError.
            setLoading(true);
            api.getProvinces()
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Subscriber<List<DeliveryAddress>>() {
                        @Override
                        public void onCompleted() {
                            setLoading(false);
                        }

                        // On error only the spinner is hidden; the list keeps its current contents
                        // and no message is shown.
                        @Override
                        public void onError(Throwable e) {
                            setLoading(false);
                        }

                        @Override
                        public void onNext(List<DeliveryAddress> deliveryAddresses) {
                            // Replaces the list reference. The province list is not cleared before
                            // the request, so the previous provinces stay visible and tappable
                            // while it runs.
                            adapter.addresses = deliveryAddresses;
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Loads the cities of one province.
     */
    public class CityPage extends AddressPage {

        public CityPage(Context context) {
            super(context);
        }

        public void loadCities(final String province) {
            setLoading(true);
            // Emptied first so that cities of a previously chosen province are not shown or
            // tappable while the request runs.
            adapter.addresses = new ArrayList<>();
            adapter.notifyDataSetChanged();
            api.getCities(province)
                    .compose(RxSchedulers.applySchedulers())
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
                        public void onNext(List<DeliveryAddress> deliveryAddresses) {
                            // Example: tap province A, then province B quickly. When A's cities
                            // arrive, province is A but selectedProvince is B, so that result is
                            // dropped and only B's list is applied.
                            if (!TextUtils.equals(province, selectedProvince)) {
                                return;
                            }
                            adapter.addresses = deliveryAddresses;
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Loads the districts for a province and city pair.
     */
    public class DistrictPage extends AddressPage {

        public DistrictPage(Context context) {
            super(context);
        }

        public void loadDistricts(String province, String city) {
            setLoading(true);
            // Cleared for the same reason as in loadCities, so districts of another city are never
            // shown during loading.
            adapter.addresses = new ArrayList<>();
            adapter.notifyDataSetChanged();
            api.getDistricts(province, city)
                    .compose(RxSchedulers.applySchedulers())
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
                        public void onNext(List<DeliveryAddress> deliveryAddresses) {
                            adapter.addresses = deliveryAddresses;
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public void showDialog(androidx.fragment.app.FragmentManager fm) {
        super.show(fm, "AddressPickerDialog2");
    }

    /**
     * Call this before the dialog is shown. The names are read when the view is created to choose
     * the starting tab, and afterwards as the current selection.
     */
    public void setInitialAddress(Context context, String province, String city, String district) {
        this.context = context;
        this.selectedProvince = province;
        this.selectedCity = city;
        this.selectedDistrict = district;
    }

    public void setAddressListener(OnAddressSelectedListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * Tapping a header tab reopens that level and reloads its list without clearing anything.
     * Going back to provinces therefore keeps the city and district until a new province is
     * tapped. The city and district labels are INVISIBLE until the level above them is chosen, and
     * so cannot be tapped before then.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_province:
                setCurrentTab(0);
                break;
            case R.id.tv_city:
                setCurrentTab(1);
                break;
            case R.id.tv_district:
                setCurrentTab(2);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.layout_address_picker2, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Bundles one level's inflated page, its RecyclerView and adapter, its progress bar, and an
     * AddressApi created from the shared Retrofit client.
     */
    public class AddressPage {
        private Context context;
        public AddressApi api;
        public View pageView;
        public AddressAdapter adapter;
        public RecyclerView recyclerView;
        public ProgressBar progressBar;

        public AddressPage(Context context) {
            api = ApiClient.getApiRetrofit().create(AddressApi.class);
            this.context = context;
            // Inflated without a parent, so the layout root's own size attributes are dropped. The
            // page takes the container's default params when it is added in initViews.
            this.pageView = LayoutInflater.from(context).inflate(R.layout.layout_address_picker_page, null);
            recyclerView = pageView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new AddressAdapter();
            recyclerView.setAdapter(adapter);
            progressBar = pageView.findViewById(R.id.progressBar);
        }

        public AddressAdapter getAdapter() {
            return adapter;
        }

        public View getView() {
            return pageView;
        }

        public void setLoading(boolean loading) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the names in addresses and highlights the row whose name equals selectedName. The
     * enclosing dialog reads and replaces addresses directly, and must call notifyDataSetChanged
     * after each replacement.
     */
    public static class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {
        private List<DeliveryAddress> addresses = new ArrayList<>();
        private ItemClickListener onItemClickListener;
        private String selectedName;

        /**
         * Private, so only code inside the dialog can create adapters.
         */
        private AddressAdapter() {
        }

        /**
         * Does not notify; the new value takes effect when rows are next bound.
         */
        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        @NonNull
        @Override
        public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_cities_picker, parent, false);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
            // The listener receives the position at bind time, which the dialog uses to index this
            // same list.
            holder.nameText.setText(addresses.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Example: with selectedName "X", only rows named exactly "X" get the tinted
            // background. Every other row is reset to white, because recycled holders keep the
            // background from their last bind. A null selectedName highlights nothing.
            if (addresses.get(position).getName().equals(selectedName)) {
                holder.itemView.setBackgroundResource(R.color.color_20000000);
            } else {
                holder.itemView.setBackgroundResource(R.color.white);
            }
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }
    }

    /**
     * Caches the row's single name text view so binding avoids a lookup each time.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text1);
        }
    }
}
