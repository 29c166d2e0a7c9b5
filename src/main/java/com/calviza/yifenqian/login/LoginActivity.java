/*
 * Runs a phone login screen that accepts either an SMS dynamic code or a password.
 * dynamicLoginMode starts true, and nothing here changes it. Requesting a code checks the phone
 * number and a challenge answer, starts a 60-second countdown on the send button, then calls
 * getPhoneNum. The login button checks the account, checkPasswordAndLogin checks the second field
 * for the current mode, and doLogin sends the login request behind a loading overlay. On success
 * doLogin stores the user and opens MainActivity. Every view lookup goes through findCachedView,
 * which memoizes findViewById results in viewCache.
 */
package com.calviza.yifenqian.login;

import kotlin.text.StringsKt;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.base.BaseActivity;

import app.util.DensityUtils;
import app.util.UserManager;
import app.util.ViewStyler;
import app.util.InputValidators;
import app.util.ToastUtils;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.splash.LoginListActiviy;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginActivity extends BaseActivity {

    // 缓存已查找过的 View
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Decides which validator checkPasswordAndLogin applies and whether doLogin sends the field as
     * dynamicCode or as password.
     */
    private  boolean dynamicLoginMode = true;  // 当前为动态码登录
    private ViewStub loadingStub;

    /**
     * autoLoginFlag starts true, so a successful password-mode login saves the account and
     * password instead of clearing them.
     */
    public  LoginActivity() {
        autoLoginFlag =true;
    }
    private Boolean autoLoginFlag;
    /**
     * Runs for 60000 ms with a tick every 1000 ms, and the label shows whole seconds left. For
     * example, l = 42000 shows "42s". onFinish restores the label text, the focus-border color and
     * clickability.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            findCachedView(R.id.get_verification_code).setClickable(false);
            ((TextView) findCachedView(R.id.get_verification_code)). setText(l / 1000 + "s");
            ViewStyler.INSTANCE.setRoundedBackground(
                    (TextView) findCachedView(R.id.get_verification_code),
                    getResources().getColor(R.color.yymain_coloryy), DensityUtils.dp2px(LoginActivity.this, 16.3f));

        }

        @Override
        public void onFinish() {
            ((TextView) findCachedView(R.id.get_verification_code)).setText(getResources().getString(R.string.ffsend_yanzheng_codeff));
            ((TextView) findCachedView(R.id.get_verification_code)).setClickable(true);
            ViewStyler.INSTANCE.setRoundedBackground(
                    (TextView) findCachedView(R.id.get_verification_code),
                    getResources().getColor(R.color.yymiring_focus_borderyy), DensityUtils.dp2px(LoginActivity.this, 16.3f));

        }
    };

    /**
     * Returns null when the id is not in the current layout. That miss is not cached, so a view
     * that appears later is still found.
     */
    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();
       // Kept for setLoadingViewVisible, which checks it for null before each use in case the
       // layout has no such stub.
       loadingStub=this.findViewById(R.id.viewstub_menban);
        // 标题与返回
        initTitleAndBack();

        // 获取验证码按钮
        findCachedView(R.id.get_verification_code).setOnClickListener(v -> requestVerificationCode());
        // 登录按钮
        findCachedView(R.id.btn_login).setOnClickListener(v -> onLoginButtonClick());
    }

    @Override
    public void initData() {
        setContentLayoutId(R.layout.activity_login);
    }

    /**
     * Validates the phone and the challenge answer, then starts the countdown before the network
     * call, so the button stays locked for the full minute whether the request succeeds or fails.
     */
    private void requestVerificationCode() {
        // Uses Kotlin's StringsKt.trim on the Editable, so leading and trailing spaces never reach
        // the validator or the request.
        String phoneStr = StringsKt.trim(((EditText) findCachedView(R.id.edt_login_name)).getText()).toString();
        if (TextUtils.isEmpty(phoneStr)) {
            ToastUtils.show(getResources().getString(R.string.yyhint_login_nameyy));
            return;
        }

        if (!InputValidators.isValidPhone(phoneStr)) {
            ToastUtils.show(getResources().getString(R.string.yyplease_input_correct_phoneyy));
            return;
        }
            String  answer =  StringsKt.trim(((EditText) findCachedView(R.id.edt_login_question)).getText()).toString();
            if (TextUtils.isEmpty(answer)) {
                ToastUtils.show("请答问题");
                return;
            }
            // The answer must start with the phone's second character. For example, phone
            // 13812345678 needs an answer beginning with '3'. Only the first character of the
            // answer is compared.
            char phoneDigit = phoneStr.charAt(1);
            char answerDigit = answer.charAt(0);
            if (answerDigit != phoneDigit) {
                ToastUtils.show("请输入手机号中第二个数字");
                return;
            }
        //倒计时
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        findCachedView(R.id.get_verification_code).setClickable(false);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phoneNumber", phoneStr);
            jsonObject.put("smsType", "LOGIN");
            // The progress bar shown here is hidden again in both onSuccess and onFailed.
            getProgressBar().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RetrofitService.INSTANCE.createAPINoCache().getPhoneNum(phoneStr,"LOGIN").enqueue(new MyCallback<Object, HttpResult<Object>>() {
            @Override
            public void onSuccess(final Object bean) {
                getProgressBar().setVisibility(View.GONE);
                ToastUtils.show(getResources().getString(R.string.yyget_code_sucyy));
            }

            @Override
            public void onFailed(final HttpResult.ErrorCtx selfErrorCtx) {
                getProgressBar().setVisibility(View.GONE);
                if (selfErrorCtx != null && selfErrorCtx.getErrorMsg() != null) {
                    ToastUtils.show(selfErrorCtx.getErrorMsg());
                }
            }

            @Override
            public void onAutoLogin() {
                // Passing null makes onFailed hide the progress bar without showing any toast.
                onFailed(null);
            }
        });
    }

    /**
     * The account is not trimmed here, unlike in the code request. It passes if either the phone
     * validator or the password validator accepts it.
     */
    private void onLoginButtonClick() {
        String account = ((EditText) findCachedView(R.id.edt_login_name)).getText().toString();
        String password = ((EditText) findCachedView(R.id.edt_login_psw)).getText().toString();

        // require account
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(getResources().getString(R.string.yyhint_login_nameyy));
            return;
        }
        boolean validAccount = InputValidators.isValidPhone(account);

        if (!validAccount && !InputValidators.isValidPassword(account))  {
            String tip;
            tip = getResources().getString(R.string.yyact_not_formatyy);
            ToastUtils.show(tip);
            return;
        }

        // delegate to unified password/code check and login
        checkPasswordAndLogin(password);
    }

    /**
     * The mode picks the loginType string ("DYNAMIC" or "PWD") and whether the second field counts
     * as the code or the password. Both values go to the login call with the raw, untrimmed
     * account.
     */
    public final void doLogin() {
        String loginName = ((EditText) findCachedView(R.id.edt_login_name)).getText().toString();
        String loginType;
        String password;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", ((EditText) findCachedView(R.id.edt_login_name)).getText().toString());
            if (dynamicLoginMode) {
                loginType = "DYNAMIC";
                password = ((EditText) findCachedView(R.id.edt_login_psw)).getText().toString();
                jsonObject.put("loginType", loginType);
                jsonObject.put("dynamicCode", ((EditText) findCachedView(R.id.edt_login_psw)).getText().toString());
            } else {
                loginType = "PWD";
                password = ((EditText) findCachedView(R.id.edt_login_psw)).getText().toString();
                jsonObject.put("loginType", loginType);
                jsonObject.put("password", ((EditText) findCachedView(R.id.edt_login_psw)).getText().toString());
            }
            // The progress bar and overlay are shown and the login button is locked until the
            // request finishes. onFailed unlocks the button, while onSuccess finishes the activity
            // instead.
            getProgressBar().setVisibility(View.VISIBLE);
            setLoadingViewVisible(false);
            findCachedView(R.id.btn_login).setClickable(false);
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked, so it crashes rather than being
            // shown to the user.
            throw new RuntimeException(e);
        }
//登陆接口
        RetrofitService.INSTANCE.createAPINoCache().login(loginName,loginType,password).enqueue(new MyCallback<PersonalBean, HttpResult<PersonalBean>>() {
            @Override
            public void onSuccess(final PersonalBean bean) {
                // The user info is saved before any credentials, and the credentials are handled
                // only for password mode. Dynamic-code logins never touch the saved login info.
                setLoadingViewVisible(true);
                hideProgress();
                UserManager.INSTANCE.savePersonalInfo(bean);
                if (!dynamicLoginMode) {// 密码登录如选中"记住密码"则保存账号+密码
                    // Boolean.TRUE.equals treats a null flag as false, which clears any saved
                    // credentials.
                    if (Boolean.TRUE.equals(autoLoginFlag)) {
                        UserManager.INSTANCE.saveLoginInfo(((EditText) findCachedView(R.id.edt_login_name)).getText().toString(),
                                ((EditText) findCachedView(R.id.edt_login_psw)).getText().toString());
                    } else {
                        UserManager.INSTANCE.clearLoginInfo();
                    }
                }
                // The next screen is started before finish, so Back from MainActivity does not
                // return to this login screen.
                launchActivity(LoginActivity.this, MainActivity.class);
                LoginActivity.this.finish();
            }

            @Override
            public void onFailed(final HttpResult.ErrorCtx selfErrorCtx) {
                hideProgress();
                setLoadingViewVisible(true);
                if (selfErrorCtx != null && selfErrorCtx.getErrorMsg() != null) {
                    ToastUtils.show(selfErrorCtx.getErrorMsg());
                }
                findCachedView(R.id.btn_login).setClickable(true);
            }
            @Override
            public void onAutoLogin() {
                onFailed(null);
            }
        });


    }

    public final void hideProgress() {
       getProgressBar().setVisibility(View.GONE);
    }

    /**
     * An empty field gets a mode-specific prompt first. A non-empty value must then pass the
     * password format check in password mode or the verify-code format check in dynamic mode
     * before doLogin runs.
     */
    public final void checkPasswordAndLogin(final String password) {
        if (TextUtils.isEmpty(password)) {
            String tip = dynamicLoginMode
                    ? getString(R.string.yyinput_pwdyy)
                    : getString(R.string.yyplease_input_correct_pwdyy);
            ToastUtils.show(tip);
            return;
        }
        if (!dynamicLoginMode) {
            if (!InputValidators.isValidPassword(password)) {
                ToastUtils.show(getString(R.string.yypwd_not_formatyy));
                return;
            }
        } else {
            if (!InputValidators.isValidVerifyCode(password)) {
                ToastUtils.show(getString(R.string.yyyanzheng_not_formatyy));
                return;
            }
        }

        doLogin();
    }

    /**
     * A true argument hides the overlay and false shows it. The first show inflates the stub. A
     * later inflate throws because the stub has already been replaced, and the catch then uses
     * setVisibility, which a ViewStub forwards to its inflated view.
     */
    private void setLoadingViewVisible(boolean bol) {
        if (bol) {
            if (loadingStub != null) loadingStub.setVisibility(View.INVISIBLE);
        } else {
            try {
                if (loadingStub != null) loadingStub.inflate();
            } catch (Exception e) {
                // 已经 inflate 过时直接显示
                if (loadingStub != null) loadingStub.setVisibility(View.VISIBLE);
            }
        }
    }
    private void  initTitleAndBack() {

        ((TextView)    findCachedView(R.id.txt_title)).setText(getResources().getString(R.string.yymobil_loginyy));
        // Back from the title bar returns explicitly to LoginListActiviy rather than relying on
        // the task's back stack.
        findCachedView(R.id.img_back).setOnClickListener( v -> {
            this.finish();
            launchActivity(this, LoginListActiviy.class);
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity still finishes and explicitly reopens the
        // login list, matching the title bar's back button.
        super.onBackPressed();
        this.finish();
        launchActivity(this, LoginListActiviy.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after destroy. Nulling the
        // field makes a later requestVerificationCode skip the start.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
