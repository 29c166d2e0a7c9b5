/*
 * Runs CatchDollKotlinCustomActivity against the StandInServer for HTTP and the ClawMachine
 * singleton for the game connection. The machine records each line it receives, such as CATCH M5,
 * MOVE UP, STOP and QUEUE, and it can be made busy or advanced. Each test starts from a closed
 * NettyClient and a reset machine, opens a machine with a given balance, then drives buttons and
 * touch events while moving the main looper's clock. Waits on machine lines use counts because
 * lines arrive on another thread. settle gives late replies time to land before a test checks that
 * nothing more was sent.
 */
package com.calviza.yifenqian.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.me.ChatActivity;
import com.calviza.yifenqian.play.netty.NettyService;
import com.calviza.yifenqian.splash.LoginListActiviy;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.Collections;

import app.util.UserManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ClawMachine;
import stubserver.StandInServer;

/** The play screen (J24-J32) against the stand-in server and the stand-in claw machine. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    static final String PHONE = "13900000006";
    StandInServer server;
    /**
     * One machine shared by all tests; setUp resets it rather than making a new one.
     */
    ClawMachine machine = ClawMachine.get();
    ActivityController<CatchDollKotlinCustomActivity> controller;

    @Before
    public void setUp() {
        // Closing the shared client and waiting for zero clients keeps a previous test's
        // connection from adding lines to this test's record.
        client.NettyClient.getInstance().close(); // each test plays on a new connection
        TestSupport.waitFor(() -> machine.clients() == 0);
        server = TestSupport.server();
        machine.reset();
    }

    @After
    public void tearDown() {
        // Null when a test has already destroyed the controller itself, as
        // closeLeavesLineLooksOnAndStopsService does.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** The intent the machine grid builds (DollListPageFragment): id, image path and its empty VideoIP. */
    static Intent gridIntent(Class<?> screen, int machineId) {
        // imagePath follows img/m<id>.png, e.g. img/m7.png for machine 7.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("machineId", machineId)
                .putExtra("imagePath", "img/m" + machineId + ".png").putExtra("VideoIP", "");
    }

    /**
     * Logs in, sets the balance with nothing gifted, and returns once the title is filled. A
     * filled title shows the machine details have loaded.
     */
    CatchDollKotlinCustomActivity open(int machineId, float balance) throws Exception {
        TestSupport.login(server, PHONE);
        server.setBalance(PHONE, balance, 0);
        controller = Robolectric.buildActivity(CatchDollKotlinCustomActivity.class,
                gridIntent(CatchDollKotlinCustomActivity.class, machineId)).setup();
        CatchDollKotlinCustomActivity a = controller.get();
        TestSupport.waitFor(() -> text(a, R.id.tv_mine_title).length() > 0);
        return a;
    }

    static String text(CatchDollKotlinCustomActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void advance(long ms) {
        // Moves the main looper's clock forward and runs whatever falls due. This drives timers
        // such as the round countdown and hold-to-repeat moves without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void waitForMachine(String line, int times) {
        // Checks for at least the given count, because more lines may arrive while the wait polls.
        TestSupport.waitFor(() -> Collections.frequency(machine.received(), line) >= times);
    }

    /** Lets the machine's replies, if any, arrive and be handled. */
    static void settle() throws InterruptedException {
        // The 300 ms sleep gives the network thread time to deliver. idle then runs what it posted
        // to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void startRound(CatchDollKotlinCustomActivity a) {
        // A round counts as started once the control panel ll_catch is visible.
        a.findViewById(R.id.fl_ready).performClick();
        TestSupport.waitFor(() -> a.findViewById(R.id.ll_catch).getVisibility() == View.VISIBLE);
    }

    @Test
    public void openLoadsUserAndMachine() throws Exception {
        TestSupport.login(server, PHONE);
        server.giveDoll(PHONE, 5);
        CatchDollKotlinCustomActivity a = open(5, 50);
        assertEquals("50", text(a, R.id.txt_balance));
        assertEquals("糖果罐", text(a, R.id.tv_mine_title));
        // Machine 5 costs 8 coins a round, which is why a started round leaves 50 - 8 = 42 in the
        // queue test.
        assertEquals("8", text(a, R.id.txt_expenditure_jewel1));
        assertEquals("最近抓中", ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString());
        TestSupport.waitFor(() -> text(a, R.id.txt_detail_name).equals("糖果罐"));
        ListView recent = a.findViewById(R.id.list_recent_catch);
        TestSupport.waitFor(() -> recent.getAdapter().getCount() == 1);
        // The recent-catch row starts with the masked phone from the giveDoll for machine 5.
        assertTrue(recent.getAdapter().getItem(0).toString().startsWith("139****0006 "));
        TestSupport.waitForRequest(server, "POST /zhuawawa/front/memberSign/queryWechatMember?signId=1");
        TestSupport.waitForRequest(server, "POST /zhuawawa/front/memberSign/queryInviteMember?signId=1");
        TestSupport.waitForRequest(server, "GET /zhuawawa/front/member/personalCenter");
        TestSupport.waitForRequest(server, "GET /zhuawawa/front/machine/5?");
        // Opening the screen also starts NettyService.
        assertEquals(NettyService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loggedOutIsSentToLogin() {
        controller = Robolectric.buildActivity(CatchDollKotlinCustomActivity.class,
                gridIntent(CatchDollKotlinCustomActivity.class, 5)).setup();
        CatchDollKotlinCustomActivity a = controller.get();
        assertEquals("请先登录再进行操作", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginListActiviy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Even after the screen finishes, pressing ready goes to login again, and the machine
        // receives nothing.
        a.findViewById(R.id.fl_ready).performClick();
        assertEquals(LoginListActiviy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(machine.received().isEmpty());
    }

    @Test
    public void camerasPlayAdjustAndSwitch() throws Exception {
        CatchDollKotlinCustomActivity a = open(5, 50);
        View front = a.findViewById(R.id.videoPlayerIJK_front);
        // The front player's data source is read by reflection from the view's player field.
        assertEquals("rtmp://127.0.0.1:8080/live/front5",
                ReflectionHelpers.getField(ReflectionHelpers.getField(front, "player"), "dataSource"));
        View side = a.findViewById(R.id.videoPlayerIJK_side);
        int area = ((View) front.getParent()).getHeight();
        assertTrue(area > 0);
        // machine 5 crops up 0.1 and down 0.05 of the camera area's height
        TestSupport.waitFor(() -> front.getLayoutParams().height == (int) (area * 1.15f));
        // -1 is MATCH_PARENT: the front camera fills the width while the side camera is collapsed
        // to 0, and the switch button swaps the two.
        assertEquals(-1, front.getLayoutParams().width);
        assertEquals(0, side.getLayoutParams().width);
        a.findViewById(R.id.img_change_camera).performClick();
        assertEquals(0, front.getLayoutParams().width);
        assertEquals(-1, side.getLayoutParams().width);
    }

    @Test
    public void systemMessagePopup() throws Exception {
        TestSupport.login(server, PHONE);
        server.setMessage(PHONE, "今晚八点补货");
        CatchDollKotlinCustomActivity a = open(5, 50);
        TestSupport.waitForRequest(server, "GET /zhuawawa/front/member/updateMsgTime");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("消息", shadowOf(dialog).getTitle().toString());
        assertEquals("今晚八点补货", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void serviceReplyPopupOpensChat() throws Exception {
        int userId = TestSupport.login(server, PHONE).getUserId();
        // With an image URL as the reply, the popup shows the image-message notice instead of the
        // content. Its positive button opens ChatActivity.
        server.addChatReply(userId, "http://127.0.0.1:18080/chat/1.png");
        CatchDollKotlinCustomActivity a = open(5, 50);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服找你", shadowOf(dialog).getTitle().toString());
        assertEquals("收到图片消息请去客服中心查看", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click queued before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readyQueuesWhileBusyThenStartsAndCharges() throws Exception {
        CatchDollKotlinCustomActivity a = open(5, 50);
        // busy(1) puts one player ahead, so the first CATCH M5 is answered with queue position 1.
        // next() frees the machine and the round starts.
        machine.busy(1);
        a.findViewById(R.id.fl_ready).performClick();
        TestSupport.waitFor(() -> text(a, R.id.txt_expenditure_jewel2).equals("排 1 位"));
        assertEquals(Collections.singletonList("CATCH M5"), machine.received());
        machine.next();
        TestSupport.waitFor(() -> a.findViewById(R.id.ll_catch).getVisibility() == View.VISIBLE);
        // Starting the round charges 8: 50 - 8 = 42, both in the view and in the cached personal
        // bean.
        assertEquals("42", text(a, R.id.txt_balance));
        assertEquals(42f, UserManager.getPersonalBean().getBalance(), 0f);
        assertEquals(View.GONE, a.findViewById(R.id.rl_ready).getVisibility());
        assertTrue(text(a, R.id.txt_time).matches("\\d+s"));
    }

    @Test
    public void readyWithShortBalanceSendsNoCatch() throws Exception {
        // Machine 6 with a balance of 5. Pressing ready sends nothing to the machine and reloads
        // personalCenter a second time.
        CatchDollKotlinCustomActivity a = open(6, 5);
        a.findViewById(R.id.fl_ready).performClick();
        // a new member (id above 700000) without the official WeChat gets the dialog, not the toast
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已经没有余额，或者没有登陆", shadowOf(dialog).getTitle().toString());
        TestSupport.waitFor(() -> server.requests().stream().filter(r -> r.contains("personalCenter")).count() == 2);
        // settle lets any late line arrive, so the empty check cannot pass only because a send was
        // still in flight.
        settle();
        assertTrue(machine.received().isEmpty());
    }

    @Test
    public void movesFollowTheCameraWhileHeld() throws Exception {
        CatchDollKotlinCustomActivity a = open(5, 50);
        startRound(a);
        View up = a.findViewById(R.id.img_move_up);
        touch(up, MotionEvent.ACTION_DOWN);
        // Holding for 200 ms, then advancing 1000 ms after release, yields two MOVE UP lines.
        advance(200);
        touch(up, MotionEvent.ACTION_UP);
        advance(1000);
        waitForMachine("MOVE UP", 2);
        // After switching to the side camera the same up button sends MOVE LEFT, and MOVE UP stays
        // at 2.
        a.findViewById(R.id.img_change_camera).performClick();
        touch(up, MotionEvent.ACTION_DOWN);
        touch(up, MotionEvent.ACTION_UP);
        waitForMachine("MOVE LEFT", 1);
        assertEquals(2, Collections.frequency(machine.received(), "MOVE UP"));
    }

    @Test
    public void dropAfterThreeMovesWinsTheDoll() throws Exception {
        CatchDollKotlinCustomActivity a = open(5, 50);
        startRound(a);
        View right = a.findViewById(R.id.img_move_right);
        // ClawMachine.WIN_MOVES right moves are sent before the drop, and they must all reach the
        // machine before the drop for the round to end in a win.
        for (int i = 0; i < ClawMachine.WIN_MOVES; i++) {
            touch(right, MotionEvent.ACTION_DOWN);
            touch(right, MotionEvent.ACTION_UP);
        }
        waitForMachine("MOVE RIGHT", ClawMachine.WIN_MOVES);
        View drop = a.findViewById(R.id.img_catch);
        touch(drop, MotionEvent.ACTION_DOWN);
        touch(drop, MotionEvent.ACTION_UP);
        // The label changes as soon as the drop is released, before the machine answers.
        assertEquals("下爪中", text(a, R.id.txt_time));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜获得 糖果罐", ((TextView) dialog.findViewById(R.id.txt_success_doll)).getText().toString());
        // The win dialog names the doll and the round's cost of 8.
        assertEquals("消耗 8 铜板", ((TextView) dialog.findViewById(R.id.txt_success_coin)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_ready).getVisibility());
    }

    @Test
    public void timeUpDropsLosesAndSecondGrabResends() throws Exception {
        CatchDollKotlinCustomActivity a = open(5, 50);
        // With ershou2222 clicked, the 30 s timeout sends one STOP by itself, and a drop
        // afterwards sends a second STOP.
        a.findViewById(R.id.ershou2222).performClick();
        startRound(a);
        advance(30000);
        assertEquals("可二收", text(a, R.id.txt_time));
        waitForMachine("STOP", 1);
        View drop = a.findViewById(R.id.img_catch);
        touch(drop, MotionEvent.ACTION_DOWN);
        touch(drop, MotionEvent.ACTION_UP);
        waitForMachine("STOP", 2);
        settle();
        // Another 6 s passes with no dialog: the round is lost, and the ready panel replaces the
        // controls.
        advance(6000);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_ready).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_catch).getVisibility());
    }

    @Test
    public void leavingTheQueueCancelsAndNextPressCatches() throws Exception {
        CatchDollKotlinCustomActivity a = open(5, 50);
        machine.busy(2);
        a.findViewById(R.id.fl_ready).performClick();
        TestSupport.waitFor(() -> text(a, R.id.txt_expenditure_jewel2).equals("排 2 位"));
        advance(2000);
        // Pressing ready again while queued leaves the queue with a single QUEUE line. After
        // settling, the next press sends a new CATCH M5.
        a.findViewById(R.id.fl_ready).performClick();
        waitForMachine("QUEUE", 1);
        settle();
        advance(2000);
        a.findViewById(R.id.fl_ready).performClick();
        waitForMachine("CATCH M5", 2);
        assertEquals(1, Collections.frequency(machine.received(), "QUEUE"));
    }

    @Test
    public void closeLeavesLineLooksOnAndStopsService() throws Exception {
        CatchDollKotlinCustomActivity a = open(5, 50);
        machine.busy(1);
        a.findViewById(R.id.fl_ready).performClick();
        TestSupport.waitFor(() -> text(a, R.id.txt_expenditure_jewel2).equals("排 1 位"));
        // Closing while queued finishes the screen. Destroying it sends QUEUE to leave the line,
        // sends the DELETE for machine 5 twice, and stops NettyService.
        a.findViewById(R.id.img_close).performClick();
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        waitForMachine("QUEUE", 1);
        TestSupport.waitFor(() -> server.requests().stream()
                .filter(r -> r.startsWith("DELETE /zhuawawa/front/machine?id=5")).count() == 2);
        assertEquals(NettyService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        // the service itself closes the game connection when stopped
        Robolectric.buildService(NettyService.class).create().startCommand(0, 1).destroy();
        TestSupport.waitFor(() -> machine.clients() == 0);
    }
}
