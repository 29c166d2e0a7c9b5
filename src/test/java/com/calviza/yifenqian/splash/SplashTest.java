/*
 * Starts SplashActivity under Robolectric against a StandInServer and checks its consent flow.
 * Startup stores the pic_sever_url data dictionary into ResetApplication's config. On a first run
 * a dialog asks for privacy consent: its positive button stores isAccessSecret and enters
 * MainActivity, its neutral button opens the privacy page and leaves the dialog up, and its
 * negative button closes the splash. Stored consent skips the dialog.
 */
package com.calviza.yifenqian.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.me.CatchDollAgreeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.StandInServer;
import util.SpHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Runs the tasks queued on the main looper, so work posted by a dialog click has happened
     * before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupFetchesServerConfigIntoConfigStore() {
        StandInServer server = TestSupport.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The config arrives asynchronously, so poll until the key appears.
        TestSupport.waitFor(() -> ResetApplication.getConfig("pic_sever_url", null) != null);
        assertEquals("http://127.0.0.1:18080/", ResetApplication.getConfig("pic_sever_url", null));
        // Before any consent answer, the config fetch is the only request made.
        assertEquals(List.of("GET /zhuawawa/core/common/dd/datadicts/pic_sever_url?platformType=ANDROID"), server.requests());
    }

    @Test
    public void consentAcceptedEntersApp() {
        TestSupport.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SpHelper.getBoolean("isAccessSecret"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void policyFromDialogThenRefusalCloses() {
        TestSupport.server();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent policy = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(CatchDollAgreeActivity.class.getName(), policy.getComponent().getClassName());
        CatchDollAgreeActivity page = Robolectric.buildActivity(CatchDollAgreeActivity.class, policy).setup().get();
        assertEquals("隐私协议", ((TextView) page.findViewById(R.id.tv_mine_title)).getText().toString());
        page.findViewById(R.id.iv_mine_back).performClick();
        assertTrue(page.isFinishing());
        // Pausing and resuming stands for coming back from the policy page; the dialog must still
        // be showing so the user can still answer it.
        splash.pause().resume();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.get().isFinishing());
        // Refusal starts no screen and stores no consent.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertFalse(SpHelper.getBoolean("isAccessSecret"));
    }

    @Test
    public void storedConsentEntersAppAndPingsTabdot() {
        StandInServer server = TestSupport.server();
        SpHelper.putBoolean("isAccessSecret", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // With stored consent no dialog is shown and MainActivity starts at once; the tabdot
        // request comes later, so it is awaited.
        assertNull(ShadowAlertDialog.getLatestDialog());
        TestSupport.waitForRequest(server, "GET /zhuawawa/front/member/tabdot?dotid=988988");
    }
}
