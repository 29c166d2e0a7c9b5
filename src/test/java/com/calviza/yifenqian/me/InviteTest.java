/*
 * Checks the invite screen against a StandInServer with two members. The first login supplies a
 * code to bind, and the second is the session the screen runs under. open builds the screen and
 * waits for the server's code and rules, and bind drives the input dialog. binds counts the bind
 * calls the server saw, proving that refused input never left the app.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.waitFor;
import static com.calviza.yifenqian.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.util.UserManager;
import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private static final String RULE = "好友填写你的邀请码，双方各得20铜板。";
    private StandInServer server;
    private int inviterCode, myCode;

    @Before
    public void twoMembers() throws Exception {
        server = TestSupport.server();
        // A member's invitation code is the user id plus 100000, so user 3 has code 100003.
        inviterCode = TestSupport.login(server, "13900000091").getUserId() + 100000;
        // This later login is the active session, so the screen shows myCode, and binding
        // inviterCode links the two members.
        myCode = TestSupport.login(server, "13900000092").getUserId() + 100000;
    }

    /** Opens 邀请好友 with the intent the Me screen builds and waits for the code and the rules. */
    private MyInvitateCodeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInvitateCodeActivity.class)
                .putExtra("invitationCode", 0);
        MyInvitateCodeActivity invite = Robolectric.buildActivity(MyInvitateCodeActivity.class, intent).setup().get();
        waitFor(() -> text(invite, R.id.txt_invitation_code).equals("我的邀请码：" + myCode)
                && text(invite, R.id.txt_rewarda).equals(RULE));
        return invite;
    }

    private static String text(MyInvitateCodeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the bind dialog and taps 领取奖励 with that input. */
    private static Dialog bind(MyInvitateCodeActivity invite, String code) {
        invite.findViewById(R.id.txt_input_invitation_code).performClick();
        // Takes the dialog the tap just opened; callers dismiss earlier ones so this is always the
        // new one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input_invitation1)).setText(code);
        dialog.findViewById(R.id.gain_prize).performClick();
        return dialog;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private long binds() {
        return server.requests().stream().filter(r -> r.contains("front/invitation/bind")).count();
    }

    @Test
    public void showsCodeRulesQrAndShareLink() {
        MyInvitateCodeActivity invite = open();
        assertEquals("每位好友最多为你带来50铜板奖励。", text(invite, R.id.txt_maxThreshold));
        waitForRequest(server, "GET /zhuawawa/core/common/dd/datadicts/pic_kefu_erweima");
        invite.findViewById(R.id.ll_wechat).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied share text embeds the member's own code and ends with the rule text loaded
        // from the server.
        assertEquals("(打开http://invite.example/?agentCode=" + myCode + "即可试玩)" + RULE, clipboard.getText().toString());
        assertEquals("复制成功快去粘贴吧", toast());
    }

    @Test
    public void bindingAnInvitersCodePaysTheRewardOnce() {
        MyInvitateCodeActivity invite = open();
        // The leading space is trimmed, so the request carries the bare code.
        bind(invite, " " + inviterCode);
        waitFor(invite::isFinishing);
        waitForRequest(server, "POST /zhuawawa/front/invitation/bind?invitationCode=" + inviterCode);
        assertEquals("恭喜你获得奖励20铜板", toast());
        // A reward of 20 on the starting balance of 10 gives 30, read from the locally kept user.
        assertEquals(30f, UserManager.getPersonalBean().getBalance(), 0f);

        // On a second visit the input is disabled and the tap only toasts, so the bind count stays
        // at one.
        Dialog dialog = bind(open(), "1");
        assertFalse(dialog.findViewById(R.id.edt_input_invitation1).isEnabled());
        assertEquals("已经绑定过邀请码", toast());
        assertEquals(1, binds());
    }

    @Test
    public void bindRefusesMistakesAndShowsFailures() {
        MyInvitateCodeActivity invite = open();
        // Blank, ten-digit and non-digit codes are all rejected on the client, before any request.
        String[][] cases = {{"  ", "请输入邀请码"}, {"1234567890", "输入的邀请码过长"}, {"abc", "邀请码格式错误"}};
        for (String[] c : cases) {
            // Each dialog is dismissed so the next bind opens a fresh one.
            bind(invite, c[0]).dismiss();
            assertEquals(c[1], toast());
        }
        assertEquals(0, binds());

        bind(invite, "12345");
        waitFor(() -> "邀请码不存在".equals(toast()));
        // A bind the server rejects leaves the screen open for another try.
        assertFalse(invite.isFinishing());
        assertTrue(server.requests().contains("POST /zhuawawa/front/invitation/bind?invitationCode=12345&platformType=ANDROID"));
    }
}
