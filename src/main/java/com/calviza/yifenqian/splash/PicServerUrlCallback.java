/*
 * Handles one network response: only success can change anything, by writing into the app-wide
 * config through ResetApplication.putConfig, while failure and auto-login leave any earlier stored
 * value in place. The callback has no fields, so it holds no state between calls.
 */
package com.calviza.yifenqian.splash;

import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.bean.WechatBean;

import java.util.Objects;

/**
 * Stores the value from getPicSeverUrl under "pic_sever_url". On a null response nothing is
 * written.
 */
public final class PicServerUrlCallback extends MyCallback<WechatBean, HttpResult<WechatBean>> {
    PicServerUrlCallback() {
    }

    @Override // com.calviza.yifenqian.http.response.MyCallback
    public void onSuccess(WechatBean response) {
        if (response == null) {
            return;
        }
        // getValue is handed on unchanged, so a null value inside a non-null bean still reaches
        // putConfig.
        ResetApplication.putConfig("pic_sever_url", response.getValue());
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
