/*
 * Shows one paged list: offer records when the "type" extra is 1, or the user's orders when it is
 * 4. onActivityReady reads the extras, sets up the title bar, then builds the chosen adapter,
 * gives it an empty view, requests page 1 and registers a load-more listener. Each load-more
 * advances the shared currentPage until it reaches totalPages, and every successful response
 * overwrites totalPages. The loaders ask for 20 rows per page, replace the list on page 1 and
 * append on later pages. Only one of the two lists is built per activity, so both share the same
 * page counters.
 */
package com.calviza.yifenqian.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;
import app.util.RecyclerDividerDecoration;
import app.util.ToastUtils;
import util.ViewUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.adapter.OfferRecordAdapter;
import com.calviza.yifenqian.me.adapter.OrderRecordAdapter;
import com.calviza.yifenqian.me.bean.DiamondDtlPageBean;
import com.calviza.yifenqian.me.bean.MyOrderBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class MineOfferActivity extends BaseActivity {
    /**
     * Backs findCachedView, mapping a view id to the View found for it; entries are only ever
     * added.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Overwritten from the extras in onActivityReady; the defaults hold only until then.
     */
    private Integer type = 1;
    private Integer state = 1;
    private int currentPage = 1;// 当前请求的页数
    /**
     * Stays 0 until the first response arrives, so a load-more before then goes straight to
     * loadMoreEnd.
     */
    private int totalPages;
    private OrderRecordAdapter orderAdapter;

    private OfferRecordAdapter offerAdapter;

    @Override
    public void onActivityReady() {
        super.onActivityReady();
        Bundle extras = this.getExtraData();
        // Launching this screen without extras throws NullPointerException here.
        Objects.requireNonNull(extras);
        // Bundle.getInt returns 0 for a missing key, and neither branch of initListByType matches
        // 0, so no adapter is set.
        this.type = extras.getInt("type");
        extras = this.getExtraData();
        Objects.requireNonNull(extras);
        this.state = extras.getInt("state");
        // The title bar is set up before the list, and each list builder then replaces the title
        // text.
        this.initTitleBar();
        this.initListByType();
    }

    @Override
    public void initData() {
        this.setContentLayoutId(R.layout.activity_mine_offers);
    }

    /**
     * Clears the text of mine_tv_loginout and makes the back control close the screen.
     */
    private final void initTitleBar() {
        ((TextView) this.findCachedView(R.id.mine_tv_loginout)).setText("");
        ((LinearLayout) this.findCachedView(R.id.iv_mine_back)).setOnClickListener(v -> {
            MineOfferActivity.onBackClick(MineOfferActivity.this, v);
        });
    }

    // Type 1 lists offer records, type 4 lists orders.
    private final void initListByType() {
        ((RecyclerView) this.findCachedView(R.id.order_list)).setLayoutManager(new LinearLayoutManager(this));
        // The Integer field is copied and null-checked before it is unboxed for the comparisons.
        final Integer temp = type;
        if (temp != null && temp == 1) {
            this.initOfferView();
        } else if (temp != null && temp == 4) {
            this.initOrderView();
        }
    }

    private static final void onBackClick(MineOfferActivity activity, View view) {
        // The soft keyboard is hidden before finishing so that it does not stay open over the
        // previous screen.
        ViewUtils.hideSoftInput((LinearLayout) activity.findCachedView(R.id.iv_mine_back));
        activity.finish();
    }

    private final void initOfferView() {
        ((TextView) findCachedView(R.id.tv_mine_title)).setText(getResources().getString(R.string.offer_record));
        int i = R.id.order_list;
        ((RecyclerView) this.findCachedView(i)).addItemDecoration(new RecyclerDividerDecoration(this, RecyclerView.VERTICAL, R.drawable.recycler_line_sha, 0));
        offerAdapter = new OfferRecordAdapter();
        BaseQuickAdapter adapter = offerAdapter;
        ((RecyclerView) this.findCachedView(i)).setAdapter(adapter);
        if (adapter != null) {
            // Binds the adapter to the list so that the later empty-view and load-more calls have
            // the RecyclerView to work with.
            adapter.bindToRecyclerView((RecyclerView) this.findCachedView(i));
        }
        // The placeholder stays in place if page 1 comes back with no rows, because nothing
        // replaces it.
        TextView empty = new TextView(this);
        empty.setText("加载中");
        empty.setGravity(Gravity.CENTER);
        if (adapter != null) {
            adapter.setEmptyView(empty);
        }

        // The request is asynchronous, so the listener below is registered before its response can
        // be handled.
        this.loadOfferRecords(1);
        adapter = offerAdapter;
        adapter.setOnLoadMoreListener(() -> {
            MineOfferActivity.onOfferLoadMore(MineOfferActivity.this);
        }, (RecyclerView) this.findCachedView(i));
        adapter = offerAdapter;
        // This runs while page 1 is still in flight, and a successful page 1 turns load-more back
        // on with setEnableLoadMore(true).
        adapter.disableLoadMoreIfNotFullPage();
    }

    private static final void onOfferLoadMore(MineOfferActivity activity) {
        // With totalPages 3, currentPage 1 and 2 fetch pages 2 and 3. At 3 the list is marked as
        // ended. currentPage is advanced before the request is sent and put back if it fails, so a
        // retry asks for the same page.
        if (activity.currentPage < activity.totalPages) {
            ++activity.currentPage;
            activity.loadOfferRecords(activity.currentPage);
        } else {
            BaseQuickAdapter adapter = activity.offerAdapter;
            Objects.requireNonNull(adapter);
            adapter.loadMoreEnd();
        }
    }

    private final void initOrderView() {
        ((TextView) findCachedView(R.id.tv_mine_title)).setText(getResources().getString(R.string.my_order));
        // The order list gets no divider, and its empty view offers a way back to the main screen.
        orderAdapter = new OrderRecordAdapter();
        int i = R.id.order_list;
        ((RecyclerView) this.findCachedView(i)).setLayoutManager(new LinearLayoutManager(this.getActivity()));
        ((RecyclerView) this.findCachedView(i)).setAdapter(orderAdapter);
        BaseQuickAdapter adapter = orderAdapter;
        if (adapter != null) {
            adapter.bindToRecyclerView((RecyclerView) this.findCachedView(i));
        }

        // Inflated without a parent because the adapter places it itself.
        View empty = LayoutInflater.from(this).inflate(R.layout.no_doll_layout, null);
        adapter = orderAdapter;
        if (adapter != null) {
            adapter.setEmptyView(empty);
        }

        ((TextView) empty.findViewById(R.id.to_home)).setOnClickListener((v) -> {
            MineOfferActivity.onToHomeClick(MineOfferActivity.this, v);
        });
        this.loadOrderRecords(1);
        adapter = orderAdapter;
        adapter.setOnLoadMoreListener(() -> {
            MineOfferActivity.onOrderLoadMore(MineOfferActivity.this);
        }, (RecyclerView) this.findCachedView(i));
        adapter = orderAdapter;
        adapter.disableLoadMoreIfNotFullPage();
    }

    /**
     * The current screen is finished first, so going back from MainActivity does not return to
     * this empty list.
     */
    private static final void onToHomeClick(MineOfferActivity activity, View view) {
        activity.finish();
        activity.launchActivity(activity, MainActivity.class);
    }

    /**
     * Same paging rule as onOfferLoadMore, but it drives the order loader and ends orderAdapter.
     */
    private static final void onOrderLoadMore(MineOfferActivity activity) {
        if (activity.currentPage < activity.totalPages) {
            ++activity.currentPage;
            activity.loadOrderRecords(activity.currentPage);
        } else {
            BaseQuickAdapter adapter = activity.orderAdapter;
            Objects.requireNonNull(adapter);
            adapter.loadMoreEnd();
        }
    }

    /**
     * The page argument is captured by the callback to choose between replacing and appending, and
     * the request always asks for 20 rows.
     */
    private final void loadOfferRecords(int page) {
        RetrofitService.INSTANCE.createAPINoCache().getDiamondDtl(page, 20).enqueue(new MyCallback<DiamondDtlPageBean, HttpResult<DiamondDtlPageBean>>() {
            @Override
            public void onSuccess(DiamondDtlPageBean bean) {
                // A null body throws NullPointerException inside the callback instead of updating
                // the list.
                Objects.requireNonNull(bean);

                ArrayList<DiamondDtlPageBean.DiamondDtlBean> resultData = bean.getVoList();
                // Refreshed on every success, so later load-more calls use the latest count
                // reported by the server.
                totalPages = bean.getTotalPages();
                // Page 1 replaces what is shown: the adapter's list is emptied in place, the new
                // rows are added, and load-more is switched on.
                if (page == 1) {
                    BaseQuickAdapter adapter = offerAdapter;
                    if (adapter != null) {
                        List data = adapter.getData();
                        if (data != null) {
                            data.clear();
                        }
                    }

                    adapter = offerAdapter;
                    if (adapter != null) {
                        adapter.addData(resultData);
                    }

                    adapter = offerAdapter;
                    if (adapter != null) {
                        adapter.setEnableLoadMore(true);
                    }

                } else {
                    // A later page with no rows ends load-more instead of appending nothing, even
                    // when currentPage is still below totalPages.
                    if (resultData == null || resultData.size() <= 0) {
                        BaseQuickAdapter endAdapter = offerAdapter;
                        Objects.requireNonNull(endAdapter);
                        endAdapter.loadMoreEnd();
                        return;
                    }

                    BaseQuickAdapter moreAdapter = offerAdapter;
                    Objects.requireNonNull(moreAdapter);
                    moreAdapter.addData(resultData);
                    moreAdapter = offerAdapter;
                    Objects.requireNonNull(moreAdapter);
                    // Marks this load finished so that scrolling to the footer can trigger the
                    // next page.
                    moreAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorContent) {
                // A toast is shown only when the error carries a message, but the list state is
                // reset either way.
                if (errorContent != null && errorContent.getErrorMsg() != null) {
                    ToastUtils.show(errorContent.getErrorMsg());
                }
                BaseQuickAdapter adapter = offerAdapter;
                Objects.requireNonNull(adapter);
                // For example, if page 3 fails, currentPage goes back to 2 and the next load-more
                // asks for 3 again, while a failed page 1 leaves currentPage at 1.
                if (page > 1) currentPage = page - 1;
                adapter.loadMoreFail();
            }

            @Override
            public void onAutoLogin() {
            }
        });
    }

    /**
     * Mirrors loadOfferRecords for orders: it asks getMyOrders for 20 rows, replaces the list on
     * page 1, appends later pages and ends load-more on an empty one.
     */
    private final void loadOrderRecords(int page) {
        // As in the offer loader, a failure shows its message, puts the page back and marks
        // load-more failed.
        RetrofitService.INSTANCE.createAPINoCache().getMyOrders(page, 20).enqueue(new MyCallback<MyOrderBean, HttpResult<MyOrderBean>>() {
            @Override
            public void onSuccess(MyOrderBean bean) {
                Objects.requireNonNull(bean);

                ArrayList<MyOrderBean.OrderList> resultData = bean.getVoList();
                // Writes the same totalPages field that onOrderLoadMore compares currentPage
                // against.
                totalPages = bean.getTotalPages();
                if (page == 1) {
                    BaseQuickAdapter adapter = orderAdapter;
                    if (adapter != null) {
                        List data = adapter.getData();
                        if (data != null) {
                            data.clear();
                        }
                    }

                    adapter = orderAdapter;
                    if (adapter != null) {
                        adapter.addData(resultData);
                    }

                    adapter = orderAdapter;
                    if (adapter != null) {
                        adapter.setEnableLoadMore(true);
                    }

                } else {
                    // An empty or null later page stops paging for the order list.
                    if (resultData == null || resultData.size() <= 0) {
                        BaseQuickAdapter endAdapter = orderAdapter;
                        Objects.requireNonNull(endAdapter);
                        endAdapter.loadMoreEnd();
                        return;
                    }

                    BaseQuickAdapter moreAdapter = orderAdapter;
                    Objects.requireNonNull(moreAdapter);
                    moreAdapter.addData(resultData);
                    moreAdapter = orderAdapter;
                    Objects.requireNonNull(moreAdapter);
                    moreAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorContent) {
                if (errorContent != null && errorContent.getErrorMsg() != null) {
                    ToastUtils.show(errorContent.getErrorMsg());
                }
                BaseQuickAdapter adapter = orderAdapter;
                Objects.requireNonNull(adapter);
                // Steps currentPage back to the failed page minus one, so a retry requests the
                // same page.
                if (page > 1) currentPage = page - 1;
                adapter.loadMoreFail();
            }

            @Override
            public void onAutoLogin() {
            }
        });
    }

    public final OrderRecordAdapter getOrderAdapter() {
        return orderAdapter;
    }

    /**
     * Looks up a view by id and caches it once found.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        // Found views are cached, while a missing id returns null and is not cached, so it is
        // looked up again on every call.
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    public final OfferRecordAdapter getOfferAdapter() {
        return offerAdapter;
    }

    /**
     * Changing this from outside moves the point at which load-more calls loadMoreEnd instead of
     * fetching.
     */
    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
