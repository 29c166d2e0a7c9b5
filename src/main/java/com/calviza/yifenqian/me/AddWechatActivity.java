/*
 * Shows the add-official-account screen: it fills a prompt with a configured account name, loads
 * one customer-service QR image picked at random from a server list, and reports membership to the
 * server when opened with a nonzero wechatid extra. Network calls run asynchronously through
 * Retrofit callbacks, so the QR image appears whenever the response arrives. The title bar is set
 * up only after the first layout pass of the root layout.
 */
package com.calviza.yifenqian.me;

import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.bean.Empty;
import com.calviza.yifenqian.me.bean.KefuBean;
import com.calviza.yifenqian.play.PlayBaseActivity;

import java.util.Random;

import app.util.AppConfig;
import app.util.GlideImageLoader;
import app.util.LoginHelper;
import app.util.ToastUtils;

public class AddWechatActivity extends PlayBaseActivity {
    @BindView(R.id.txt_reward)
    TextView txtReward;
    @BindView(R.id.img_qr_code)
    ImageView imgQrCode;
    @BindView(R.id.txt_desc_now)
    TextView txtDescnow;
    @BindView(R.id.ll_base)
    LinearLayout llBase;

    private int wechatId = 0;
    private int selectedIndex = 0;
    private String defaultWechatTag = LoginHelper.defaultTag;

    /**
     * Posts the given source value to the no-cache API's insertWechatMember endpoint. Success and
     * auto-login are ignored; on failure the server's error message is toasted only when both the
     * error and its message are non-null.
     */
    private void submitWechatMember(String source) {
        RetrofitService.INSTANCE.createAPINoCache()
            .insertWechatMember(source)
            .enqueue(new MyCallback<Empty, HttpResult<Empty>>() {
                @Override
                public void onSuccess(Empty data) {
                }

                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx error) {
                    if (error != null && error.getErrorMsg() != null)
                        ToastUtils.show(error.getErrorMsg());
                }

            });
    }

    /**
     * Hides the add button in the shared title bar, makes the back area finish the activity and
     * sets the title text. It looks views up with findViewById, so it must run after the layout
     * holding them exists.
     */
    private void initTitleViews() {
        ((TextView) findViewById(R.id.btn_add_wechat)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddWechatActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("添加官微");
    }

    @Override
    protected void initData() {
        // Setting the status bar color and these layout flags takes effect from API 21 on.
        // Together they let the content draw under a transparent status bar without the layout
        // shifting when system bars change.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        llBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The account shown comes from the config entry wechat_official and is appended to the
        // fixed prompt text.
        String wechatAccount = ResetApplication.getConfig("wechat_official", "(我的-添加官微)");
        txtDescnow.setText("客服可以给你送20铜板教你抓娃娃:" + wechatAccount);

        // Fetches the QR list through the caching API. Failures and auto-login are ignored, which
        // leaves the image view as laid out.
        RetrofitService.INSTANCE.createAPI()
            .getKefuerweima()
            .enqueue(new MyCallback<KefuBean, HttpResult<KefuBean>>() {
                @Override
                public void onSuccess(KefuBean data) {
                    if (data == null) return;
                    String imageName = "";
                    // The value is a comma-separated list of image names or URLs. A value made
                    // only of commas splits to an empty array and falls back to the built-in file
                    // name.
                    String[] valueList = data.getValue()
                        .split(",");
                    // pick one of the configured QR code images at random
                    if (valueList.length > 0) {
                        Random random = new Random();
                        imageName = valueList[random.nextInt(valueList.length)];
                    } else {
                        imageName = "zhuawawa_com_cn2.png";
                    }
                    // For example, a name like a.png becomes imageBaseUrl() followed by a.png,
                    // while an entry that already starts with http is loaded as it is.
                    String url = imageName.startsWith("http") ? imageName : AppConfig.imageBaseUrl() + imageName;
                    GlideImageLoader.getInstance()
                        .loadImage(mContext, url, imgQrCode);
                }

                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx error) {

                }
            });

        // Defers initTitleViews until the first layout pass. The listener removes itself first, so
        // initTitleViews runs only once.
        llBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                llBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initTitleViews();
            }
        });
    }

    @Override
    protected void handleIntent() {
        // A missing extra reads as 0, so the membership report below is sent only when the caller
        // passes a nonzero wechatid.
        wechatId = getIntent().getIntExtra("wechatid", 0);
        if (wechatId != 0) {
            submitWechatMember("1");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_wechat;
    }

    /**
     * 捕捉返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns true so the event is consumed. Every other key
        // goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
