/*
 * Shows the user's profile screen: avatar, nickname, ID, balance and a derived grade value, plus a
 * menu of entries that open other activities, flip stored preferences, log out or delete the
 * account. When the view is created, it blanks the header texts, starts a profile request, wires
 * every menu click through findCachedViewById and registers a volume broadcast receiver, which
 * onDestroyView unregisters. Each time the fragment becomes visible with a logged-in user, it
 * requests the profile again and at once paints the PersonalBean cached in UserManager. A failed
 * or session-expired request clears the user and turns the header into a login entry. Logout and
 * account deletion both clear the user after a successful server call and then run the profile
 * request again.
 */
package com.calviza.yifenqian.me;

import base.BaseFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.utils.Log;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.R.id;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.splash.LoginListActiviy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.util.DialogHelper;
import app.util.GlideImageLoader;
import app.util.LoginHelper;
import util.SpHelper;
import app.util.ToastUtils;
import app.util.UserManager;
import format.NumberFormatUtil;

/**
 * 我的信息 Fragment
 */
public final class MeInfoFragment extends BaseFragment {
    /**
     * Last profile read from UserManager in onVisible; showPersonalInfo works on the bean it is
     * passed, not on this field.
     */
    private PersonalBean personalBean;
    /**
     * The account-deletion dialog from onLogoutClick, kept so onDestroyView can dismiss it; null
     * until that dialog has been built once.
     */
    private AlertDialog alertDialog;
    /**
     * Starts at 0 and is overwritten with the profile balance each time showPersonalInfo runs.
     */
    private Float balance = 0f;
    private Boolean enabledFlag = true;
    /**
     * Set in registerVolumeReceiver from the AUDIO_SERVICE system service of the attached context.
     */
    private AudioManager audioManager;
    /**
     * Created and registered in registerVolumeReceiver and unregistered in onDestroyView, so both
     * calls must see this same instance.
     */
    private VolumeChangeReceiver volumeReceiver;

    /**
     * Receiver for the platform volume-changed broadcast; its registration in
     * registerVolumeReceiver restricts which senders can reach it.
     */
    private final class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Objects.equals is used so an intent with a null action simply fails the check
            // instead of throwing.
            if (Objects.equals(intent.getAction(), "android.media.VOLUME_CHANGED_ACTION")) {
                // 音量变化时不做处理
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_meinfo, container, false);
    }

    /**
     * Empties the title and the login-state label; resetUi calls it before the profile request, so
     * the header holds no text until a response arrives.
     */
    public final void clearLoginTexts() {
        ((TextView) findCachedViewById(R.id.tv_mine_title)).setText("");

        ((TextView) findCachedViewById(R.id.mine_tv_loginout)).setText("");
    }

    /**
     * Needs the inflated view, since both steps look views up under getView(); onViewCreated is
     * the caller.
     */
    public final void resetUi() {
        clearLoginTexts();
        refreshPersonalInfo();
    }

    /**
     * The lookup only fills the view cache for the clear-cache button; the profile itself is
     * applied later by fetchPersonalInfo's callbacks.
     */
    private final void refreshPersonalInfo() {
        LinearLayout cacheLayout = (LinearLayout) findCachedViewById(id.clear_cache_btn);
        fetchPersonalInfo();
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view hierarchy is torn down so the dialog does not stay attached to
        // a window that is going away.
        AlertDialog dialog = alertDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
        // getContext() is null after the fragment is detached, so unregistering only happens while
        // a context is still there.
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(volumeReceiver);
        }
        // Cached views belong to the destroyed hierarchy; emptying the map makes
        // findCachedViewById search the next view afresh.
        clearFindViewByIdCache();
    }

    @Override
    public void clearFindViewByIdCache() {
        viewCache.clear();
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Login state is read first, so a logged-out user gets only the toast, with no request and
        // no repaint.
        UserManager userManager = UserManager.Companion;
        if (userManager.isLoggedIn()) {
            setLoginViewsVisible(true);
            // The request runs asynchronously; the cached bean below is painted straight away and
            // the response repaints the views when it arrives.
            fetchPersonalInfo();

            PersonalBean bean = userManager.getPersonalBean();
            this.personalBean = bean;
            if (bean != null) {
                PersonalBean personalBean = bean;
                Objects.requireNonNull(personalBean);
                showPersonalInfo(personalBean);
            }

        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");

        }
    }




    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: resetUi and initClickListeners need getView(), which is only non-null
        // from here on, and registerVolumeReceiver needs an attached context.
        resetUi();
        initClickListeners();
        registerVolumeReceiver();


        ((android.widget.LinearLayout) findCachedViewById(id.img_chongzhi3)).setOnClickListener(v -> onRechargeClick(MeInfoFragment.this, v));


    }

    /**
     * Views keyed by resource id; entries are valid only for the current view hierarchy and are
     * dropped in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view or looks it up under getView() and caches it. For example, the first
     * call for user_id searches the tree and stores the result; the second returns the map entry.
     * A miss is not stored, so a missing id is searched again each time. With no view yet or after
     * destruction the result is null, and callers that cast and call on it directly throw
     * NullPointerException.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> cache = viewCache;
        View view = (View) cache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                }
            } else {
                view = null;
            }
        }
        return view;
    }

    // 初始化点击监听器
    private void initClickListeners() {
        ((android.widget.TextView) findCachedViewById(id.mine_order_list)).setOnClickListener(v -> onMineOrderClick(MeInfoFragment.this, v));

        // 兑换记录 - 使用MineOfferActivity但不同的type
        ((android.widget.TextView) findCachedViewById(id.offer_record_btn)).setOnClickListener(v -> onOfferRecordClick(MeInfoFragment.this, v));

        // 中奖记录
        ((android.widget.TextView) findCachedViewById(id.catch_record_btn)).setOnClickListener(v -> onCatchRecordClick(MeInfoFragment.this, v));

        // 系统消息
        ((android.widget.TextView) findCachedViewById(id.system_info_btn)).setOnClickListener(v -> onSystemInfoClick(MeInfoFragment.this, v));

        // 清除缓存
        ((LinearLayout) findCachedViewById(id.clear_cache_btn)).setOnClickListener(v -> onClearCacheClick(MeInfoFragment.this, v));

        // 交货地址
        ((android.widget.TextView) findCachedViewById(id.deliver_address)).setOnClickListener(v -> onDeliverAddressClick(MeInfoFragment.this, v));

        // 返回按钮
        ((LinearLayout) findCachedViewById(id.iv_mine_back)).setOnClickListener(v -> onBackClick(MeInfoFragment.this, v));

        // 退出登录
        ((android.widget.TextView) findCachedViewById(id.btn_login)).setOnClickListener(v -> onLogoutRequested(MeInfoFragment.this, v));

        ((TextView) findCachedViewById(id.txt_my_doll)).setOnClickListener(v -> onMyDollClick(MeInfoFragment.this, v));

        // 邀请功能
        ((TextView) findCachedViewById(id.yaoqinghaoyou)).setOnClickListener(v -> onInviteClick(MeInfoFragment.this, v));


        // Music counts as on when the key was never stored; the label names the action the next
        // click will take, so an on state shows the turn-off text.
        if (SpHelper.getBoolean("isPlayBgMusic", true)) {
            ((TextView) findCachedViewById(id.sb_bg_musictx)).setText("关闭音乐");

        } else {
            ((TextView) findCachedViewById(id.sb_bg_musictx)).setText("打开音乐");
        }
        //音乐
        ((LinearLayout) findCachedViewById(id.sb_bg_music)).setOnClickListener(v -> onBgMusicClick(MeInfoFragment.this, v));
        //添加微信
        ((TextView) findCachedViewById(id.tainjiaguanwei)).setOnClickListener(v -> onAddWxClick(MeInfoFragment.this, v));
        //捉娃娃协议
        ((LinearLayout) findCachedViewById(id.txt_xieyi)).setOnClickListener(v -> onCatchAgreementClick(MeInfoFragment.this, v));
        //用户协议
        ((LinearLayout) findCachedViewById(id.txt_xieyiyonghu)).setOnClickListener(v -> onUserAgreementClick(MeInfoFragment.this, v));
        //弹窗

        if (SpHelper.getBoolean("butuisong", false)) {
            ((TextView) findCachedViewById(id.txt_tanchuangtx)).setText("打开推送");

        } else {
            ((TextView) findCachedViewById(id.txt_tanchuangtx)).setText("关闭推送");

        }
        ((LinearLayout) findCachedViewById(id.txt_tanchuang)).setOnClickListener(v -> onPushToggleClick(MeInfoFragment.this, v));
        //注销账号
        ((LinearLayout) findCachedViewById(id.txt_zhuxiao)).setOnClickListener(v -> onLogoutClick(MeInfoFragment.this, v));


    }


    /**
     * Opens the user-agreement screen with no login check, like the catch-agreement and recharge
     * entries.
     */
    private static final void onUserAgreementClick(MeInfoFragment fragment, View view) {
        Intent intent = new Intent(fragment.getContext(), CatchDollAgreeOfUserActivity.class);
        fragment.startActivity(intent);
    }


    /**
     * Logged-in users go to their dolls; others get a toast and the login list. The first branch
     * uses requireContext, which throws if the fragment is detached.
     */
    private static final void onMyDollClick(MeInfoFragment fragment, View view) {
        UserManager userManager = UserManager.Companion;
        Intent intent;
        if (userManager.isLoggedIn()) {
            intent = new Intent(fragment.requireContext(), MineDollActivity.class);
        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");

            intent = new Intent(fragment.getContext(), LoginListActiviy.class);
        }
        fragment.startActivity(intent);
    }

    /**
     * A logged-out user is sent to the login list; otherwise the catch record screen opens.
     */
    private static final void onCatchRecordClick(MeInfoFragment fragment, View view) {
        UserManager userManager = UserManager.Companion;
        Intent intent;
        if (!userManager.isLoggedIn()) {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");

            intent = new Intent(fragment.getContext(), LoginListActiviy.class);
        } else {
            intent = new Intent(fragment.getContext(), CatchRecordActivity.class);
        }
        fragment.startActivity(intent);
    }

    /**
     * Same login gate as the other record entries, leading to ChatActivity when logged in.
     */
    private static final void onSystemInfoClick(MeInfoFragment fragment, View view) {
        UserManager userManager = UserManager.Companion;
        Intent intent;
        if (!userManager.isLoggedIn()) {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");

            intent = new Intent(fragment.getContext(), LoginListActiviy.class);
        } else {
            intent = new Intent(fragment.getContext(), ChatActivity.class);
        }
        fragment.startActivity(intent);
    }

    /**
     * Opens MineOfferActivity with type 4 and state 1; onOfferRecordClick opens the same activity
     * with type 1, so the two entries differ only in the type extra.
     */
    private static final void onMineOrderClick(MeInfoFragment fragment, View view) {
        UserManager userManager = UserManager.Companion;
        if (userManager.isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 4);
            bundle.putInt("state", 1);

            // With no attached context the click does nothing, not even the login redirect.
            Context context = fragment.getContext();
            if (context != null) {
                fragment.startActivityWithBundle(context, bundle, MineOfferActivity.class);
            }

        } else {
            ToastUtils.show("您没有登录");
            fragment.startActivity(new Intent(fragment.getContext(), LoginListActiviy.class));

        }
    }

    private static final void onOfferRecordClick(MeInfoFragment fragment, View view) {
        UserManager userManager = UserManager.Companion;
        if (userManager.isLoggedIn()) {
            Bundle bundle = new Bundle();

            bundle.putInt("type", 1);
            bundle.putInt("state", 1);

            Context context = fragment.getContext();
            if (context != null) {
                fragment.startActivityWithBundle(context, bundle, MineOfferActivity.class);
            }

        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");
            fragment.startActivity(new Intent(fragment.getContext(), LoginListActiviy.class));
        }
    }

    /**
     * No login check here; type 1 is passed to the address screen.
     */
    private static final void onDeliverAddressClick(MeInfoFragment fragment, View view) {

        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        Context context = fragment.getContext();
        if (context != null) {
            fragment.startActivityWithBundle(context, bundle, DelivertAdressActivity.class);
        }
    }

    private static final void onCatchAgreementClick(MeInfoFragment fragment, View view) {

        fragment.startActivity(new Intent(fragment.getContext(), CatchDollAgreeActivity.class));
    }

    private static final void onRechargeClick(MeInfoFragment fragment, View view) {
        fragment.startActivity(new Intent(fragment.getContext(), RechargeActivity.class));

    }

    /**
     * invitationCode is put as the int 0, so the receiving activity has to read it as an int
     * extra.
     */
    private static final void onInviteClick(MeInfoFragment fragment, View view) {
        UserManager userManager = UserManager.Companion;
        Intent intent;
        if (userManager.isLoggedIn()) {
            intent = new Intent(fragment.requireContext(), MyInvitateCodeActivity.class);
            intent.putExtra("invitationCode", 0);


        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");

            intent = new Intent(fragment.getContext(), LoginListActiviy.class);
        }
        fragment.startActivity(intent);
    }


    /**
     * wechatid is sent as the int 1; requireContext throws if the fragment is detached.
     */
    private static final void onAddWxClick(MeInfoFragment fragment, View view) {
        Intent intent = new Intent(fragment.requireContext(), AddWechatActivity.class);
        intent.putExtra("wechatid", 1);
        fragment.startActivity(intent);
    }

    /**
     * Flips the stored push flag and rewrites the label in the same branch, so storage and label
     * change together without a second read.
     */
    private static final void onPushToggleClick(MeInfoFragment fragment, View view) {
        if (SpHelper.getBoolean("butuisong", false)) {
            SpHelper.putBoolean("butuisong", false);
            ((TextView) fragment.findCachedViewById(id.txt_tanchuangtx)).setText("关闭推送");


        } else {
            SpHelper.putBoolean("butuisong", true);
            ((TextView) fragment.findCachedViewById(id.txt_tanchuangtx)).setText("开启推送");


        }
    }

    /**
     * Same flip pattern for background music, defaulting to on: on becomes off with the turn-on
     * label, and off becomes on with the turn-off label.
     */
    private static final void onBgMusicClick(MeInfoFragment fragment, View view) {
        if (SpHelper.getBoolean("isPlayBgMusic", true)) {
            SpHelper.putBoolean("isPlayBgMusic", false);
            ((TextView) fragment.findCachedViewById(id.sb_bg_musictx)).setText("打开音乐");

        } else {
            SpHelper.putBoolean("isPlayBgMusic", true);
            ((TextView) fragment.findCachedViewById(id.sb_bg_musictx)).setText("关闭音乐");

        }
    }

    /**
     * Finishes the whole hosting activity rather than removing only this fragment.
     */
    private static final void onBackClick(MeInfoFragment fragment, View view) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Only opens the dialog when the button is present; DialogHelper receives the dialog layout
     * and the clear_cache_btntx label view.
     */
    private static final void onClearCacheClick(MeInfoFragment fragment, View view) {
        LinearLayout cacheLayout = (LinearLayout) fragment.findCachedViewById(id.clear_cache_btn);
        if (cacheLayout != null) {
            DialogHelper.getInstance().showClearCacheDialog(fragment.requireContext(), R.layout.dialog_clean_cache, (android.widget.TextView) fragment.findCachedViewById(id.clear_cache_btntx));
        }
    }

    /**
     * Builds a two-button confirmation: the positive button leads to onDeleteAccountConfirm and
     * the negative button only dismisses.
     */
    private static final void onLogoutClick(MeInfoFragment fragment, View view) {
        Context context = fragment.getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("注销账号");
        builder.setMessage("1、撤销权限、更正和删除部分个人信息请电话联系12345678900高级客服进行处理，并点击下方”取消”按钮\n" +
                "2、注销账号和删除所有个人信息，也无法注册新号，我们将停止为您服务从物理上删除您所有信息(15天内完成处理)，请点击”注销账号”");
        builder.setPositiveButton("注销账号", (dialog, which) -> onDeleteAccountConfirm(fragment, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dismissDialog(dialog, which));

        AlertDialog dialog = builder.create();
        // A dialog just returned by create() is not yet showing, so the show-and-style branch runs
        // on each click.
        boolean isShowing = dialog.isShowing();

        if (!isShowing) {
            dialog.show();

            // Dialog buttons exist only after show(), so this styling has to stay below
            // dialog.show().
            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Both buttons get a green background and black text; invalidate() asks for a redraw
            // with the new colours.
            negativeButton.setBackgroundColor(Color.GREEN);
            negativeButton.setTextColor(Color.BLACK);
            positiveButton.setTextColor(Color.BLACK);
            positiveButton.setBackgroundColor(Color.GREEN);
            negativeButton.invalidate();
            positiveButton.invalidate();

        }

        // Each click replaces the stored reference, so onDestroyView dismisses only the latest
        // dialog.
        fragment.alertDialog = dialog;
    }

    private static final void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Login is read when the button is pressed, not when the dialog opened; a logged-out user is
     * sent to the login list instead.
     */
    private static final void onDeleteAccountConfirm(MeInfoFragment fragment, DialogInterface dialog, int which) {
        UserManager userManager = UserManager.Companion;
        if (userManager.isLoggedIn()) {


            RetrofitService service = RetrofitService.INSTANCE;
            // The logout is sent only once the delete has succeeded, so it can't end the session
            // before the delete is handled. A failed delete shows its message.
            service.createAPI().deleteMember().enqueue(new MyCallback<Object, HttpResult<Object>>() {
                @Override
                public void onAutoLogin() {
                }

                @Override
                public void onFailed(HttpResult.ErrorCtx error) {
                    // A toast appears only for a non-null error that carries a message; any other
                    // failure is silent.
                    if (error != null && error.getErrorMsg() != null) {
                        ToastUtils.show(error.getErrorMsg());
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    ToastUtils.show("注销账号删除所有信息成功");
                    // Reuses the service captured above to send the logout after the delete has
                    // succeeded.
                    service.createAPI().logout().enqueue(new MyCallback<Object, HttpResult<Object>>() {
                        @Override
                        public void onAutoLogin() {
                            // A session-expired reply to logout goes to the login list and skips
                            // clearing the user here.
                            MeInfoFragment.navigateTo(fragment, fragment.requireContext(), LoginListActiviy.class);
                        }

                        @Override
                        public void onFailed(HttpResult.ErrorCtx error) {
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // The local user is cleared only after the server accepts the logout;
                            // refreshFragment then requests the profile again.
                            userManager.clearUser();
                            MeInfoFragment.refreshFragment(fragment);
                        }
                    });
                }
            });
        } else {
            Log.i("test", " onResume() 没有登录");
            ToastUtils.show("您没有登录");

            fragment.startActivity(new Intent(fragment.getContext(), LoginListActiviy.class));
        }
    }

    /**
     * The listener is set on the shared DialogHelper instance after showDialog; confirm sends the
     * logout request and cancel does nothing.
     */
    private static final void onLogoutRequested(MeInfoFragment fragment, View view) {


        DialogHelper.getInstance().showDialog(fragment.requireContext(), R.layout.dialog_logout);

        DialogHelper.getInstance().setListener(new DialogHelper.DialogListener() {
            @Override
            public void onConfirm() {
                RetrofitService.INSTANCE.createAPI().logout().enqueue(new MyCallback<Object, HttpResult<Object>>() {
                    @Override
                    public void onAutoLogin() {
                        MeInfoFragment.navigateTo(fragment, fragment.requireContext(), LoginListActiviy.class);
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx error) {
                    }

                    @Override
                    public void onSuccess(Object result) {
                        UserManager.Companion.clearUser();
                        MeInfoFragment.refreshFragment(fragment);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Public entry that callbacks use to run the profile request again.
     */
    public static final void refreshFragment(MeInfoFragment fragment) {
        fragment.refreshPersonalInfo();
    }

    /**
     * Must run after the fragment is attached. requireNonNull throws when getContext() is null.
     */
    private final void registerVolumeReceiver() {
        Context context = getContext();
        AudioManager audioManager = (AudioManager) (context != null ? context.getSystemService(Context.AUDIO_SERVICE) : null);
        this.audioManager = audioManager;
        Objects.requireNonNull(audioManager);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.volumeReceiver = new MeInfoFragment.VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        if (context != null) {
            // The third argument is a broadcast permission: only senders holding a permission
            // named after this app's package reach the receiver. The null handler makes onReceive
            // run on the main thread.
            context.registerReceiver(this.volumeReceiver, filter, context.getPackageName(), null);
        }
    }

    /**
     * The logged-in branch also makes the avatar clickable.
     */
    private final void setLoginViewsVisible(boolean isLoggedIn) {
        // Each view is null-checked first, because findCachedViewById returns null for a view that
        // is missing.
        if (isLoggedIn) {
            if ((TextView) findCachedViewById(id.user_id) != null) {
                ((TextView) findCachedViewById(id.user_id)).setVisibility(View.VISIBLE);
            }

            if ((TextView) findCachedViewById(id.grade) != null) {
                ((TextView) findCachedViewById(id.grade)).setVisibility(View.VISIBLE);

            }
            if ((TextView) findCachedViewById(id.btn_login) != null) {
                ((TextView) findCachedViewById(id.btn_login)).setVisibility(View.VISIBLE);


            }

            if ((android.widget.ImageView) findCachedViewById(id.img_head) != null) {
                       ((CircleImageView) findCachedViewById(id.img_head))
                          .setClickable(true);
            }

        } else {

            // This branch hides the ID and the logout button and makes the avatar unclickable.
            if ((TextView) findCachedViewById(id.user_id) != null) {
               ((TextView) findCachedViewById(id.user_id)).setVisibility(View.GONE);

            }

            TextView txtGrade = (TextView) this.findCachedViewById(R.id.grade);
            if ((TextView) findCachedViewById(id.btn_login) != null) {
               ((TextView) findCachedViewById(id.btn_login)).setVisibility(View.GONE);

            }
            if ((android.widget.ImageView) findCachedViewById(id.img_head) != null) {

                ((CircleImageView) findCachedViewById(id.img_head)).setClickable(false);
            }

        }
    }

    private final void showPersonalInfo(PersonalBean personalBean) {
        // The avatar is loaded only when toImageUrl returns a non-empty URL; otherwise the current
        // image is kept.
        String url = LoginHelper.toImageUrl(personalBean.getHeadImage());
        if (url != null && !TextUtils.isEmpty(url)) {
            if ((CircleImageView) findCachedViewById(id.img_head) != null) {
                GlideImageLoader.getInstance().loadImage(this, url, (CircleImageView) findCachedViewById(id.img_head));
            }

        }

        String userName = personalBean.getUserName();
        // A null or empty name leaves the nickname as it was; the "" + only turns the value into a
        // String.
        if (userName != null && !TextUtils.isEmpty(userName)) {
            if ((android.widget.TextView) findCachedViewById(id.txt_nickname) != null) {
                ((TextView) findCachedViewById(id.txt_nickname)).setText("" + userName);
            }

        }

        if ((TextView) findCachedViewById(id.user_id) != null) {
                ((TextView) findCachedViewById(id.user_id)).setText("ID:" + personalBean.getUserId());
        }

        // Keeps the balance in the field as well as showing it formatted in diamond_num.
        this.balance = personalBean.getBalance();
        if ((TextView) findCachedViewById(id.diamond_num) != null) {
                  ((TextView) findCachedViewById(id.diamond_num))
                    .setText(String.valueOf(NumberFormatUtil.format(personalBean.getBalance())));
        }
        // Grade shows balance minus sendamount, formatted: for example, a balance of 120 and a
        // sendamount of 20 give the formatted value of 100.
        if ( (TextView) findCachedViewById(id.grade) != null) {
                      ((TextView) findCachedViewById(id.grade))
                    .setText("" + NumberFormatUtil.format(personalBean.getBalance() - personalBean.getSendamount()));
        }
    }

    /**
     * Each call starts a new request; success saves and shows the profile, and failure or a
     * session-expired signal resets the header to the logged-out look.
     */
    private final void fetchPersonalInfo() {
        RetrofitService.INSTANCE.createAPI().getPersonalInfo()
                .enqueue(new MyCallback<PersonalBean, HttpResult<PersonalBean>>() {
                    // An expired or missing session shows the logged-out state too.
                    @Override
                    public void onAutoLogin() {
                        // Routes the session-expired case into the failure path with a null error,
                        // so both share one reset.
                        onFailed(null);
                    }

                    // The profile is saved to UserManager before the views are updated, so
                    // onVisible can show it from cache next time. requireNonNull throws if the
                    // response carries no body.
                    @Override
                    public void onSuccess(PersonalBean result) {
                        Log.i("test", "获取个人信息成功！");
                        UserManager userManager = UserManager.Companion;
                        PersonalBean personalBean = result;
                        Objects.requireNonNull(personalBean);
                        userManager.savePersonalInfo(personalBean);
                        updatePersonalInfo(MeInfoFragment.this, (PersonalBean) result);
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx error) {

                        // Clears the stored user before the views are reset to the logged-out
                        // look.
                        UserManager.Companion.clearUser();
                        Log.i("test", "没有登录！");


                        if ((android.widget.TextView) findCachedViewById(id.txt_nickname) != null) {
                                          ((TextView) findCachedViewById(id.txt_nickname)).setText("点击登录");
                        }
                        if ((android.widget.ImageView) findCachedViewById(id.img_head) != null) {
                                 ((CircleImageView) findCachedViewById(id.img_head)).setImageResource(R.mipmap.logonew512512);

                        }
                        // Balance is reset to the literal text 0.
                        if ((android.widget.TextView) findCachedViewById(id.diamond_num) != null) {
                                   ((TextView) findCachedViewById(id.diamond_num)).setText("0");

                        }
                        // Hides the ID and logout button and disables the avatar click.
                        setLoginState(MeInfoFragment.this, false);
                        // Turns the whole header into a login entry; requireContext throws if the
                        // fragment is detached when the response arrives.
                        if ((android.widget.LinearLayout) findCachedViewById(id.ll_me) != null && MeInfoFragment.this.requireContext() != null) {
                            ((LinearLayout) findCachedViewById(id.ll_me)).setOnClickListener(v -> onLoginClick(MeInfoFragment.this, v));

                        }


                    }
                });
    }

    /**
     * Opens the login list through openActivity, with requireContext throwing if the fragment is
     * detached.
     */
    private static final void onLoginClick(MeInfoFragment fragment, View it) {
        MeInfoFragment.navigateTo(fragment, fragment.requireContext(), LoginListActiviy.class);
    }

    /**
     * Static bridges like this one and the two below take the fragment as an explicit argument, so
     * callbacks and listeners can reach its instance methods.
     */
    public static final void updatePersonalInfo(MeInfoFragment fragment, PersonalBean data) {
        fragment.showPersonalInfo(data);
    }

    public static final void setLoginState(MeInfoFragment fragment, boolean isLoggedIn) {
        fragment.setLoginViewsVisible(isLoggedIn);
    }

    public static final void navigateTo(MeInfoFragment fragment, Context context, Class clazz) {
        fragment.openActivity(context, clazz);
    }


}
