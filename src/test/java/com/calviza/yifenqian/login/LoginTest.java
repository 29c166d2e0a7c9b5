package com.calviza.yifenqian.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.UserManager;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.http.RetrofitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String PHONE = "13812345678";

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Toasts are reset first, so a toast from an earlier step can't pass for this click's result.
     * The method returns null when the click shows no toast.
     */
    private static String toastAfterClick(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * peek leaves the intent queued, so polling inside waitFor and a later assertion both see the
     * same intent. Null means nothing was started.
     */
    private static String next(Activity a) {
        Intent intent = shadowOf(a).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void phoneLoginWithSmsCode() {
        StandInServer server = TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_login_name, PHONE);
        // This answers the check question. The refusal test shows it asks for the phone number's
        // second digit, and 3 is the second digit of PHONE.
        type(login, R.id.edt_login_question, "3");
        TextView getCode = login.findViewById(R.id.get_verification_code);
        getCode.performClick();
        // Idling the main looper runs the countdown's first tick, so the label reads 60s or 59s
        // depending on whether a tick has passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(getCode.getText().toString().matches("(59|60)s"));
        assertNotEquals(Color.WHITE, getCode.getCurrentTextColor()); // readable on the white screen
        // The button stays unclickable during the countdown, which blocks a second code request.
        assertFalse(getCode.isClickable());
        TestSupport.waitFor(() -> login.getString(R.string.yyget_code_sucyy).equals(ShadowToast.getTextOfLatestToast()));
        // Login asks for smsType LOGIN with a 60-second countdown. The bind screen asks for
        // BIND_MOBILE with 30 seconds.
        assertTrue(server.requests().contains("POST /zhuawawa/core/common/sms/send?phoneNumber=" + PHONE + "&smsType=LOGIN&platformType=ANDROID"));
        // The server keeps the code it issued for each number, so the test can type the one
        // actually sent.
        String code = server.smsCode(PHONE);
        type(login, R.id.edt_login_psw, code);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> next(login) != null);
        assertEquals(MainActivity.class.getName(), next(login));
        // Dynamic-code login puts only the account and login type in the URL; the code is not in
        // the query.
        assertTrue(server.requests().contains("POST /zhuawawa/ums/login?account=" + PHONE + "&loginType=DYNAMIC&platformType=ANDROID"));
        assertTrue(UserManager.isLoggedIn());
    }

    @Test
    public void phoneLoginMistakesAndRefusal() {
        StandInServer server = TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in order: empty phone, too-short number, missing answer, wrong answer
        // (5), missing code, then a code that is not all digits. Each one is refused locally with
        // its own toast.
        assertEquals(login.getString(R.string.yyhint_login_nameyy), toastAfterClick(login, R.id.get_verification_code));
        assertEquals(login.getString(R.string.yyhint_login_nameyy), toastAfterClick(login, R.id.btn_login));
        type(login, R.id.edt_login_name, "13812");
        assertEquals(login.getString(R.string.yyplease_input_correct_phoneyy), toastAfterClick(login, R.id.get_verification_code));
        assertEquals(login.getString(R.string.yyact_not_formatyy), toastAfterClick(login, R.id.btn_login));
        type(login, R.id.edt_login_name, PHONE);
        assertEquals("请答问题", toastAfterClick(login, R.id.get_verification_code));
        type(login, R.id.edt_login_question, "5");
        assertEquals("请输入手机号中第二个数字", toastAfterClick(login, R.id.get_verification_code));
        assertEquals(login.getString(R.string.yyinput_pwdyy), toastAfterClick(login, R.id.btn_login));
        type(login, R.id.edt_login_psw, "12ab");
        assertEquals(login.getString(R.string.yyyanzheng_not_formatyy), toastAfterClick(login, R.id.btn_login));
        // None of the refused clicks sent any request.
        assertTrue(server.requests().isEmpty());
        type(login, R.id.edt_login_psw, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // A well-formed but wrong code reaches the server and is refused. The button becomes
        // clickable again and no screen opens.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.findViewById(R.id.btn_login).isClickable());
        assertNull(next(login));
    }

    @Test
    public void bindPhoneToThirdPartyAccount() throws Exception {
        StandInServer server = TestSupport.server();
        // A third-party login first gives the session an account with openid q9 and type QQ, which
        // the bind screen attaches the phone to. The isBindPhone call at the end reads that link
        // back.
        RetrofitService.createAPINoCache().thirdLogin("", "q9", "QQ", "", "").execute();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.txt_title)).getText().toString());
        type(bind, R.id.edt_login_name, PHONE);
        TextView getCode = bind.findViewById(R.id.get_verification_code);
        getCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(getCode.getText().toString().matches("(29|30)s"));
        assertNotEquals(Color.WHITE, getCode.getCurrentTextColor()); // readable on the white screen
        TestSupport.waitFor(() -> bind.getString(R.string.yyget_code_sucyy).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("POST /zhuawawa/core/common/sms/send?phoneNumber=" + PHONE + "&smsType=BIND_MOBILE&platformType=ANDROID"));
        String code = server.smsCode(PHONE);
        type(bind, R.id.edt_login_psw, code);
        bind.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> next(bind) != null);
        assertEquals(MainActivity.class.getName(), next(bind));
        assertTrue(server.requests().contains("POST /zhuawawa/third/bindMobile?mobile=" + PHONE + "&code=" + code + "&platformType=ANDROID"));
        // After a successful bind the screen finishes as it opens MainActivity.
        assertTrue(bind.isFinishing());
        assertEquals(true, RetrofitService.createAPINoCache().isBindPhone("q9", "QQ").execute().body().getResultData());
    }

    @Test
    public void bindPhoneMistakesAndRefusal() {
        StandInServer server = TestSupport.server();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals(bind.getString(R.string.yyhint_login_nameyy), toastAfterClick(bind, R.id.btn_login));
        type(bind, R.id.edt_login_name, PHONE);
        assertEquals(bind.getString(R.string.yyinput_pwdyy), toastAfterClick(bind, R.id.btn_login));
        type(bind, R.id.edt_login_psw, "12");
        assertEquals(bind.getString(R.string.yyyanzheng_not_formatyy), toastAfterClick(bind, R.id.btn_login));
        assertTrue(server.requests().isEmpty());
        // failNext makes the next code request return 401. The loading view must be hidden again
        // once that reply has been handled.
        server.failNext("core/common/sms/send", "401", "x");
        bind.findViewById(R.id.get_verification_code).performClick();
        TestSupport.waitForReplies();
        assertEquals(View.GONE, BindPhoneActivity.getLoadingView(bind).getVisibility());
        // A bind refused with code 1001 shows the bind-failed toast and keeps the user on the
        // screen.
        server.failNext("third/bindMobile", "1001", "x");
        type(bind, R.id.edt_login_psw, "1234");
        bind.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> "绑定手机号失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(bind));
    }
}
