/*
 * Exercises CatchDollKotlinCustomExchangeActivity, opened with the machine grid's intent for
 * machine 7. Tests log in, set a balance and a gifted amount on the StandInServer, and check the
 * usable coins shown (balance minus gifted), the price, and what each tap on fl_duihuan sends.
 * exchanges() counts only exchangeDoll POSTs for machine 7, so taps the screen refuses itself can
 * be told apart from requests the server refused.
 */
package com.calviza.yifenqian.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.splash.LoginListActiviy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The exchange screen (J33-J34) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeScreenTest {
    static final String PHONE = "13900000016";
    /**
     * Request-line prefix as the StandInServer records it. It is matched with startsWith, so any
     * query text after machineid=7 still counts.
     */
    static final String EXCHANGE = "POST /zhuawawa/front/memberAccount/exchangeDoll?machineid=7";
    StandInServer server;
    ActivityController<CatchDollKotlinCustomExchangeActivity> controller;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    CatchDollKotlinCustomExchangeActivity open() {
        // Uses PlayScreenTest.gridIntent, so machine 7 opens with imagePath img/m7.png; that is
        // the image request the open test waits for.
        controller = Robolectric.buildActivity(CatchDollKotlinCustomExchangeActivity.class,
                PlayScreenTest.gridIntent(CatchDollKotlinCustomExchangeActivity.class, 7)).setup();
        return controller.get();
    }

    static String text(CatchDollKotlinCustomExchangeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    long exchanges() {
        return server.requests().stream().filter(r -> r.startsWith(EXCHANGE)).count();
    }

    @Test
    public void openShowsUsableCoinsAndPrice() throws Exception {
        TestSupport.login(server, PHONE);
        // Balance 50 with 20 gifted leaves 50 - 20 = 30 usable. Here 30 is both the amount shown
        // and the exchange price.
        server.setBalance(PHONE, 50, 20);
        CatchDollKotlinCustomExchangeActivity a = open();
        TestSupport.waitFor(() -> text(a, R.id.txt_expenditure_jewel).length() > 0);
        assertEquals("可用铜板(除赠送)：30", text(a, R.id.txt_onlookers));
        assertEquals("超值兑换仅需 30 铜板", text(a, R.id.txt_expenditure_jewel));
        TestSupport.waitForRequest(server, "GET /img/m7.png");
        TestSupport.waitForRequest(server, "POST /zhuawawa/front/memberSign/queryWechatMember?signId=1");
    }

    @Test
    public void loggedOutIsSentToLogin() {
        CatchDollKotlinCustomExchangeActivity a = open();
        assertEquals("请先登录再进行操作", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginListActiviy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void exchangeSpendsCoinsUntilShort() throws Exception {
        TestSupport.login(server, PHONE);
        server.setBalance(PHONE, 50, 20);
        CatchDollKotlinCustomExchangeActivity a = open();
        TestSupport.waitFor(() -> text(a, R.id.txt_expenditure_jewel).length() > 0);
        // a refused exchange shows the server's message and keeps the coins
        server.failNext("front/memberAccount/exchangeDoll", "1001", "机器维护中");
        a.findViewById(R.id.fl_duihuan).performClick();
        TestSupport.waitFor(() -> "机器维护中".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the usable coins at 30. The next tap succeeds and spends all 30,
        // leaving 0, and the success dialog names the doll.
        assertEquals("可用铜板(除赠送)：30", text(a, R.id.txt_onlookers));
        a.findViewById(R.id.fl_duihuan).performClick();
        TestSupport.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("可用铜板(除赠送)：0", text(a, R.id.txt_onlookers));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得 熊猫公仔（兑换）", ((TextView) dialog.findViewById(R.id.txt_success_doll)).getText().toString());
        // now 30 > 0 usable: a refresh, the new member's WeChat dialog, and no exchange request
        a.findViewById(R.id.fl_duihuan).performClick();
        TestSupport.waitFor(() -> server.requests().stream().filter(r -> r.contains("personalCenter")).count() == 2);
        assertEquals("您已经没有余额，或者没有登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // exchanges() stays at 2, the refused one and the successful one: the third tap reloaded
        // personalCenter and showed the dialog without posting.
        assertEquals(2, exchanges());
    }
}
