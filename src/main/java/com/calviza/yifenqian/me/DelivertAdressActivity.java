/*
 * Manages delivery addresses: it loads the first page of up to 10 addresses and shows either the
 * list or an empty state offering an add button and a province/city/district picker.
 * onActivityReady wires the RecyclerView and the mode-specific item listener, then calls
 * loadAddressList, whose result goes to showAddressList or showEmptyState. The empty state binds
 * its clicks and triggers loadAreas, which fills the three parallel picker lists and sets
 * cityLoaded, the flag showAreaPicker checks. A RefreshAddressEvent on EventBus reruns
 * loadAddressList. Views are reached through findCachedView, which remembers each lookup by id.
 */
package com.calviza.yifenqian.me;

import address.AddressAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;

import com.bigkoo.pickerview.OptionsPickerView;
import com.ekoo.prizeclaw.resp.bean.CityBean;
import com.ekoo.prizeclaw.resp.bean.ProvinceBean;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.bean.AreaBean;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.login.bean.AddressInfoPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.RefreshAddressEvent;
import event.AddressSelectedEvent;

import app.util.LoginHelper;
import app.util.RecyclerDividerDecoration;
import app.util.ToastUtils;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Address list screen. A bundle "type" of 2 makes it a picker that posts the tapped address and
 * closes. Any other value lists addresses, and a tapped one opens for editing.
 */
public final class DelivertAdressActivity extends BaseActivity {
    /**
     * provinceList, cityList and areaList are parallel: cityList.get(p) holds the cities of
     * provinceList.get(p), and areaList.get(p).get(c) the districts of that city, matching the
     * picker's three indexes.
     */
    private final ArrayList<ProvinceBean> provinceList;
    private final ArrayList<ArrayList<CityBean>> cityList;
    private final ArrayList<ArrayList<ArrayList<AreaBean>>> areaList;
    /**
     * Id-to-view memo used by findCachedView; entries are never removed.
     */
    public Map<Integer, View> viewCache;
    /**
     * False until loadAreas succeeds; until then the picker is refused with a toast.
     */
    private boolean cityLoaded;
    /**
     * Page number sent to getAddressList; set to 1 here.
     */
    private int page;
    private AddressAdapter adapter;
    /**
     * Defaults to 1 and is replaced by the "type" extra in onActivityReady; only 2 selects picker
     * mode.
     */
    private Integer type;
    /**
     * The three selected* fields hold the picker's last choice and feed the address label text.
     */
    private ProvinceBean selectedProvince;
    private CityBean selectedCity;
    private AreaBean selectedArea;

    public DelivertAdressActivity() {
        super();
        this.viewCache = new LinkedHashMap<>();
        this.provinceList = new ArrayList<>();
        this.cityList = new ArrayList<>();
        this.areaList = new ArrayList<>();
        this.page = 1;
        this.type = 1;
    }

    /**
     * Checks the cache first and falls back to findViewById, storing only non-null results, so a
     * missing id is looked up again on every call.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(i);
        if (view == null) {
            view = this.findViewById(i);
            if (view != null) {
                map.put(i, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    // Lets the user pick province, city and district, once the city data has been loaded.
    private void showAreaPicker() {
        // Without this gate the picker would index into empty lists.
        if (!this.cityLoaded) {
            ToastUtils.show("城市数据正在获取中...");
            return;
        }
        OptionsPickerView.OnOptionsSelectListener selectListener = new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                DelivertAdressActivity activity = DelivertAdressActivity.this;
                // The padding added in loadAreas keeps every inner list non-empty, so all three
                // indexes resolve.
                activity.selectedProvince = activity.provinceList.get(options1);
                activity.selectedCity = activity.cityList.get(options1).get(options2);
                activity.selectedArea = activity.areaList.get(options1).get(options2).get(options3);
                String text = "";
                ProvinceBean provinceBean = activity.selectedProvince;
                String province;
                // Each level falls back to "" when its bean or its text is null.
                if (provinceBean == null || (province = provinceBean.getPickerViewText()) == null) {
                    province = "";
                }
                CityBean cityBean = activity.selectedCity;
                String city;
                if (cityBean == null || (city = cityBean.getPickerViewText()) == null) {
                    city = "";
                }
                AreaBean areaBean = activity.selectedArea;
                String district;
                if (areaBean == null || (district = areaBean.getPickerViewText()) == null) {
                    district = "";
                }

                // Examples: "P", "C", "D" gives "P C D"; an empty district gives "P C"; an empty
                // city (the padding entry) gives "P"; an empty province gives "".
                if (!TextUtils.isEmpty(province)) {
                    if (!TextUtils.isEmpty(city)) {
                        text = province + " " + city;
                        if (!TextUtils.isEmpty(district)) {
                            text = text + " " + district;
                        }
                    } else {
                        text = province;
                    }
                }

                ((TextView) activity.findCachedView(R.id.tv_address_choose_deliver)).setText(text);
            }
        };
        // A new picker is built on every open from the current lists.
        OptionsPickerView picker = new OptionsPickerView.Builder(this, selectListener).build();
        picker.setPicker(this.provinceList, this.cityList, this.areaList);
        picker.show();
    }

    /**
     * Shows the list, hides the empty view and turns the header's right button into an add button.
     */
    private void showAddressList(ArrayList<AddressInfoPage.AddressInfo> addressList) {
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.adr_list);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayout noDataView = (LinearLayout) this.findCachedView(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);
        TextView textView = (TextView) this.findCachedView(R.id.tv_mine_title);
        textView.setText(this.getResources().getString(R.string.yyreceive_addressyy));
        textView = (TextView) this.findCachedView(R.id.mine_tv_loginout);
        textView.setText(this.getResources().getString(R.string.yyaddyy));
        TextView addView = (TextView) this.findCachedView(R.id.mine_tv_loginout);
        // Replaces the no-op listener set in onActivityReady, so the header button starts adding
        // an address.
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelivertAdressActivity.this.launchActivity(DelivertAdressActivity.this, PushAddressActivity.class);
            }
        });
        this.refreshAdapter(addressList);
    }

    private void refreshAdapter(ArrayList<AddressInfoPage.AddressInfo> addressList) {
        // Replaces the adapter's rows and redraws every row.
        this.adapter.setData(addressList);
        this.adapter.notifyDataSetChanged();
    }

    private void showEmptyState() {
        LinearLayout noDataView = (LinearLayout) this.findCachedView(R.id.no_data_view);
        noDataView.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.adr_list);
        recyclerView.setVisibility(View.GONE);
        TextView textView = (TextView) this.findCachedView(R.id.tv_mine_title);
        textView.setText(this.getResources().getString(R.string.yyadd_addressyy));
        textView = (TextView) this.findCachedView(R.id.mine_tv_loginout);
        // The header text is cleared, but whatever listener the button already had stays attached.
        textView.setText("");
        // Area data is requested only through this path, so the picker is available only from the
        // empty state.
        this.bindClickListeners();
    }

    private void bindClickListeners() {
        ((TextView) this.findCachedView(R.id.add_address_btn))
                .setOnClickListener(view -> this.launchActivity(this, PushAddressActivity.class));
        ((TextView) this.findCachedView(R.id.tv_address_choose_deliver))
                .setOnClickListener(view -> this.showAreaPicker());
        // Runs on every showEmptyState call; each success clears the lists first, so repeated
        // loads do not duplicate entries.
        this.loadAreas();
    }

    /**
     * Fills the three parallel picker lists from core/adminAreas/all, then opens the picker gate.
     * A province without cities or a city without districts gets one empty entry with id 0, so
     * every index the picker reports resolves.
     */
    private void loadAreas() {
        RetrofitService.INSTANCE.createAPINoCache().getAllAreas()
                .enqueue(new MyCallback<ArrayList<ProvinceBean>, HttpResult<ArrayList<ProvinceBean>>>() {
            @Override
            public void onSuccess(ArrayList<ProvinceBean> data) {
                provinceList.clear();
                cityList.clear();
                areaList.clear();
                // Example: a province with null children becomes cities [("", 0, null)] and areas
                // [[("", 0)]].
                for (ProvinceBean province : data) {
                    ArrayList<CityBean> cities = new ArrayList<>();
                    if (province.getChildren() != null) cities.addAll(province.getChildren());
                    if (cities.isEmpty()) cities.add(new CityBean("", 0, null));
                    ArrayList<ArrayList<AreaBean>> areas = new ArrayList<>();
                    for (CityBean city : cities) {
                        ArrayList<AreaBean> districts = new ArrayList<>();
                        if (city.getChildren() != null) districts.addAll(city.getChildren());
                        if (districts.isEmpty()) districts.add(new AreaBean("", 0));
                        areas.add(districts);
                    }
                    provinceList.add(province);
                    cityList.add(cities);
                    areaList.add(areas);
                }
                // Set only on success; after a failure the picker stays blocked until another load
                // succeeds.
                cityLoaded = true;
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                    ToastUtils.show(errorCtx.getErrorMsg());
                }
            }
        });
    }

    private void loadAddressList() {
        // Asks for a page of at most 10 addresses.
        RetrofitService.INSTANCE.createAPINoCache().getAddressList(this.page, 10)
                .enqueue(new MyCallback<AddressInfoPage, HttpResult<AddressInfoPage>>() {
            @Override
            public void onSuccess(AddressInfoPage data) {
                ArrayList<AddressInfoPage.AddressInfo> addList = data.getVoList();
                // An empty page switches to the empty state, which also starts the area load.
                if (addList.size() == 0) {
                    DelivertAdressActivity.this.showEmptyState();
                } else {
                    DelivertAdressActivity.this.showAddressList(addList);
                }
            }

            @Override
            public void onAutoLogin() {
                // Closes this screen before LoginHelper starts the login flow again.
                DelivertAdressActivity.this.finish();
                LoginHelper.reLogin(DelivertAdressActivity.this.getActivity());
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                    ToastUtils.show(errorCtx.getErrorMsg());
                }
            }
        });
    }

    @Override
    public void initData() {
        // Supplies the layout whose views onActivityReady and the show* methods look up.
        this.setContentLayoutId(R.layout.activity_delivert_address);
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();
        // Registered here and unregistered in onDestroy, so RefreshAddressEvent reloads the list
        // only while this screen exists.
        EventBus.getDefault().register(this);
        Bundle bundle = this.getExtraData();
        // Without the key the screen stays in list mode (1).
        this.type = bundle.getInt("type", 1);
        ((LinearLayout) this.findCachedView(R.id.iv_mine_back)).setOnClickListener(view -> this.finish());
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.adr_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView = (RecyclerView) this.findCachedView(R.id.adr_list);
        // All three lookups return the same cached RecyclerView.
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(this, RecyclerView.VERTICAL, R.drawable.recycler_line_blo, 0));
        this.adapter = new AddressAdapter(this);
        recyclerView = (RecyclerView) this.findCachedView(R.id.adr_list);
        recyclerView.setAdapter(this.adapter);
        // The response picks the list or empty state; the item listener below is chosen separately
        // by type.
        this.loadAddressList();
        ((TextView) this.findCachedView(R.id.mine_tv_loginout)).setOnClickListener(new NoOpClickListener());
        // In selection mode a picked address is posted to the caller and the page closes.
        Integer selectType = this.type;
        if (selectType != null && selectType.intValue() == 2) {
            this.adapter.setOnItemSelectListener(new AddressAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelected(AddressInfoPage.AddressInfo it) {
                    EventBus bus = EventBus.getDefault();
                    // Hands the picked address's fields to any subscriber of AddressSelectedEvent
                    // before closing.
                    bus.post(new AddressSelectedEvent(it.getConsigneeName(), it.isDefault(), it.getFullAddress(), it.getId(), it.getContactNO()));
                    DelivertAdressActivity.this.finish();
                }
            });
        } else {
            // In list mode a tapped address opens PushAddressActivity to edit it.
            this.adapter.setOnItemSelectListener(it -> {
                Bundle extras = new Bundle();
                extras.putInt("id", it.getId());
                this.launchActivityWithExtras(this, extras, PushAddressActivity.class);
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because registration happens in onActivityReady, which may not have run.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the view changes below run on the UI thread.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(RefreshAddressEvent evnt) {
        LinearLayout noDataView = (LinearLayout) this.findCachedView(R.id.no_data_view);
        // Hidden at once; showEmptyState shows it again if the reloaded list is still empty.
        noDataView.setVisibility(View.GONE);
        this.loadAddressList();
    }
}
