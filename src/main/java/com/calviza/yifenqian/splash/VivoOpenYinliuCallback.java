/*
 * Writes one config entry from a network response: a non-null WechatBean has its value handed to
 * ResetApplication.putConfig, while failures and auto-login change nothing, so a value stored
 * earlier stays in place. No fields are kept, so an instance carries no state between calls.
 */
package com.calviza.yifenqian.splash;

import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.bean.WechatBean;

import java.util.Objects;

/**
 * Stores the value from getVivoOpenYinliu under "vivo_open_yinliu_yy". On a null response nothing
 * is written.
 */
public final class VivoOpenYinliuCallback extends MyCallback<WechatBean, HttpResult<WechatBean>> {
    VivoOpenYinliuCallback() {
    }

    @Override // com.calviza.yifenqian.http.response.MyCallback
    public void onSuccess(WechatBean response) {
        if (response == null) {
            return;
        }
        // A null value inside a non-null bean is still passed to putConfig.
        ResetApplication.putConfig("vivo_open_yinliu_yy", response.getValue());
    }

    @Override // com.calviza.yifenqian.http.response.MyCallback
    public void onAutoLogin() {
    }

    @Override
    public void onFailed(HttpResult.ErrorCtx errorCtx) {
        // Failures are ignored; the parameter check only rejects a null context.
        Objects.requireNonNull(errorCtx, "errorCtx");
    }
}
