/*
 * Runs the recharge screen, which lists coin packages and starts a WeChat or Alipay payment for
 * the one the user taps. initData fetches the balance, wires the payment-type radio buttons and
 * loads the package list, which is split into one list per payment type that share one adapter.
 * Tapping a package stores its code in selectedCode, shows the fl_loading overlay and asks the
 * server for an order. The overlay stays up until the result comes back: WeChat results arrive as
 * a WxPayEvent on EventBus, and Alipay results come from a worker thread through PayResultHandler.
 * A successful payment reloads the balance.
 */
package com.calviza.yifenqian.me

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.calviza.yifenqian.R
import com.calviza.yifenqian.ResetApplication
import com.calviza.yifenqian.hpage.bean.PersonalBean
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import com.calviza.yifenqian.me.bean.DiamondsPageBean
import com.calviza.yifenqian.pay.bean.AliPayBean
import com.calviza.yifenqian.pay.bean.WXpayBean
import com.calviza.yifenqian.pay.bean.XcxPayBean
import com.calviza.yifenqian.play.PlayBaseActivity
import com.calviza.yifenqian.splash.LoginListActiviy

import app.util.LogUtil
import app.util.RecyclerDividerDecoration
import app.util.ToastUtils
import app.util.UserManager

import payment.AliPayResult
import payment.WxPayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import extensions.toIntReplaceType

import kotlinx.android.synthetic.main.activity_recharge.*

import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 充值中心
 */
class RechargeActivity : PlayBaseActivity() {

    //微信充值列表内容
    private lateinit var wechatDiamonds: ArrayList<DiamondsPageBean.Diamond>

    //支付宝充值列表内容
    private lateinit var aliPayDiamonds: ArrayList<DiamondsPageBean.Diamond>

    //充值类型 金额 适配器
    private lateinit var adapter: DiamondAdapter
    /**
     * This is the package code that requestWxPay and requestAliPay send with the order, set by the
     * list's item click just before either is called.
     */
    private var amount: Float? = 0f
    private var selectedCode: String = ""

    /**
     * The Handler is built while the activity is being constructed, so it is bound to that
     * thread's looper, and its messages are handled there.
     */
    private val payResultHandler = PayResultHandler()
    private val PAY_MESSAGE_ID = 1

    override fun initTitleBar() {
        tv_mine_title.text = resources.getString(R.string.recharge)
        mine_tv_loginout.text = ""
        iv_mine_back.setOnClickListener {
            finish()
        }
        // finish() does not return from this method, so the notice text below is still set when no
        // user is stored.
        if (UserManager.getPersonalBean() == null) {
            ToastUtils.show("请先登录再进行操作")
            startActivity(Intent(hostContext, LoginListActiviy::class.java))
            finish()
        }
        val wechat = ResetApplication.getConfig("wechat_official", "(我的-添加官微)")
        chongzhiguanwei.text =
            "商品两件包邮（偏远地区需要补邮费差价）,一件商品申请发货需要200铜板,充值满20元可以找客服领一张包邮券,充值之前抓到的娃娃和免费机器抓到的娃娃属于搭邮赠品,不单独发货。有抓不到娃娃的风险,请谨慎充值,一经充值恕不退款(微信充值联系$wechat 或首页官微代充,谢绝未成年,支付问题客服电话10000000001)"
    }

    /**
     * The overlay is hidden and the activity finished whether or not the request is sent. Any
     * exception while sending only produces a toast.
     */
    private fun launchMiniProgram(path: String, username: String) {
        try {
            val api =
                WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            api.registerApp("YOUR_WECHAT_APP_ID")
            val req = WXLaunchMiniProgram.Req()
            req.userName = username
            req.path = path
            req.miniprogramType =
                WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            api.sendReq(req)
        } catch (e: Exception) {
            Toast.makeText(this, "支付异常，请联系管理员", Toast.LENGTH_SHORT)
                .show()
        }
        fl_loading.visibility = View.GONE
        finish()
    }

    /**
     * This fetches the profile, shows the balance and the exchangeable amount, and stores the
     * profile through UserManager. Any failure clears the user and sends them to the login screen.
     */
    private fun loadBalance() {
        val service = RetrofitService.createAPI()

        val call = service.personalInfo

        call.enqueue(object : MyCallback<PersonalBean, HttpResult<PersonalBean>>() {

            override fun onAutoLogin() {

            }

            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                UserManager.clearUser()
                startActivity(Intent(hostContext, LoginListActiviy::class.java));
                finish()

            }

            override fun onSuccess(bean: PersonalBean?) {
                val t = findViewById<TextView>(R.id.balance_txt)
                t.text = bean!!.balance.toIntReplaceType().toString()
                // The exchangeable amount is the balance minus sendamount, for example a balance
                // of 500 with sendamount 120 shows 380.
                val duihuan = bean.balance.toIntReplaceType() - bean.sendamount.toIntReplaceType()
                findViewById<TextView>(R.id.balance_duihuan_txt).text = duihuan.toString()
                UserManager.savePersonalInfo(bean)

            }


        })
    }

    /**
     * This receives the Alipay result map posted by requestAliPay's worker thread and turns it
     * into a toast, reloading the balance on success. The overlay is hidden for every message,
     * including ones with another what value.
     */
    private inner class PayResultHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == PAY_MESSAGE_ID) {
                val payResult =
                    AliPayResult(msg.obj as Map<String, String>)
                payResult.parse()
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(
                        resultStatus,
                        "9000"
                    )
                ) {
                    ToastUtils.show("支付成功")
                    loadBalance()
                } else {
                    // Only status 6001 gets the cancel text; every other status that is not 9000
                    // shows the failure text.
                    val statusMsg =
                        if (TextUtils.equals(
                                resultStatus,
                                "6001"
                            )
                        ) "支付取消" else "支付失败"
                    ToastUtils.show(statusMsg)
                }
            }
            findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    override fun initExtra() {
    }

    /**
     * initPayTypeListeners runs before initDiamondList, which creates the adapter and both lists.
     * This order only works because the listeners read those lateinit fields when a button's check
     * state changes, not when they are set.
     */
    override fun initData() {
        loadBalance()
        initPayTypeListeners()
        initDiamondList()
    }

    private fun initPayTypeListeners() {
        findViewById<RadioButton>(R.id.recharge_wechat).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) adapter.setNewData(wechatDiamonds)
        }
        findViewById<RadioButton>(R.id.recharge_aliypay).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) adapter.setNewData(aliPayDiamonds)
        }




        // When this condition holds, the WeChat button is hidden and the notice is replaced with
        // shorter text.
        if ("front/member/tabdot?dotid=988988".contains("988995")
            && ResetApplication.getConfig("vivo_open_yinliu_yy", "0") == "0"
        ) {
            findViewById<RadioButton>(R.id.recharge_wechat).visibility = View.GONE
            chongzhiguanwei.text =
                "一经充值恕不退款,请选择支付方式(谢绝未成年,支付问题客服电话10000000002)"
        }


    }

    /**
     * EventBus delivers this on the main thread, so the views can be touched directly. Error codes
     * other than the three handled give no toast, but the overlay is still hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccess(wxPayResult: WxPayEvent) {
        when (wxPayResult.resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                ToastUtils.show("支付成功")
                loadBalance()
            }
            BaseResp.ErrCode.ERR_COMM -> {
                ToastUtils.show(wxPayResult.resp.errStr)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                ToastUtils.show("支付取消")
            }
        }
        findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber is registered
     * twice.
     */
    override fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private fun initDiamondList() {
        adapter = DiamondAdapter()

        aliPayDiamonds = ArrayList<DiamondsPageBean.Diamond>()
        wechatDiamonds = ArrayList<DiamondsPageBean.Diamond>()
        val list = findViewById<RecyclerView>(R.id.recharge_sum_list)
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(
            RecyclerDividerDecoration(
                this, RecyclerView.VERTICAL,
                R.drawable.recycler_line_sha, 0
            )
        )

        list.adapter = adapter
        // The payment route comes from the checked radio button's label: the text "微信" means
        // WeChat, and anything else means Alipay. Every child of recharge_type_radio must be a
        // RadioButton, or the cast fails.
        adapter.setOnItemClickListener { adapter, view, position ->
            LogUtil.log("rechargeAdapter click")
            val diamond = adapter.data[position] as DiamondsPageBean.Diamond
            selectedCode = diamond.code
            for (i in 0..(findViewById<RadioGroup>(R.id.recharge_type_radio).childCount - 1)) {
                val radioButton =
                    findViewById<RadioGroup>(R.id.recharge_type_radio).getChildAt(i) as RadioButton
                if (radioButton.isChecked) {
                    val text = radioButton.text
                    if ("微信".equals(text)) {
                        findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE
                        // Setting a click listener, even a null one, makes the overlay clickable,
                        // so taps on the list underneath are absorbed while an order is pending.
                        findViewById<FrameLayout>(R.id.fl_loading).setOnClickListener(null)
                        requestWxPay()
                    } else {
                        findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_loading).setOnClickListener(null)
                        requestAliPay()
                    }
                }
            }
        }
        val service = RetrofitService.createAPINoCache()
        val call = service.diamonds

        call.enqueue(object : MyCallback<DiamondsPageBean, HttpResult<DiamondsPageBean>>() {

            override fun onAutoLogin() {
                ToastUtils.show("请先登录再进行操作")
                startActivity(Intent(hostContext, LoginListActiviy::class.java))
                finish()

            }

            // Any failure to load packages, as with onAutoLogin, sends the user to log in and
            // closes the screen.
            override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                ToastUtils.show("请先登录再进行操作")
                startActivity(Intent(hostContext, LoginListActiviy::class.java))
                finish()

            }

            override fun onSuccess(bean: DiamondsPageBean?) {
                // finish() does not stop this method; with an empty voList, the loops below add
                // nothing and an empty list is shown.
                if (bean!!.voList.size < 1) {
                    ToastUtils.show("请先登录再进行操作")
                    startActivity(Intent(hostContext, LoginListActiviy::class.java))
                    finish()
                }

                // Each package is copied into the lists by price, so payMoney must be an integer
                // string or toInt throws. For example, a payMoney of "3" goes into the WeChat list
                // only, and "6" goes into both.
                val list = bean.voList
                for (i in 0..(list.size - 1)) {
                    val diamond = list[i]
                    if (diamond.payMoney.toInt() > 2) {
                        wechatDiamonds.add(diamond)
                    }
                }

                for (j in 0..(list.size - 1)) {
                    val diamond = list[j]
                    if (diamond.payMoney.toInt() > 3) {
                        aliPayDiamonds.add(diamond)
                    }
                }

                // The WeChat list is shown first, so the WeChat radio button is assumed to be
                // checked at start.
                adapter.setNewData(wechatDiamonds)
            }


        })
    }

    private class DiamondAdapter :
        BaseQuickAdapter<DiamondsPageBean.Diamond, BaseViewHolder>(R.layout.recharge_sum_item) {
        /**
         * diamonds and payMoney must both be integer strings for the bonus calculation below.
         */
        override fun convert(helper: BaseViewHolder, item: DiamondsPageBean.Diamond) {
            val diamond = helper.getView<TextView>(R.id.recharge_diamond)
            diamond.text = item.diamonds
            val pay = helper.getView<TextView>(R.id.recharge_money)
            pay.text = "￥" + item.payMoney
            // The bonus is the coins above ten per unit of price. For example, 120 coins for 10
            // gives 120 − 100 = 20 extra coins shown, and 100 coins for 10 gives 0, so no bonus
            // text appears.
            val sum = item.diamonds.toInt() - item.payMoney.toInt() * 10
            helper.getView<TextView>(R.id.gifts).text = ""
            if (sum > 0) {
                helper.getView<TextView>(R.id.gifts).text = "铜板   " + "已加送" + sum + "铜板"
            }
            // For these three coin amounts, the tip text replaces any bonus text set above.
            if (item.diamonds.equals("30")) {
                helper.getView<TextView>(R.id.gifts).text = "铜板   " + "标有简单的好抓"
            } else if (item.diamonds.equals("100")) {
                helper.getView<TextView>(R.id.gifts).text = "铜板   " + "可叫客服教你"
            } else if (item.diamonds.equals("200")) {
                helper.getView<TextView>(R.id.gifts).text = "铜板   " + "可找官微送包邮券"
            }
        }

    }

    class WxPayHuijuCallback :
        MyCallback<XcxPayBean, HttpResult<XcxPayBean>>() {
        /**
         * This must be assigned before the callback is enqueued; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var activity: RechargeActivity
        override fun onAutoLogin() {}
        override fun onFailed(ctx: HttpResult.ErrorCtx?) {
            activity.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
            if (ctx?.errorMsg != null)
                ToastUtils.show(ctx?.errorMsg)
        }

        /**
         * rCResult is a JSON string. Its original_id field becomes the mini program user name, and
         * the whole string is added as-is to the rc_result query parameter of the page path.
         */
        override fun onSuccess(bean: XcxPayBean?) {
            LogUtil.log("wxPayhuijuOrder==$bean")
            val thirdPay = bean!!.rCResult
            val jb = JSONObject(thirdPay)
            val path = "pages/payIndex/payIndex?rc_result=$thirdPay"
            val userName = jb.getString("original_id")
            Log.i("userName", userName)
            Log.i("path", path)
            activity.launchMiniProgram(path, userName)
        }

    }

    /**
     * The server returns the fields for a WeChat PayReq. If sendReq succeeds, the overlay stays up
     * until paySuccess receives the WxPayEvent.
     */
    private fun requestWxPay() {
        RetrofitService.createAPI().wxPayOrder(selectedCode, "PAY_WX_YY")
            .enqueue(
                object : MyCallback<WXpayBean, HttpResult<WXpayBean>>() {
                    override fun onAutoLogin() {}

                    // The toast is shown only when the server supplies a message; the overlay is
                    // hidden either way.
                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        findViewById<FrameLayout>(R.id.fl_loading).visibility =
                            View.GONE
                        if (ctx?.errorMsg != null)
                            ToastUtils.show(ctx.errorMsg)
                    }

                    override fun onSuccess(bean: WXpayBean?) {
                        LogUtil.log("sign==" + bean!!.sign)
                        val msgApi = WXAPIFactory.createWXAPI(
                            hostContext,
                            bean.appid, false
                        )
                        val req = PayReq()
                        req.appId = bean.appid
                        req.partnerId = bean.partnerid
                        req.prepayId = bean.prepayid
                        // The package value is the fixed string that the WeChat app-pay request
                        // expects, not a value from the server.
                        req.packageValue = "Sign=WXPay"
                        req.nonceStr = bean.noncestr
                        req.timeStamp = bean.timestamp
                        req.sign = bean.sign
                        if (!msgApi.sendReq(req)) findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                    }
                })
    }

    /**
     * This requests an Alipay order for selectedCode and passes the returned voucher to the Alipay
     * SDK. A failed order request hides the overlay without a toast.
     */
    private fun requestAliPay() {
        RetrofitService.createAPI().aliPayOrder(selectedCode, "PAY_ALI_HK")
            .enqueue(
                object : MyCallback<AliPayBean, HttpResult<AliPayBean>>() {
                    override fun onAutoLogin() {}

                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        findViewById<FrameLayout>(R.id.fl_loading).visibility =
                            View.GONE
                    }

                    override fun onSuccess(bean: AliPayBean?) {
                        LogUtil.log("voucher==" + bean!!.voucher)

                        // payV2 blocks until the Alipay flow returns, so it runs on its own
                        // thread. Its result map is passed back through payResultHandler, which
                        // updates the views on the handler's thread.
                        val a = Runnable {
                            val alipay =
                                PayTask(hostContext as Activity)
                            val result = alipay.payV2(bean.voucher, true)
                            LogUtil.log("msp", result.toString())

                            val msg = Message()
                            msg.what = PAY_MESSAGE_ID
                            msg.obj = result
                            payResultHandler.sendMessage(msg)

                        }

                        val payThread = Thread(a)
                        payThread.start()
                    }
                })
    }
}
