/*
 * Runs a screen where the signed-in user spends coins (铜板) to exchange a doll from one machine.
 * readIntentExtras picks the machine id and loading image, and initData builds the detail and
 * recent tabs. Each onResume calls refreshData, which zips the user-info and machine-detail
 * requests. combineResults stores the balance fields, and showMachineDetail draws the labels and
 * feeds the detail fragment. Tapping fl_duihuan calls tryExchange, which compares coin with
 * balance minus sendAmount. It then either prompts the user or sends exchangeDoll, and on success
 * deducts coin locally. The wechat and invite status fields gate the one-off prompt dialogs.
 */
package com.calviza.yifenqian.play;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import music.BgMusicPlayer;
import music.BgSoundPlayer;

import adapter.TabPagerAdapter;

import org.greenrobot.eventbus.EventBus;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.me.AddWechatActivity;
import com.calviza.yifenqian.me.MyInvitateCodeActivity;
import com.calviza.yifenqian.me.RechargeActivity;
import com.calviza.yifenqian.me.bean.Empty;
import com.calviza.yifenqian.play.bean.MachineDetailBean;
import com.calviza.yifenqian.play.bean.UserInfoBean;
import com.calviza.yifenqian.play.fragment.DollDetailFragment;
import com.calviza.yifenqian.play.fragment.RecentCatchFragment;
import com.calviza.yifenqian.play.netty.NettyService;
import com.calviza.yifenqian.play.view.CatchSuccessDialog;
import com.calviza.yifenqian.splash.LoginListActiviy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import app.util.AppConfig;
import app.util.GlideImageLoader;
import app.util.LogUtil;
import util.SpHelper;
import app.util.ToastUtils;
import app.util.UserManager;

public final class CatchDollKotlinCustomExchangeActivity extends PlayBaseActivity {
    /**
     * Built once, on the first refreshData, and then reused by every later refresh; userInfoSource
     * below follows the same rule.
     */
    private Observable<HttpResult<MachineDetailBean>> machineDetailSource;
    private Observable<HttpResult<UserInfoBean>> userInfoSource;
    /**
     * Holds the zip subscription so onDestroy can clear it and no result reaches showMachineDetail
     * after the activity is gone.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    
    private MachineDetailBean machineDetail;
    
    /**
     * Set true in onStop and false in onResume; showMachineDetail reads it to decide whether the
     * detail fragment is updated.
     */
    private boolean stopped;
    
    /**
     * Holds a default until a successful machine detail overwrites it in showMachineDetail.
     */
    private String machineNo = "861694033914919";
    
    /**
     * Default machine, replaced by the "machineId" extra when that extra is non-zero. The same id
     * feeds RecentCatchFragment, the machineDetail request and exchangeDoll.
     */
    private int machineId = 3;
    
    private UserInfoBean userInfo;
    
    /**
     * Part of the balance that is excluded from spending; the usable amount everywhere is balance
     * minus sendAmount.
     */
    private int sendAmount;
    
    /**
     * Copied from user info in combineResults, and lowered locally by coin after a successful
     * exchange.
     */
    private int balance;
    
    private int userId;
    
    /**
     * 0 means not yet queried, and refreshData sets 2 when it starts the query. Query success or
     * either button of the wechat dialog sets 1. tryExchange shows the wechat dialog only while
     * the value is 2.
     */
    private int wechatStatus;
    
    /**
     * Same three-state scheme as wechatStatus, used for the invite query and the invite dialog.
     */
    private int inviteStatus;
    
    /**
     * Price of one exchange; it keeps this default until the machine detail loads, so an early tap
     * compares the balance against 8888.
     */
    private int coin = 8888;
    
    /**
     * Read from preferences once, when the activity is constructed; onDestroy uses the same value
     * so only a player that was used is released.
     */
    private final boolean isPlayBgMusic = SpHelper.getBoolean("isPlayBgMusic", true);
    
    private final boolean isPlayBgSound = SpHelper.getBoolean("isPlayBgSound", true);
    
    private final DollDetailFragment dollDetailFragment = DollDetailFragment.newInstance();
    
    private final Handler handler = new Handler();
    
    private String headImage = "";
    
    private String name = ""; // 玩具名

    /**
     * Keyed by view id; filled lazily by findCachedView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_catch_custom_doll_exchange;
    }

    @Override
    protected void readIntentExtras() {
        // 0 is the getIntExtra default for a missing extra, so a missing id keeps the default
        // machineId.
        int intentMachineId = getIntent().getIntExtra("machineId", 0);
        if (intentMachineId != 0) {
            this.machineId = intentMachineId;
        }
        
        String imagePath = getIntent().getStringExtra("imagePath");
        // A path that already starts with "http" is used as is; any other path is treated as
        // relative and gets the image base URL in front.
        boolean isWholeUrl = imagePath.startsWith("http");
        String finalImagePath = isWholeUrl ? 
            getIntent().getStringExtra("imagePath") :
            AppConfig.imageBaseUrl() + getIntent().getStringExtra("imagePath");
            
        GlideImageLoader.getInstance().loadImage(mContext, finalImagePath,
            (ImageView) findCachedView(R.id.img_loading));
    }

    @Override
    protected void initData() {
        
        // When no user is signed in, the login screen is started and this activity is finished.
        UserManager userManager = UserManager.INSTANCE.getCurrentUser();
        if (userManager == null) {
            ToastUtils.show("请先登录再进行操作");
            startActivity(new Intent(mContext, LoginListActiviy.class));
            finish();
            
        }

        // 初始化Fragment列表
        ArrayList<Fragment> tabFragmentList = new ArrayList<>();
        // Fragments and titles are added in matching order: detail at index 0, recent exchanges at
        // index 1.
        tabFragmentList.add(dollDetailFragment);
        tabFragmentList.add(RecentCatchFragment.newInstance(machineId));

        // 初始化标题列表
        ArrayList<String> tabTitleList = new ArrayList<>();
        tabTitleList.add("娃娃详情");
        tabTitleList.add("最近兑换");

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),
                tabFragmentList, tabTitleList);
        ((ViewPager) findCachedView(R.id.viewPager)).setAdapter(adapter);

        if (isPlayBgSound) {
            BgSoundPlayer.play(this);
        }
        ResetApplication.getConfig("wechat_official",
                "(我的-添加官微)");
        TextView textBalance = (TextView) findCachedView(R.id.txt_onlookers);
        // The balance label doubles as the entry point to recharging.
        textBalance.setOnClickListener(textView -> openRecharge(textView));
    }



    /**
     * 点击打开充值界面
     */
    private void openRecharge(View view) {
        // The int balance is widened to a float and sent inside a Bundle under the "data" extra.
        Bundle bundle = new Bundle();
        bundle.putFloat("balance", balance);
        Intent intent = new Intent(mContext, RechargeActivity.class);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        // Only non-null lookups are cached, so an id that is missing now is looked up again on the
        // next call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void refreshData() {
        // The requests are created lazily here because machineId is final only after
        // readIntentExtras has run.
        if (this.userInfoSource == null) {
            this.userInfoSource = RetrofitService.INSTANCE.createAPINoCache().getUserInfo();
        }
        if (this.machineDetailSource == null) {
            this.machineDetailSource = RetrofitService.INSTANCE.createAPINoCache().machineDetail(this.machineId);
        }
        // 用户信息和机器详情两个请求合并，结果在主线程处理
        this.subscriptions.add(Observable.zip(this.userInfoSource, this.machineDetailSource,
                (userInfoResult, machineDetailResult) -> combineResults(userInfoResult, machineDetailResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showMachineDetail(result), e -> LogUtil.d(e.toString())));
        // Each status query starts only while its status is 0. Setting 2 before enqueueing keeps a
        // second resume from querying again while a call is pending. A failed query leaves 2, so
        // it is never retried while this activity lives.
        UserManager userManager = UserManager.INSTANCE;
        if (userManager.getCurrentUser() != null && this.wechatStatus == 0) {
            this.wechatStatus = 2;
            RetrofitService.INSTANCE.createAPINoCache().queryWechatMember("1").enqueue(new MyCallback<Empty, HttpResult<Empty>>() {
                @Override
                public void onSuccess(Empty empty) {
                    CatchDollKotlinCustomExchangeActivity.this.setWechatStatus(1);
                }

                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                }
            });
        }
        if (userManager.getCurrentUser() != null && this.inviteStatus == 0) {
            this.inviteStatus = 2;
            RetrofitService.INSTANCE.createAPINoCache().queryInviteMember("1").enqueue(new MyCallback<Empty, HttpResult<Empty>>() {
                @Override
                public void onSuccess(Empty empty) {
                    CatchDollKotlinCustomExchangeActivity.this.setInviteStatus(1);
                }

                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx errorCtx) {
                }
            });
        }
    }

    private HttpResult<MachineDetailBean> combineResults(HttpResult<UserInfoBean> userInfoResult,
            HttpResult<MachineDetailBean> machineDetailResult) {
        // Runs inside zip, before observeOn, so these fields are written off the main thread;
        // showMachineDetail reads them afterwards on the main thread. A failed user-info result
        // leaves the previous balance values untouched.
        if (userInfoResult.isSuccess()) {
            UserInfoBean resultData = userInfoResult.getResultData();
            this.userInfo = resultData;
            this.balance = resultData.getBalance();
            this.sendAmount = resultData.getSendamount();
            this.userId = resultData.getUserId();
            String deviceNo = resultData.getDeviceNo();
            if (deviceNo != null) {
                UserManager.INSTANCE.setDeviceNo(deviceNo);
            }
            String headImage = resultData.getHeadImage();
            if (headImage != null) {
                this.headImage = headImage;
            }
        }
        // The machine result is passed through unchanged, whether the user-info call succeeded or
        // not.
        return machineDetailResult;
    }

    private void showMachineDetail(HttpResult<MachineDetailBean> result) {
        // The balance label is drawn even when the machine request failed. Example: balance 100
        // and sendAmount 30 show 70.
        LogUtil.d(result.toString());
        ((TextView) findCachedView(R.id.txt_onlookers)).setText("可用铜板(除赠送)：" + (this.balance - this.sendAmount));
        // refreshData runs on every resume, and relative paths get the base URL. Checking for
        // "http" keeps an already prefixed path from being prefixed twice.
        if (this.headImage != null && !TextUtils.isEmpty(this.headImage) && !this.headImage.startsWith("http")) {
            this.headImage = AppConfig.imageBaseUrl() + this.headImage;
        }
        if (result.isSuccess()) {
            this.machineDetail = result.getResultData();
            // Name, price and machine number are taken only from a successful result; on failure
            // the previous values stay.
            this.machineNo = this.machineDetail.getMachineNo();
            String name = this.machineDetail.getName();
            this.name = name;
            name.contains("（兑换");
            if (findCachedView(R.id.txt_onlookers) != null) {
                ((TextView) findCachedView(R.id.txt_onlookers)).setText("可用铜板(除赠送)：" + (this.balance - this.sendAmount));
            }
            // Later comparisons in tryExchange and the success dialog use this price.
            this.coin = this.machineDetail.getCoin();
            if (findCachedView(R.id.txt_expenditure_jewel) != null) {
                ((TextView) findCachedView(R.id.txt_expenditure_jewel)).setText("超值兑换仅需 " + this.coin + " 铜板");
            }
            // Between onStop and the next onResume the fragment is not given new details.
            if (!this.stopped) {
                this.dollDetailFragment.setMachineDetail(this.machineDetail);
            }
        }
    }

    @Override
    protected void onActivityReady() {
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the pending zip, so showMachineDetail cannot run on a destroyed
        // activity.
        this.subscriptions.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.isPlayBgSound) {
            BgSoundPlayer.stop();
        }
        if (this.isPlayBgMusic) {
            BgMusicPlayer.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Stops NettyService when the screen is destroyed.
        stopService(new Intent().setClass(this, NettyService.class));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before refreshData so the result of this refresh is allowed to update the detail
        // fragment.
        this.stopped = false;
        this.refreshData();
    }

    @Override
    protected void onStop() {
        // Results that arrive from now until the next onResume still update the labels but skip
        // the fragment.
        this.stopped = true;
        super.onStop();
    }

    @Override
    protected void bindClickListeners() {
        ((LinearLayout) findCachedView(R.id.img_close)).setOnClickListener(v -> {
            finish();
        });

        ((Button) findCachedView(R.id.fl_duihuan)).setOnClickListener((v) -> {

            // With no user signed in, the login screen opens on top and this activity stays open.
            if (UserManager.INSTANCE.getCurrentUser()==null){
                ToastUtils.show("请先登录再进行操作");
                startActivity(new Intent(mContext, LoginListActiviy.class));
            }else{
                tryExchange();
            }
        });

    }

    private void notifyCatchSuccess() {
        if (!this.isFinishing()) {
            new CatchSuccessDialog(this, this.name, this.coin).show();
        }
    }

    private void tryExchange() {

        // 余额不足时先刷新用户信息
        if (coin > balance-sendAmount){
            // Starts fresh user-info and machine-detail requests when the stored balance looks too
            // low.
            refreshData();
        }


        // This check uses balance and sendAmount as they stand. refreshData only starts the
        // requests, and the fields change later when combineResults runs, so a refresh started
        // above counts only on a later tap. Example: balance 100, sendAmount 30 and coin 80 give
        // 80 > 70, so the exchange is refused.
        if (coin > balance-sendAmount){

            // When nobody is signed in, the user is sent to login instead of seeing the balance
            // prompt.
            UserManager userManager = UserManager.INSTANCE.getCurrentUser();
            if (userManager==null){

                ToastUtils.show("请先登录再进行操作");
                startActivity(new Intent(mContext, LoginListActiviy.class));

            }else{
                // The dialog appears only while the wechat query has started but has not reported
                // success, and only for userId above 700000. All other signed-in users get a
                // toast.
                if (wechatStatus==2&&userId > 700000){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("您已经没有余额，或者没有登陆");
                    builder.setMessage("可以添加官微（奖励20铜板）了解领取福利方法，机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加(此提醒可让客服关闭)");
                    builder.setPositiveButton("确认", (dialog, which) -> {
                                Intent intent = new Intent(mContext, AddWechatActivity.class);
                                intent.putExtra("wechatid", 1);
                                startActivity(intent);
                                // Both buttons set 1, so this dialog is not offered again while
                                // the activity lives, because refreshData re-queries only at 0.
                                wechatStatus = 1;
                            });
                    builder.setNegativeButton("取消", (dialog, which) -> {
                        wechatStatus = 1;
                    });


                    AlertDialog dialog = builder.create();
                    //showing the dialog
                    if (!dialog.isShowing()) {
                        dialog.show();
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        int backgroundColor = Color.parseColor("#17D0A2");
                        int textColor = Color.parseColor("#000000");
                        negativeButton.setBackgroundColor(backgroundColor);
                        negativeButton.setTextColor(textColor);
                        positiveButton.setBackgroundColor(Color.parseColor("#a9ff0a"));
                        positiveButton.setTextColor(textColor);
                        negativeButton.invalidate();
                        positiveButton.invalidate();
                    }
                }else{
                    ToastUtils.show("您已经没有余额，或者没有登陆");
                }

            }
            // An insufficient balance never reaches the exchange request.
            return;
        }

        // Yields 0 or 1, so at most one of the two prompts below can appear for a given tap, and
        // only when coin is at most 1.
        int result = new Random().nextInt(2);
        // show() does not block, so the exchange request below is still sent while this dialog is
        // on screen.
        if ((coin<=1)&&wechatStatus==2&&result==0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("添加官微奖励");
            builder.setMessage("为方便快速解决问题请添加官微（奖励20铜板），机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加");
            builder.setPositiveButton("确认", (dialog, which) -> {
                Intent intent = new Intent(mContext, AddWechatActivity.class);
                intent.putExtra("wechatid", 1);
                startActivity(intent);
                wechatStatus = 1;
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                wechatStatus = 1;
            });


            AlertDialog dialog = builder.create();
            //showing the dialog
            if (!dialog.isShowing()) {
                dialog.show();
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                int backgroundColor = Color.parseColor("#17D0A2");
                int textColor = Color.parseColor("#000000");
                negativeButton.setBackgroundColor(backgroundColor);
                negativeButton.setTextColor(textColor);
                positiveButton.setBackgroundColor(Color.parseColor("#a9ff0a"));
                positiveButton.setTextColor(textColor);
                negativeButton.invalidate();
                positiveButton.invalidate();
            }
        }

        // Mirrors the wechat prompt, but it is driven by inviteStatus and opens the invitation
        // screen instead.
        if ((coin<=1)&&inviteStatus==2&&result==1){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("邀请奖励");
            builder.setMessage("邀请好友双方都可以获得奖励，好友抓到娃娃双方都获得奖励，好友充值双方都获得奖励。点击确认马上邀请");
            builder.setPositiveButton("确认", (dialog, which) -> {
                Intent intent = new Intent(mContext, MyInvitateCodeActivity.class);
                intent.putExtra("invitationCode", 0);
                startActivity(intent);
                inviteStatus = 1;
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                inviteStatus = 1;
            });


            AlertDialog dialog = builder.create();
            //showing the dialog
            if (!dialog.isShowing()) {
                dialog.show();
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                int backgroundColor = Color.parseColor("#17D0A2");
                int textColor = Color.parseColor("#000000");
                negativeButton.setBackgroundColor(backgroundColor);
                negativeButton.setTextColor(textColor);
                positiveButton.setBackgroundColor(Color.parseColor("#a9ff0a"));
                positiveButton.setTextColor(textColor);
                negativeButton.invalidate();
                positiveButton.invalidate();
            }
        }

        // The machine id is sent as a string; the exchange result comes back through MyCallback.
        RetrofitService.INSTANCE.createAPINoCache().exchangeDoll(String.valueOf(this.machineId)).enqueue(new MyCallback<Object, HttpResult<Object>>() {
            @Override
            public void onSuccess(Object t) {
                ToastUtils.show("兑换成功");
                CatchDollKotlinCustomExchangeActivity activity = CatchDollKotlinCustomExchangeActivity.this;
                // The balance is reduced locally, without a new user-info request. Example:
                // balance 100, sendAmount 30 and coin 50 give balance 50 and a label of 20.
                activity.balance = activity.balance - activity.coin;
                if (activity.findCachedView(R.id.txt_onlookers) != null) {
                    ((TextView) activity.findCachedView(R.id.txt_onlookers)).setText("可用铜板(除赠送)：" + (activity.balance - activity.sendAmount));
                }
                // Shows the success dialog unless the activity is already finishing.
                activity.notifyCatchSuccess();
            }

            @Override
            public void onFailed(HttpResult.ErrorCtx errorCtx) {
                // A failure with no message shows nothing.
                if (errorCtx != null && errorCtx.getErrorMsg() != null) {
                    ToastUtils.show(errorCtx.getErrorMsg());
                }
            }

            @Override
            public void onAutoLogin() {
            }
        });
    }

    /**
     * Called from the wechat query callback in refreshData to mark the query as succeeded.
     */
    public final void setWechatStatus(int wechatStatus) {
        this.wechatStatus = wechatStatus;
    }

    /**
     * Called from the invite query callback in refreshData to mark the query as succeeded.
     */
    public final void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }
}
