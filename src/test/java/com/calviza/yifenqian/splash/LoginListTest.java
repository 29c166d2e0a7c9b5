/*
 * Drives LoginListActiviy under Robolectric against a StandInServer and the ShareSDK stub. The two
 * agreement toggles gate the login buttons, and the protocol buttons open the agreement pages. A
 * WeChat or QQ sign-in posts to third/login and lands on MainActivity or BindPhoneActivity, while
 * every failure leaves the screen in place. Each test builds a fresh screen through open and reads
 * navigation through next. Sign-in identities live in a static map of the stub, so forgetIdentity
 * clears them after every test.
 */
package com.calviza.yifenqian.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.UserManager;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.login.BindPhoneActivity;
import com.calviza.yifenqian.login.LoginActivity;
import com.calviza.yifenqian.me.CatchDollAgreeActivity;
import com.calviza.yifenqian.me.CatchDollAgreeOfUserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import stubserver.StandInServer;
import utils.ShareLoginHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginListTest {
    /**
     * Toast text the screen shows when a login button is pressed before both agreements are
     * accepted.
     */
    static final String ACCEPT_FIRST = "\u8bf7\u4ed4\u7ec6\u9605\u8bfb\u534f\u8bae\uff0c\u5e76\u63a5\u53d7\u534f\u8bae";

    /**
     * The stub keeps identities in a static map that outlives a test. Without this, an identity
     * set by one test would let a later one sign in where it expects the no-account error.
     */
    @After
    public void forgetIdentity() {
        ShareSDK.setIdentity(Wechat.NAME, null);
        ShareSDK.setIdentity(QQ.NAME, null);
    }

    /**
     * With accept, clicks the user agreement button and then the privacy one, the state every
     * sign-in test starts from; without it, the screen starts with neither accepted.
     */
    private static LoginListActiviy open(boolean accept) {
        LoginListActiviy list = Robolectric.buildActivity(LoginListActiviy.class).setup().get();
        if (accept) {
            list.findViewById(R.id.tongyi_btn).performClick();
            list.findViewById(R.id.tongyiyinsi_btn).performClick();
        }
        return list;
    }

    /**
     * Peeks without consuming, so a waitFor loop and the assertion after it see the same intent;
     * null while nothing has been started.
     */
    private static String next(LoginListActiviy list) {
        Intent intent = shadowOf(list).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void agreementsUnlockPhoneLogin() {
        LoginListActiviy list = open(false);
        list.findViewById(R.id.mobil_login_btn).performClick();
        assertEquals(ACCEPT_FIRST, ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.tongyi_btn).performClick();
        list.findViewById(R.id.tongyiyinsi_btn).performClick();
        // A second click on the privacy toggle withdraws that acceptance, so only the user
        // agreement stands and WeChat login must be refused.
        list.findViewById(R.id.tongyiyinsi_btn).performClick();
        assertEquals("\u8bf7\u70b9\u51fb\u63a5\u53d7\u9690\u79c1\u534f\u8bae", ((TextView) list.findViewById(R.id.tongyiyinsi_btn)).getText().toString());
        list.findViewById(R.id.wechat_login_btn).performClick();
        // Two toasts: the earlier phone-login refusal and this WeChat one, and no screen started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(next(list));
        // A third click accepts privacy again, which unlocks phone login; opening LoginActivity
        // also finishes this screen.
        list.findViewById(R.id.tongyiyinsi_btn).performClick();
        assertEquals("\u6211\u5df2\u63a5\u53d7\u7528\u6237\u534f\u8bae", ((TextView) list.findViewById(R.id.tongyi_btn)).getText().toString());
        list.findViewById(R.id.mobil_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next(list));
        assertTrue(list.isFinishing());
    }

    @Test
    public void protocolButtonsOpenTheAgreements() {
        LoginListActiviy list = open(true);
        list.findViewById(R.id.user_protocol_btn).performClick();
        // Opening the user agreement finishes the login list; the intent is then consumed and used
        // to build the agreement page, whose title shows which page was asked for.
        assertTrue(list.isFinishing());
        Intent user = shadowOf(list).getNextStartedActivity();
        CatchDollAgreeOfUserActivity page = Robolectric.buildActivity(CatchDollAgreeOfUserActivity.class, user).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_mine_title)).getText().toString());
        // A fresh screen with nothing accepted still opens the privacy agreement: the protocol
        // buttons are not gated.
        list = open(false);
        list.findViewById(R.id.yinsi_protocol_btn).performClick();
        assertEquals(CatchDollAgreeActivity.class.getName(), next(list));
    }

    @Test
    public void wechatLoginSignsInThroughThirdLogin() {
        StandInServer server = TestSupport.server();
        // The request below shows the mapping: unionid becomes account, userId accountIdentity,
        // userIcon accountIcon and userName accountName.
        ShareSDK.setIdentity(Wechat.NAME, Map.of("userId", "u1", "unionid", "un1", "userName", "n", "userIcon", "i"));
        LoginListActiviy list = open(true);
        list.findViewById(R.id.wechat_login_btn).performClick();
        // The sign-in and its request finish asynchronously, so poll until a screen is started.
        TestSupport.waitFor(() -> next(list) != null);
        assertEquals(MainActivity.class.getName(), next(list));
        assertTrue(list.isFinishing());
        assertTrue(server.requests().contains("POST /zhuawawa/third/login?account=un1&accountIdentity=u1&accountTypeEnum=WX&accountIcon=i&accountName=n&platformType=ANDROID"));
        assertEquals("n", UserManager.getPersonalBean().getUserName());
    }

    @Test
    public void wechatLoginFailuresRestoreTheButtons() {
        StandInServer server = TestSupport.server();
        LoginListActiviy list = open(true);
        TextView wechat = list.findViewById(R.id.wechat_login_btn);
        wechat.performClick(); // no WeChat account: the sign-in reports an error
        assertTrue(wechat.isClickable());
        // Lets delayed main-thread work run before the loading mask is checked; the mask is the
        // last child of the inflated layout under android.R.id.content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup screen = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.INVISIBLE, screen.getChildAt(screen.getChildCount() - 1).getVisibility()); // the loading mask
        ShareSDK.setIdentity(Wechat.NAME, Map.of("userId", "u1", "unionid", "un1"));
        // The next third/login answers code 1001 with message bad; that message becomes the toast
        // and the button stays usable.
        server.failNext("third/login", "1001", "bad");
        wechat.performClick();
        TestSupport.waitFor(() -> "bad".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wechat.isClickable());
        // A 401 answer is checked by its end state instead: progress bar hidden, mask invisible,
        // no navigation and no stored login.
        server.failNext("third/login", "401", "x");
        wechat.performClick();
        TestSupport.waitFor(() -> LoginListActiviy.getProgressBar(list).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.INVISIBLE, screen.getChildAt(screen.getChildCount() - 1).getVisibility());
        assertNull(next(list));
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void qqLoginWithoutPhoneOpensBinding() {
        StandInServer server = TestSupport.server();
        // No unionid here, so account is sent empty in the third/login request checked below.
        ShareSDK.setIdentity(QQ.NAME, Map.of("userId", "q1", "userName", "qn", "userIcon", "qi"));
        LoginListActiviy list = open(true);
        // no QQ button: the screen's own sign-in helper is started for QQ
        ((ShareLoginHelper) ReflectionHelpers.getField(list, "shareLogin")).login(list, QQ.NAME);
        TestSupport.waitFor(() -> next(list) != null);
        assertEquals(BindPhoneActivity.class.getName(), next(list));
        assertTrue(server.requests().contains("POST /zhuawawa/third/login?account=&accountIdentity=q1&accountTypeEnum=QQ&accountIcon=qi&accountName=qn&platformType=ANDROID"));
        // After third/login the screen asks hasBindMobile, and this path ends at
        // BindPhoneActivity.
        assertTrue(server.requests().contains("GET /zhuawawa/third/hasBindMobile?accountIdentity=q1&accountType=QQ&platformType=ANDROID"));
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(list.isFinishing());
    }

    @Test
    public void qqBindingCheckFailuresShowError() {
        StandInServer server = TestSupport.server();
        LoginListActiviy list = open(true);
        // Both an app error code and 401 from hasBindMobile end in the same error toast and no
        // navigation.
        for (String code : new String[]{"1001", "401"}) {
            server.failNext("third/hasBindMobile", code, "x");
            LoginListActiviy.checkBindPhoneFor(list, "QQ", "q1");
            // Counted after the call because the previous round's toast is still the latest;
            // waiting for the count to grow tells the new toast apart.
            int shown = ShadowToast.shownToastCount();
            TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("\u8bf7\u6c42\u51fa\u9519\uff01", ShadowToast.getTextOfLatestToast());
        }
        assertNull(next(list));
    }
}
