/*
 * Tests MeActivity's MeInfoFragment, and the screens it opens, against a StandInServer. Each test
 * builds the activity, finds the fragment by its tag and taps views through findCachedViewById. It
 * then checks the text shown, the intent started, the stored preference or the requests the server
 * recorded. UserManager keeps the logged-in user across calls and SpHelper keeps the toggles.
 * Failures are queued with failNext before the tap that triggers the call, and waitForRequest and
 * waitForReplies hold the asserts until the asynchronous replies arrive.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.login;
import static com.calviza.yifenqian.TestSupport.waitFor;
import static com.calviza.yifenqian.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.splash.LoginListActiviy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.UserManager;
import stubserver.StandInServer;
import util.SpHelper;

/** The Me screen (J35-J40) and the add-WeChat screen it opens (J41, J42). */
@RunWith(RobolectricTestRunner.class)
public class MeScreenTest {
    static final String PHONE = "13800000007";

    /** MainActivity's img_head starts MeActivity with a plain intent. */
    static MeInfoFragment openMe() {
        // Built without an intent, like the plain intent home starts it with, so tests that don't
        // care about the path skip MainActivity.
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // If the tag changes the lookup returns null and every test here fails.
        return (MeInfoFragment) me.getSupportFragmentManager().findFragmentByTag("meinfo");
    }

    static String text(MeInfoFragment f, int id) {
        return ((TextView) f.findCachedViewById(id)).getText().toString();
    }

    static Intent click(MeInfoFragment f, int id) {
        f.findCachedViewById(id).performClick();
        // Returns null when the tap started nothing; every caller here expects an activity.
        return shadowOf(f.requireActivity()).getNextStartedActivity();
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void profileFromHomeShowsTheServerProfile() throws Exception {
        StandInServer server = TestSupport.server();
        PersonalBean user = login(server, PHONE);
        server.setBalance(PHONE, 12.5f, 2f);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_head).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MeActivity me = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
        MeInfoFragment f = (MeInfoFragment) me.getSupportFragmentManager().findFragmentByTag("meinfo");
        // Waits for the profile reply, since the first layout shows values from before the server
        // answers.
        waitFor(() -> text(f, R.id.diamond_num).equals("12.5"));
        // The nickname is the phone number with its middle four digits masked.
        assertEquals("138****0007", text(f, R.id.txt_nickname));
        assertEquals("ID:" + user.getUserId(), text(f, R.id.user_id));
        assertEquals("10.5", text(f, R.id.grade));
        // The reply updates the locally kept user as well as the screen.
        assertEquals(12.5f, UserManager.getPersonalBean().getBalance(), 0f);
        f.findCachedViewById(R.id.iv_mine_back).performClick();
        assertTrue(me.isFinishing());
    }

    @Test
    public void failedProfileOrMissingSessionShowsTheLoginEntry() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        server.failNext("front/member/personalCenter", "1001", "x");
        server.failNext("front/member/personalCenter", "1001", "x");
        MeInfoFragment f = openMe();
        waitFor(() -> text(f, R.id.txt_nickname).equals("点击登录"));
        // A failed profile clears the user, so every later check treats the member as logged out.
        assertFalse(UserManager.isLoggedIn());
        assertEquals("0", text(f, R.id.diamond_num));
        // The logout button hides when no one is logged in, and the head row leads to login.
        assertEquals(View.GONE, f.findCachedViewById(R.id.btn_login).getVisibility());
        assertEquals(LoginListActiviy.class.getName(), target(click(f, R.id.ll_me)));

        // No session at all: a toast, the server's 401 shows the same entry, and gated rows lead to login.
        MeInfoFragment out = openMe();
        assertEquals("您没有登录", ShadowToast.getTextOfLatestToast());
        waitFor(() -> out.findCachedViewById(R.id.user_id).getVisibility() == View.GONE);
        assertEquals(LoginListActiviy.class.getName(), target(click(out, R.id.ll_me)));
        // These rows need a login, so each one starts the login screen instead of its own.
        for (int row : new int[]{R.id.mine_order_list, R.id.offer_record_btn, R.id.catch_record_btn}) {
            assertEquals(LoginListActiviy.class.getName(), target(click(out, row)));
        }
    }

    @Test
    public void agreementsOpenFromMe() {
        TestSupport.server();
        MeInfoFragment f = openMe();
        Intent privacy = click(f, R.id.txt_xieyi);
        CatchDollAgreeActivity page = Robolectric.buildActivity(CatchDollAgreeActivity.class, privacy).setup().get();
        // The intent from txt_xieyi makes CatchDollAgreeActivity show the privacy title; the user
        // agreement row starts a separate activity.
        assertEquals("隐私协议", ((TextView) page.findViewById(R.id.tv_mine_title)).getText().toString());
        assertEquals(CatchDollAgreeOfUserActivity.class.getName(), target(click(f, R.id.txt_xieyiyonghu)));
    }

    @Test
    public void musicToggleFlipsThePreferenceThePlayScreensRead() {
        TestSupport.server();
        MeInfoFragment f = openMe();
        assertEquals("关闭音乐", text(f, R.id.sb_bg_musictx));
        click(f, R.id.sb_bg_music);
        // A missing key reads as true, so music is on until the first tap stores false.
        assertFalse(SpHelper.getBoolean("isPlayBgMusic", true));
        assertEquals("打开音乐", text(f, R.id.sb_bg_musictx));
        click(f, R.id.sb_bg_music);
        assertTrue(SpHelper.getBoolean("isPlayBgMusic", true));
        assertEquals("关闭音乐", text(f, R.id.sb_bg_musictx));
    }

    @Test
    public void pushToggleFlipsThePreferenceThePlayScreensRead() {
        TestSupport.server();
        MeInfoFragment f = openMe();
        assertEquals("关闭推送", text(f, R.id.txt_tanchuangtx));
        click(f, R.id.txt_tanchuang);
        // The key is set when push is switched off, so true means off.
        assertTrue(SpHelper.getBoolean("butuisong"));
        assertEquals("开启推送", text(f, R.id.txt_tanchuangtx));
        // A fresh fragment reads the stored preference when it is created, so it starts in the off
        // state with its own label.
        MeInfoFragment again = openMe();
        assertEquals("打开推送", text(again, R.id.txt_tanchuangtx));
        click(again, R.id.txt_tanchuang);
        assertFalse(SpHelper.getBoolean("butuisong"));
        assertEquals("关闭推送", text(again, R.id.txt_tanchuangtx));
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        TestSupport.server();
        // A file planted under the cache directory before the screen opens must be gone after the
        // clear.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "HttpCache/entry");
        cached.getParentFile().mkdirs();
        Files.writeString(cached.toPath(), "old reply");
        MeInfoFragment f = openMe();
        click(f, R.id.clear_cache_btn);
        // The clear runs only after the confirm button in the custom dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(cached.exists());
        // The size label is recomputed after clearing.
        assertEquals("0.0MB", text(f, R.id.clear_cache_btntx));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheUserAndShowsTheLoggedOutState() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        MeInfoFragment f = openMe();
        waitFor(() -> text(f, R.id.user_id).startsWith("ID:"));
        server.failNext("ums/logout", "1001", "x");
        click(f, R.id.btn_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitForRequest(server, "GET /zhuawawa/ums/logout");
        shadowOf(Looper.getMainLooper()).idle();
        // A failed logout leaves the user logged in; the second attempt below gets a real reply.
        assertTrue(UserManager.isLoggedIn());

        click(f, R.id.btn_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(() -> text(f, R.id.txt_nickname).equals("点击登录"));
        assertFalse(UserManager.isLoggedIn());
        // After a successful logout the screen shows the login entry and hides the logout button.
        assertEquals(View.GONE, f.findCachedViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void deleteAccountAsksTheServerOnlyWhenLoggedIn() throws Exception {
        StandInServer server = TestSupport.server();
        MeInfoFragment f = openMe();
        // No one is logged in yet, so confirming must stop on the client.
        click(f, R.id.txt_zhuxiao);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("注销账号", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您没有登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginListActiviy.class.getName(), target(shadowOf(f.requireActivity()).getNextStartedActivity()));
        // Without a session no delete request is sent.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("deleteMember")));

        TestSupport.waitForReplies(); // the logged-out profile reply clears the user; it must come before the login
        int oldId = login(server, PHONE).getUserId();
        click(f, R.id.txt_zhuxiao);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful delete is followed by a logout call, which the next wait confirms.
        waitFor(() -> "注销账号删除所有信息成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForRequest(server, "GET /zhuawawa/ums/logout");
        // the member is gone: the same phone logs in as a new member
        assertTrue(login(server, PHONE).getUserId() != oldId);
    }

    @Test
    public void failedDeleteKeepsTheSession() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        MeInfoFragment f = openMe();
        waitFor(() -> text(f, R.id.user_id).startsWith("ID:"));
        // The delete call fails, so the app must neither log out nor clear the user.
        server.failNext("front/memberAccount/deleteMember", "1001", "x");
        click(f, R.id.txt_zhuxiao);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequest(server, "deleteMember");
        // Waits for every reply, so a late logout call would show up in the requests.
        TestSupport.waitForReplies();
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("ums/logout")));
        assertTrue(UserManager.isLoggedIn());
    }

    @Test
    public void addWechatFromMeShowsOneOfTheQrCodes() {
        StandInServer server = TestSupport.server();
        Intent intent = click(openMe(), R.id.tainjiaguanwei);
        assertEquals(AddWechatActivity.class.getName(), target(intent));
        AddWechatActivity screen = Robolectric.buildActivity(AddWechatActivity.class, intent).setup().get();
        waitForRequest(server, "GET /qr/kefu"); // qr/kefu1.png gets the image host, kefu2 has its own
        assertEquals("添加官微", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void addWechatClaimsTheRewardOnce() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        Intent intent = click(openMe(), R.id.tainjiaguanwei);
        AddWechatActivity screen = Robolectric.buildActivity(AddWechatActivity.class, intent).setup().get();
        // Opening the screen with a session claims the reward at once, without a tap.
        waitForRequest(server, "POST /zhuawawa/front/memberSign/insertWechatMember?signId=1");
        assertEquals("客服可以给你送20铜板教你抓娃娃:(我的-添加官微)",
                ((TextView) screen.findViewById(R.id.txt_desc_now)).getText().toString());
        // Reads the balance through the no-cache client so the value is the server's: 10 plus the
        // reward of 20.
        assertEquals(30f, RetrofitService.createAPINoCache().getPersonalInfo().execute().body().getResultData().getBalance(), 0f);
        // A second screen sends the claim again, and the server's refusal shows as a toast.
        Robolectric.buildActivity(AddWechatActivity.class, intent).setup();
        waitFor(() -> "已经领取过奖励".equals(ShadowToast.getTextOfLatestToast()));
    }
}
