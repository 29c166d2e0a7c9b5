/*
 * Shows a paged list of catch records for one record type, fetched 20 at a time from
 * getCatchRecord. Loads start from lazyLoad or from the NetDataAdapter wrapper's loadNetData.
 * Pull-to-refresh resets page to 1, and load-more increments it while it is below the totalPages
 * reported by the last response. Each response goes to appendRecords, onLoadEmpty or onLoadError,
 * which branch on page == 1 (replace data, end refresh) versus later pages (append, end
 * load-more). These callbacks share page, totalPages and catchRecords, and catchRecords is also
 * what the wrapper reads as its data.
 */
package com.calviza.yifenqian.me;

import netdata.NetDataAdapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.adapter.CatchRecordAdapter;
import com.calviza.yifenqian.me.bean.CatchRecordPage;
import com.calviza.yifenqian.play.fragment.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

import app.util.RecyclerDividerDecoration;
import app.util.ToastUtils;

public class CatchRecordFragment extends BaseListFragment {
    /**
     * Read from the arguments and sent as the third request parameter, so each instance lists one
     * kind of record.
     */
    private int type;
    /**
     * One-based page to request next, or the one last loaded; onLoadError rolls it back when a
     * later page fails.
     */
    private int page = 1;
    /**
     * Stays 0 until the first success, so a load-more request before then goes straight to
     * loadMoreEnd.
     */
    private int totalPages = 0;
    private CatchRecordAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Every row loaded so far, handed to the wrapper through getNetData; cleared whenever page 1
     * arrives.
     */
    private List<CatchRecordPage.CatchRecordBean> catchRecords = new ArrayList<>();


    public static CatchRecordFragment newInstance(int type) {
        CatchRecordFragment fragment = new CatchRecordFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments() {
        // Relies on creation through newInstance; without it getArguments() returns null here.
        type = getArguments().getInt("type");
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_catch_record, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.catch_record_list);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        View emptyView = inflater.inflate(R.layout.layout_no_notice, null);
        // The wrapper shows rootView or emptyView, and its own reload path reuses
        // loadCatchRecords.
        netDataAdapter = new NetDataAdapter(getContext(), emptyView) {
            @Override
            public Object getNetData() {
                return catchRecords;
            }

            @Override
            protected void loadNetData() {
                loadCatchRecords();
            }

            @Override
            protected View getContentView() {
                return rootView;
            }
        };
        // The wrapper, not rootView, becomes the fragment's view; rootView is reached through
        // getContentView.
        return netDataAdapter;
    }

    @Override
    protected void lazyLoad() {
        loadCatchRecords();
    }

    @Override
    protected void initViews() {
        adapter = new CatchRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(getContext(), RecyclerView.VERTICAL,
                R.drawable.recycler_line_sha, 28));
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);

        TextView emptyView = new TextView(context);
        // Placeholder the list adapter shows while it has no rows, separate from the wrapper's
        // empty layout.
        emptyView.setText("数据加载中^_^");
        emptyView.setGravity(Gravity.CENTER);
        adapter.setEmptyView(emptyView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to the first page so the response replaces the list instead of appending to
                // it.
                page = 1;
                loadCatchRecords();
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with totalPages 3, requests at page 1 and 2 load pages 2 and 3; at page
                // 3 the list is marked finished.
                if (page < totalPages) {
                    page++;
                    loadCatchRecords();
                } else {
                    adapter.loadMoreEnd();
                }
            }
        }, recyclerView);
        // Stops load-more from firing when the first page does not fill the screen.
        adapter.disableLoadMoreIfNotFullPage();
    }

    private void loadCatchRecords() {
        RetrofitService.INSTANCE.createAPINoCache().getCatchRecord(page, 20, type).enqueue(new MyCallback<CatchRecordPage, HttpResult<CatchRecordPage>>() {
            @Override
            public void onSuccess(CatchRecordPage data) {
                // Updated on every success, so the load-more limit follows the server's latest
                // count.
                totalPages = data.getTotalPages();
                ArrayList<CatchRecordPage.CatchRecordBean> voList = data.getVoList();
                // An empty list means no more rows for this page and is handled by onLoadEmpty.
                if (voList.size() > 0) {
                    appendRecords(voList);
                } else {
                    onLoadEmpty();
                }
            }

            @Override
            public void onAutoLogin() {
                netDataAdapter.setLoggedIn(false);
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                    ToastUtils.show(errorCtx.getErrorMsg());
                }
                // The toast is optional, but the refresh or load-more state is reset on every
                // failure.
                onLoadError();
            }
        });
    }

    private void stopRefresh() {
        // A swipe refresh ends its spinner; otherwise the load came through the wrapper, which
        // switches to content.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        } else {
            netDataAdapter.showContent();
        }
    }

    private void appendRecords(ArrayList<CatchRecordPage.CatchRecordBean> voList) {
        if (page == 1) {
            catchRecords.clear();
        }
        catchRecords.addAll(voList);
        if (page == 1) {
            // Page 1 replaces the adapter's rows; later pages append and re-arm load-more.
            adapter.setNewData(voList);
            stopRefresh();
        } else {
            adapter.addData(voList);
            adapter.loadMoreComplete();
        }
    }

    private void onLoadEmpty() {
        if (page == 1) {
            netDataAdapter.showEmpty();
            stopRefresh();
        } else {
            // An empty later page means the list is exhausted.
            adapter.loadMoreEnd();
        }
    }

    private void onLoadError() {
        if (page == 1) {
            stopRefresh();
        } else {
            // Rolls back so a retry asks for the same page: a failure at page 3 returns to 2, and
            // the next load-more tries 3 again.
            page--;
            adapter.loadMoreFail();
        }
    }

}
