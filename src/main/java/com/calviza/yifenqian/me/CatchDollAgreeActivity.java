/*
 * Displays a static agreement page titled 隐私协议 from its own layout. The shared title bar gets a
 * back area that finishes the activity and a blanked right-hand text. initData supplies the layout
 * id, and onActivityReady wires the views through a per-activity view cache.
 */
package com.calviza.yifenqian.me;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.base.BaseActivity;

import com.calviza.yifenqian.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CatchDollAgreeActivity extends BaseActivity {
    public Map<Integer, View> viewCache;

    private static final void onBackClicked(final CatchDollAgreeActivity activity, View view) {
        activity.finish();
    }

    private final void initViews() {
        ((LinearLayout) getView(R.id.iv_mine_back)).setOnClickListener((view) -> onBackClicked(this, view));
        ((TextView) getView(R.id.tv_mine_title)).setText("隐私协议");
        ((TextView) getView(R.id.mine_tv_loginout)).setText("");
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();
        this.initViews();
    }

    // looks up a view by id, caching found views
    public View getView(int id) {
        // Only views that are found get cached; an id that resolves to null is looked up again on
        // each call.
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

    @Override
    public void initData() {
        setContentLayoutId(R.layout.activity_catch_doll_agree);
    }

    public CatchDollAgreeActivity() {
        super();
        // The cache must exist before getView is first used, so it is created here.
        viewCache = new LinkedHashMap<>();
    }
}
