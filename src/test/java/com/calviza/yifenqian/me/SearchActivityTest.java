/*
 * Walks the search flow from the home header's search field to SearchActivity and on to a machine
 * screen. An empty query is refused with a toast and starts nothing. A query starts
 * SearchActivity, which requests machineSearchListFull with the key as Key and pageSize 10 and
 * shows matches in a grid. Clicking a grid item opens the exchange screen with that machine's id.
 * Finally the screen is rebuilt from the same intent with the next search failing, to show that
 * the server's message is toasted.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.bean.DollBean;
import com.calviza.yifenqian.hpage.HomeTest;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.play.CatchDollKotlinCustomExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchMachinesByName() {
        StandInServer server = server();
        MainActivity main = HomeTest.startHome();
        EditText field = HomeTest.header(main).findViewById(R.id.edt_soukey);
        field.performClick();
        assertTrue(field.isFocusable());
        // IME_ACTION_DONE submits the search. With the field empty it produces the product-name
        // toast, and no activity is recorded.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        field.setText("熊");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("搜索结果", ((TextView) search.findViewById(R.id.tv_mine_title)).getText().toString());
        RecyclerView grid = search.findViewById(R.id.check_doll_list);
        waitFor(() -> grid.getAdapter().getItemCount() >= 2);
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("machineSearchListFull?filter=1&Key=熊&pageNo=1&pageSize=10")));
        // Position 1 is read from the adapter data, so its name can be checked before the grid has
        // laid anything out.
        assertEquals("熊猫公仔（兑换）", ((DollBean) ((com.chad.library.adapter.base.BaseQuickAdapter) grid.getAdapter()).getData().get(1)).getName());
        // The grid is laid out lazily under Robolectric, so the test waits for the holder at
        // position 1 before clicking it. That click starts the exchange screen with machineId 7.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(CatchDollKotlinCustomExchangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("machineId", 0));

        server.failNext("front/machine/machineSearchListFull", "1001", "搜索失败");
        Robolectric.buildActivity(SearchActivity.class, intent).setup();
        waitFor(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
