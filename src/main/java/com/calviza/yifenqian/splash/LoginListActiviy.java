/*
 * Runs the third-party login screen: two agreement toggles gate a WeChat login and a phone-number
 * login button, and the third-party path goes through ShareLoginHelper and then the server. When
 * the helper's onComplete callback fires, it records the platform as loginType and sends the
 * platform's user data to thirdLogin. A QQ login then asks isBindPhone whether to open
 * BindPhoneActivity or MainActivity, while other logins go straight to MainActivity. A progress
 * bar, an overlay inflated from the menban ViewStub and the buttons' clickability are switched
 * together when a login starts and when it succeeds, fails, errors or is cancelled. The static
 * forwarders let the callbacks and lambdas reach the private members and fields.
 */
package com.calviza.yifenqian.splash;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.activity.base.BaseActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.http.Api;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.login.BindPhoneActivity;
import com.calviza.yifenqian.login.LoginActivity;
import com.calviza.yifenqian.me.CatchDollAgreeActivity;
import com.calviza.yifenqian.me.CatchDollAgreeOfUserActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util.LogUtil;
import utils.ShareLoginHelper;
import app.util.ToastUtils;
import app.util.UserManager;

/**
 * 登录页面
 **/
public final class LoginListActiviy extends BaseActivity {
    /**
     * Overlay stub found in onActivityReady; every use checks it for null, so a layout without
     * this id just gets no overlay.
     */
    private ViewStub menban;
    /**
     * Both agreement flags start false and only the toggle handlers change them; the login buttons
     * work only while both are true.
     */
    private boolean userAgreed;
    private ShareLoginHelper shareLogin;
    private boolean privacyAgreed;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Starts empty and is set only when a login completes on WeChat ("WX") or QQ ("QQ"); any other
     * platform leaves the previous value, which is then sent to the server.
     */
    private String loginType = "";

    public static final void setLoginType(LoginListActiviy loginListActiviy, String loginType) {
        loginListActiviy.loginType = loginType;
    }

    /**
     * Must run before the WeChat button can be clicked, because onWechatLoginClick calls login on
     * shareLogin, which is assigned here.
     */
    private final void initShareSDK() {
        ShareLoginHelper shareLoginHelper = new ShareLoginHelper();
        this.shareLogin = shareLoginHelper;
        shareLoginHelper.setCallback(new ShareLoginHelper.Callback() {
            @Override
            public void onComplete(Platform platform) {
                Log.i("test", platform + "//");
                final String userId = platform.getDb().getUserId();
                String userName = platform.getDb().getUserName();
                String userIcon = platform.getDb().getUserIcon();
                String userGender = platform.getDb().getUserGender();
                LogUtil.log("userId==" + userId);
                LogUtil.log("userName==" + userName);
                LogUtil.log("gender==" + userGender);
                LogUtil.log("headImage==" + userIcon);
                String unionId;
                // Only WeChat supplies a unionid from the platform database; QQ and any other
                // platform send an empty string.
                if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
                    LoginListActiviy.setLoginType(LoginListActiviy.this, "WX");
                    unionId = platform.getDb().get("unionid");
                } else {
                    if (QQ.NAME.equals(platform.getDb().getPlatformNname())) {
                        LoginListActiviy.setLoginType(LoginListActiviy.this, "QQ");
                    }
                    unionId = "";
                }
                LogUtil.log("unionid==" + unionId);
                Api createAPINoCache = RetrofitService.INSTANCE.createAPINoCache();
                String loginType = LoginListActiviy.getLoginType(LoginListActiviy.this);
                final LoginListActiviy activity = LoginListActiviy.this;
                // Arguments go in the order unionId, userId, loginType, icon, name; userId is
                // final so the success path can pass it on to the bind-phone check.
                createAPINoCache.thirdLogin(unionId, userId, loginType, userIcon, userName).enqueue(new MyCallback<PersonalBean, HttpResult<PersonalBean>>() {
                    @Override
                    public void onSuccess(PersonalBean personalBean) {
                        // The profile is saved before navigating, so the next screen can read it
                        // through UserManager.
                        UserManager.INSTANCE.savePersonalInfo(personalBean);
                        View progressBar = LoginListActiviy.getProgressBar(activity);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        LoginListActiviy.setLoadingStateFor(activity, true);
                        // QQ logins do not finish this activity here; checkBindPhone only starts
                        // the next screen and leaves this one on the stack.
                        if ("QQ".equals(LoginListActiviy.getLoginType(activity))) {
                            LoginListActiviy.checkBindPhoneFor(activity, LoginListActiviy.getLoginType(activity), userId);
                        } else {
                            LoginListActiviy.navigateTo(activity, activity, MainActivity.class);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onAutoLogin() {
                        // Treated as a failure with no error context, so no toast appears and only
                        // the UI is restored.
                        onFailed(null);
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        String errorMsg;
                        // The toast appears only when the server returned a non-null message; the
                        // progress bar, overlay and buttons are reset in every failure case.
                        if (errorCtx != null && (errorMsg = errorCtx.getErrorMsg()) != null) {
                            ToastUtils.show(errorMsg);
                        }
                        View progressBar = LoginListActiviy.getProgressBar(activity);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        LoginListActiviy.setLoadingStateFor(activity, true);
                        // Re-enabling is posted to the UI thread because the callback thread is
                        // not assumed to be the main thread; the same pattern is used in onError
                        // and onCancel.
                        activity.runOnUiThread(() -> LoginListActiviy.setButtonsClickableFor(activity, true));
                    }
                });
            }

            @Override
            public void onError(Platform platform, Throwable th) {
                Log.i("test", "info: " + th.getMessage() + "// " + th.getCause() + " // " + th);
                View progressBar = LoginListActiviy.getProgressBar(LoginListActiviy.this);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                LoginListActiviy.setLoadingStateFor(LoginListActiviy.this, true);
                final LoginListActiviy activity = LoginListActiviy.this;
                activity.runOnUiThread(() -> LoginListActiviy.setButtonsClickableFor(activity, true));
            }

            @Override
            public void onCancel() {
                View progressBar = LoginListActiviy.getProgressBar(LoginListActiviy.this);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                LoginListActiviy.setLoadingStateFor(LoginListActiviy.this, true);
                final LoginListActiviy activity = LoginListActiviy.this;
                activity.runOnUiThread(() -> LoginListActiviy.setButtonsClickableFor(activity, true));
            }
        });
    }

    public static final void setButtonsClickableFor(LoginListActiviy loginListActiviy, boolean clickable) {
        loginListActiviy.setButtonsClickable(clickable);
    }

    /**
     * Shows the progress bar, disables both buttons, then calls setLoadingState(false), which
     * shows the overlay, before handing off to the helper; the later callbacks undo all three.
     */
    private static final void onWechatLoginClick(LoginListActiviy loginListActiviy, View view) {
        if (loginListActiviy.userAgreed && loginListActiviy.privacyAgreed) {
            ProgressBar progressBar = loginListActiviy.getProgressBar();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loginListActiviy.runOnUiThread(() -> disableButtons(loginListActiviy));
            loginListActiviy.setLoadingState(false);
            loginListActiviy.shareLogin.login(loginListActiviy, Wechat.NAME);
            return;
        }
        // Reached when either agreement is unchecked; nothing else happens.
        ToastUtils.show("\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u534f\u8bae\uff0c\u5e76\u63a5\u53d7\u534f\u8bae");
    }

    private final void checkBindPhone(String loginType, String userId) {
        // Uses createAPI, unlike the no-cache API used for thirdLogin.
        RetrofitService.INSTANCE.createAPI().isBindPhone(userId, loginType).enqueue(new MyCallback<Object, HttpResult<Object>>() {
            @Override
            public void onAutoLogin() {
                onFailed(null);
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                ToastUtils.show("\u8bf7\u6c42\u51fa\u9519\uff01");
            }

            @Override
            public void onSuccess(Object obj) {
                // The result is compared as text, so Boolean.FALSE or the string "false" opens
                // BindPhoneActivity, while true, any other value, or null (which becomes "null")
                // opens MainActivity.
                if ("false".equals(String.valueOf(obj))) {
                    LoginListActiviy.navigateTo(LoginListActiviy.this, LoginListActiviy.this, BindPhoneActivity.class);
                    return;
                }
                LoginListActiviy.navigateTo(LoginListActiviy.this, LoginListActiviy.this, MainActivity.class);
            }
        });
    }

    /**
     * Uses the same agreement gate and toast as the WeChat button, but opens the phone login
     * screen and finishes this one without showing the progress bar or overlay.
     */
    private static final void onMobileLoginClick(LoginListActiviy loginListActiviy, View view) {
        if (loginListActiviy.userAgreed && loginListActiviy.privacyAgreed) {
            loginListActiviy.launchActivity(loginListActiviy, LoginActivity.class);
            loginListActiviy.finish();
            return;
        }
        ToastUtils.show("\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u534f\u8bae\uff0c\u5e76\u63a5\u53d7\u534f\u8bae");
    }

    /**
     * Both login buttons are always switched together, so one cannot stay enabled while a login is
     * in progress.
     */
    private final void setButtonsClickable(boolean clickable) {
        ((TextView) findCachedView(R.id.wechat_login_btn)).setClickable(clickable);
        ((TextView) findCachedView(R.id.mobil_login_btn)).setClickable(clickable);
    }

    public static final void checkBindPhoneFor(LoginListActiviy loginListActiviy, String loginType, String userId) {
        loginListActiviy.checkBindPhone(loginType, userId);
    }

    // 切换隐私协议的接受状态
    private static final void onPrivacyAgreeClick(LoginListActiviy loginListActiviy, View view) {
        // Both icons are reloaded on every click; setBounds is required because
        // setCompoundDrawables draws a drawable at the bounds it already has and does not size it.
        Drawable checkedIcon = loginListActiviy.getResources().getDrawable(R.drawable.csfgsdfgsd);
        checkedIcon.setBounds(0, 0, checkedIcon.getMinimumWidth(), checkedIcon.getMinimumHeight());
        Drawable uncheckedIcon = loginListActiviy.getResources().getDrawable(R.drawable.csfgsdfg);
        uncheckedIcon.setBounds(0, 0, uncheckedIcon.getMinimumWidth(), uncheckedIcon.getMinimumHeight());
        // Each click flips privacyAgreed and keeps the button text and icon in step with it.
        if (loginListActiviy.privacyAgreed) {
            loginListActiviy.privacyAgreed = false;
            ((TextView) loginListActiviy.findCachedView(R.id.tongyiyinsi_btn)).setText("\u8bf7\u70b9\u51fb\u63a5\u53d7\u9690\u79c1\u534f\u8bae");
            ((TextView) loginListActiviy.findCachedView(R.id.tongyiyinsi_btn)).setCompoundDrawables(uncheckedIcon, null, null, null);
            return;
        }
        loginListActiviy.privacyAgreed = true;
        ((TextView) loginListActiviy.findCachedView(R.id.tongyiyinsi_btn)).setText("\u6211\u5df2\u63a5\u53d7\u9690\u79c1\u534f\u8bae");
        ((TextView) loginListActiviy.findCachedView(R.id.tongyiyinsi_btn)).setCompoundDrawables(checkedIcon, null, null, null);
    }

    public static final String getLoginType(LoginListActiviy loginListActiviy) {
        return loginListActiviy.loginType;
    }

    // 切换用户协议的接受状态
    private static final void onUserAgreeClick(LoginListActiviy loginListActiviy, View view) {
        Drawable checkedIcon = loginListActiviy.getResources().getDrawable(R.drawable.csfgsdfgsd);
        checkedIcon.setBounds(0, 0, checkedIcon.getMinimumWidth(), checkedIcon.getMinimumHeight());
        Drawable uncheckedIcon = loginListActiviy.getResources().getDrawable(R.drawable.csfgsdfg);
        uncheckedIcon.setBounds(0, 0, uncheckedIcon.getMinimumWidth(), uncheckedIcon.getMinimumHeight());
        // Same toggle as the privacy agreement, for userAgreed and tongyi_btn.
        if (loginListActiviy.userAgreed) {
            loginListActiviy.userAgreed = false;
            ((TextView) loginListActiviy.findCachedView(R.id.tongyi_btn)).setText("\u8bf7\u70b9\u51fb\u63a5\u53d7\u7528\u6237\u534f\u8bae");
            ((TextView) loginListActiviy.findCachedView(R.id.tongyi_btn)).setCompoundDrawables(uncheckedIcon, null, null, null);
            return;
        }
        loginListActiviy.userAgreed = true;
        ((TextView) loginListActiviy.findCachedView(R.id.tongyi_btn)).setText("\u6211\u5df2\u63a5\u53d7\u7528\u6237\u534f\u8bae");
        ((TextView) loginListActiviy.findCachedView(R.id.tongyi_btn)).setCompoundDrawables(checkedIcon, null, null, null);
    }

    private static final void disableButtons(LoginListActiviy loginListActiviy) {
        loginListActiviy.setButtonsClickable(false);
    }

    /**
     * This activity finishes when a protocol page opens, so its agreement flags are lost with it.
     */
    private static final void onUserProtocolClick(LoginListActiviy loginListActiviy, View view) {
        loginListActiviy.launchActivity(loginListActiviy, CatchDollAgreeOfUserActivity.class);
        loginListActiviy.finish();
    }

    public static final ProgressBar getProgressBar(LoginListActiviy loginListActiviy) {
        return loginListActiviy.getProgressBar();
    }

    private static final void onPrivacyProtocolClick(LoginListActiviy loginListActiviy, View view) {
        loginListActiviy.launchActivity(loginListActiviy, CatchDollAgreeActivity.class);
        loginListActiviy.finish();
    }

    /**
     * Posted from setLoadingState; INVISIBLE keeps the overlay's layout space, and on an inflated
     * stub the call reaches the inflated view.
     */
    private static final void hideMenban(LoginListActiviy loginListActiviy) {
        ViewStub viewStub = loginListActiviy.menban;
        if (viewStub != null) {
            viewStub.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameter is named hide: true removes the overlay and false shows it, the reverse of
     * what the name setLoadingState suggests.
     */
    public static final void setLoadingStateFor(LoginListActiviy loginListActiviy, boolean hide) {
        loginListActiviy.setLoadingState(hide);
    }

    // false 时显示蒙版，true 时延迟隐藏
    private final void setLoadingState(boolean hide) {
        if (hide) {
            View view = this.menban;
            if (view != null) {
                // Hiding is posted 50 ms later instead of done at once, on the decor view, since an
                // inflated stub has left the window.
                getWindow().getDecorView().postDelayed(() -> hideMenban(this), 50);
                return;
            }
            return;
        }
        // ViewStub.inflate() works only once, because the stub removes itself from its parent.
        // Later calls throw, and the catch falls back to setVisibility(View.VISIBLE), which a stub
        // passes on to the view it already inflated.
        try {
            ViewStub viewStub = this.menban;
            if (viewStub != null) {
                viewStub.inflate();
            }
        } catch (Exception unused) {
            ViewStub viewStub2 = this.menban;
            if (viewStub2 != null) {
                viewStub2.setVisibility(View.VISIBLE);
            }
        }
    }

    public static final void navigateTo(LoginListActiviy loginListActiviy, Context context, Class cls) {
        loginListActiviy.launchActivity(context, cls);
    }

    /**
     * Lookups that find a view are stored in viewCache by id; a missing id returns null and is not
     * cached, so it is searched again on the next call.
     */
    public View findCachedView(int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById != null) {
                map.put(Integer.valueOf(i), findViewById);
                return findViewById;
            }
            return null;
        }
        return view;
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();
        // The privacy grant is reported to MobSDK before the share helper is created and before
        // any login can start.
        MobSDK.submitPolicyGrantResult(true);
        // A missing view here leaves menban null, which every overlay method tolerates.
        this.menban = findViewById(R.id.viewstub_menban);
        initShareSDK();
        // The progress bar from the base class is used without a null check here, unlike in the
        // login callbacks.
        ProgressBar progressBar = getProgressBar();
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.rotate_ani));
        ((TextView) findCachedView(R.id.mobil_login_btn)).setOnClickListener(view -> onMobileLoginClick(this, view));
        // The configured account name is read with a fallback default and appended to the fixed
        // caption of the shouyewei view.
        String officialAccount = ResetApplication.getConfig("wechat_official", "(\u6211\u7684-\u6dfb\u52a0\u5b98\u5fae)");
        ((TextView) findCachedView(R.id.shouyewei)).setText("\u52a0\u9996\u9875\u5ba2\u670d\u900120\u94dc\u677f:" + officialAccount);
        ((TextView) findCachedView(R.id.wechat_login_btn)).setOnClickListener(view -> onWechatLoginClick(this, view));
        ((TextView) findCachedView(R.id.tongyi_btn)).setOnClickListener(view -> onUserAgreeClick(this, view));
        ((TextView) findCachedView(R.id.tongyiyinsi_btn)).setOnClickListener(view -> onPrivacyAgreeClick(this, view));
        ((TextView) findCachedView(R.id.user_protocol_btn)).setOnClickListener(view -> onUserProtocolClick(this, view));
        ((TextView) findCachedView(R.id.yinsi_protocol_btn)).setOnClickListener(view -> onPrivacyProtocolClick(this, view));
    }

    @Override
    public void initData() {
        // Only the layout id is set here; the view ids looked up in onActivityReady come from this
        // layout.
        setContentLayoutId(R.layout.activity_login_list);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Once loginType has become "QQ", Back is consumed and
        // notifyAppActive() runs instead of the default handling. Every other key, and Back under
        // any other login type, goes to the base class.
        if (i != KeyEvent.KEYCODE_BACK || !"QQ".equals(this.loginType)) {
            return super.onKeyDown(i, keyEvent);
        }
        notifyAppActive();
        return true;
    }
}
