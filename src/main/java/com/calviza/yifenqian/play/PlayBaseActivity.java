/*
 * Fixes one start-up order for its subclasses so each hook can rely on the ones before it: the
 * context, the content view and the bound views exist before any hook runs. Every hook has an
 * empty default, so a subclass overrides only the steps it needs. The unbinder taken in onCreate
 * is released in onDestroy.
 */
package com.calviza.yifenqian.play;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the play, recharge and invitation screens. onCreate sets the layout, binds the views,
 * reads the intent, runs the init hooks and finally calls onActivityReady(). refreshData(),
 * readInvitationCode() and loadQrCode() are called by the subclasses themselves.
 */
public abstract class PlayBaseActivity extends AppCompatActivity {
    protected Context mContext;
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        // Binding has to follow setContentView, since the bound views are looked up in the layout
        // just set.
        unbinder = ButterKnife.bind(this);
        readIntentExtras();
        handleIntent();
        initExtra();
        initTitleBar();
        initView();
        initViews();
        initScreen();
        initData();
        bindClickListeners();
        registerEventBus();
        onActivityReady();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ButterKnife sets the bound view fields back to null here.
        unbinder.unbind();
    }

    /** The Kotlin subclasses read the context as `context` or `hostContext`. */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Returns the same activity as getContext.
     */
    protected Context getHostContext() {
        return mContext;
    }

    protected void readIntentExtras() {
    }

    protected void handleIntent() {
    }

    protected void initExtra() {
    }

    protected void initTitleBar() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initScreen() {
    }

    protected void initData() {
    }

    protected void bindClickListeners() {
    }

    protected void registerEventBus() {
    }

    protected void onActivityReady() {
    }

    protected void refreshData() {
    }

    protected void readInvitationCode() {
    }

    protected void loadQrCode() {
    }
}
