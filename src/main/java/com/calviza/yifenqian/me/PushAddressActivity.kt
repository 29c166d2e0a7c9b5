/*
 * Lets the user add a new delivery address or edit an existing one, depending on whether an "id"
 * above zero arrives in the extras. On start it asks for the full province/city/district tree and,
 * in edit mode, for the stored address; both requests run asynchronously and can arrive in either
 * order. The tree is flattened into three nested lists that feed a three-column picker. The chosen
 * or loaded province, city and district ids are kept in fields and sent with the form. Saving
 * calls either the update or the save endpoint, then closes the screen after a short delay and
 * posts a RefreshAddressEvent.
 */
package com.calviza.yifenqian.me

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import app.activity.base.BaseActivity
import app.util.ToastUtils
import util.ClickUtils

import com.bigkoo.pickerview.OptionsPickerView
import com.ekoo.prizeclaw.resp.bean.CityBean
import com.ekoo.prizeclaw.resp.bean.ProvinceBean
import com.calviza.yifenqian.R
import com.calviza.yifenqian.bean.AreaBean
import com.calviza.yifenqian.hpage.bean.PersonAddress
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_push_address.*

import event.RefreshAddressEvent
import org.greenrobot.eventbus.EventBus

/**
 * 新增或修改收货地址
 */
class PushAddressActivity : BaseActivity() {
    /**
     * Set only by buildAddressLists; until then the region field refuses to open the picker and
     * requests the tree again.
     */
    private var haveData = false
    /**
     * Region ids sent when saving, filled from the loaded address in edit mode or from the picker,
     * and 0 until either happens.
     */
    private var provinceId: Int = 0
    private var cityId: Int = 0
    private var districtId: Int = 0
    /**
     * Written and read only inside the picker listener.
     */
    private var selectedProvince: ProvinceBean? = null
    private var selectedCity: CityBean? = null
    private var selectedArea: AreaBean? = null
    /**
     * The three lists share one shape for the picker: cities[i] holds the cities of provinces[i],
     * and areas[i][j] holds the districts of cities[i][j].
     */
    private val provinces = ArrayList<ProvinceBean>()
    private val cities = ArrayList<MutableList<CityBean>>()
    private val areas = ArrayList<MutableList<MutableList<AreaBean>>>()
    private var address: PersonAddress? = null
    /**
     * Stays -1 when no "id" extra is given; any value above 0 switches the screen to edit mode.
     */
    private var addressId = -1

    public override fun initData() {
        setContentLayoutId(R.layout.activity_push_address)
    }

    /**
     * initViews and bindListeners finish at once, while loadAddress and loadAreas only enqueue
     * requests, so the lists and ids may still be empty when the listeners are first used.
     */
    override fun onActivityReady() {
        super.onActivityReady()
        if (getExtraData() != null) {
            addressId = getExtraData()!!.getInt("id", -1)
        }
        initViews()
        loadAddress()
        loadAreas()
        bindListeners()
    }

    private fun bindListeners() {
        tv_address_choose.setOnClickListener {
            // Tapping before the tree arrives starts another request; buildAddressLists clears the
            // lists first, so repeated loads do not pile up entries.
            if (!haveData) {
                ToastUtils.show("城市数据正在获取中...")
                loadAreas()
                return@setOnClickListener
            }

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // 隐藏输入法
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(addr_et_phone.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }

            // Picker start positions: they stay 0 in add mode, and in edit mode they stay 0 for
            // any id that is not found.
            var option1 = 0
            var option2 = 0
            var option3 = 0
            // In edit mode the ids come from bindAddressToViews or from an earlier pick, so
            // reopening the picker starts at the current choice.
            if (addressId > 0) {
                var i = 0
                val lastProvince = provinces.size - 1
                if (lastProvince >= 0) {
                    do {
                        // If several provinces match, the last one wins; option1 is its position
                        // in provinces.
                        if (provinceId == provinces[i].value) {// this is our desire province
                            option1 = i
                        }
                        if (i == lastProvince) {
                            break
                        }
                        i++
                    } while (true)
                }

                // Every province's city group is scanned, not only the group at option1, so
                // option2 is the index, within its own group, of the last city anywhere whose
                // value equals cityId; a match at cities[3][2] gives option2 = 2.
                i = 0
                val lastCityGroup = cities.size - 1
                if (lastCityGroup >= 0) {
                    do {
                        val citiesOfProvince = cities[i]

                        var j = 0
                        val lastCity = citiesOfProvince.size - 1
                        if (lastCity >= 0) {
                            do {
                                if (citiesOfProvince[j].value == cityId) {// this is our desire city
                                    option2 = j
                                }
                                if (j == lastCity) {
                                    break
                                }
                                j++
                            } while (true)
                        }

                        if (i == lastCityGroup) {
                            break
                        }
                        i++
                    } while (true)
                }

                // The same full scan one level deeper: option3 is the index, within its city's
                // district list, of the last district whose value equals districtId.
                i = 0
                val lastAreaGroup = areas.size - 1
                if (lastAreaGroup >= 0) {
                    do {
                        val areasOfProvince = areas[i]

                        var j = 0
                        val lastDistrictGroup = areasOfProvince.size - 1
                        if (lastDistrictGroup >= 0) {
                            do {
                                val districtsOfCity = areasOfProvince[j]

                                var k = 0
                                val lastDistrict = districtsOfCity.size - 1
                                if (lastDistrict >= 0) {
                                    do {
                                        if (districtsOfCity[k].value == districtId) { // this is our desire
                                            // district
                                            option3 = k
                                        }
                                        if (k == lastDistrict) {
                                            break
                                        }
                                        k++
                                    } while (true)
                                }

                                if (j == lastDistrictGroup) {
                                    break
                                }
                                j++
                            } while (true)
                        }

                        if (i == lastAreaGroup) {
                            break
                        }
                        i++
                    } while (true)
                }
            }

            val listener = object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // The picker indices map straight into the three lists, which
                    // buildAddressLists keeps the same shape, so each lookup finds an entry.
                    selectedProvince = provinces[options1]
                    selectedCity = cities[options1][options2]
                    selectedArea = areas[options1][options2][options3]
                    // Placeholder entries from buildAddressLists give an id of 0 here.
                    provinceId = selectedProvince!!.value
                    cityId = selectedCity!!.value
                    districtId = selectedArea!!.value
                    val province = selectedProvince?.pickerViewText ?: ""
                    val city = selectedCity?.pickerViewText ?: ""
                    val district = selectedArea?.pickerViewText ?: ""
                    var text = ""
                    // Each part is added only if the part before it is non-empty, and placeholders
                    // have empty names, so a province with no cities shows just "P" instead of "P
                    // C D".
                    if (!TextUtils.isEmpty(province)) {
                        text = province
                        if (!TextUtils.isEmpty(city)) {
                            text += " " + city
                            if (!TextUtils.isEmpty(district)) {
                                text += " " + district
                            }
                        }
                    }
                    tv_address_choose!!.text = text
                }
            }

            val pickerView = OptionsPickerView.Builder(this@PushAddressActivity, listener)
                    .setSelectOptions(option1, option2, option3).build()

            // The listener indexes these same lists, so the indices it receives refer to whatever
            // the lists hold at the moment of selection.
            pickerView.setPicker(provinces, cities, areas)
            pickerView.show()
        }

        mine_tv_loginout.setOnClickListener {
            // The checks run in order and stop at the first failure with a toast; nothing is sent
            // until name, phone and address all pass.
            val nameStr = addr_et_name.text.toString().trim().toString()
            if (TextUtils.isEmpty(nameStr)) {
                ToastUtils.show(resources.getString(R.string.yyinput_nameyy))
                return@setOnClickListener
            }
            val phoneStr = addr_et_phone.text.toString().trim().toString()
            // Only the length is checked: exactly 11 characters after trimming, with no test of
            // the characters themselves.
            if (TextUtils.isEmpty(phoneStr) || phoneStr.length != 11) {
                ToastUtils.show(resources.getString(R.string.yyinput_phoneyy))
                return@setOnClickListener
            }
            val addressStr = addr_et_address.text.toString().trim().toString()
            if (TextUtils.isEmpty(addressStr)) {
                ToastUtils.show(resources.getString(R.string.yydetail_addressyy))
                return@setOnClickListener
            }

            ClickUtils.onSubmitClick(mine_tv_loginout)

            // Sent only by saveAddress; updateAddress takes no default flag, which matches the
            // hidden checkbox in edit mode.
            val defStr = if (set_defualt_acct.isChecked()) "YES" else "NO";

            // Each branch builds a call and its callback, and the single enqueue at the end sends
            // whichever one was chosen.
            val call: retrofit2.Call<HttpResult<Any>>
            val callback: MyCallback<Any, HttpResult<Any>>
            // In edit mode the id is the one this screen was opened with, so saving works even
            // before, or without, the address that loadAddress asks for.
            if (addressId > 0) {
                // The region ids go out as they stand, so an edit that never touched the picker
                // keeps the loaded ids.
                call = RetrofitService.createAPI().updateAddress(addressStr, cityId, nameStr,
                        phoneStr, districtId, provinceId, addressId)
                callback = object : MyCallback<Any, HttpResult<Any>>() {

                    override fun onAutoLogin() {

                    }

                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        if (ctx != null && ctx.getErrorMsg() != null) {
                            ToastUtils.show(ctx.getErrorMsg())
                        }
                    }

                    // The close and the RefreshAddressEvent come 1000 ms after the toast, posted
                    // through the save button's view.
                    override fun onSuccess(data: Any?) {
                        ToastUtils.show("亲，恭喜你修改成功喽")
                        mine_tv_loginout.postDelayed({
                            finish()
                            EventBus.getDefault().post(
                                    RefreshAddressEvent())
                        }, 1000)

                    }
                }
            } else {
                // In add mode the ids are 0 until a region is picked, and they are sent as they
                // are.
                call = RetrofitService.createAPI().saveAddress(addressStr, cityId, nameStr,
                        phoneStr, districtId, provinceId, defStr)

                callback = object : MyCallback<Any, HttpResult<Any>>() {

                    override fun onAutoLogin() {

                    }

                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        if (ctx != null && ctx.getErrorMsg() != null) {
                            ToastUtils.show(ctx.getErrorMsg())
                        }
                    }

                    // Uses the same delayed close and refresh event as the update branch.
                    override fun onSuccess(data: Any?) {
                        ToastUtils.show("亲，恭喜你添加成功喽")
                        mine_tv_loginout.postDelayed({
                            finish()
                            EventBus.getDefault().post(
                                    RefreshAddressEvent())
                        }, 1000)
                    }
                }
            }
            call.enqueue(callback)
        }
    }

    private fun initViews() {
        // Going back also posts RefreshAddressEvent, so a listening screen reloads even when
        // nothing was saved.
        iv_mine_back.setOnClickListener {
            finish()
            EventBus.getDefault().post(RefreshAddressEvent())
        }
        tv_mine_title.text = resources.getString(R.string.yyadd_addressyy)
        mine_tv_loginout.text = resources.getString(R.string.yysaveyy)
    }

    private fun loadAddress() {
        // In add mode this does nothing and the form starts empty.
        if (addressId > 0) {
            set_def_check.visibility = View.GONE //不能修改为默认
            black_block.visibility = View.GONE

            RetrofitService.createAPINoCache().getAddressById(addressId)
                    .enqueue(object : MyCallback<PersonAddress, HttpResult<PersonAddress>>() {
                        override fun onAutoLogin() {

                        }

                        override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                            if (ctx?.getErrorMsg() != null) {
                                ToastUtils.show(ctx.getErrorMsg()!!)
                            }
                        }

                        override fun onSuccess(address: PersonAddress?) {
                            // Stored in the field before binding, because bindAddressToViews reads
                            // the ids from the field rather than from its parameter.
                            this@PushAddressActivity.address = address
                            bindAddressToViews(address!!)
                        }
                    })
        }
    }

    private fun bindAddressToViews(address: PersonAddress) {
        // The field and the parameter are the same object here, since onSuccess assigns one before
        // passing the other; setting the ids lets the picker preselect them and lets a save
        // without a new pick send them again.
        provinceId = this.address!!.getProvince()
        cityId = this.address!!.getCity()
        districtId = this.address!!.getDistrict()
        addr_et_name.setText(address.getConsigneeName())
        addr_et_phone.setText(address.getContactNO())
        // The names are joined with no separator, unlike the spaced text that the picker listener
        // writes.
        tv_address_choose.setText(address.getProvinceName()
                + address.getCityName() + address.getDistrictName())
        addr_et_address.setText(address.getAddress())
    }

    private fun loadAreas() {
        // Called at start and again from the region field while the tree is missing; each success
        // rebuilds the lists.
        RetrofitService.createAPINoCache().allAreas
                .enqueue(
                        object : MyCallback<ArrayList<ProvinceBean>, HttpResult<ArrayList<ProvinceBean>>>() {
                            override fun onAutoLogin() {}

                            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                                if (ctx != null && ctx.getErrorMsg() != null) {
                                    ToastUtils.show(ctx.getErrorMsg())
                                }
                            }

                            override fun onSuccess(data: ArrayList<ProvinceBean>?) {
                                buildAddressLists(data!!)
                            }
                        })
    }

    private fun buildAddressLists(data: ArrayList<ProvinceBean>) {
        // Cleared first so that a second successful load replaces the entries rather than
        // appending to them.
        provinces.clear()
        cities.clear()
        areas.clear()
        provinces.addAll(data)
        // Every province adds exactly one entry to cities and one to areas, which keeps the three
        // lists aligned by index.
        for (provinceBean in data) {
            val citiesOfProvince = provinceBean.getChildren()
            val areasOfProvince = ArrayList<MutableList<AreaBean>>()
            if (citiesOfProvince != null && citiesOfProvince.size > 0) {
                cities.add(citiesOfProvince)
                for (cityBean in citiesOfProvince) {
                    var districtsOfCity: MutableList<AreaBean>? = cityBean.getChildren()
                    // A city with no districts gets one placeholder district, so areas[i][j] is
                    // never empty and the third picker column always has a row.
                    if (districtsOfCity == null || districtsOfCity.size <= 0) {
                        districtsOfCity = ArrayList()
                        districtsOfCity.add(AreaBean("", 0))
                    }
                    areasOfProvince.add(districtsOfCity)
                }
            } else {
                // A province with no cities gets one placeholder city holding one placeholder
                // district; a province whose children are null gives cities[i] = [placeholder] and
                // areas[i] = [[placeholder]].
                val districtsOfCity = ArrayList<AreaBean>()
                districtsOfCity.add(AreaBean("", 0))
                areasOfProvince.add(districtsOfCity)
                val citiesOfProvince = ArrayList<CityBean>()
                citiesOfProvince.add(CityBean("", 0, districtsOfCity))
                cities.add(citiesOfProvince)
            }
            areas.add(areasOfProvince)
        }
        // Only from now on does the region field open the picker instead of reloading.
        haveData = true
        Log.i("test", " haveData: " + haveData)
    }
}
