/*
 * Shows a paged, three-column grid of rooms fetched with getRoomList, under a header that holds a
 * banner, a recharge button and the user's exchangeable balance. lazyLoad, the swipe refresh and
 * the state layout's retry each set strFilter and call loadRoomList(1), while the load-more
 * listener raises page and calls loadRoomList(2). Responses go to showDolls or onNoMoreData and
 * failures go to onLoadFailed. All three branch on the shared page field, choosing between
 * replacing the list and using the adapter's load-more calls. initViews uses dollRecycler and
 * refreshLayout, which createView assigns, so it depends on createView having run first.
 */
package com.calviza.yifenqian.hpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.LoginHelper;
import app.util.ToastUtils;
import app.util.UserManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.bean.DollBean;
import com.calviza.yifenqian.bean.DollRoomBean;
import com.calviza.yifenqian.hpage.adpater.DollGridAdapter;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.bean.ToptagBean;
import com.calviza.yifenqian.me.RechargeActivity;
import com.calviza.yifenqian.play.CatchDollKotlinCustomActivity;
import com.calviza.yifenqian.play.CatchDollKotlinCustomExchangeActivity;
import com.calviza.yifenqian.play.fragment.BaseListFragment;
import com.calviza.yifenqian.widget.VerticalSwipeRefreshLayout;
import com.calviza.yifenqian.widget.banner.BannerLayout;

import java.util.ArrayList;

import netdata.NetDataAdapter;

public class DollListFragment extends BaseListFragment {

    private DollGridAdapter dollAdapter;
    private NetDataAdapter stateLayout;
    private RecyclerView dollRecycler;
    private VerticalSwipeRefreshLayout refreshLayout;
    private BannerLayout bannerLayout;
    private View headerView;
    /**
     * dollList mirrors the rows shown by the adapter and is what the state layout gets from
     * getNetData.
     */
    private ArrayList<DollBean> dollList = new ArrayList();
    /**
     * page is the 1-based page last requested; totalPages comes from the latest response and caps
     * load-more.
     */
    public int page = 1;
    private int totalPages = 0;
    private int filter = 0;
    private String strFilter;
    private TextView exchangeBalanceText;
    private String videoIp = "";
    private LinearLayout rechargeLayout;

    /**
     * Page 1 replaces both dollList and the adapter data and ends the refresh; later pages are
     * appended, and the load-more footer is reset so the next scroll can ask again.
     */
    private void showDolls(ArrayList<DollBean> bean) {
        if (this.page == 1) {
            this.dollList.clear();
        }

        this.dollList.addAll(bean);
        if (this.page == 1) {
            this.dollAdapter.setNewData(bean);
            stopRefreshing();
        } else {
            this.dollAdapter.addData(bean);
            this.dollAdapter.loadMoreComplete();
        }
    }

    /**
     * An empty page empties the list and ends the swipe refresh on page 1, or marks the list as
     * finished on later pages.
     */
    private void onNoMoreData() {
        if (this.page == 1) {
            this.dollList.clear();
            this.dollAdapter.setNewData(null);
            stopRefreshing();
        } else {
            dollAdapter.loadMoreEnd();
        }
    }

    /**
     * Action 1 restarts from page 1; any other action requests the current page value, which the
     * load-more listener has already raised. Example: with page 2 of 5 loaded, reaching the footer
     * makes page 3, and loadRoomList(2) asks for page 3.
     */
    private void loadRoomList(int action) {
        if (action == 1) {
            this.page = 1;
        }
        // An empty filter is replaced with "一元" before the request, while a null one is sent as it
        // is.
        if ("".equals(strFilter)) {
            strFilter = "一元";
        }
        RetrofitService.INSTANCE.createAPINoCache().getRoomList(0, "", strFilter, this.page, 10).enqueue(new MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(@Nullable HttpResult.ErrorCtx errorCtx) {
                DollListFragment.this.onLoadFailed();
                if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                    ToastUtils.show(errorCtx.getErrorMsg());
                }

            }

            @Override
            public void onSuccess(@NonNull DollRoomBean data) {
                // totalPages is replaced on every successful response, so the load-more check uses
                // the latest count.
                DollListFragment.this.totalPages = data.getTotalPages();
                ArrayList<DollBean> list = data.getVoList();
                // An empty page is not treated as an error; it goes to onNoMoreData, which on page
                // 1 clears the grid.
                if (list.size() > 0) {
                    DollListFragment.this.showDolls(list);
                } else {
                    DollListFragment.this.onNoMoreData();
                }

            }
        });
    }

    /**
     * The swipe spinner is on only during pull-to-refresh; for the first load or a state layout
     * retry it is off, so the state layout is switched to its content instead.
     */
    private void stopRefreshing() {
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        } else {
            this.stateLayout.showContent();
        }
    }

    /**
     * On page 1 only the indicator is stopped and the existing items remain. Later pages roll page
     * back by one so a retry asks for the same page: if page 3 fails, page returns to 2, and the
     * next load-more raises it to 3 again.
     */
    private void onLoadFailed() {
        if (this.page == 1) {
            stopRefreshing();
        } else {
            // The failed page is asked again when the footer is tapped.
            --this.page;
            this.dollAdapter.loadMoreFail();
        }
    }

    @NonNull
    public static DollListFragment newInstance(int filter, @NonNull String strFilter) {
        // The bundle holds filter and the fixed text "兑换" under "strfilter", which readArguments
        // reads back.
        DollListFragment fragment = new DollListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("filter", filter);
        bundle.putString("strfilter", "兑换");
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater) {
        // The fragment layout is inflated without a parent, and its recycler and refresh views are
        // kept for initViews.
        final View contentView = inflater.inflate(R.layout.fragment_doll, (ViewGroup) null);
        this.dollRecycler = (RecyclerView) contentView.findViewById(R.id.doll_recycler_list);
        this.refreshLayout = (VerticalSwipeRefreshLayout) contentView.findViewById(R.id.refresh);
        Log.i("DollListPageFragment", "setContentView()");
        View nodataView = inflater.inflate(R.layout.layout_no_notice, (ViewGroup) null);
        // The returned view is the state layout built from contentView and nodataView; its retry
        // reloads page 1, and getNetData hands it dollList.
        return (this.stateLayout = new NetDataAdapter(this.getActivityContext(), nodataView) {
            @Override
            protected View getContentView() {
                return contentView;
            }

            @Override
            protected void loadNetData() {
                strFilter = "兑换";
                loadRoomList(1);
            }

            @Nullable
            @Override
            public Object getNetData() {
                return dollList;
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // The filter is set to "兑换" on every first load, overriding the value that readArguments
        // stored.
        strFilter = "兑换";
        this.loadRoomList(1);
    }

    @Override
    protected void initViews() {

        this.dollAdapter = new DollGridAdapter();
        // Three columns, vertical, not reversed.
        GridLayoutManager dollLayout = new GridLayoutManager(this.getActivityContext(), 3, LinearLayoutManager.VERTICAL, false);
        this.dollRecycler.setLayoutManager(dollLayout);
        this.dollRecycler.setNestedScrollingEnabled(false);
        this.dollRecycler.setAdapter(dollAdapter);
        this.headerView = LayoutInflater.from(this.getActivityContext()).inflate(R.layout.mall_head_view, (ViewGroup) null);
        this.bannerLayout = (BannerLayout) headerView.findViewById(R.id.banner);
        // The banner shows the same images as the home header; relative paths get the image host.
        RetrofitService.INSTANCE.createAPI().getBannerImg().enqueue(new MyCallback<ToptagBean, HttpResult<ToptagBean>>() {
            @Override
            public void onSuccess(ToptagBean data) {
                // A missing body or an empty value leaves the banner unset, and failures are
                // ignored as well. Otherwise a value such as "a.jpg,b.jpg" is split into two
                // entries, each passed through LoginHelper.toImageUrl.
                if (data == null || TextUtils.isEmpty(data.getValue())) {
                    return;
                }
                ArrayList<String> urlList = new ArrayList<>();
                for (String url : data.getValue().split(",")) {
                    urlList.add(LoginHelper.toImageUrl(url));
                }
                bannerLayout.setImageUrls(urlList);
            }

            @Override
            public void onAutoLogin() {
            }

            @Override
            public void onFailed(@Nullable HttpResult.ErrorCtx errorCtx) {
            }
        });
        this.headerView.setVisibility(View.VISIBLE);
        // The header is attached to the adapter, so it sits above the grid and scrolls with the
        // items.
        this.dollAdapter.addHeaderView(this.headerView);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                strFilter = "兑换";
                DollListFragment.this.loadRoomList(1);
            }
        });
        this.dollAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with totalPages 3 and page 3 already loaded, the check fails and the
                // footer shows the end; with page 2 it advances to 3 and fetches that page.
                if (page < totalPages) {
                    ++page;
                    loadRoomList(2);
                } else {
                    dollAdapter.loadMoreEnd();
                }

            }
        }, this.dollRecycler);
        // Load-more stays off while the first page does not fill the screen, so a short list does
        // not trigger page 2 straight away.
        this.dollAdapter.disableLoadMoreIfNotFullPage();
        this.dollAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                Intent intent;
                // Exchange machines are marked by their name and open the exchange screen.
                if (((DollBean) dollAdapter.getData().get(position)).getName().contains("（兑换")) {
                    intent = new Intent(getActivityContext(), CatchDollKotlinCustomExchangeActivity.class);
                } else {
                    intent = new Intent(getActivityContext(), CatchDollKotlinCustomActivity.class);
                }

                // machineId, imagePath and videoIp go to either activity under the same keys.
                intent.putExtra("machineId", ((DollBean) dollAdapter.getData().get(position)).getMachineId());
                intent.putExtra("imagePath", ((DollBean) dollAdapter.getData().get(position)).getImagePath());
                intent.putExtra("VideoIP", videoIp);
                startActivity(intent);
            }
        });
        this.rechargeLayout = (LinearLayout) this.headerView.findViewById(R.id.img_chongzhi2);
        this.rechargeLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(getActivityContext(), RechargeActivity.class);
                startActivity(intent);
            }
        });
        this.exchangeBalanceText = (TextView) this.headerView.findViewById(R.id.img_chongzhi);
        UserManager userManager = UserManager.INSTANCE;
        if (userManager.getPersonalBean() != null) {
            // Balance and sent amount are each cut to an int before subtracting, so 12.7 and 2.5
            // show as 12 - 2 = 10. The text is set only here, and it stays unset when no personal
            // data is loaded.
            int balanceToShow = ((int) userManager.getPersonalBean().getBalance()) - (int) userManager.getPersonalBean().getSendamount();
            this.exchangeBalanceText.setText("可兑铜板余额：" + balanceToShow);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("DollListPageFragment", "onResume()");
    }

    @Override
    public void readArguments() {
        Bundle bundle = this.getArguments();
        // Missing keys default to 0 and "兑换".
        this.filter = bundle.getInt("filter", 0);
        this.strFilter = bundle.getString("strfilter", "兑换");
    }
}
