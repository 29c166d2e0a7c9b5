/*
 * Screen where the user binds a phone number by entering it together with an SMS verification
 * code. The get-code button checks the phone, starts a 30-second countdown that keeps the button
 * locked, and requests a BIND_MOBILE code. The bind button checks the phone and then the code, and
 * submits both to the bind endpoint; when the server answers true, it opens MainActivity and
 * closes this screen. Both requests show the progress bar and the overlay from menbanStub while
 * they run, and every callback clears them.
 */
package com.calviza.yifenqian.login;

import kotlin.text.StringsKt;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.activity.base.BaseActivity;
import app.util.DensityUtils;
import app.util.InputValidators;
import app.util.ToastUtils;
import app.util.ViewStyler;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public final class BindPhoneActivity extends BaseActivity {
    /**
     * Runs for 30 s in 1 s ticks: each tick locks the code button and shows the whole seconds
     * left, and onFinish restores the label, clickability and focus-colored background. The 16.3
     * dp radius is the same in both states, so only the color changes.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 1000) { 
        @Override 
        public void onFinish() {
            ((TextView) BindPhoneActivity.this.findViewCached(R.id.get_verification_code)).setText(BindPhoneActivity.this.getResources().getString(R.string.ffsend_yanzheng_codeff));
            ((TextView) BindPhoneActivity.this.findViewCached(R.id.get_verification_code)).setClickable(true);
            ViewStyler.INSTANCE.setRoundedBackground((TextView) BindPhoneActivity.this.findViewCached(R.id.get_verification_code), BindPhoneActivity.this.getResources().getColor(R.color.yymiring_focus_borderyy), DensityUtils.dp2px(BindPhoneActivity.this, 16.3f));
        }

        // j is the milliseconds remaining and j / 1000 truncates, so 29999 ms shows "29s" and 999
        // ms shows "0s".
        @Override
        public void onTick(long j) {
            ((TextView) BindPhoneActivity.this.findViewCached(R.id.get_verification_code)).setClickable(false);
            ((TextView) BindPhoneActivity.this.findViewCached(R.id.get_verification_code)).setText((j / 1000) + "s");
            ViewStyler.INSTANCE.setRoundedBackground((TextView) BindPhoneActivity.this.findViewCached(R.id.get_verification_code), BindPhoneActivity.this.getResources().getColor(R.color.yymain_coloryy), DensityUtils.dp2px(BindPhoneActivity.this, 16.3f));
        }
    };
    /**
     * Overlay stub, set in onActivityReady; while it is null, setMenbanVisible does nothing.
     */
    private ViewStub menbanStub;
    /**
     * Id-to-view cache filled lazily by findViewCached; an id whose lookup returns null is never
     * stored.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Sends the raw, untrimmed text of both fields to bindPhone after showing the progress bar and
     * overlay. Each callback hides them again before acting, so the screen is not left blocked
     * whichever path the response takes.
     */
    private final void submitBindPhone() {
        ProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        setMenbanVisible(false);
        RetrofitService.INSTANCE.createAPI().bindPhone(((EditText) findViewCached(R.id.edt_login_name)).getText().toString(), ((EditText) findViewCached(R.id.edt_login_psw)).getText().toString()).enqueue(new MyCallback<Object, HttpResult<Object>>() { 
            @Override 
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                ProgressBar loadingView = BindPhoneActivity.getLoadingView(BindPhoneActivity.this);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                BindPhoneActivity.setLoadingVisible(BindPhoneActivity.this, true);
                ToastUtils.show("绑定手机号失败！");
            }

            @Override 
            public void onAutoLogin() {
                // Only clears the loading state; unlike onFailed, no toast is shown.
                ProgressBar loadingView = BindPhoneActivity.getLoadingView(BindPhoneActivity.this);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                BindPhoneActivity.setLoadingVisible(BindPhoneActivity.this, true);
            }

            @Override
            public void onSuccess(Object resultData) {
                ProgressBar loadingView = BindPhoneActivity.getLoadingView(BindPhoneActivity.this);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                BindPhoneActivity.setLoadingVisible(BindPhoneActivity.this, true);
                // String.valueOf makes both Boolean true and the string "true" count as success; a
                // null result becomes "null" and, like false, shows the failure toast.
                if ("true".equals(String.valueOf(resultData))) {
                    BindPhoneActivity activity = BindPhoneActivity.this;
                    AppCompatActivity host = BindPhoneActivity.getHostActivity(activity);
                    // Throws if the base class returns no host activity, which stops the call
                    // before navigation and finish().
                    Objects.requireNonNull(host);
                    BindPhoneActivity.navigateTo(activity, host, MainActivity.class);
                    BindPhoneActivity.this.finish();
                } else {
                    ToastUtils.show("绑定手机号失败！");
                }
                Log.i("test", "resultData: " + resultData);
            }
        });
    }

    /**
     * An empty code is checked before the format, so it gets its own prompt. Only a code that
     * passes InputValidators reaches submitBindPhone, which reads the field again rather than
     * using this argument.
     */
    private final void validateCodeAndBind(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(getResources().getString(R.string.yyinput_pwdyy));
        } else if (InputValidators.isValidVerifyCode(code)) {
            submitBindPhone();
        } else {
            ToastUtils.show(getResources().getString(R.string.yyyanzheng_not_formatyy));
        }
    }

    private static final void onBackClick(BindPhoneActivity activity, View v) {
        activity.finish();
    }

    private static final void onGetCodeClick(BindPhoneActivity activity, View v) {
        activity.sendSmsCode();
    }

    /**
     * Validates the untrimmed phone first, showing a separate toast for empty and malformed input,
     * and only then hands the code text to validateCodeAndBind.
     */
    private static final void onLoginClick(BindPhoneActivity activity, View v) {
        Editable phone = ((EditText) activity.findViewCached(R.id.edt_login_name)).getText();
        Editable code = ((EditText) activity.findViewCached(R.id.edt_login_psw)).getText();
        if (TextUtils.isEmpty(phone.toString())) {
            ToastUtils.show(activity.getResources().getString(R.string.yyhint_login_nameyy));
        } else if (!InputValidators.isValidPhone(phone.toString())) {
            ToastUtils.show(activity.getResources().getString(R.string.yyact_not_formatyy));
        } else {
            activity.validateCodeAndBind(code.toString());
        }
    }

    /**
     * Public static bridge that the bind callback uses to start an activity through the base
     * class's launchActivity.
     */
    public static final void navigateTo(BindPhoneActivity bindPhoneActivity, Context context, Class cls) {
        bindPhoneActivity.launchActivity(context, cls);
    }

    /**
     * Trims the phone before checking it and validates before starting the countdown, so bad input
     * leaves the button clickable. The button is locked at once here rather than waiting for the
     * first tick.
     */
    private final void sendSmsCode() {
        String phone = StringsKt.trim(((EditText) findViewCached(R.id.edt_login_name)).getText()).toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getResources().getString(R.string.yyhint_login_nameyy));
            return;
        } else if (!InputValidators.isValidPhone(phone)) {
            ToastUtils.show(getResources().getString(R.string.yyplease_input_correct_phoneyy));
            return;
        } else {
            // The timer is null only after onDestroy has run.
            if (this.countDownTimer != null) {
                this.countDownTimer.start();
            }
            ((TextView) findViewCached(R.id.get_verification_code)).setClickable(false);
            // If the progress bar is null, requireNonNull throws inside this try, and the
            // exception is printed. The overlay is then skipped, but the code request below is
            // still sent.
            try {
                JSONObject json = new JSONObject();
                json.put("phoneNumber", phone);
                json.put("smsType", "BIND_MOBILE");
                ProgressBar progressBar = getProgressBar();
                Objects.requireNonNull(progressBar);
                progressBar.setVisibility(View.VISIBLE);
                setMenbanVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RetrofitService.INSTANCE.createAPINoCache().getPhoneNum(phone, "BIND_MOBILE").enqueue(new MyCallback<Object, HttpResult<Object>>() { 
                @Override 
                public void onSuccess(Object resultData) {
                    ProgressBar loadingView = BindPhoneActivity.getLoadingView(BindPhoneActivity.this);
                    Objects.requireNonNull(loadingView);
                    loadingView.setVisibility(View.GONE);
                    BindPhoneActivity.setLoadingVisible(BindPhoneActivity.this, true);
                    ToastUtils.show(BindPhoneActivity.this.getResources().getString(R.string.yyget_code_sucyy));
                }

                @Override 
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                    ProgressBar loadingView = BindPhoneActivity.getLoadingView(BindPhoneActivity.this);
                    Objects.requireNonNull(loadingView);
                    loadingView.setVisibility(View.GONE);
                    BindPhoneActivity.setLoadingVisible(BindPhoneActivity.this, true);
                    // Failures from MyCallback.onFailure carry no message, so a network error
                    // shows no toast here; a server error that has an errorMsg shows that text.
                    if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                        ToastUtils.show(errorCtx.getErrorMsg());
                    }
                }

                @Override 
                public void onAutoLogin() {
                    // Routed to onFailed with null, which clears the loading state and shows no
                    // toast.
                    onFailed(null);
                }
            });
        }
    }

    // false inflates the overlay (or shows it again once inflated), true hides it
    private final void setMenbanVisible(boolean visible) {
        ViewStub viewStub;
        int visibility;
        // A ViewStub inflates only once, so later inflate() calls throw. The catch then sets
        // VISIBLE on the stub, which the platform forwards to the overlay already inflated. Hiding
        // uses INVISIBLE rather than GONE, so the overlay keeps its layout space.
        if (!visible) {
            try {
                ViewStub stub = this.menbanStub;
                if (stub != null) {
                    stub.inflate();
                }
                return;
            } catch (Exception e) {
                viewStub = this.menbanStub;
                if (viewStub == null) {
                    return;
                }
                visibility = View.VISIBLE;
            }
        } else {
            viewStub = this.menbanStub;
            if (viewStub == null) {
                return;
            }
            visibility = View.INVISIBLE;
        }
        viewStub.setVisibility(visibility);
    }

    /**
     * These static accessors let the anonymous callbacks reach the loading state and the host
     * activity through the outer instance.
     */
    public static final void setLoadingVisible(BindPhoneActivity bindPhoneActivity, boolean visible) {
        bindPhoneActivity.setMenbanVisible(visible);
    }

    public static final ProgressBar getLoadingView(BindPhoneActivity bindPhoneActivity) {
        return bindPhoneActivity.getProgressBar();
    }

    public static final AppCompatActivity getHostActivity(BindPhoneActivity bindPhoneActivity) {
        return bindPhoneActivity.getActivity();
    }

    /**
     * Checks the cache first and falls back to findViewById, storing only non-null results. An id
     * absent from the layout is therefore searched again on every call and returns null.
     */
    public View findViewCached(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = findViewById(i);
            if (view2 == null) {
                return null;
            }
            map.put(Integer.valueOf(i), view2);
            return view2;
        }
        return view;
    }

    /**
     * Captures the overlay stub and wires the back, get-code and bind buttons. menbanStub must be
     * set here before any request, or the overlay never appears.
     */
    @Override 
    public void onActivityReady() {
        super.onActivityReady();
        this.menbanStub = findViewById(R.id.viewstub_menban);
        ((TextView) findViewCached(R.id.txt_title)).setText("绑定手机号");
        ((LinearLayout) findViewCached(R.id.img_back)).setOnClickListener((v) -> {
            onBackClick(BindPhoneActivity.this, v);
        });
        ((TextView) findViewCached(R.id.get_verification_code)).setOnClickListener((v) -> {
            onGetCodeClick(BindPhoneActivity.this, v);
        });
        ((TextView) findViewCached(R.id.btn_login)).setOnClickListener((v) -> {
            BindPhoneActivity.onLoginClick(BindPhoneActivity.this, v);
        });
    }

    /**
     * Supplies activity_bindphone as the content layout from which the views looked up in
     * onActivityReady come.
     */
    @Override 
    public void initData() {
        setContentLayoutId(R.layout.activity_bindphone);
    }

    /**
     * Cancelling stops pending ticks from touching views after destroy, and setting the field to
     * null makes the null check in sendSmsCode skip starting the timer.
     */
    @Override 
    protected void onDestroy() {
        super.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }
}
