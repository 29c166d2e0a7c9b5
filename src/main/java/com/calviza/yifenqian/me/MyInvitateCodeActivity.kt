/*
 * Shows the user's own invitation code, the server's invitation rules and a QR image, and lets the
 * user bind another user's code for a reward or copy a share text. initScreen drives the order: it
 * styles the window, wires the clicks after the first layout, sets up the toolbar, then calls
 * readInvitationCode, refreshData and loadKefuQrCode. Those three send requests that run
 * independently and finish in any order. Their callbacks fill invitationCode, boundCode,
 * rewardAmount and registerRule, which the bind dialog and the copy click read later. Both
 * refreshData and loadKefuQrCode load into the same img_qr_code view.
 */
package com.calviza.yifenqian.me

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppConfig
import app.util.GlideImageLoader
import app.util.LoginHelper
import app.util.ToastUtils
import app.util.UserManager
import com.calviza.yifenqian.R
import com.calviza.yifenqian.ResetApplication
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import com.calviza.yifenqian.me.bean.Empty
import com.calviza.yifenqian.me.bean.InvitationMsgBean
import com.calviza.yifenqian.me.bean.KefuBean
import com.calviza.yifenqian.me.bean.MyInvitationInfoBean
import com.calviza.yifenqian.play.PlayBaseActivity
import com.calviza.yifenqian.splash.LoginListActiviy
import event.RefreshEvent
import org.greenrobot.eventbus.EventBus
import kotlinx.android.synthetic.main.activity_my_invitation_code.*
import java.util.Random

class MyInvitateCodeActivity : PlayBaseActivity() {

    /**
     * The user's own code, with 0 meaning not yet known. It comes first from the intent extra,
     * then from loadMyInvitationInfo. The label and the share text both read it.
     */
    private var invitationCode = 0
    private var cashFlag = 0
    private var boundCode = 0 //已绑定的邀请码
    /**
     * Holds the most recent bind dialog. Each showInvitationDialog call replaces it with a new
     * instance.
     */
    private var dialog: Dialog? = null
    private var rewardAmount //邀请奖励
            : String? = null

    private var registerRule: String? = null //注册邀请码规则

    override fun readInvitationCode() {
        invitationCode = intent.getIntExtra("invitationCode", 0)
        // Only loadMyInvitationInfo sets boundCode, so on the first call it is still 0 and the
        // fetch always runs. For example, extra 123456 with boundCode 0 sends the request.
        if (invitationCode == 0 || boundCode == 0) {
            loadMyInvitationInfo()
        }
        // Caches the intent value unless it is 0, so a cached code is kept. A successful
        // loadMyInvitationInfo later overwrites it with the server's code.
        if (invitationCode != 0) ResetApplication.saveInvitationCode(invitationCode)
        cashFlag = intent.getIntExtra("isCatsh", 0)
    }

    override fun getLayoutId(): Int = R.layout.activity_my_invitation_code

    /**
     * Wiring clicks in a one-shot layout listener means the copy and bind handlers exist only
     * after the first layout. They read the fields when clicked, so they pick up values that
     * arrived later.
     */
    override fun initScreen() {
        // statusBarColor exists from API 21. The two layout flags let the content draw under the
        // now transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }

        ll_base!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes bindInviteClicks run once, after the first
                // layout pass, rather than on every later layout.
                ll_base!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                bindInviteClicks()
            }
        })
        // Runs before readInvitationCode() reads the intent extra, so this shows the field's
        // initial value. loadMyInvitationInfo later replaces the text.
        txt_invitation_code!!.text = "我的邀请码：$invitationCode"
        initToolbar()
        readInvitationCode()
        refreshData()
        loadKefuQrCode()
    }


    /**
     * The server value is a comma-separated list of image names or URLs, and one is picked at
     * random each time the screen opens.
     */
    private fun loadKefuQrCode() {
        RetrofitService.createAPI()
                .kefuerweima
                .enqueue(object : MyCallback<KefuBean?, HttpResult<KefuBean?>?>() {
                    override fun onSuccess(bean: KefuBean?) {
                        if (bean != null) {
                            val orginalQrList = bean.value
                            val arr = orginalQrList.split(",").toTypedArray()
                            var qrCode = "xszww01A.png"
                            if (arr.isNotEmpty()) {
                                // nextInt(size) returns 0 to size-1. For "a.png,b.png" the index
                                // is 0 or 1. Entries are not trimmed, so "a.png, b.png" yields "
                                // b.png" with a leading space.
                                qrCode = arr[Random().nextInt(arr.size)]
                            }
                            // The case-sensitive prefix test also matches "https". Anything else
                            // is treated as relative and gets the image host prepended.
                            if (!qrCode.startsWith("http")) {
                                qrCode = AppConfig.imageBaseUrl() + qrCode
                            }
                            GlideImageLoader.getInstance().loadImage(this@MyInvitateCodeActivity, qrCode, img_qr_code)
                        }
                    }

                    // No re-login here, unlike the bind request, which calls LoginHelper.reLogin.
                    override fun onAutoLogin() {}

                    override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                        if (ctx != null) {
                            if (ctx.errorMsg != null) {
                                ToastUtils.show(ctx.errorMsg)
                            }
                        }
                    }
                })
    }


    //绑定邀请码对话框
    private fun showInvitationDialog() {
        // A new Dialog and a new inflated layout are built on every tap, so no state carries over
        // from an earlier dialog.
        dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_xinyonghu, null)
        val ivClose = contentView.findViewById<ImageView>(R.id.close_dia)
        val txtGain = contentView.findViewById<TextView>(R.id.gain_prize)
        val txtPosibility = contentView.findViewById<TextView>(R.id.diamond_count)
        txtPosibility.text = "铜板+20"
        val txtCatchCount = contentView.findViewById<TextView>(R.id.catch_count)
        txtCatchCount.text = "可以抓简单娃娃机2次"
        ivClose.setOnClickListener { view ->
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
        val edtInput = contentView.findViewById<EditText>(R.id.edt_input_invitation1)
        // A non-zero boundCode means this account has already bound a code. The input then shows
        // that code and is disabled, and the reward text is replaced.
        if (boundCode != 0) {
            txtCatchCount.text = "你已经获得过邀请奖励啦！"
            edtInput.isEnabled = false
            edtInput.setText("" + boundCode)
        } else {
            edtInput.isEnabled = true
        }
        // Checks run in order: already bound, empty, longer than 9 characters, not an integer.
        // Nine digits (at most 999999999) always fit in an Int, so "1234567890" is rejected by
        // length before parsing.
        txtGain.setOnClickListener { view ->
            if (boundCode != 0) {
                ToastUtils.show("已经绑定过邀请码")
                return@setOnClickListener
            }
            val strInput = edtInput.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(strInput)) {
                ToastUtils.show("请输入邀请码")
                return@setOnClickListener
            }
            if (strInput.length > 9) {
                ToastUtils.show("输入的邀请码过长")
                return@setOnClickListener
            }
            // toInt throws on input such as "12a". The toast then replaces the request and nothing
            // is sent.
            try {
                strInput.trim { it <= ' ' }.toInt()
            } catch (e: Exception) {
                ToastUtils.show("邀请码格式错误")
                return@setOnClickListener
            }

            //发送绑定邀请码
            RetrofitService.createAPI()
                    .invitationBind(strInput.toInt())
                    .enqueue(object : MyCallback<Empty?, HttpResult<Empty?>?>() {
                        override fun onSuccess(empty: Empty?) {
                            // If refreshData has not yet supplied the reward, success shows no
                            // toast, makes no balance change and does not finish, so the dialog
                            // stays open.
                            if (rewardAmount == null) {
                                return
                            }

                            ToastUtils.show("恭喜你获得奖励" + rewardAmount + "铜板")

                            //更新个人信息
                            val bean = UserManager.getPersonalBean()
                            // The stored balance is raised locally by the reward instead of being
                            // fetched again. For example, balance 50 and reward "20" give 70.0.
                            // Saving it and posting RefreshEvent lets other screens reread it.
                            bean!!.balance = bean.balance + rewardAmount!!.toFloat()
                            UserManager.savePersonalInfo(bean)
                            EventBus.getDefault().post(RefreshEvent())

                            finish()
                        }

                        override fun onAutoLogin() {
                            LoginHelper.reLogin(this@MyInvitateCodeActivity)
                        }

                        // On failure the error is shown and the tapped view is made clickable
                        // again.
                        override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                            if (errorCtx?.errorMsg != null) {
                                ToastUtils.show(errorCtx.errorMsg)
                            }
                            view.isClickable = true
                        }
                    })
        }
        dialog?.setContentView(contentView)
        // Touches outside do not close the dialog, so the close icon or back is needed.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    private fun bindInviteClicks() {
        findViewById<View>(R.id.txt_input_invitation_code).setOnClickListener { showInvitationDialog() }
        findViewById<View>(R.id.ll_wechat).setOnClickListener {
            // invitationCode and registerRule are read at tap time. Tapping before the requests
            // return uses their initial values.
            copyToClipboard("(打开http://invite.example/?agentCode=" + invitationCode + "即可试玩)" + registerRule,
                    this@MyInvitateCodeActivity)
        }
    }


    private fun initToolbar() {
        val toolbar_title = findViewById<TextView>(R.id.tv_mine_title)
        toolbar_title.text = "邀请好友"

        //导航栏右侧
        val mine_tv_loginout = findViewById<TextView>(R.id.mine_tv_loginout)
        // The right-side toolbar text is blanked because this screen has no action there.
        mine_tv_loginout.text = ""

        //返回键
        val iv_mine_back = findViewById<LinearLayout>(R.id.iv_mine_back)
        iv_mine_back.setOnClickListener { finish() }
    }

    /**
     * Fills rewardAmount and registerRule, which the bind success path and the copy text depend
     * on.
     */
    override fun refreshData() {
        RetrofitService.createAPINoCache()
                .invitationMsg()
                .enqueue(object : MyCallback<InvitationMsgBean, HttpResult<InvitationMsgBean>>() {
                    override fun onSuccess(resultData: InvitationMsgBean) {
                        val bean = resultData.invitationParam
                        rewardAmount = bean.reward
                        val maxThreshold = bean.maxThreshold
                        val url = bean.qrCodeLink
                        val itinrule = bean.invitationRuleRecharge
                        registerRule = bean.invitationRuleRegister
                        if (!TextUtils.isEmpty(url)) {
                            var qrCodeUrl = url
                            // Relative links get the image host prefix, as in loadKefuQrCode.
                            if (!url.startsWith("http")) {
                                qrCodeUrl = AppConfig.imageBaseUrl() + url
                            }
                            GlideImageLoader.getInstance().loadImage(mContext, qrCodeUrl, img_qr_code)
                        }
                        // Both rule labels are set only when txt_rewarda resolves to a view.
                        if (txt_rewarda != null) {
                            txt_rewarda!!.text = registerRule
                            txt_maxThreshold!!.text = itinrule
                        }
                    }

                    // Unlike the other requests on this screen, a login prompt here opens the
                    // login list and closes this screen.
                    override fun onAutoLogin() {
                        val intent = Intent(this@MyInvitateCodeActivity, LoginListActiviy::class.java)
                        startActivity(intent)
                        finish()
                    }

                    override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                        if (errorCtx?.errorMsg != null) {
                            ToastUtils.show(errorCtx.errorMsg)
                        }
                    }
                })
    }

    //获取已绑定的邀请码，之前没有可能绑定过
    private fun loadMyInvitationInfo() {
        // The only place boundCode is set. On success it also replaces invitationCode, the label
        // and the cached code with the server's values.
        RetrofitService.createAPINoCache()
                .myInvitationInfo()
                .enqueue(object : MyCallback<MyInvitationInfoBean, HttpResult<MyInvitationInfoBean>>() {
                    override fun onSuccess(resultData: MyInvitationInfoBean) {
                        val myInvitateCode = resultData.invitationCode
                        boundCode = resultData.bindCode
                        invitationCode = myInvitateCode
                        txt_invitation_code!!.text = "我的邀请码：$myInvitateCode"

                        //缓存邀请码
                        ResetApplication.saveInvitationCode(myInvitateCode)
                    }


                    // A login prompt is ignored here. The label keeps whatever value it already
                    // had.
                    override fun onAutoLogin() {}
                    override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                        if (errorCtx?.errorMsg != null) {
                            ToastUtils.show(errorCtx.errorMsg)
                        }
                    }
                })
    }

    // 去掉首尾空白后复制到剪贴板
    fun copyToClipboard(text: String, context: Context) {
        // Trimming removes every character up to space, so leading or trailing spaces, tabs and
        // newlines are not copied.
        val myClipboard = context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        myClipboard.setText(text.trim { it <= ' ' })
        ToastUtils.show("复制成功快去粘贴吧")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back finishes directly and returns true, which consumes the event so the superclass's
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
