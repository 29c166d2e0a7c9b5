/*
 * Robolectric tests of the delivery-address list reached from the Me page and of the add/edit
 * screen it opens. addressList logs in and waits for the list's first load. pickArea waits until
 * the region data has been requested, then confirms the picker's default entries. save fills the
 * three fields and taps save, so validation toasts and the server's request log can be checked
 * after each call. DollsTest helpers open screens from Me, follow started intents and read row
 * text.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.waitFor;
import static com.calviza.yifenqian.TestSupport.waitForRequest;
import static com.calviza.yifenqian.me.DollsTest.fromMe;
import static com.calviza.yifenqian.me.DollsTest.next;
import static com.calviza.yifenqian.me.DollsTest.row;
import static com.calviza.yifenqian.me.DollsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.splash.LoginListActiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** Opens the address list from Me and waits for its first reply to be shown. */
    static DelivertAdressActivity addressList(StandInServer server, int rows) throws Exception {
        TestSupport.login(server, DollsTest.PHONE);
        DelivertAdressActivity list = Robolectric.buildActivity(DelivertAdressActivity.class,
                fromMe(R.id.deliver_address)).setup().get();
        // With zero rows it waits for the empty-state view. Otherwise it waits until the
        // RecyclerView has laid out exactly that many children.
        waitFor(() -> rows == 0 ? list.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE
                : ((RecyclerView) list.findViewById(R.id.adr_list)).getChildCount() == rows);
        return list;
    }

    /** Taps the region chooser once the areas are in and confirms the picker's first entries. */
    static void pickArea(StandInServer server, View chooser) {
        // A click before the areas arrive may show nothing, so the click is repeated inside
        // waitFor until a dialog is actually showing.
        waitForRequest(server, "core/adminAreas/all");
        waitFor(() -> {
            chooser.performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // Confirming without scrolling keeps the first entry of each column. Those ids are the
        // province, city and district ids seen in the saved requests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's callback, which writes the chosen region into the chooser
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void save(PushAddressActivity push, String name, String phone, String detail) {
        ((EditText) push.findViewById(R.id.addr_et_name)).setText(name);
        ((EditText) push.findViewById(R.id.addr_et_phone)).setText(phone);
        ((EditText) push.findViewById(R.id.addr_et_address)).setText(detail);
        // Validation runs before any request, so a rejected field sets its toast synchronously and
        // the caller can read it right away.
        push.findViewById(R.id.mine_tv_loginout).performClick();
    }

    @Test
    public void emptyListThenAdd() throws Exception {
        StandInServer server = TestSupport.server();
        DelivertAdressActivity list = addressList(server, 0);
        assertEquals("添加地址", text(list, R.id.tv_mine_title));
        pickArea(server, list.findViewById(R.id.tv_address_choose_deliver));
        // With no addresses, the list screen shows its own region chooser under the add title. The
        // title changes once an address exists.
        assertEquals("浙江省 杭州市 西湖区", text(list, R.id.tv_address_choose_deliver));
        list.findViewById(R.id.add_address_btn).performClick();
        PushAddressActivity push = next(list, PushAddressActivity.class);
        // The checks run in order, all before any region is picked on this screen: empty name,
        // then a 7-digit phone, then a detail that is only a space, which counts as empty.
        save(push, "", "13812345678", "x");
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        save(push, "张三", "1381234", "x");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        save(push, "张三", "13812345678", " ");
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        pickArea(server, push.findViewById(R.id.tv_address_choose));
        ((CheckBox) push.findViewById(R.id.set_defualt_acct)).setChecked(true);
        save(push, "张三", "13812345678", "文三路1号");
        waitFor(() -> "亲，恭喜你添加成功喽".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("POST /zhuawawa/front/memberAddress/addAddress?address=文三路1号&city.id=330100"
                + "&consigneeName=张三&contactNO=13812345678&district.id=330106&province.id=330000&isDefault=YES&platformType=ANDROID"));
        // The add screen finishes only after a delay, so one second of looper time is run before
        // checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(push.isFinishing());
        // The list reloads and shows the new address.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.adr_list)).getChildCount() == 1);
        assertEquals("收货地址", text(list, R.id.tv_mine_title));
        // The full address joins province, city, district and detail with no spaces, unlike the
        // chooser text.
        assertEquals("浙江省杭州市西湖区文三路1号", text(row(list, R.id.adr_list, 0), R.id.address_full));
    }

    @Test
    public void editFromTheList() throws Exception {
        StandInServer server = TestSupport.server();
        TestSupport.login(server, DollsTest.PHONE);
        DollsTest.addAddress("张三", "YES");
        DelivertAdressActivity list = addressList(server, 1);
        // An address saved with YES shows the default marker in its row.
        assertEquals(View.VISIBLE, row(list, R.id.adr_list, 0).findViewById(R.id.address_default).getVisibility());
        row(list, R.id.adr_list, 0).performClick();
        PushAddressActivity push = next(list, PushAddressActivity.class);
        waitFor(() -> "张三".equals(text(push, R.id.addr_et_name)));
        assertEquals("浙江省杭州市西湖区", text(push, R.id.tv_address_choose));
        // The default checkbox is hidden while editing, and the modify request carries id=1 and no
        // isDefault.
        assertEquals(View.GONE, push.findViewById(R.id.set_def_check).getVisibility());
        save(push, "李四", "13812345679", "x路1号");
        waitFor(() -> "亲，恭喜你修改成功喽".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("POST /zhuawawa/front/memberAddress/modifyAddress?address=x路1号&city.id=330100"
                + "&consigneeName=李四&contactNO=13812345679&district.id=330106&province.id=330000&id=1&platformType=ANDROID"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "李四".equals(text(row(list, R.id.adr_list, 0), R.id.address_name)));
    }

    @Test
    public void editSavesWhenTheAddressFailedToLoad() throws Exception {
        StandInServer server = TestSupport.server();
        TestSupport.login(server, DollsTest.PHONE);
        DollsTest.addAddress("张三", "YES");
        DelivertAdressActivity list = addressList(server, 1);
        // The edit screen fetches the address itself. When that fetch fails it shows the server's
        // message, but the form stays usable.
        server.failNext("front/memberAddress/getAddress", "1001", "查询失败");
        row(list, R.id.adr_list, 0).performClick();
        PushAddressActivity push = next(list, PushAddressActivity.class);
        waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was loaded, so the region must be picked again before saving. The request then
        // matches the normal edit exactly.
        pickArea(server, push.findViewById(R.id.tv_address_choose));
        save(push, "李四", "13812345679", "x路1号");
        waitFor(() -> "亲，恭喜你修改成功喽".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requests().contains("POST /zhuawawa/front/memberAddress/modifyAddress?address=x路1号&city.id=330100"
                + "&consigneeName=李四&contactNO=13812345679&district.id=330106&province.id=330000&id=1&platformType=ANDROID"));
    }

    @Test
    public void failedAndExpiredLists() throws Exception {
        StandInServer server = TestSupport.server();
        // failNext applies to the next matching list request, so the login that follows is not
        // affected.
        server.failNext("front/memberAddress/userAddress", "1001", "查询失败");
        TestSupport.login(server, DollsTest.PHONE);
        Robolectric.buildActivity(DelivertAdressActivity.class, fromMe(R.id.deliver_address)).setup();
        waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
        // After reset the earlier login no longer counts. The second list load is therefore
        // treated as logged out, and the screen finishes and opens the login list.
        server.reset();
        DelivertAdressActivity list = Robolectric.buildActivity(DelivertAdressActivity.class, fromMe(R.id.deliver_address)).setup().get();
        waitFor(list::isFinishing);
        assertEquals(LoginListActiviy.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
