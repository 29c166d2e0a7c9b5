/*
 * Shows catch records as three tabbed pages, each a CatchRecordFragment created with index 0, 1 or
 * 2, paged by a ViewPager and labeled from string resources. onActivityReady first sets up the
 * title bar, then builds the titles, tabs, fragments and adapter. initData supplies the layout id,
 * and views are fetched through a per-activity cache keyed by id.
 */
package com.calviza.yifenqian.me;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.activity.base.BaseActivity;

import com.google.android.material.tabs.TabLayout;
import com.calviza.yifenqian.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import adapter.TabPagerAdapter;

public final class CatchRecordActivity extends BaseActivity {
    /**
     * Fragments and titles are kept in matching order, so position i in both lists is the same
     * page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private ArrayList<String> titles;
    public Map<Integer, View> viewCache;

    private static final void onBackClicked(final CatchRecordActivity activity, View view) {
        activity.finish();
    }

    private final void initToolbar() {
        ((TextView) getView(R.id.tv_mine_title)).setText(getResources().getString(R.string.catch_record));
        ((TextView) getView(R.id.mine_tv_loginout)).setText("");
        ((LinearLayout) getView(R.id.iv_mine_back)).setOnClickListener((view) -> onBackClicked(this, view));
    }

    private final void initTabsAndPager() {
        titles = new ArrayList<>();
        titles.add(" " + getResources().getString(R.string.yyallyy) + " ");
        titles.add(getResources().getString(R.string.yycatch_sucyy));
        titles.add(getResources().getString(R.string.yycatch_failyy));
        int index = 0;
        // Adds one tab per title, so three tabs for indices 0 to 2.
        for (int last = titles.size() - 1; index <= last; ++index) {
            TabLayout tabLayout = (TabLayout) getView(R.id.catch_record_tabLayout);
            TabLayout.Tab tab = ((TabLayout) getView(R.id.catch_record_tabLayout)).newTab();
            tabLayout.addTab(tab.setText(titles.get(index)));
        }

        fragments.add(CatchRecordFragment.newInstance(0));
        fragments.add(CatchRecordFragment.newInstance(1));
        fragments.add(CatchRecordFragment.newInstance(2));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The adapter receives both lists, so their sizes and order must stay aligned with each
        // other and with the tab count.
        pagerAdapter = new TabPagerAdapter(fragmentManager, fragments, titles);
        ((ViewPager) getView(R.id.record_page)).setAdapter(pagerAdapter);
        ((ViewPager) getView(R.id.record_page)).setOffscreenPageLimit(3);
        ((TabLayout) getView(R.id.catch_record_tabLayout)).setupWithViewPager((ViewPager) getView(R.id.record_page));
    }

    @Override
    public void onActivityReady() {
        super.onActivityReady();
        // The title bar is set before the tabs and pager. Both helpers read views through getView,
        // which returns null until the content layout has views with these ids.
        initToolbar();
        initTabsAndPager();
    }

    // looks up a view by id, caching found views
    public View getView(int id) {
        // A null result is not cached, so ids that are not found are looked up again each time.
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
        setContentLayoutId(R.layout.activity_catch_record);
    }

    public CatchRecordActivity() {
        super();
        viewCache = new LinkedHashMap<>();
    }
}
