/*
 * Lists the dolls handed over by the previous screen, decides whether shipping must be paid, and
 * sends one dispatch request for all of them to a chosen address. onActivityReady reads the list,
 * balance, fee and free-shipping threshold from the extras, counts ordinary and marked dolls, then
 * fills the views and starts the default-address fetch. The address id is set by that fetch or
 * later by an AddressSelectedEvent, and onRestart reloads the balance from the server.
 * onDispatchClick checks the address and then either submits at once or goes through warning,
 * low-balance or confirm dialogs before submitDispatch sends the comma-joined ids.
 */
package com.calviza.yifenqian.me

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calviza.yifenqian.R
import com.calviza.yifenqian.ResetApplication
import com.calviza.yifenqian.bean.MyDollBean
import com.calviza.yifenqian.hpage.bean.PersonAddress
import com.calviza.yifenqian.hpage.bean.PersonalBean
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import app.activity.base.BaseActivity
import app.util.AppConfig
import app.util.GlideImageLoader
import app.util.ToastUtils
import event.AddressSelectedEvent
import event.RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import format.NumberFormatUtil
import kotlinx.android.synthetic.main.activity_dispatch_doll.*
import org.greenrobot.eventbus.ThreadMode

class DispatchDollActivity : BaseActivity() {

    /**
     * 用户余额
     */
    private var balance: Float = 0.toFloat()
    private lateinit var adapter: DollAdapter
    /**
     * Replaced by the "list" extra when extras exist; otherwise it stays empty and the adapter
     * shows nothing.
     */
    private var dolls = ArrayList<MyDollBean.Doll>()
    /**
     * Overwritten from the extras when they exist, and Bundle.getFloat yields 0 if the key is
     * missing, so the default only holds without extras.
     */
    private var expressFee = 1.0f
    /**
     * Both counts are filled once in onActivityReady: a doll whose machineName contains "搭邮"
     * counts as deliver, any other as normal, e.g. three dolls with one marked give normal 2 and
     * deliver 1.
     */
    private var normalDollCount: Int = 0
    private var deliverDollCount: Int = 0

    /**
     * Number of normal dolls needed for free shipping; it also appears in the hint text.
     */
    private var freeCount: Int = 0
    /**
     * 普通娃娃数量少于免邮数量时为 true，此时需要支付邮费
     */
    private var isPostageDue = false
    private var lastEvent: AddressSelectedEvent? = null
    /**
     * Null until the default address loads or an address is picked; onDispatchClick refuses to
     * send while it is null or empty.
     */
    private var addressId: String? = null

    /**
     * Only chooses the layout; views are touched from onActivityReady onward.
     */
    override fun initData() {
        setContentLayoutId(R.layout.activity_dispatch_doll)
    }
    override fun onActivityReady() {
        super.onActivityReady()
        // Registered so the picked address arrives in onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this)
        // Stops the list from handling nested scrolling, so scrolling is left to the surrounding
        // layout.
        recycler_doll.isNestedScrollingEnabled = false
        if (getExtraData() != null) {
            dolls = getExtraData()!!.getSerializable("list") as ArrayList<MyDollBean.Doll>
            balance = getExtraData()!!.getFloat("balance")
            expressFee = getExtraData()!!.getFloat("expressFee")
            freeCount = getExtraData()!!.getInt("freeCount")
            if(dolls.size>0){
                for(index in 0..dolls.size-1){
                    if(dolls.get(index).machineName.indexOf("搭邮",0,false)<0){//普通娃娃
                        normalDollCount+=1
                    }else{
                        deliverDollCount+=1
                    }
                }
            }
            // Example: freeCount 3 with 2 normal dolls sets isPostageDue; 3 or more normal dolls
            // leave it false, and marked dolls never count toward the threshold.
            if(normalDollCount<freeCount){
                this.isPostageDue = true
            }
        }
        // Reads a config value, falling back to the given text if it is absent.
        val wx_num = ResetApplication.getConfig("wechat_official", "(我的-添加官微)")
        txt_hint_message.text = "五只及以上奖励80铜板，十只及以上奖励200铜板，" + freeCount + "只及以上全国包邮（不包含搭邮免费款，偏远地区需要补差价）！！！（24小时内发货，供应商48小时内给单号）收发货问题联系" +
                wx_num
        // The request is asynchronous, so the address views and addressId may be filled after the
        // rest of this method has run.
        loadDefaultAddress()

        initViews()
        initRecycler()
        current_diamond.text = NumberFormatUtil.format(balance).toString()
        // The fee label and the free-shipping label are exclusive: one is hidden whenever the
        // other is shown.
        if (this.isPostageDue) {
            free_fee.visibility = View.GONE
            deliver_fee.text = (expressFee).toString()
        } else {
            free_fee.visibility = View.VISIBLE
            deliver_fee.visibility = View.GONE
        }
        fl_adress.setOnClickListener(this::openAddressSelect)
        zhifupeisong_btn.setOnClickListener(this::onDispatchClick)

    }

    private fun initViews() {
        iv_mine_back.setOnClickListener { this.finishActivity(it) }
        tv_mine_title.text = resources.getString(R.string.yyconvert_dollyy)
        mine_tv_loginout.text = ""
    }

    /**
     * Binds each doll to a row showing its image and machine name.
     */
    private class DollAdapter(list: ArrayList<MyDollBean.Doll>) :
        BaseQuickAdapter<MyDollBean.Doll, BaseViewHolder>(R.layout.convert_diamond_item, list) {

        override fun convert(holder: BaseViewHolder, item: MyDollBean.Doll) {
            // The row layout is shared with another list, so its diamond count is hidden here.
            holder.setVisible(R.id.diamond_count, false)
            val image = holder.getView<ImageView>(R.id.image)
            if (item.machineImage != null && !TextUtils.isEmpty(item.machineImage)) {
                val imgUrl = item.machineImage!!
                // Relative paths get the image base URL prefixed, e.g. "a.png" becomes
                // imageBaseUrl() + "a.png"; anything starting with "http", https included, is used
                // as is.
                var url = if(!imgUrl.startsWith("http")){
                    AppConfig.imageBaseUrl() + imgUrl
                }else{
                    item.machineImage!!
                }
                GlideImageLoader.getInstance().loadImage(
                    this.mContext, url, image
                )
            }

            holder.setText(R.id.name, item.machineName)
        }


    }

    private fun initRecycler() {
        adapter = DollAdapter(dolls)
        recycler_doll.layoutManager = LinearLayoutManager(this)
        recycler_doll.adapter = adapter
    }


    /**
     * The picked address does not come back through this call; the screen learns of it only
     * through onEventMainThread.
     */
    private fun openAddressSelect(view: View) {
        val ex = Bundle()
        ex.putInt("type", 2)
        launchActivityWithExtras(this, ex, DelivertAdressActivity::class.java)

    }

    /**
     * Trace: with no address it toasts. With postage due and no normal doll it only warns; with
     * more than one marked doll it only warns; if the fee exceeds the balance it offers recharge;
     * otherwise it asks for confirmation and submits on OK. Without postage due it submits
     * directly. Example: freeCount 3, 2 normal, 1 marked, fee 10, balance 5 leads to the recharge
     * dialog.
     */
    private fun onDispatchClick(view: View) {
        val addressId = this.addressId
        if (addressId == null || TextUtils.isEmpty(addressId)) {
            ToastUtils.show("请填写收货地址")
            return
        }
        if (this.isPostageDue) {
            if (normalDollCount < 1) {
                val dialog = AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setMessage("免费抓取的娃娃和搭邮娃娃不单独发货，请充值抓取其他娃娃，即可一起发货。标有“简单”的娃娃机很好抓!")
                    .setPositiveButton("取消") { di, i -> this.dismissWarningDialog(di, i) }
                    .create()


                if (dialog.isShowing) return
                // AlertDialog.getButton returns a button only once the dialog has been shown, so
                // the styling has to come after show().
                dialog.show()
                val cancelButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                with(cancelButton) {
                    setTextColor(Color.parseColor("#000000"))
                    setBackgroundColor(Color.parseColor("#a9ff0a"))
                    invalidate()
                }
            } else {
                if (deliverDollCount > 1) {
                    val dialog = AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("搭邮娃娃一个发货单只能发一件。")
                        .setPositiveButton("取消") { di, i -> this.dismissAlertDialog(di, i) }
                        .create()


                    if (dialog.isShowing) return
                    dialog.show()
                    val cancelButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    with(cancelButton) {
                        setBackgroundColor(Color.parseColor("#a9ff0a"))
                        setTextColor(Color.parseColor("#000000"))
                        invalidate()
                    }
                } else {
                    // The balance here is read from the extras when the screen opens, and again
                    // from the server when it comes back, e.g. after recharging.
                    if (expressFee > this.balance) {
                        showInsufficientBalanceDialog()
                        // Stops here so the confirm dialog is not also shown; the user can
                        // recharge and tap again.
                        return

                    }
                    // Confirming this dialog is the only way the postage-due case reaches
                    // submitDispatch.
                    val dialog = AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("现在需要邮费，再抓一个非搭邮娃娃即可包邮，标有“简单”的娃娃机很好抓。")
                        .setPositiveButton("确定") { di, i ->
                            this.submitRemark(di, i)
                        }
                        .setNegativeButton("取消") { di, i -> this.dismissCancelDialog(di, i) }
                        .create()

                    if (dialog.isShowing) return
                    dialog.show()

                    val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

                    with(cancelButton) {
                        setBackgroundColor(Color.parseColor("#17D0A2"))
                        setTextColor(Color.parseColor("#000000"))
                        invalidate()
                    }

                    with(okButton) {
                        setBackgroundColor(Color.parseColor("#a9ff0a"))
                        setTextColor(Color.parseColor("#000000"))
                        invalidate()
                    }
                }
            }
        } else {
            submitDispatch(this.remark.text.toString())
        }
        return

    }

    private fun dismissWarningDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * Reads the remark field at the moment OK is tapped, so text typed while the dialog was open
     * is included.
     */
    private fun submitRemark(di: DialogInterface, i: Int) {
        submitDispatch(this.remark.text.toString())
    }

    private fun dismissCancelDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    private fun dismissAlertDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * On success it fills the address views and addressId. A null body shows the no-address label,
     * and a failure only toasts, leaving addressId as it was.
     */
    private fun loadDefaultAddress() {
        RetrofitService.createAPINoCache()
            .getDefAddress()
            .enqueue(object : MyCallback<PersonAddress, HttpResult<PersonAddress>>() {
                override fun onSuccess(address: PersonAddress?) {
                    if (address != null) {
                        ll_address.visibility = View.VISIBLE
                        txt_no_address.visibility = View.GONE
                        // Stored as a string because sendDoll takes the id in that form.
                        addressId = address.id.toString()
                        id_act.text = address.consigneeName
                        textView.text = address.contactNO
                        full_address.text = address.fullAddress
                    } else {
                        ll_address.visibility = View.GONE
                        txt_no_address.visibility = View.VISIBLE
                    }
                }

                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    if (ctx != null) {
                        if (ctx.errorMsg != null) {
                            ToastUtils.show(ctx.errorMsg!!)
                        }
                    }
                }

                override fun onAutoLogin() {
                }
            })

    }

    /**
     * Confirm opens the recharge screen; the new balance is read back in onRestart when the user
     * returns.
     */
    private fun showInsufficientBalanceDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("余额不足")
        builder.setMessage("您需要支付" + expressFee + "铜板的邮寄费用，点击确认去充值")
        builder.setPositiveButton("确认", DialogInterface.OnClickListener { di, i -> this.openRechargeActivity(di, i) })
        builder.setNegativeButton("取消", { di, i -> this.ignoreDialog(di, i) })
        val dialog = builder.create()
        if (dialog.isShowing) return
        dialog.show()
        val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        with(cancelButton) {
            setBackgroundColor(Color.parseColor("#17D0A2"))
            setTextColor(Color.parseColor("#000000"))
            invalidate()
        }

        with(okButton) {
            setBackgroundColor(Color.parseColor("#a9ff0a"))
            setTextColor(Color.parseColor("#000000"))
            invalidate()
        }

    }

    /**
     * Does nothing itself; AlertDialog still dismisses the dialog when the button is tapped.
     */
    private fun ignoreDialog(di: DialogInterface, i: Int) {

    }

    /**
     * Passes the current balance to the recharge screen inside a bundle under "data".
     */
    private fun openRechargeActivity(di: DialogInterface, i: Int) {
        val bundle = Bundle()
        bundle.putFloat("balance", balance)
        val intentUp = Intent(this, RechargeActivity::class.java)
        intentUp.putExtra("data", bundle)
        startActivity(intentUp)
    }


    /**
     * Blocks repeat taps while the request runs; a failure makes the button clickable again, and a
     * success closes the screen.
     */
    private fun submitDispatch(remark: String) {
        zhifupeisong_btn.isClickable = false
        // Example: ids 11, 12 and 13 give "11,12,13"; a single doll gives "11" with no comma.
        val ids = StringBuilder()
        val dollCount = dolls.size
        if (dollCount > 1) {
            val idx = dolls.size - 1
            for (index in 0..idx) {
                if (index == this.dolls.size - 1) {
                    ids.append(dolls[index].id)
                } else {
                    ids.append(dolls[index].id).append(',')
                }
            }
        } else {
            ids.append(dolls[0].id)
        }
        // addressId is never null here: both callers run only after onDispatchClick has checked
        // it.
        RetrofitService.createAPI()
            .sendDoll(addressId!!, ids.toString(), remark)
            .enqueue(object : MyCallback<Any, HttpResult<Any>>() {
                override fun onSuccess(data: Any?) {
                    ToastUtils.show("支付成功，娃娃即将到达")
                    // Keeps the success toast visible for a second, then tells other screens to
                    // refresh and closes this one.
                    deliver_fee.postDelayed(
                        {
                            EventBus.getDefault().post(RefreshEvent())
                            finish()
                        }, 1000
                    )

                }

                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    if (ctx != null) {
                        if (ctx.errorMsg != null) {
                            ToastUtils.show(ctx.errorMsg!!)
                        }
                    }
                    zhifupeisong_btn.isClickable = true
                }

                override fun onAutoLogin() {

                }
            })
    }


    private fun finishActivity(view: View) {
        this.finish()
    }


    /**
     * Runs when the user comes back, e.g. from recharge, and also updates the shown balance so the
     * fee check uses the fresh value.
     */
    override fun onRestart() {
        super.onRestart()
        RetrofitService.createAPINoCache()
            .getPersonalInfo()
            .enqueue(object : MyCallback<PersonalBean, HttpResult<PersonalBean>>() {
                override fun onSuccess(bean: PersonalBean?) {
                    balance = bean!!.balance
                    current_diamond.text = NumberFormatUtil.format(balance).toString()
                }

                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                }

                override fun onAutoLogin() {
                }
            })
    }

    /**
     * The isRegistered check keeps unregister from being called on an instance that is not
     * registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The picked address replaces the shown one, and its id is the one the dispatch sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(evnt: AddressSelectedEvent) {
        lastEvent = evnt
        addressId = evnt.id.toString()
        ll_address.visibility = View.VISIBLE
        txt_no_address.visibility = View.GONE
        id_act.text = evnt.consigneeName
        textView.text = evnt.contactNO
        full_address.text = evnt.fullAddress

    }
}
