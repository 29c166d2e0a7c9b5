/*
 * Covers three list screens reached from the Me screen: MineOfferActivity in its orders and
 * coin-details modes, and CatchRecordActivity with one fragment per tab. Each test logs in, seeds
 * data on the StandInServer or through the Api client, opens the screen from the intent
 * MeScreenTest.click returns, and waits on adapter data or recorded requests. The retry tests
 * share one pattern. They seed 21 rows so page 1 holds 20, fail the next page-2 request, and
 * scroll to bind the load-more footer. They then wait for its failure text, click it, and check
 * that page 2 was requested twice and row 21 arrived.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.login;
import static com.calviza.yifenqian.TestSupport.waitFor;
import static com.calviza.yifenqian.TestSupport.waitForRequest;
import static com.calviza.yifenqian.me.MeScreenTest.PHONE;
import static com.calviza.yifenqian.me.MeScreenTest.click;
import static com.calviza.yifenqian.me.MeScreenTest.openMe;
import static com.calviza.yifenqian.me.MeScreenTest.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.http.Api;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.me.adapter.CatchRecordAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** My orders (J43), coin account details (J44) and catch records (J45), opened from the Me screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    private static MineOfferActivity openOffers(int row) {
        // Clicks the given Me row, checks that the intent targets MineOfferActivity, and starts it
        // from that intent. The row therefore decides which list and title the screen shows.
        Intent intent = click(openMe(), row);
        assertEquals(MineOfferActivity.class.getName(), target(intent));
        return Robolectric.buildActivity(MineOfferActivity.class, intent).setup().get();
    }

    private static String title(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_mine_title)).getText().toString();
    }

    private static long count(StandInServer server, String text) {
        return server.requests().stream().filter(r -> r.contains(text)).count();
    }

    /** Scrolls to the end so the load-more footer is bound (it asks for the next page), and returns it. */
    private static TextView footer(RecyclerView list) {
        // Binding the last position is what asks for the next page. Measuring with exact 480x800
        // specs and laying out are needed because Robolectric does not lay the list out by itself.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The last adapter position is the footer, so the view there is read as a TextView to get
        // its status text.
        return (TextView) list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void myOrdersListsTheShippedDolls() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        for (int i = 0; i < 3; i++) server.giveDoll(PHONE, 1); // dolls 1..3
        Api api = RetrofitService.createAPINoCache();
        api.saveAddress("西湖路1号", 330100, "amy", "13800000007", 330106, 330000, "YES").execute(); // address 4
        // Shipping dolls 1, 2 and 3 to address 4 turns them into three orders. Page 1 is requested
        // with pageSize 20.
        api.sendDoll("4", "1,2,3", "").execute();
        MineOfferActivity screen = openOffers(R.id.mine_order_list);
        assertEquals("我的订单", title(screen));
        waitFor(() -> screen.getOrderAdapter().getData().size() == 3);
        assertTrue(server.requests().contains("GET /zhuawawa/front/sendRecord/myOrder?pageNo=1&pageSize=20&platformType=ANDROID"));
        assertEquals("小熊公仔", screen.getOrderAdapter().getData().get(0).getDollName());
    }

    @Test
    public void myOrdersRetryTheFailedPage() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        for (int i = 0; i < 21; i++) server.giveDoll(PHONE, 1); // dolls 1..21
        Api api = RetrofitService.createAPINoCache();
        api.saveAddress("西湖路1号", 330100, "amy", "13800000007", 330106, 330000, "YES").execute(); // address 22
        // Builds the ids 1,2,...,21 for one shipment, giving 21 orders: a full first page of 20
        // and one order on page 2.
        StringBuilder ids = new StringBuilder("1");
        for (int i = 2; i <= 21; i++) ids.append(',').append(i);
        api.sendDoll("22", ids.toString(), "").execute();
        MineOfferActivity screen = openOffers(R.id.mine_order_list);
        waitFor(() -> screen.getOrderAdapter().getData().size() == 20);
        RecyclerView list = screen.findViewById(R.id.order_list);
        // Only the next myOrder request fails, so the footer's first page-2 load fails and the
        // retry succeeds.
        server.failNext("front/sendRecord/myOrder", "1001", "busy");
        footer(list);
        // footer is called inside the wait so that each poll lays the list out again and reads the
        // text of the freshly bound footer.
        waitFor(() -> "加载失败，请点我重试".contentEquals(footer(list).getText()));
        footer(list).performClick();
        waitFor(() -> screen.getOrderAdapter().getData().size() == 21);
        // Exactly two page-2 requests: the failed one and the retry.
        assertEquals(2, count(server, "myOrder?pageNo=2"));
    }

    @Test
    public void noOrdersOffersTheWayHome() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        MineOfferActivity screen = openOffers(R.id.mine_order_list);
        waitForRequest(server, "myOrder?pageNo=1");
        // With no orders, the empty view holding to_home appears only after the reply. The test
        // therefore waits for the view to exist before clicking it.
        waitFor(() -> screen.findViewById(R.id.to_home) != null);
        screen.findViewById(R.id.to_home).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), target(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void coinDetailsListTheBalanceChanges() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        // insertWechatMember produces one account detail, the +20 row, which is the only row
        // listed.
        RetrofitService.createAPINoCache().insertWechatMember("1").execute();
        MineOfferActivity screen = openOffers(R.id.offer_record_btn);
        assertEquals("兑换记录", title(screen));
        waitFor(() -> screen.getOfferAdapter().getData().size() == 1);
        assertEquals("+20", screen.getOfferAdapter().getData().get(0).getAmount());
        assertTrue(server.requests().contains("GET /zhuawawa/front/memberAccount/accountDetails?pageNo=1&pageSize=20&platformType=ANDROID"));

        // A failure on page 1 is shown as the server's message in a toast. A second screen is
        // opened to hit the failed request.
        server.failNext("front/memberAccount/accountDetails", "1001", "x");
        openOffers(R.id.offer_record_btn);
        waitFor(() -> "x".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void coinDetailsRetryTheFailedPage() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        server.setBalance(PHONE, 100, 0);
        Api api = RetrofitService.createAPINoCache();
        for (int i = 0; i < 21; i++) api.exchangeDoll("15").execute(); // 21 rows: two pages
        MineOfferActivity screen = openOffers(R.id.offer_record_btn);
        waitFor(() -> screen.getOfferAdapter().getData().size() == 20);
        RecyclerView list = screen.findViewById(R.id.order_list);
        server.failNext("front/memberAccount/accountDetails", "1001", "busy");
        footer(list);
        waitFor(() -> "加载失败，请点我重试".contentEquals(footer(list).getText()));
        footer(list).performClick();
        waitFor(() -> screen.getOfferAdapter().getData().size() == 21);
        assertEquals(2, count(server, "accountDetails?pageNo=2"));
    }

    @Test
    public void catchRecordsHaveATabPerResult() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        server.giveDoll(PHONE, 1);
        server.giveDoll(PHONE, 6);
        Intent intent = click(openMe(), R.id.catch_record_btn);
        CatchRecordActivity screen = Robolectric.buildActivity(CatchRecordActivity.class, intent).setup().get();
        assertEquals("抓取记录", title(screen));
        TabLayout tabs = screen.findViewById(R.id.catch_record_tabLayout);
        // Selecting each tab makes its fragment load with flag 0, 1 or 2. The wait after each
        // selection confirms that the request carried that flag.
        for (int flag = 0; flag < 3; flag++) {
            tabs.getTabAt(flag).select();
            waitForRequest(server, "dollRecord?pageNo=1&pageSize=20&flag=" + flag);
        }
        // Tabs 0 and 1 each list both seeded dolls. The third tab gets no rows, so its root swaps
        // child 0 (the list) for child 1 (the no-data view).
        waitFor(() -> rows(screen, 0) == 2 && rows(screen, 1) == 2);
        // nothing lost: the list gives way to the no-data view
        ViewGroup lost = (ViewGroup) screen.getSupportFragmentManager().getFragments().get(2).getView();
        waitFor(() -> lost.getChildAt(0).getVisibility() == View.GONE && lost.getChildAt(1).getVisibility() == View.VISIBLE);
    }

    /**
     * Fragments are indexed in tab order, so page 0 is the first tab's fragment. Each fragment
     * holds its own catch_record_list.
     */
    private static RecyclerView list(CatchRecordActivity screen, int page) {
        return screen.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.catch_record_list);
    }

    private static int rows(CatchRecordActivity screen, int page) {
        return ((CatchRecordAdapter) list(screen, page).getAdapter()).getData().size();
    }

    @Test
    public void catchRecordsRetryTheFailedPage() throws Exception {
        StandInServer server = TestSupport.server();
        login(server, PHONE);
        for (int i = 0; i < 21; i++) server.giveDoll(PHONE, 1);
        Intent intent = click(openMe(), R.id.catch_record_btn);
        CatchRecordActivity screen = Robolectric.buildActivity(CatchRecordActivity.class, intent).setup().get();
        RecyclerView list = list(screen, 0);
        waitFor(() -> rows(screen, 0) == 20);
        server.failNext("front/captureRecord/dollRecord", "1001", "busy");
        footer(list);
        waitFor(() -> "加载失败，请点我重试".contentEquals(footer(list).getText()));
        // This list also toasts the server's message when a page fails.
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
        footer(list).performClick();
        // Waits on the request count first, then on rows, because the retry's rows only arrive
        // after its request.
        waitFor(() -> count(server, "dollRecord?pageNo=2") == 2);
        waitFor(() -> rows(screen, 0) == 21);
    }
}
