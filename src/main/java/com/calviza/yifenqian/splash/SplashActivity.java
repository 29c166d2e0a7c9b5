/*
 * Shows the launch screen and lets the user reach the main screen only after privacy consent,
 * which is stored as the "isAccessSecret" flag in shared preferences. When the flag is false,
 * onActivityReady builds a dialog that cannot be cancelled. Its buttons open the agreement screen,
 * record consent and continue, or record refusal and close. jumpToMain runs app-wide setup, starts
 * crash reporting outside debug builds, sends the tabdot request, opens MainActivity and finishes
 * this screen. onResume shows the stored dialog again while consent is missing, and onDestroy
 * dismisses it.
 */
package com.calviza.yifenqian.splash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import app.activity.base.BaseActivity;
import util.AppInitializer;
import app.util.LoginHelper;
import util.SpHelper;

import com.tencent.bugly.crashreport.CrashReport;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.me.CatchDollAgreeActivity;

import config.BuildConfig;
import kotlin.text.StringsKt;
import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class SplashActivity extends BaseActivity {
    /**
     * Kept so that onResume can show the same dialog again and onDestroy can dismiss it. It stays
     * null when consent was already stored at startup.
     */
    private AlertDialog privacyDialog;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    private final void initCrashReport() {
        String packageName = getPackageName();
        String processName = LoginHelper.getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Upload only from the main process, or when the process name is unknown.
        strategy.setUploadProcess(processName == null || Objects.equals(processName, packageName));
        Boolean isDebug = BuildConfig.ISDEBUG;
        // If the build flag is null, this throws a NullPointerException with the message ISDEBUG
        // before the value is unboxed.
        Objects.requireNonNull(isDebug, "ISDEBUG");
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", isDebug.booleanValue(), strategy);
    }

    /**
     * finish() comes after launchActivity, so pressing back in MainActivity does not return to the
     * splash screen.
     */
    private final void jumpToMain() {
        AppInitializer.getInstance().init(this);
        if (!BuildConfig.ISDEBUG) {
            initCrashReport();
        }
        // The request is asynchronous, so TabdotCallback may receive its result after this
        // activity has finished.
        RetrofitService.INSTANCE.createAPI().tabdot().enqueue(new TabdotCallback());
        AppCompatActivity activity = getActivity();
        Objects.requireNonNull(activity);
        launchActivity(activity, MainActivity.class);
        finish();
    }

  /**
   * An AlertDialog button click dismisses the dialog. When the user comes back from the agreement
   * screen, onResume shows it again because consent is still false.
   */
  private static final void openAgreement(SplashActivity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, CatchDollAgreeActivity.class);
        activity.startActivity(intent);
    }

   private static final void onPrivacyAccepted(SplashActivity activity, DialogInterface dialog, int which) {
        // Once the flag is stored as true, later onActivityReady and onResume calls skip the
        // dialog and go straight to jumpToMain.
        SpHelper.putBoolean("isAccessSecret", true);
        activity.jumpToMain();
    }

    private static final void onPrivacyRefused(SplashActivity activity, DialogInterface dialog, int which) {
        // getBoolean reads false the same as no answer, so the dialog appears again on the next
        // launch.
        SpHelper.putBoolean("isAccessSecret", false);
        activity.finish();
    }

    @Override // app.activity.base.BaseActivity
    public void onActivityReady() {
        super.onActivityReady();
        // Each lookup runs only when StringsKt.contains is true for its id; the callbacks store the
        // results.
        if (StringsKt.contains("front/member/tabdot?dotid=988988", "988994", false)) {
            RetrofitService.INSTANCE.createAPI().getoppoopenpianyiyykj().enqueue(new OppoOpenPianyiCallback());
        }
        if (StringsKt.contains("front/member/tabdot?dotid=988988", "988995", false)) {
            RetrofitService.INSTANCE.createAPI().getVivoOpenYinliu().enqueue(new VivoOpenYinliuCallback());
        }
        // This request is sent on every launch, before and regardless of the consent check.
        RetrofitService.INSTANCE.createAPI().getPicSeverUrl().enqueue(new PicServerUrlCallback());
        if (!SpHelper.getBoolean("isAccessSecret")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("隐私协议");
            builder.setMessage("本应用尊重并保护所有用户的个人隐私权。为了给您提供更准确的服务，本应用会按照隐私协议的规定使用您的个人信息。请认真阅读《隐私协议》。提醒：要充值抓到才能发货，免费机免费币仅为练习。免费机或免费币抓到的商品属于赠品，不单独发货。收费抓到的商品一件可以付运费发货，两件包邮（偏远地区除外）。");
          builder.setNeutralButton("隐私协议",(dialog, which) ->  openAgreement(this, dialog, which) );
        builder.setPositiveButton("同意", (dialogInterface, i) -> {
          onPrivacyAccepted(this, dialogInterface, i);

        });
          builder.setNegativeButton("拒绝", (dialogInterface, i) -> {
            onPrivacyRefused(this, dialogInterface, i);

          });
            AlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                // With cancelling turned off, a back press or a touch outside the dialog cannot
                // close it without a choice.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            // getButton returns the buttons only after show().
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.BLUE);
            this.privacyDialog = alertDialog;
            return;
        }
        jumpToMain();
    }

    @Override
    public void initData() {
        setContentLayoutId(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With consent missing, this only shows the dialog again if it exists and is hidden.
        // Navigation waits for a button.
        if (!SpHelper.getBoolean("isAccessSecret")) {
            Dialog dialog = this.privacyDialog;
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }
                return;
            }
            return;
        }
        jumpToMain();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // destroyed activity.
        Dialog dialog = this.privacyDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
