/*
 * WeChat's SDK delivers its result to this activity through an intent, and both onCreate and
 * onNewIntent pass that intent to IWXAPI.handleIntent, which calls back onReq or onResp here. The
 * response goes out on the default EventBus, so any subscriber registered there for WxPayEvent
 * receives it.
 */
package com.calviza.yifenqian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import payment.WxPayEvent;

/**
 * The screen WeChat opens with a payment result. It hands the result to RechargeActivity as a
 * WxPayEvent and closes; it has no layout.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; api already exists
        // because onCreate created it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * WeChat sends this screen no requests; it just closes.
     */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WxPayEvent(resp));
        finish();
    }
}
