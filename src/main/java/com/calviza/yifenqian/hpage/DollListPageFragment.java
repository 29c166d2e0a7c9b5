/*
 * Shows a two-column grid of rooms for one filter text, loaded from the server ten at a time, with
 * an optional header that holds a banner, bulletins, invitation text, balance, search box and four
 * tab buttons. readArguments takes the filter from the fragment arguments, and initViews uses that
 * filter to decide whether the header is shown and its content fetched. createView wraps the root
 * view in a NetDataAdapter whose loadNetData triggers loadDolls, as do lazyLoad, the tabs, the
 * swipe and the load-more footer. The response for each page is routed to showDolls, showNoMore or
 * showLoadFailed. Those three use the shared page field to choose between replacing and appending
 * the grid data, and they keep dollList in step with the adapter.
 */
package com.calviza.yifenqian.hpage;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.bean.DollBean;
import com.calviza.yifenqian.bean.DollRoomBean;
import com.calviza.yifenqian.hpage.adpater.DollGridAdapter;
import com.calviza.yifenqian.hpage.bean.SystemBulletin;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.RechargeActivity;
import com.calviza.yifenqian.me.SearchActivity;
import com.calviza.yifenqian.me.bean.MyInvitationInfoBean;
import com.calviza.yifenqian.me.bean.ToptagBean;
import com.calviza.yifenqian.play.CatchDollKotlinCustomActivity;
import com.calviza.yifenqian.play.CatchDollKotlinCustomExchangeActivity;
import com.calviza.yifenqian.play.fragment.BaseListFragment;
import com.calviza.yifenqian.widget.VerticalSwipeRefreshLayout;
import com.calviza.yifenqian.widget.banner.BannerLayout;

import java.util.ArrayList;
import java.util.List;

import netdata.NetDataAdapter;
import app.util.ToastUtils;
import app.util.UserManager;

public class DollListPageFragment extends BaseListFragment {

    /**
     * Holds the grid data and also the header view and load-more footer; page 1 replaces its data
     * and later pages append to it.
     */
    private DollGridAdapter adapter;

    /**
     *网络适配器
     **/
    private NetDataAdapter netDataAdapter;

    private RecyclerView recyclerView;
    /**
     * finishRefresh uses whether this spinner is running to tell a swipe-started load apart from
     * any other load.
     */
    private VerticalSwipeRefreshLayout refreshLayout;
    private BannerLayout banner;

    /**
     * Inflated and attached in initViews; stays hidden unless filterText is "一元" at that moment.
     */
    private View headerView;

    private TextView invitationText;

    /**
     * Gets one child per bulletin name on each successful bulletin fetch; loadBulletins adds
     * children without removing earlier ones.
     */
    private ViewFlipper bulletinFlipper;

    /**
     * Rooms loaded so far for the current filterText, in page order; netDataAdapter's getNetData
     * returns this same list.
     */
    public ArrayList<DollBean> dollList = new ArrayList<DollBean>();  //获取列表的变量

    /**
     * Page last requested. It is incremented before a load-more request and decremented if that
     * request fails, so it falls back to the last page that loaded. showDolls, showNoMore and
     * showLoadFailed each branch on whether it is 1.
     */
    public int page = 1; //列表的页码:从1开始
    /**
     * Overwritten by every successful room response, empty pages included; with totalPages 3 the
     * load-more listener asks for pages 2 and 3 and then calls loadMoreEnd.
     */
    public int totalPages = 0;  //从获取请求返回值里获取


    private int filterType = 0;
    /**
     * Starts from the "strfilter" argument ("" when absent), is set to "一元" by loadDolls when
     * empty, and is overwritten by the tab buttons.
     */
    public String filterText;    //格子用这个值作为参数传给后台

    private String videoIp = "";

    /**
     * Header tabs; each click handler makes its own tab 18sp, black and bold and the other three
     * 16sp, grey and normal.
     */
    private TextView tabButton1;
    private TextView tabButton2;
    private TextView tabButton3;
    private TextView tabButton4;

    /**
     *滚动消息
     **/
    private ArrayList<DollBean> bulletinList;

    /**
     * Called from initViews and from netDataAdapter's reload.
     */
    private void refreshBulletins() {
        loadBulletins();
    }

    /**
     * Fetches the system bulletins and adds an inflated flipper_content row showing each one's
     * name; failures and the auto-login callback do nothing, leaving the flipper as it was.
     */
    private void loadBulletins() {
        RetrofitService
                .INSTANCE
                .createAPI()
                .getSystemBannerList()
                .enqueue(new MyCallback<SystemBulletin, HttpResult<SystemBulletin>>() {
                    @Override
                    public void onSuccess(SystemBulletin data) {

                        bulletinList = data.getVoList();

                        int bulletinsSize = data.getVoList().size();

                        for (int i=0; i<bulletinsSize; i++){
                            // With a null parent the row's root layout attributes are not applied;
                            // addView then gives it the flipper's default layout params.
                            View view = LayoutInflater.from(mActivity).inflate(R.layout.flipper_content, null);
                            TextView tv = (TextView)view.findViewById(R.id.flipper_text);
                            tv.setText(bulletinList.get(i).getName());
                            bulletinFlipper.addView(view);
                        }
                    }

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {

                    }
        });
    }

    /**
     *刷数据结束
     **/
    private void finishRefresh() {
        // After a swipe only the spinner is stopped; otherwise netDataAdapter is switched to its
        // content view, as after the first load or a tab click.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        } else {
            netDataAdapter.showContent();
        }
    }

    /**
     * Keys "filter" and "strfilter" must match those readArguments reads; arguments set here are
     * restored by the framework when the fragment is recreated.
     */
    public static DollListPageFragment newInstance(int filterType,String strfilter) {
        DollListPageFragment fragment = new DollListPageFragment();

        Bundle args = new Bundle();
        args.putInt("filter", filterType);
        args.putString("strfilter", strfilter);
        fragment.setArguments(args);

        return fragment;
    }

    // type: 1 刷新, 2 加载更多
    private void loadDolls(final int type){
        // A refresh resets to page 1; a load-more (type 2) relies on the caller having already
        // incremented page.
        if (type == 1)
            page = 1;
        // The replacement is stored in the field, so later "".equals(filterText) checks in
        // loadNetData and the load-more listener see "一元" from then on.
        if("".equals(filterText)){
            filterText = "一元";
        }

        // Requests the current page with a page size of 10, passing the filter as the third
        // argument.
        RetrofitService.INSTANCE
                .createAPINoCache()
                .getRoomList(0,"",filterText,page,10)

                .enqueue(new MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
                    @Override
                    public void onSuccess(DollRoomBean data) {

                        // Taken before the emptiness check, so an empty response still updates the
                        // page limit.
                        totalPages = data.getTotalPages();
                        ArrayList<DollBean> dollBeanArrayList = data.getVoList();

                        // An empty page counts as "no more". On page 1 it also empties dollList and
                        // the adapter.
                        if (dollBeanArrayList.size() > 0)
                            showDolls(dollBeanArrayList);
                        else
                            showNoMore();
                    }

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        // Runs before the toast; on a later page it rolls page back so the next
                        // load-more asks for the same page again.
                        showLoadFailed();
                        if (errorCtx != null && errorCtx.getErrorMsg() != null)
                            ToastUtils.show(errorCtx.getErrorMsg());
                    }
        });
    }

    /**
     * Fills the header's invitation text and banner. It is called from initViews when the filter
     * is "一元", and from netDataAdapter's reload while filterText is still "".
     */
    private void loadBannerImages(){
        //显示邀请信息
        if (UserManager.Companion.isLoggedIn()){
            // Only logged-in users trigger the invitation request; others get the fixed prompt.
            loadInvitationInfo();
        } else {
            if (invitationText!=null)
                invitationText.setText("可获得超多奖励");
        }

        //显示时时刷新图
        RetrofitService.INSTANCE
                .createAPI()
                .getBannerImg()
                .enqueue(new MyCallback<ToptagBean, HttpResult<ToptagBean>>() {
                    @Override
                    public void onSuccess(ToptagBean data) {
                        if (data == null)
                            return;

                        String value = data.getValue();
                        if (value != null && !value.isEmpty())
                        {
                            // The value is a comma-separated list of image paths. An entry between
                            // two commas, as in "a.png,,b.png", is added as "" without a prefix.
                            // String.split drops trailing empty entries.
                            String[] imageUrl = value.split(",");
                            if (imageUrl != null) {
                                if (imageUrl.length >= 1) { //循环显示图片前缀问题

                                    ArrayList<String> urlList = new ArrayList<String>();

                                    for (int i=0; i<imageUrl.length; i++) {
                                        if (null != imageUrl[i]  && !TextUtils.isEmpty(imageUrl[i])){
                                            // Relative paths get AppConfig.imageBaseUrl()
                                            // prefixed; entries already starting with "http" are
                                            // kept unchanged, so "a.png,b.png" yields two prefixed
                                            // URLs.
                                            if(imageUrl[i].startsWith("http") == false) {
                                                imageUrl[i] = app.util.AppConfig.imageBaseUrl() + imageUrl[i];
                                            }
                                        }
                                        urlList.add(imageUrl[i]);
                                    }

                                    // Replaces the banner's image set with the whole list on every
                                    // successful fetch.
                                    banner.setImageUrls(urlList);
                                }
                            }
                        }

                    }

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {

                    }
                });
    }

    /**
     * Stores the code, count and reward total in ResetApplication before showing them; a failure
     * only shows a toast, leaving the text as it was.
     */
    private void loadInvitationInfo(){
        RetrofitService
                .INSTANCE
                .createAPINoCache()
                .myInvitationInfo()
                .enqueue(new MyCallback<MyInvitationInfoBean, HttpResult<MyInvitationInfoBean>>() {
                    @Override
                    public void onSuccess(MyInvitationInfoBean data) {
                        ResetApplication.saveInvitationCode(data.getInvitationCode());
                        ResetApplication.setInvitationCount(data.getInvitationCount()); //"已邀请90人获90铜板"
                        ResetApplication.setSumInvite(data.getSumInvite());
                        // invitationText is assigned only in initViews, so it is checked before
                        // use.
                        if (null != invitationText)
                            invitationText.setText("已邀请"+data.getInvitationCount()+"人获"+data.getSumInvite()+"铜板");
                    }

                    @Override
                    public void onAutoLogin() {

                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        if (errorCtx != null && errorCtx.getErrorMsg() != null)
                            ToastUtils.show(errorCtx.getErrorMsg());
                    }
                });

    }

    /**
     *网络加载失败显示
     **/
    public void showLoadFailed() {
        // A failed first page just ends the refresh or shows content, keeping whatever dollList
        // already held.
        if (page == 1) {
            finishRefresh();
        } else {
            // The failed page is asked again when the footer is tapped.
            page--;
            adapter.loadMoreFail();
        }
    }

    /**
     *网络加载没数据显示
     **/
    public void showNoMore() {
        // An empty first page clears both lists, so switching to a filter with no rooms shows an
        // empty grid instead of the previous filter's rooms.
        if (page==1) {
            dollList.clear();
            adapter.setNewData(null);
            finishRefresh();
        }
        else {
            // An empty later page puts the footer in its end state, which stops further load-more
            // calls.
            adapter.loadMoreEnd();
        }
    }

    @Override
    protected View createView(final LayoutInflater inflater) {
        // Returns netDataAdapter instead of rootView. The adapter gets the no-notice layout
        // through its constructor and the root view through getContentView.
        final View rootView = inflater.inflate(R.layout.fragment_doll, null);

        recyclerView = rootView.findViewById(R.id.doll_recycler_list);

        refreshLayout = (VerticalSwipeRefreshLayout) rootView.findViewById(R.id.refresh);

        Log.i("DollListPageFragment", "setContentView()");

        //网络数据配置
        View layoutNoDataView = inflater.inflate(R.layout.layout_no_notice, null); //无网络
        netDataAdapter =new NetDataAdapter(getActivityContext(),layoutNoDataView) {
            @Override
            public Object getNetData() {
                // Shares dollList, the list that showDolls and showNoMore maintain.
                return dollList;
            }

            @Override
            protected void loadNetData() {
                // Header content is refetched only while filterText is ""; after loadDolls has
                // replaced it with "一元", reloads fetch the room list alone.
                if ("".equals(filterText)){
                    loadBannerImages();
                    refreshBulletins();
                }
                loadDolls(1);
            }

            @Override
            protected View getContentView() {
                return rootView;
            }
        };


        return netDataAdapter;
    }

    /**
     *显示数据
     **/
    public void showDolls(ArrayList<DollBean> rows) {
        // Page 1 clears and replaces, later pages append: page 1 with 10 rooms then page 2 with 4
        // leaves 14 in dollList.
        if (page == 1)
            dollList.clear();

        dollList.addAll(rows);
        if (page == 1) {
            adapter.setNewData(rows);
            finishRefresh();
        } else
        {
            adapter.addData(rows);
            // Completing the load lets the footer request the next page on further scrolling.
            adapter.loadMoreComplete();
        }
    }


    @Override
    protected void lazyLoad() {
        // First visible load always starts at page 1 for the current filterText.
        loadDolls(1);
    }

    private MainActivity mainActivity;
    @Override
    protected void initViews() {
        // Builds the grid and the header views and wires every listener; it reads filterText, so
        // readArguments must have run first.
        adapter = new DollGridAdapter();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivityContext(), 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        headerView = LayoutInflater.from(getActivityContext()).inflate(R.layout.main_head_view, null);
        banner = headerView.findViewById(R.id.banner);
        bulletinFlipper = headerView.findViewById(R.id.flipper);
        invitationText = headerView.findViewById(R.id.invitation_text);

        //同板余额显示
        if (UserManager.Companion.getPersonalBean() != null) {
            // Each value is cast to int before subtracting, so with fractional values 10.9 and 2.5
            // the shown balance is 10 - 2 = 8; without a personal bean the layout's own text
            // stays.
            int tongbanAmount = (int)UserManager.Companion.getPersonalBean().getBalance() - (int)UserManager.Companion.getPersonalBean().getSendamount();
            TextView tongbanyue = (TextView) headerView.findViewById(R.id.tongbanyue);
            tongbanyue.setText("" + tongbanAmount);
        }

        LinearLayout btnCZ = headerView.findViewById(R.id.img_chongzhi);
        btnCZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), RechargeActivity.class);
                startActivity(intent);
            }
        });

        //兑换商城
        LinearLayout btnExchangeMall = headerView.findViewById(R.id.btnExchangMall1);
        btnExchangeMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), MallActivity.class);
                startActivity(intent);

            }
        });

        //搜索
        EditText searchEdit = (EditText) headerView.findViewById(R.id.edt_soukey);

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action is handled and consumed; other actions return false and
                // fall through to default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String key = searchEdit.getText().toString();
                    // Any non-empty text, whitespace included, opens SearchActivity with the key
                    // under "parm" inside a Bundle sent as the "data" extra.
                    if (key.length()>0){
                        Bundle bundle = new Bundle();
                        bundle.putString("parm", key);

                        Intent intent = new Intent(getActivityContext(), SearchActivity.class);
                        intent.putExtra("data", bundle);
                        startActivity(intent);
                    }
                    else {
                        ToastUtils.show("请输入商品名称");
                        searchEdit.setText("");
                    }

                    return true;
                }
                return false;
            }
        });

        //Tab页的按钮
        mainActivity = (MainActivity) mActivity;

        // Tab 2 uses list.get(0), tab 3 list.get(1) and tab 4 list.get(5); a tab whose entry is
        // absent keeps its layout label and gets no click handler.
        final List<String> list =  mainActivity.getChannels();

        tabButton1 = (TextView)headerView.findViewById(R.id.dtl_btn1);
        // Every handler styles all four buttons, so they are looked up even when unlabelled.
        tabButton2 = (TextView)headerView.findViewById(R.id.dtl_btn2);
        tabButton3 = (TextView)headerView.findViewById(R.id.dtl_btn3);
        tabButton4 = (TextView)headerView.findViewById(R.id.dtl_btn4);

        // Tab 1 resets the filter to "一元", reloads page 1 and selects tab 0 in MainActivity.
        tabButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterText = "一元";
                loadDolls(1);
                mainActivity.setCurrentTab(0);

                tabButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tabButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tabButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tabButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                tabButton1.setTextColor(getActivityContext().getResources().getColor(R.color.yyblackyy));
                tabButton2.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                tabButton3.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                tabButton4.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));

                Typeface defaultBoldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

                tabButton1.setTypeface(defaultBoldTypeface);
                tabButton2.setTypeface(defaultTypeface);
                tabButton3.setTypeface(defaultTypeface);
                tabButton4.setTypeface(defaultTypeface);
            }
        });

        if(list!=null && list.size()>0){
            tabButton2 = (TextView)headerView.findViewById(R.id.dtl_btn2);
            tabButton2.setText(list.get(0));
            tabButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterText = list.get(0);
                    loadDolls(1);
                    mainActivity.setCurrentTab(1);

                    tabButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tabButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    tabButton1.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                    tabButton2.setTextColor(getActivityContext().getResources().getColor(R.color.yyblackyy));
                    tabButton3.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                    tabButton4.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));

                    Typeface defaultBoldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

                    tabButton1.setTypeface(defaultTypeface);
                    tabButton2.setTypeface(defaultBoldTypeface);
                    tabButton3.setTypeface(defaultTypeface);
                    tabButton4.setTypeface(defaultTypeface);
                }
            });
        }

        if(list!=null && list.size()>1){
            tabButton3 = (TextView)headerView.findViewById(R.id.dtl_btn3);
            tabButton3.setText(list.get(1));
            tabButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterText = list.get(1);
                    loadDolls(1);
                    mainActivity.setCurrentTab(2);

                    tabButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tabButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                    tabButton1.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                    tabButton2.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                    tabButton3.setTextColor(getActivityContext().getResources().getColor(R.color.yyblackyy));
                    tabButton4.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));

                    Typeface defaultBoldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

                    tabButton1.setTypeface(defaultTypeface);
                    tabButton2.setTypeface(defaultTypeface);
                    tabButton3.setTypeface(defaultBoldTypeface);
                    tabButton4.setTypeface(defaultTypeface);
                }
            });
        }

        // Tab 4 needs at least six channels because it takes list.get(5), and it selects
        // MainActivity tab 6.
        if(list!=null && list.size()>5){
            tabButton4 = (TextView)headerView.findViewById(R.id.dtl_btn4);
            tabButton4.setText(list.get(5));
            tabButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterText = list.get(5);
                    loadDolls(1);
                    mainActivity.setCurrentTab(6);

                    tabButton1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tabButton4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    tabButton1.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                    tabButton2.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                    tabButton3.setTextColor(getActivityContext().getResources().getColor(R.color.yytext_grayyy));
                    tabButton4.setTextColor(getActivityContext().getResources().getColor(R.color.yyblackyy));

                    Typeface defaultBoldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

                    tabButton1.setTypeface(defaultTypeface);
                    tabButton2.setTypeface(defaultTypeface);
                    tabButton3.setTypeface(defaultTypeface);
                    tabButton4.setTypeface(defaultBoldTypeface);
                }
            });
        }

        //先隐藏 后面应该按参数设置
        headerView.setVisibility(View.GONE);

        // The header is attached even when hidden, so non-"一元" filters carry an invisible header.
        adapter.addHeaderView(headerView);

        //如果是首页，加载Banner
        if ("一元".equals(filterText)){
            // Only the "一元" filter shows the header and fetches banner, invitation text and
            // bulletins.
            headerView.setVisibility(View.VISIBLE);

            loadBannerImages();
            refreshBulletins();
        } else if ("兑换".equals(filterText)) {
            //先让他隐藏
            headerView.setVisibility(View.GONE);
        }

        // A swipe reloads page 1 for the current filterText and sets MainActivity's search
        // visibility and tab to 0.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDolls(1);

                headerView = LayoutInflater.from(getActivityContext()).inflate(R.layout.main_head_view, null);

                final MainActivity mainActivity = (MainActivity) mActivity;
                mainActivity.setSearchVisible(0);
                mainActivity.setCurrentTab(0);
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page grows before loadDolls(2), and showLoadFailed undoes this on failure; with
                // totalPages 2 the first call asks for page 2 and the next finds page equal to
                // totalPages and ends.
                if (page < totalPages) {
                    page++;
                    loadDolls(2);
                } else {
                    // 数据全部加载完毕
                    adapter.loadMoreEnd();
                }

                final MainActivity mainActivity = (MainActivity) mActivity;

                // Search visibility 1 is set once past page 1 for any filter except "兑换"; 0 is set
                // only when the filter is "".
                if (page > 1 && !"兑换".equals(filterText))
                    mainActivity.setSearchVisible(1);
                else if ("".equals(filterText))
                    mainActivity.setSearchVisible(0);
            }
        }, recyclerView);

        // Keeps the footer from requesting more when the first page does not fill the visible
        // area.
        adapter.disableLoadMoreIfNotFullPage();

        //格子点击
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;

                // Positions at or past the data size are ignored.
                if (position >= adapter.getData().size())
                    return;

                // A room whose name contains "（兑换" opens the exchange activity, others the regular
                // one; both get machineId, imagePath and the VideoIP extra.
                if (((DollBean) DollListPageFragment.this.adapter.getData().get(position)).getName().contains("（兑换")){
                    intent = new Intent(getActivityContext(), CatchDollKotlinCustomExchangeActivity.class);
                } else {
                    intent = new Intent(getActivityContext(), CatchDollKotlinCustomActivity.class);
                }
                intent.putExtra("machineId", ((DollBean) adapter.getData().get(position)).getMachineId());
                intent.putExtra("imagePath", ((DollBean) adapter.getData().get(position)).getImagePath());

                intent.putExtra("VideoIP", videoIp);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        Log.i("DollListPageFragment", "onResume()");
    }

    /**
     * getArguments must be non-null, so the fragment needs arguments as set by newInstance; a
     * missing "strfilter" yields "".
     */
    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        filterType = bundle.getInt("filter", 0);
        filterText =bundle.getString("strfilter", "");
    }

}
