/*
 * Drives the My dolls flows end to end against a StandInServer. Each test logs in, has the server
 * give dolls, and reaches MineDollActivity through the home and Me screens. From there it follows
 * the exchange, shipping, address and recharge screens, building each activity from the intent the
 * previous one started. The helpers chain together: fromMe feeds myDolls, next feeds ship, and row
 * idles the main looper before reading list children. The server is shared across steps: failNext
 * makes only the next matching call fail, and requests() records every call so exact query strings
 * can be checked.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.waitFor;
import static com.calviza.yifenqian.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.http.RetrofitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DollsTest {
    /**
     * One phone number for every test here; each test calls TestSupport.server() before logging in
     * under it.
     */
    static final String PHONE = "13900000080";

    /** Home, then the head button to Me, then a tap on one of Me's rows: the intent that row starts. */
    static Intent fromMe(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_head).performClick();
        // Building MeActivity from the intent MainActivity actually started keeps the test on the
        // real navigation path, so a changed target or extra breaks here.
        Activity me = Robolectric.buildActivity(MeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        me.findViewById(row).performClick();
        return shadowOf(me).getNextStartedActivity();
    }

    /** Logs in with dolls won on those machines (listed newest first) and opens My dolls with its rows shown. */
    static MineDollActivity myDolls(StandInServer server, int rows, int... machines) throws Exception {
        TestSupport.login(server, PHONE);
        for (int m : machines) server.giveDoll(PHONE, m);
        // The intent comes from tapping the My dolls row on Me, so whatever extras Me puts on it
        // reach MineDollActivity.
        MineDollActivity mine = Robolectric.buildActivity(MineDollActivity.class, fromMe(R.id.txt_my_doll)).setup().get();
        // Waits on laid-out children, not the adapter count, so rows can be fewer than the dolls
        // given: retriedPageIsTheFailedOne gives eleven dolls and waits for three.
        waitFor(() -> ((RecyclerView) mine.findViewById(R.id.check_doll_list)).getChildCount() >= rows);
        return mine;
    }

    static View row(Activity a, int list, int i) {
        // Idling first runs posted layout and adapter updates, so getChildAt sees the list after
        // the last tap; i counts laid-out views, which match adapter positions only while the list
        // sits at the top.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target first turns a wrong navigation into a class-name mismatch; if
        // nothing was started the intent is null and this line throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps 申请发货 and opens the shipping screen (showing the default address, when one is expected). */
    static DispatchDollActivity ship(MineDollActivity mine, boolean withAddress) {
        mine.findViewById(R.id.convert_doll).performClick();
        DispatchDollActivity dispatch = next(mine, DispatchDollActivity.class);
        // With withAddress false the condition is true at once, so no-address cases return without
        // waiting for the default-address reply.
        waitFor(() -> !withAddress || dispatch.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
        return dispatch;
    }

    static String dialogAfterTap(DispatchDollActivity dispatch) {
        dispatch.findViewById(R.id.zhifupeisong_btn).performClick();
        // Reads the newest alert dialog, so it only means something when the tap shows one for the
        // current selection.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void addAddress(String name, String isDefault) throws Exception {
        // Uses the app's own API client, so the call carries the logged-in session; execute() is
        // synchronous, so the address exists before the next screen asks for it.
        RetrofitService.createAPI().saveAddress("x路1号", 330100, name, "13812345678", 330106, 330000, isDefault).execute();
    }

    @Test
    public void selectAndExchange() throws Exception {
        StandInServer server = TestSupport.server();
        // Dolls are listed newest first, so row 0 is the doll from machine 13 and row 1 the one
        // from machine 9.
        MineDollActivity mine = myDolls(server, 4, 1, 6, 9, 13);
        assertEquals("数据线", text(row(mine, R.id.check_doll_list, 0), R.id.doll_name));
        assertEquals("10", text(row(mine, R.id.check_doll_list, 0), R.id.doll_num));
        // Nothing is selected yet, so the shipping button stops at a toast and starts nothing.
        mine.findViewById(R.id.convert_doll).performClick();
        assertEquals("请先选择娃娃", ShadowToast.getTextOfLatestToast());
        row(mine, R.id.check_doll_list, 1).performClick();
        mine.findViewById(R.id.convert_diamond).performClick();
        Intent one = shadowOf(mine).getNextStartedActivity();
        // With one row selected the exchange intent carries a one-element list in its data bundle;
        // it is checked here, not opened.
        assertEquals(1, ((List<?>) one.getBundleExtra("data").getSerializable("list")).size());

        // Check-all selects every row, whatever was picked before, giving four.
        mine.findViewById(R.id.check_all).performClick();
        mine.findViewById(R.id.convert_diamond).performClick();
        ConvertDiamonActivity convert = next(mine, ConvertDiamonActivity.class);
        assertEquals("共4件商品", text(convert, R.id.total_count));
        // The four dolls are worth 41; 51 is 41 plus a new member's balance of 10, the same start
        // the 20-reward tests turn into 30.
        assertEquals("41", text(convert, R.id.total_diam));
        assertEquals("51", text(convert, R.id.duihuan_after));
        // The exchange list starts collapsed at three rows; down_btn shows all four.
        assertEquals(3, ((RecyclerView) convert.findViewById(R.id.convert_list)).getAdapter().getItemCount());
        convert.findViewById(R.id.down_btn).performClick();
        assertEquals(4, ((RecyclerView) convert.findViewById(R.id.convert_list)).getAdapter().getItemCount());
        server.failNext("front/memberAccount/exchangeDiamonds", "1001", "兑换失败了");
        View button = convert.findViewById(R.id.duihuan_btn);
        button.performClick();
        waitFor(() -> "兑换失败了".equals(ShadowToast.getTextOfLatestToast()));
        // The button must be clickable again after a failure so the member can retry from the same
        // screen.
        assertTrue(button.isClickable());
        button.performClick();
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // The id list keeps its trailing comma, and amt equals the 41 shown on screen.
        assertTrue(server.requests().contains("POST /zhuawawa/front/memberAccount/exchangeDiamonds?idArray=1,2,3,4,&amt=41&platformType=ANDROID"));
        // The exchange screen closes on a delay after the success toast; advancing one second lets
        // that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(convert.isFinishing());
        // The list reloads, and the exchanged dolls are gone.
        waitFor(() -> mine.findViewById(R.id.bottom_bar).getVisibility() == View.GONE);
        // Every doll was exchanged, so row 0 is the empty-state view whose to_home button closes
        // My dolls.
        row(mine, R.id.check_doll_list, 0).findViewById(R.id.to_home).performClick();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void retriedPageIsTheFailedOne() throws Exception {
        StandInServer server = TestSupport.server();
        MineDollActivity mine = myDolls(server, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 6);
        // Queued after the first page has loaded, so only the next page request fails.
        server.failNext("front/memberDoll/myDoll", "1001", "网络错误");
        RecyclerView list = mine.findViewById(R.id.check_doll_list);
        // Scrolling to the end triggers the next-page load, the call failNext makes fail.
        list.scrollToPosition(10);
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the last laid-out child is the footer, a plain TextView that retries
        // when tapped.
        TextView footer = (TextView) row(mine, R.id.check_doll_list, list.getChildCount() - 1);
        assertEquals("加载失败，请点我重试", footer.getText().toString());
        footer.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Page 2 is requested twice, once failing and once on retry, and page 3 never: the retry
        // repeats the failed page rather than moving on.
        assertEquals(2, server.requests().stream().filter(r -> r.contains("myDoll?pageNo=2&")).count());
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("myDoll?pageNo=3&")));
    }

    @Test
    public void shipToPickedAddress() throws Exception {
        StandInServer server = TestSupport.server();
        MineDollActivity mine = myDolls(server, 2, 1, 6);
        addAddress("张三", "YES");
        addAddress("李四", "NO");
        mine.findViewById(R.id.check_all).performClick();
        DispatchDollActivity dispatch = ship(mine, true);
        assertEquals("张三", text(dispatch, R.id.id_act));
        // Two normal dolls ship free, so free_fee shows and paying brings up no postage dialog.
        assertEquals(View.VISIBLE, dispatch.findViewById(R.id.free_fee).getVisibility());
        dispatch.findViewById(R.id.fl_adress).performClick();
        DelivertAdressActivity pick = next(dispatch, DelivertAdressActivity.class);
        waitFor(() -> ((RecyclerView) pick.findViewById(R.id.adr_list)).getChildCount() == 2);
        // Picking a row closes the address list and hands the choice back to the shipping screen
        // that started it.
        row(pick, R.id.adr_list, 1).performClick();
        assertTrue(pick.isFinishing());
        assertEquals("李四", text(dispatch, R.id.id_act));
        assertEquals("浙江省杭州市西湖区x路1号", text(dispatch, R.id.full_address));
        ((EditText) dispatch.findViewById(R.id.remark)).setText("周末送");
        dispatch.findViewById(R.id.zhifupeisong_btn).performClick();
        waitFor(() -> "支付成功，娃娃即将到达".equals(ShadowToast.getTextOfLatestToast()));
        // idArray lists the selected dolls in row order, newest first, and the remark is sent as
        // typed.
        assertTrue(server.requests().contains("POST /zhuawawa/front/sendRecord/dollSendRemark?addressId=4&idArray=2,1&remark=周末送&platformType=ANDROID"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dispatch.isFinishing());
        waitFor(() -> mine.findViewById(R.id.bottom_bar).getVisibility() == View.GONE);
    }

    @Test
    public void postageRules() throws Exception {
        StandInServer server = TestSupport.server();
        // Rows: 0 积木小车, 1 and 2 搭邮, 3 小熊公仔; postage 10 under 2 normal dolls; balance 10.
        MineDollActivity mine = myDolls(server, 4, 1, 3, 3, 6);
        // Only one normal doll is selected, so postage of 10 applies, and no address exists yet.
        row(mine, R.id.check_doll_list, 3).performClick();
        DispatchDollActivity dispatch = ship(mine, false);
        // ship returned without waiting, so this waits for the default-address reply before
        // checking the no-address view.
        waitForRequest(server, "getDefaultAddress");
        assertEquals(View.VISIBLE, dispatch.findViewById(R.id.txt_no_address).getVisibility());
        assertEquals("10.0", text(dispatch, R.id.deliver_fee));
        dispatch.findViewById(R.id.zhifupeisong_btn).performClick();
        // Without an address the pay button stops at a toast, before any dialog or request.
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        addAddress("张三", "YES");
        // The selection is still set on My dolls, so this screen shows the same doll, now with the
        // new default address.
        dispatch = ship(mine, true);
        assertTrue(dialogAfterTap(dispatch).startsWith("现在需要邮费"));
        // Confirming pays the postage of 10 from the balance of 10, leaving 0 for the rest of the
        // test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "支付成功，娃娃即将到达".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reloaded: 积木小车 and the two 搭邮 dolls, balance 0 now.
        waitFor(() -> ((RecyclerView) mine.findViewById(R.id.check_doll_list)).getAdapter().getItemCount() == 4);

        row(mine, R.id.check_doll_list, 1).performClick();
        // A 搭邮 doll alone is refused, whatever the balance.
        assertTrue(dialogAfterTap(ship(mine, true)).startsWith("免费抓取的娃娃和搭邮娃娃不单独发货"));
        row(mine, R.id.check_doll_list, 0).performClick();
        row(mine, R.id.check_doll_list, 2).performClick();
        // Rows 0, 1 and 2 are selected, and two 搭邮 dolls in one order are refused.
        assertEquals("搭邮娃娃一个发货单只能发一件。", dialogAfterTap(ship(mine, true)));
        // Deselecting row 2 leaves one normal doll and one 搭邮 doll, a valid order that still owes
        // 10 against a balance of 0.
        row(mine, R.id.check_doll_list, 2).performClick();
        dispatch = ship(mine, true);
        dispatch.findViewById(R.id.zhifupeisong_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("余额不足", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RechargeActivity.class.getName(), shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
        // Only the first paid shipment reached the server; every refusal stopped on the client.
        assertEquals(1, server.requests().stream().filter(r -> r.contains("dollSendRemark")).count());
    }

    @Test
    public void rechargedBalanceCountsOnReturn() throws Exception {
        StandInServer server = TestSupport.server();
        TestSupport.login(server, PHONE);
        server.setBalance(PHONE, 5, 0); // postage is 10
        MineDollActivity mine = myDolls(server, 1, 1);
        addAddress("张三", "YES");
        row(mine, R.id.check_doll_list, 0).performClick();
        mine.findViewById(R.id.convert_doll).performClick();
        // Built with its own controller instead of ship(), so the test can drive the lifecycle
        // around the recharge screen.
        ActivityController<DispatchDollActivity> shown = Robolectric.buildActivity(DispatchDollActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup();
        DispatchDollActivity dispatch = shown.get();
        waitFor(() -> dispatch.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);
        dispatch.findViewById(R.id.zhifupeisong_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown.pause().stop(); // the recharge screen is on top
        server.setBalance(PHONE, 20, 0);
        // The assertion below holds only if returning to the screen reloads the balance: 20 now
        // covers the postage of 10, where 5 did not.
        shown.restart().resume();
        TestSupport.waitForReplies();
        assertTrue(dialogAfterTap(dispatch).startsWith("现在需要邮费"));
    }
}
