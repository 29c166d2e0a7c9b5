package com.calviza.yifenqian.hpage;

import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;

import app.util.ToastUtils;

/**
 * activity must be assigned before the callback fires, since onAutoLogin passes it straight to
 * reLogin.
 */
public final class InitDialogCallback extends MyCallback<Object, HttpResult<Object>> {
   MainActivity activity;

   public void onAutoLogin() {
      MainActivity.reLogin(this.activity);
   }

   public void onFailed(HttpResult.ErrorCtx ctx) {
      if (ctx != null && ctx.getErrorMsg() != null) {
         ToastUtils.show(ctx.getErrorMsg());
      }

   }

   public void onSuccess(Object resultData) {
      ToastUtils.show("恭喜你已领取铜板，可以去抓娃娃啦");
   }
}
