/*
 * Hosts a single fragment on the activity_me layout. initData supplies the layout id, and
 * onActivityReady adds a new MeInfoFragment into R.id.fragment_layout and commits it.
 */
package com.calviza.yifenqian.me;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.activity.base.BaseActivity;

import com.calviza.yifenqian.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows {@link MeInfoFragment} in the fragment container.
 */
public final class MeActivity extends BaseActivity {
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Override
    public void onActivityReady() {
        super.onActivityReady();
        initViews();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Each call adds a fresh MeInfoFragment, and the "meinfo" tag lets it be looked up later
        // with findFragmentByTag.
        fragmentTransaction.add(R.id.fragment_layout, new MeInfoFragment(), "meinfo");
        fragmentTransaction.commit();
    }

    private final void initViews() {
    }

    @Override
    public void initData() {
        this.setContentLayoutId(R.layout.activity_me);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs under the tag "test" so the end of this screen's life can be followed in logcat.
        Log.i("test", " MeActivity onDestroy()");
    }
}
