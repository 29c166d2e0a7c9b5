/*
 * Every handler is empty apart from the null check on the failure context, so the response is
 * received and dropped and no app state changes.
 */
package com.calviza.yifenqian.splash;

import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.bean.WechatBean;

import java.util.Objects;

/**
 * Callback for the tabdot request sent by jumpToMain. Success, failure and auto-login are all
 * ignored, so the result never affects navigation.
 */
public final class TabdotCallback extends MyCallback<WechatBean, HttpResult<WechatBean>> {
    TabdotCallback() {
    }

    @Override // com.calviza.yifenqian.http.response.MyCallback
    public void onAutoLogin() {
    }

    @Override // com.calviza.yifenqian.http.response.MyCallback
    public void onSuccess(WechatBean response) {
    }

    @Override
    public void onFailed(HttpResult.ErrorCtx errorCtx) {
        // A null context throws NullPointerException; any other failure returns without effect.
        Objects.requireNonNull(errorCtx, "errorCtx");
    }
}
