/*
 * Drives RechargeActivity under Robolectric against the StandInServer. Each test logs a phone in,
 * opens the screen directly or through the home screen's recharge button, and waits for the
 * package list. It then taps rows and checks toasts, the loading overlay, started activities and
 * the requests the server recorded. Payment results are injected from outside: WeChat answers go
 * through the SDK's MMessageActV2 channel to WXPayEntryActivity, Alipay results come from
 * PayTask.setResultStatusForTest, and mini-program launches are caught by WeChatProvider. Every
 * controller opened is kept so teardown can destroy it, and the Alipay override is cleared after
 * each test.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.waitFor;
import static com.calviza.yifenqian.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UserManager;
import com.alipay.sdk.app.PayTask;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.me.bean.DiamondsPageBean;
import com.calviza.yifenqian.pay.bean.XcxPayBean;
import com.calviza.yifenqian.splash.LoginListActiviy;
import com.calviza.yifenqian.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private static final String PHONE = "13900000090";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private RechargeActivity recharge;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs after each test. Resetting the PayTask override to null restores Alipay's default
     * answer, and the first tap in aliPayAnswersUnpaidUnlessPaid relies on that default ending in
     * the cancel toast.
     */
    @After
    public void payUnpaidAgain() {
        PayTask.setResultStatusForTest(null);
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /**
     * Each test gets a fresh server and a logged-in session. Tests that need no session clear it
     * themselves with UserManager.clearUser.
     */
    @Before
    public void session() throws Exception {
        server = TestSupport.server();
        TestSupport.login(server, PHONE);
    }

    /** Opens Recharge with the intent its callers build and waits for the packages. */
    private RechargeActivity open(Intent intent, boolean wait) {
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        opened.add(controller);
        // Kept in the field so rows, text, loading and tapRow all read from the most recently
        // opened screen.
        recharge = controller.get();
        if (wait) waitFor(() -> rows().size() > 0);
        return recharge;
    }

    private RechargeActivity open() {
        return open(new Intent(app, RechargeActivity.class), true);
    }

    /**
     * Reads the data behind the package list straight from its BaseQuickAdapter. It therefore
     * reflects filtering by payment channel without needing a layout pass.
     */
    private List<DiamondsPageBean.Diamond> rows() {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<DiamondsPageBean.Diamond, ?>)
                ((RecyclerView) recharge.findViewById(R.id.recharge_sum_list)).getAdapter()).getData();
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (DiamondsPageBean.Diamond d : rows()) codes.add(d.getCode());
        return codes;
    }

    private void tapRow(int position) {
        RecyclerView list = recharge.findViewById(R.id.recharge_sum_list);
        // Robolectric does not lay out the RecyclerView by itself, so measure and a 1000x2000
        // layout are forced first. Without them findViewHolderForAdapterPosition returns null and
        // the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) recharge.findViewById(id)).getText().toString();
    }

    private boolean loading() {
        return recharge.findViewById(R.id.fl_loading).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts recorded requests that contain the text. Tests take the count before and after a
     * payment to prove that success adds exactly one personalCenter reload.
     */
    private long count(String request) {
        return server.requests().stream().filter(r -> r.contains(request)).count();
    }

    /** A WeChat app that takes pay requests at its pay entry and answers mini-program launches. */
    private void installWeChat() {
        // Installs a package named com.tencent.mm whose meta-data names com.tencent.mm.PayEntry as
        // its pay entry. After this the SDK can resolve WeChat and start that class, as the WeChat
        // test checks.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers the payment through the SDK's channel to the app's WXPayEntryActivity. */
    private void weChatAnswers(int errCode, String errStr) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        // The PayResp is serialised into the bundle, and the token key entry is added alongside it
        // before sending.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // send only starts an activity, which Robolectric records instead of launching. The test
        // takes that intent and builds WXPayEntryActivity from it by hand; the activity handles
        // the response and finishes itself.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        // Idling the main looper runs whatever the result handling queued, so the toast and
        // loading state can be asserted right after this call returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBalanceAndEachChannelsPackages() throws Exception {
        // Balance 30 with 10 gifted: the screen shows 30 as the balance and 20 (30 - 10) in the
        // exchangeable text.
        server.setBalance(PHONE, 30, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_chongzhi).performClick();
        open(shadowOf(main).getNextStartedActivity(), true);
        waitFor(() -> text(R.id.balance_txt).equals("30"));
        assertEquals("20", text(R.id.balance_duihuan_txt));
        assertEquals(30f, UserManager.getPersonalBean().getBalance(), 0f);
        // WeChat is the default channel and lists all three packages. Alipay drops RC_3, and
        // switching back restores it, so the list is rebuilt on each radio change.
        assertEquals(List.of("RC_3", "RC_6", "RC_30"), codes());
        ((RadioButton) recharge.findViewById(R.id.recharge_aliypay)).setChecked(true);
        assertEquals(List.of("RC_6", "RC_30"), codes());
        ((RadioButton) recharge.findViewById(R.id.recharge_wechat)).setChecked(true);
        assertEquals(List.of("RC_3", "RC_6", "RC_30"), codes());
    }

    @Test
    public void noSessionOrFailedRepliesGoToLogin() throws Exception {
        // Three paths end at LoginListActiviy or a finishing screen: no session at all, a failed
        // personalCenter reply, and a failed payDetails reply.
        UserManager.clearUser();
        open();
        assertEquals("请先登录再进行操作", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginListActiviy.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recharge.isFinishing());

        TestSupport.login(server, PHONE);
        // failNext makes only the next matching request fail, with code 1001. That reply clears
        // the saved personal data, which the wait below watches for. wait is false because the
        // package list never fills.
        server.failNext("front/member/personalCenter", "1001", "busy");
        open(new Intent(app, RechargeActivity.class), false);
        waitFor(() -> UserManager.getPersonalBean() == null);
        assertEquals(LoginListActiviy.class.getName(), shadowOf(recharge).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recharge.isFinishing());

        TestSupport.login(server, PHONE);
        server.failNext("front/memberAccount/payDetails", "1001", "busy");
        // The toast is reset so that the toast left over from the first case cannot satisfy the
        // wait below.
        ShadowToast.reset();
        open(new Intent(app, RechargeActivity.class), false);
        waitFor(() -> "请先登录再进行操作".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void weChatPayGoesToWeChatAndItsResultComesBack() throws Exception {
        open();
        // The first order is refused with a server message. That message must be toasted, and the
        // loading overlay must be hidden again.
        server.failNext("front/memberAccount/payOrder", "1001", "下单失败");
        tapRow(0);
        waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!loading());
        tapRow(0);
        waitForRequest(server, "payOrder?rechargeTypeEnum=RC_3");
        waitFor(() -> !loading()); // no WeChat on the device: sendReq fails (the SDK keeps WeChat's pay entry once found)
        assertNull(shadowOf(app).getNextStartedActivity());

        installWeChat();
        // With WeChat installed, row 1 orders RC_6 with PAY_WX_YY. The reply becomes a pay intent
        // to WeChat's pay entry, carrying a prepay id and the Sign=WXPay package value.
        tapRow(1);
        assertTrue(loading());
        waitForRequest(server, "POST /zhuawawa/front/memberAccount/payOrder?rechargeTypeEnum=RC_6&payTypeEnum=PAY_WX_YY");
        waitFor(() -> { Intent i = shadowOf(app).peekNextStartedActivity(); return i != null && i.getComponent().getPackageName().equals("com.tencent.mm"); });
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.PayEntry", pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("_wxapi_payreq_prepayid").startsWith("wxSO"));
        assertEquals("Sign=WXPay", pay.getStringExtra("_wxapi_payreq_packagevalue"));
        // Count taken before the answer so the success branch can be shown to add exactly one
        // personalCenter request.
        long reloads = count("front/member/personalCenter");

        // errCode 0 is success, -2 is cancel, and -1 is a failure whose errStr becomes the toast
        // text.
        weChatAnswers(0, null);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!loading());
        waitFor(() -> count("front/member/personalCenter") == reloads + 1);

        weChatAnswers(-2, null);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        weChatAnswers(-1, "签名错误");
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayAnswersUnpaidUnlessPaid() throws Exception {
        open();
        ((RadioButton) recharge.findViewById(R.id.recharge_aliypay)).setChecked(true);
        tapRow(0);
        // Alipay lists RC_6 first, so row 0 orders RC_6. It uses the payOrderyfqzww endpoint with
        // PAY_ALI_HK instead of WeChat's payOrder.
        waitForRequest(server, "POST /zhuawawa/front/memberAccount/payOrderyfqzww?rechargeTypeEnum=RC_6&payTypeEnum=PAY_ALI_HK");
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!loading());

        // Result status 4000 is reported as a failure and 9000 as a success. Row 1 here is RC_30,
        // and its success reloads personalCenter once, as the WeChat path does.
        PayTask.setResultStatusForTest("4000");
        tapRow(0);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        PayTask.setResultStatusForTest("9000");
        long reloads = count("front/member/personalCenter");
        tapRow(1);
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> count("front/member/personalCenter") == reloads + 1);
    }

    /** What WeChat is handed for a mini-program launch. */
    public static class WeChatProvider extends ContentProvider {
        static String[] launched;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            if (uri.getPath().endsWith("launchWXMiniprogram")) launched = args;
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void miniProgramPayLaunchesTheServersMiniProgram() throws Exception {
        installWeChat();
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        open();
        // The callback is driven directly instead of through a server order. setActivity binds it
        // to the open screen, and onSuccess receives a bean whose rCResult is the JSON passed on
        // to the mini-program.
        RechargeActivity.WxPayHuijuCallback callback = new RechargeActivity.WxPayHuijuCallback();
        callback.setActivity(recharge);
        XcxPayBean bean = new XcxPayBean();
        bean.rCResult = "{\"original_id\":\"gh_1\"}";
        callback.onSuccess(bean);
        // Argument 1 is the original_id from that JSON, and argument 2 is the page path with the
        // whole JSON appended as rc_result. The screen finishes once the launch is made.
        assertEquals("gh_1", WeChatProvider.launched[1]);
        assertEquals("pages/payIndex/payIndex?rc_result={\"original_id\":\"gh_1\"}", WeChatProvider.launched[2]);
        assertTrue(recharge.isFinishing());
    }
}
