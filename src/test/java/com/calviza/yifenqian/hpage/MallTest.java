package com.calviza.yifenqian.hpage;

import static com.calviza.yifenqian.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.me.RechargeActivity;
import com.calviza.yifenqian.play.CatchDollKotlinCustomActivity;
import com.calviza.yifenqian.play.CatchDollKotlinCustomExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MallTest {

    /**
     * The mall is built from the very intent the click started, so any extras the home screen
     * attached reach it. The assertion fails at once if the button opened some other screen.
     */
    static MallActivity openMall(MainActivity main) {
        main.findViewById(R.id.btnExchangMall).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MallActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MallActivity.class, next).setup().get();
    }

    static RecyclerView grid(MallActivity mall) {
        ViewPager pager = mall.findViewById(R.id.hp_page);
        // Page 0 of the TabPagerAdapter is cast to DollListFragment. Its view exists only once the
        // fragment is attached, so callers wait on the grid's item count before using it.
        DollListFragment list = (DollListFragment) ((adapter.TabPagerAdapter) pager.getAdapter()).getItem(0);
        return list.getView().findViewById(R.id.doll_recycler_list);
    }

    /** Taps the row's cell (position 0 is the header) and returns the screen it opens. */
    static Intent tap(android.app.Activity activity, RecyclerView grid, int row) {
        // The offset is one because the header holds adapter position 0, so row 0 is position 1.
        // Scrolling creates the holder, and the wait covers the layout pass that binds it.
        grid.scrollToPosition(row + 1);
        waitFor(() -> grid.findViewHolderForAdapterPosition(row + 1) != null);
        grid.findViewHolderForAdapterPosition(row + 1).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pointsMall() throws Exception {
        StandInServer server = server();
        com.bumptech.glide.Glide.tearDown();
        // The balance is set before login, and the header later shows 20 as the exchangeable
        // amount.
        server.setBalance("13800000020", 30, 10);
        login(server, "13800000020");
        MallActivity mall = openMall(HomeTest.startHome());
        assertEquals("积分商城", ((TextView) mall.findViewById(R.id.tv_mine_title)).getText().toString());
        // Four or more items means the header and the loaded rows are all present before the
        // header is read.
        waitFor(() -> grid(mall).getAdapter().getItemCount() >= 4);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains(HomeTest.LIST + "兑换&pageNo=1&pageSize=10")));
        View header = grid(mall).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("可兑铜板余额：20", ((TextView) header.findViewById(R.id.img_chongzhi)).getText().toString());
        // waitClock advances time until the banner image has been requested, so the header's
        // loading is done before the recharge button is tapped.
        waitClock(() -> server.requests().contains("GET /banner/banner1.png"));
        header.findViewById(R.id.img_chongzhi2).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openMachineFromLists() {
        server();
        MainActivity main = HomeTest.startHome();
        // The first home tab must hold a full page of ten dolls before row 0 is tapped.
        waitFor(() -> HomeTest.tab(main, 0).dollList.size() == 10);
        Intent play = tap(main, HomeTest.grid(main), 0);
        assertEquals(CatchDollKotlinCustomActivity.class.getName(), play.getComponent().getClassName());
        // The first home row opens the play screen with machine 1 and its image path. The mall's
        // first row instead opens the exchange screen with machine 7.
        assertEquals(1, play.getIntExtra("machineId", 0));
        assertEquals("img/m1.png", play.getStringExtra("imagePath"));

        MallActivity mall = openMall(main);
        waitFor(() -> grid(mall).getAdapter().getItemCount() >= 4);
        Intent exchange = tap(mall, grid(mall), 0);
        assertEquals(CatchDollKotlinCustomExchangeActivity.class.getName(), exchange.getComponent().getClassName());
        assertEquals(7, exchange.getIntExtra("machineId", 0));
    }
}
