/*
 * Shows a QR code image fetched from the server on a screen with a title and a back button. Once
 * the activity is ready it sets up the header and requests kefuerweima. On success it picks one
 * entry of the comma-separated value at random and adds the image base URL when the entry lacks
 * "http". The image then loads into img_qr_code. A failure with a message shows that message as a
 * toast, and the auto-login case opens the login screen.
 */
package com.calviza.yifenqian.me

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.activity.base.BaseActivity
import app.util.AppConfig
import app.util.GlideImageLoader
import app.util.ToastUtils
import com.calviza.yifenqian.R
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import com.calviza.yifenqian.me.bean.KefuBean
import java.util.Random

class AddWxActivity  : BaseActivity() {
    override fun initData() {
        // The view ids that initViews and loadQrCode look up belong to this layout.
        setContentLayoutId(R.layout.activity_add_wechat)
    }

    override fun onActivityReady() {
        super.onActivityReady()
        initViews()
        // The request is asynchronous, so the QR image appears only after the response arrives.
        loadQrCode()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.tv_mine_title).text = "添加官微"
        findViewById<TextView>(R.id.mine_tv_loginout).text = ""
        findViewById<LinearLayout>(R.id.iv_mine_back).setOnClickListener { finish() }
    }


    private fun loadQrCode() {
        RetrofitService.createAPI().kefuerweima.enqueue(object :
            MyCallback<KefuBean, HttpResult<KefuBean>>() {
            override fun onSuccess(t: KefuBean?) {
               if(t == null){
                    return
               }
                // The value holds comma-separated QR code images; one is picked at random
                val values = t.value.split(",")
                var url =""
                if(values.isNotEmpty()){
                    val random = Random()
                    // nextInt(values.size) returns 0 to size-1, so three entries give index 0, 1
                    // or 2 with equal chance.
                    val nexLen = random.nextInt(values.size)
                    url = values[nexLen]

                }else{
                    url =  "xszww01A.png"
                }

                // A relative name such as "a.png" becomes imageBaseUrl() + "a.png", while a value
                // containing "http" anywhere is used unchanged.
                if(!url.contains("http")){
                    url = AppConfig.imageBaseUrl() + url
                }
                GlideImageLoader.getInstance().loadImage(this@AddWxActivity,url,findViewById<ImageView>(R.id.img_qr_code))
            }

            override fun onAutoLogin() {
               launchLoginActivity()
            }

            override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                // A failure without a message gives the user no feedback.
                if (errorCtx != null && errorCtx.errorMsg!= null) {
                    ToastUtils.show(errorCtx.errorMsg)
                }
            }
        })
    }
}
