package com.calviza.yifenqian.hpage;

import static com.calviza.yifenqian.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;
import com.calviza.yifenqian.hpage.adpater.DollGridAdapter;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.splash.LoginListActiviy;
import com.calviza.yifenqian.util.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.util.UserManager;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * This is the shared start of every channel-list request; tests append the channel and page,
     * e.g. LIST + "一元&pageNo=1&pageSize=10" for the first tab's first page.
     */
    static final String LIST = "machineListBySetInMysqlFull?listType=0&machineNo=&type=";

    public static MainActivity startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter appears once the channel request has succeeded; a failed request leaves it
        // null, as channelTabs shows.
        waitFor(() -> pager(main).getAdapter() != null);
        return main;
    }

    static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.hp_page);
    }

    static DollListPageFragment tab(MainActivity main, int i) {
        return (DollListPageFragment) ((adapter.TabPagerAdapter) pager(main).getAdapter()).getItem(i);
    }

    /** The first tab's view, which holds the header. */
    public static View header(MainActivity main) {
        return tab(main, 0).getView();
    }

    static RecyclerView grid(MainActivity main) {
        return header(main).findViewById(R.id.doll_recycler_list);
    }

    static long count(StandInServer server, String text) {
        // Counts the recorded request lines that contain the text, so repeated loads of one page
        // can be told apart.
        return server.requests().stream().filter(r -> r.contains(text)).count();
    }

    @Test
    public void channelTabs() {
        StandInServer server = server();
        MainActivity main = startHome();
        ViewGroupTexts tabs = new ViewGroupTexts((TabPageIndicator) main.findViewById(R.id.tabLayout));
        // The tab row's texts in order: seven channels, matching the adapter's seven pages.
        assertEquals("[一元, 抓娃娃, 零食, 玩具, 文具, 日用, 数码]", tabs.toString());
        assertEquals(7, pager(main).getAdapter().getCount());
        assertEquals("零食", tab(main, 2).filterText);
        // The search bar starts collapsed to height 0; gridPagesAndRetriesAFailedPage sees it open
        // after the grid scrolls.
        assertEquals(0, main.findViewById(R.id.line_sousuo).getLayoutParams().height);
        assertTrue(server.requests().contains("GET /zhuawawa/core/common/dd/datadicts/top_tag_yifenqian?platformType=ANDROID"));

        server.failNext("core/common/dd/datadicts/top_tag_yifenqian", "1001", "频道加载失败");
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "频道加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pager(failed).getAdapter());
        // a pull with no channel pages only ends
        pull(failed.findViewById(R.id.refresh));
        waitForReplies();
    }

    @Test
    public void configAndProfileCache() throws Exception {
        StandInServer server = server();
        login(server, "13800000011");
        // The balance is set after login, so the profile that the home screen fetches reports 42.
        server.setBalance("13800000011", 42, 2);
        startHome();
        waitFor(() -> UserManager.getPersonalBean().getBalance() == 42f);
        waitFor(() -> ResetApplication.getConfig("wechat_official", "").startsWith("kefu_wx0"));
        assertEquals("pic/exchange_role.png", ResetApplication.getConfig("pic_exchange_role", ""));

        // A failed personal-center request on the next start clears the cached user rather than
        // keeping the old one.
        server.failNext("front/member/personalCenter", "1001", "x");
        startHome();
        waitFor(() -> UserManager.getPersonalBean() == null);
    }

    @Test
    public void gridPagesAndRetriesAFailedPage() {
        StandInServer server = server();
        MainActivity main = startHome();
        // The first tab's first page holds 10 dolls, requested exactly once.
        waitFor(() -> tab(main, 0).dollList.size() == 10);
        assertEquals(1, count(server, LIST + "一元&pageNo=1&pageSize=10"));
        DollGridAdapter adapter = (DollGridAdapter) grid(main).getAdapter();
        assertEquals("小熊公仔", adapter.getData().get(0).getName());
        // the left cell of a row has its gutter on the right, the header row not counting
        grid(main).scrollToPosition(1);
        // Waiting for the holder lets the layout bind position 1 after the scroll.
        waitFor(() -> grid(main).findViewHolderForAdapterPosition(1) != null);
        View cell = grid(main).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(0, cell.getPaddingLeft());
        assertTrue(cell.getPaddingRight() > 0);

        server.failNext("front/machine/machineListBySetInMysqlFull", "1001", "网络繁忙");
        grid(main).scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> "网络繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling away from the top has opened the search bar.
        assertNotEquals(0, main.findViewById(R.id.line_sousuo).getLayoutParams().height);
        grid(main).scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> grid(main).findViewHolderForAdapterPosition(adapter.getItemCount() - 1) != null);
        // The last adapter position is a footer whose text offers the retry.
        TextView footer = (TextView) grid(main).findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
        assertEquals("加载失败，请点我重试", footer.getText().toString());
        footer.performClick();
        // The retry loads page 2 again and brings one more doll, 11 in all; page 3 is never
        // requested afterwards.
        waitFor(() -> tab(main, 0).dollList.size() == 11);
        // Page 2 is requested twice: the failed request and the retry.
        assertEquals(2, count(server, LIST + "一元&pageNo=2&pageSize=10"));
        assertEquals(0, count(server, "pageNo=3"));
    }

    @Test
    public void pullToRefreshReloadsFirstPage() {
        StandInServer server = server();
        MainActivity main = startHome();
        waitFor(() -> tab(main, 0).dollList.size() == 10);
        pager(main).setCurrentItem(1);
        // Tab 0's own refresh layout is pulled while the pager shows tab 1; the refresh also
        // brings the pager back to tab 0.
        pull(header(main).findViewById(R.id.refresh));
        waitFor(() -> count(server, LIST + "一元&pageNo=1") == 2);
        assertEquals(0, pager(main).getCurrentItem());

        // home's own pull, answered and then failed: the spinner stops either way
        View home = main.findViewById(R.id.refresh);
        assertSame(pager(main).getParent(), home);
        grid(main).scrollToPosition(grid(main).getAdapter().getItemCount() - 1);
        // Loading page 2 first lets the check below show that the refresh replaces the list, which
        // is back to 10 afterwards.
        waitFor(() -> tab(main, 0).dollList.size() == 11);
        grid(main).scrollToPosition(0);
        // Switching without animation puts the pager on tab 1 before the pull starts.
        pager(main).setCurrentItem(1, false);
        pull(home);
        waitFor(() -> count(server, LIST + "一元&pageNo=1") == 3);
        waitForReplies();
        assertEquals(0, pager(main).getCurrentItem());
        assertEquals(10, tab(main, 0).dollList.size());
        server.failNext("front/machine/machineListBySetInMysqlFull", "1001", "刷新失败");
        pull(home);
        // pull waits until the spinner stops, so reaching this toast means the failed refresh also
        // ended.
        waitFor(() -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reboundCellShowsItsStatus() {
        server();
        MainActivity main = startHome();
        pager(main).setCurrentItem(3, false);
        // Tab 3 holds 3 dolls, at adapter positions 1 to 3 after the header.
        waitFor(() -> tab(main, 3).dollList.size() == 3);
        RecyclerView toys = tab(main, 3).getView().findViewById(R.id.doll_recycler_list);
        waitFor(() -> toys.findViewHolderForAdapterPosition(3) != null);
        RecyclerView.ViewHolder cell = toys.findViewHolderForAdapterPosition(3);
        assertEquals(View.GONE, cell.itemView.findViewById(R.id.status).getVisibility());
        // the exchange machine's cell, recycled for an ordinary one
        toys.getAdapter().bindViewHolder(cell, 1);
        // Binding position 1 into the same holder shows the status again, so every bind sets the
        // visibility rather than keeping the last value.
        assertEquals(View.VISIBLE, cell.itemView.findViewById(R.id.status).getVisibility());
    }

    /** A downward drag on a refresh layout, which starts its spinner. */
    static void pull(View refresh) {
        // Sends eleven events 20 ms apart at x 100: DOWN at y 20, MOVEs at y 80 to 560, and UP at
        // y 620, a 600-pixel drag over 200 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, 20 + i * 60, 0));
        }
        // Robolectric draws nothing, so the framework's end of the spinner's animation is called for it
        ViewGroup layout = (ViewGroup) refresh;
        // Child 0 is taken when it is an ImageView, otherwise child 1, whichever holds the
        // spinner.
        ReflectionHelpers.callInstanceMethod(layout.getChildAt(layout.getChildAt(0) instanceof ImageView ? 0 : 1), "onAnimationEnd");
        // Returns only after the refresh has finished, so callers can check its outcome.
        waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) refresh).isRefreshing());
    }

    @Test
    public void headerShortcutsSwitchChannel() {
        StandInServer server = server();
        MainActivity main = startHome();
        View header = header(main);
        TextView btn2 = header.findViewById(R.id.dtl_btn2);
        assertEquals("抓娃娃", btn2.getText().toString());
        btn2.performClick();
        waitForRequest(server, LIST + "抓娃娃&pageNo=1");
        assertEquals(1, pager(main).getCurrentItem());
        // The selected shortcut is size 18 and bold; unselected ones are 16, as btn2 is again once
        // btn4 is picked.
        assertEquals(18f, btn2.getTextSize(), 0.1f);
        assertEquals(Typeface.BOLD, btn2.getTypeface().getStyle());
        TextView btn4 = header.findViewById(R.id.dtl_btn4);
        assertEquals("数码", btn4.getText().toString());
        btn4.performClick();
        waitForRequest(server, LIST + "数码&pageNo=1");
        assertEquals(6, pager(main).getCurrentItem());
        assertEquals(16f, btn2.getTextSize(), 0.1f);
    }

    @Test
    public void bannerBulletinBalanceAndInvitation() throws Exception {
        StandInServer server = server();
        com.bumptech.glide.Glide.tearDown(); // a fresh image cache, so the banner's images are fetched
        MainActivity guest = startHome();
        TextView invitation = header(guest).findViewById(R.id.invitation_text);
        // As a guest, the invitation line shows the default prompt.
        assertEquals("可获得超多奖励", invitation.getText().toString());
        ViewFlipper flipper = header(guest).findViewById(R.id.flipper);
        waitFor(() -> flipper.getChildCount() == 2);
        assertEquals("恭喜用户138****0001抓中小熊公仔", ((TextView) flipper.getChildAt(0)).getText().toString());
        // waitClock moves the clock forward, so the banner's image loads, which wait for frames,
        // can run.
        waitClock(() -> server.requests().contains("GET /banner/banner1.png"));
        waitClock(() -> server.requests().contains("GET /banner/banner2.png")); // the next one, 3 s later

        // The balance figures are set before login, so the logged-in header reads them on its
        // first load.
        server.setBalance("13800000017", 30, 10);
        login(server, "13800000017");
        MainActivity main = startHome();
        View header = header(main);
        assertEquals("20", ((TextView) header.findViewById(R.id.tongbanyue)).getText().toString());
        // The invitation line switches to the invite summary once the logged-in data arrives.
        waitFor(() -> "已邀请0人获0铜板".equals(((TextView) header.findViewById(R.id.invitation_text)).getText().toString()));
    }

    @Test
    public void newUserAwardCallback() throws Exception {
        StandInServer server = server();
        MainActivity main = startHome();
        InitDialogCallback callback = new InitDialogCallback();
        callback.activity = main;
        RetrofitService.createAPI().userAward().enqueue(callback); // no session: 401, log in again
        // The 401 is answered by starting the login list screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginListActiviy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login(server, "13800000023");
        RetrofitService.createAPI().userAward().enqueue(callback);
        // The first award succeeds and the second is refused; each outcome is shown only as a
        // toast.
        waitFor(() -> "恭喜你已领取铜板，可以去抓娃娃啦".equals(ShadowToast.getTextOfLatestToast()));
        RetrofitService.createAPI().userAward().enqueue(callback);
        waitFor(() -> "已经领取过新人奖励".equals(ShadowToast.getTextOfLatestToast()));
        // Neither logged-in award starts an activity; the earlier login launch was already
        // consumed by getNextStartedActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void doubleBackLeaves() {
        server();
        MainActivity main = startHome();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void storagePermissionDenial() {
        server();
        MainActivity main = startHome();
        String[] perm = {"android.permission.READ_EXTERNAL_STORAGE"};
        // An empty result array shows no dialog, and neither does 0 (PERMISSION_GRANTED); -1
        // (PERMISSION_DENIED) opens the permission dialog.
        main.onRequestPermissionsResult(1, perm, new int[0]);
        main.onRequestPermissionsResult(1, perm, new int[]{0});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.onRequestPermissionsResult(1, perm, new int[]{-1});
        assertEquals("权限申请", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The texts of a tab row, in order. */
    static final class ViewGroupTexts {
        final StringBuilder out = new StringBuilder();
        ViewGroupTexts(View v) { add(v); }
        /**
         * Collects texts depth-first and regardless of visibility, unlike AppStart's texts,
         * joining them with ", "; toString adds the brackets.
         */
        void add(View v) {
            if (v instanceof TextView) out.append(out.length() == 0 ? "" : ", ").append(((TextView) v).getText());
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) add(((android.view.ViewGroup) v).getChildAt(i));
        }
        @Override public String toString() { return "[" + out + "]"; }
    }
}
