/*
 * Maps Retrofit's callback outcomes onto three hooks that subclasses implement. onSuccess gets
 * resultData when a 2xx body has no errorCtx, and onAutoLogin runs when that errorCtx carries code
 * "401". onFailed receives every other case. Network failures, null bodies and unreadable error
 * bodies are turned into an ErrorCtx with code "-1", so onFailed always gets a non-null argument
 * from this class.
 */
package com.calviza.yifenqian.http.response;

import okhttp3.ResponseBody;

import com.google.gson.Gson;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MyCallback<K, T extends HttpResult<K>> implements Callback<T> {
    public abstract void onAutoLogin();

    public abstract void onFailed(HttpResult.ErrorCtx errorCtx);

    public abstract void onSuccess(K k);

    /**
     * Transport failures carry the throwable but no message, so a subclass that shows only
     * errorMsg displays nothing for them.
     */
    @Override
    public void onFailure(Call<T> call, Throwable th) {
        HttpResult.ErrorCtx errorCtx = new HttpResult.ErrorCtx();
        errorCtx.setErrorCode("-1");
        errorCtx.setThrowable(th);
        onFailed(errorCtx);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            HttpResult<K> result = response.body();
            // A 2xx reply with a null body fails like an unreadable one below.
            if (result != null) {
                HttpResult.ErrorCtx errorCtx = result.getErrorCtx();
                if (errorCtx == null) {
                    onSuccess(result.getResultData());
                    return;
                } else if ("401".equals(errorCtx.getErrorCode())) {
                    onAutoLogin();
                    return;
                } else {
                    onFailed(result.getErrorCtx());
                    return;
                }
            }
            HttpResult.ErrorCtx errorCtx = new HttpResult.ErrorCtx();
            errorCtx.setErrorCode("-1");
            errorCtx.setErrorMsg("服务器异常");
            onFailed(errorCtx);
            return;
        }
        try {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                // A non-2xx error body is parsed as HttpResult and its errorCtx is passed on; one
                // with no errorCtx fails like an unreadable body below. A null errorBody reports
                // nothing.
                onFailed(Objects.requireNonNull(new Gson().fromJson(errorBody.string(), HttpResult.class).getErrorCtx()));
            }
        } catch (Exception e) {
            // This covers reading the body, malformed JSON and a missing errorCtx alike, and
            // attaches the exception for diagnosis.
            HttpResult.ErrorCtx errorCtx2 = new HttpResult.ErrorCtx();
            errorCtx2.setErrorCode("-1");
            errorCtx2.setErrorMsg("服务器异常");
            errorCtx2.setThrowable(e);
            onFailed(errorCtx2);
        }
    }
}
