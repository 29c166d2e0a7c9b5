/*
 * Full-screen view of one image loaded with GlideImageLoader from the "invitationCode" intent
 * extra into img_qr_code888. initData runs loadQrCode, which does all the setup: it loads the
 * image and wires the header back button. Both that button and the Back key finish the activity.
 */
package com.calviza.yifenqian.me;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.play.PlayBaseActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util.GlideImageLoader;

public final class IMGActivity extends PlayBaseActivity {
    public Map<Integer, View> viewCache;
    private String invitationCode = "";

    public IMGActivity() {
        super();
        viewCache = new LinkedHashMap<>();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        this.loadQrCode();
    }

    @Override
    protected void loadQrCode() {
        String extra = this.getIntent().getStringExtra("invitationCode");
        // String.valueOf turns a missing extra into the text "null", so the loader never gets a
        // null argument.
        invitationCode = String.valueOf(extra);

        ImageView qrCodeView = (ImageView) this.findViewById(R.id.img_qr_code888);
        // The extra itself serves as the image source for the loader.
        GlideImageLoader.getInstance().loadImage(this, this.invitationCode, qrCodeView);
        ((LinearLayout) findViewById(R.id.iv_mine_back)).setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and consumes the event; other
        // keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
