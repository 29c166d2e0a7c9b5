/*
 * Runs the mall screen titled "积分商城". onActivityReady sets up the title bar, hides its logout
 * text, makes the back button finish the activity, and fills the view pager with one
 * DollListFragment through TabPagerAdapter. initData supplies the layout id, and
 * findCachedViewById keeps each found view in viewCache so repeated lookups skip findViewById.
 */
package com.calviza.yifenqian.hpage;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.activity.base.BaseActivity;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.me.bean.SignDtlBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import adapter.TabPagerAdapter;

public final class MallActivity extends BaseActivity {

    private TabPagerAdapter pagerAdapter;
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList();
    private ArrayList<SignDtlBean.SignDtl> signDtlList;

    private void initData2() {
    }

    private final void initViewPager() {
        // The only page is a DollListFragment built with filter 1, and titles stays empty.
        fragments.add(DollListFragment.newInstance(1, "兑换"));
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The pages are managed by the activity's support fragment manager.
        this.pagerAdapter = new TabPagerAdapter(fragmentManager, fragments, titles);
        ((ViewPager) findCachedViewById(R.id.hp_page)).setAdapter(pagerAdapter);
        ((ViewPager) findCachedViewById(R.id.hp_page)).setOffscreenPageLimit(3);
    }

    private final void onBackClick(@NonNull View it) {
        this.finish();
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();
        ((TextView) this.findCachedViewById(R.id.tv_mine_title)).setText("积分商城");
        ((TextView) this.findCachedViewById(R.id.mine_tv_loginout)).setVisibility(View.GONE);
        ((LinearLayout) this.findCachedViewById(R.id.iv_mine_back)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackClick(it);
            }
        });
        this.signDtlList = new ArrayList();
        initData2();
        // The pager is set up last, after the title bar views have been configured.
        initViewPager();
    }

    // Looks a view up once and keeps it by id for later calls.
    public View findCachedViewById(int viewId) {
        // Only non-null results are stored, so an id that is not in the layout is searched again
        // on every call.
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            if (view != null) {
                cache.put(viewId, view);
            }
        }

        return view;
    }

    @Override
    public void initData() {
        // The views that onActivityReady looks up by id come from this layout.
        this.setContentLayoutId(R.layout.activity_mall);
    }

    public MallActivity() {
        // viewCache is created in the constructor, so it exists before any lookup uses it.
        this.viewCache = new LinkedHashMap<>();
    }

    public Map<Integer, View> viewCache;

    @Override
    protected void onNewIntent(@Nullable Intent intent) {
        super.onNewIntent(intent);
    }
}
