/*
 * Robolectric tests of the customer-service chat: opening it from the home screen, paging its
 * history, sending text and pictures, and the full-screen image viewer. openChat sets the server
 * and userId fields, which seen and the request checks read later. It logs in, adds service
 * replies on the server and launches ChatActivity with the intent the home button produced. It
 * then waits until the first page has been requested and handled. Picked pictures are copies of
 * app resources, so uploaded bytes can be compared with what the server serves back.
 */
package com.calviza.yifenqian.me;

import static com.calviza.yifenqian.TestSupport.waitFor;
import static com.calviza.yifenqian.TestSupport.waitForRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.hpage.MainActivity;
import com.calviza.yifenqian.splash.LoginListActiviy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final String SENT = "发送成功，客服可能15分钟内回复";
    private StandInServer server;
    private int userId;

    /** Home, then the 客服 button, as the user reaches the chat. */
    private Intent kefuIntent() {
        // MainActivity is built only to obtain the intent its button starts, so ChatActivity gets
        // the same extras the app gives it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnkefu).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Logs in, opens the chat and waits for its first page. */
    private ChatActivity openChat(int serviceReplies) throws Exception {
        server = TestSupport.server();
        userId = TestSupport.login(server, "13900000010").getUserId();
        for (int i = 0; i < serviceReplies; i++) server.addChatReply(userId, "reply " + i);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, kefuIntent()).setup().get();
        waitForRequest(server, "getMysqlData.php?pageNo=1&pageSize=20&memberid=" + userId);
        // the first page's reply is handled before anything is sent, so it can't clear a sent message
        TestSupport.waitForReplies();
        // A page holds 20 messages, so with 25 replies the first load shows 20 and the other 5
        // need a load-more.
        assertEquals(Math.min(serviceReplies, 20), chat.getChatAdapter().getData().size());
        return chat;
    }

    /** A copy of one of the app's solid-colour images (orange vbncv, blue yertyre), as a picked file. */
    private static File picture(String name) throws Exception {
        File file = File.createTempFile("pic", ".png");
        Files.copy(Path.of("src/main/res/mipmap", name + ".png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** The bytes the stand-in serves at that URL. */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private boolean seen(String text) {
        return server.requests().stream().anyMatch(r -> r.contains(text));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openShowsHistory() throws Exception {
        ChatActivity chat = openChat(2);
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.tv_mine_title)).getText().toString());
        assertTrue(((TextView) chat.findViewById(R.id.shuoming)).getText().toString().contains("13800000001"));
        // Newest entries come first, so reply 1, added last, sits at index 0.
        assertEquals("reply 1", chat.getChatAdapter().getData().get(0).getMsg());
    }

    @Test
    public void noUserGoesToLogin() {
        TestSupport.server();
        Activity chat = Robolectric.buildActivity(ChatActivity.class, kefuIntent()).setup().get();
        // With no user logged in, the screen toasts, opens the login list and finishes during
        // setup.
        assertEquals("请先登录再进行操作", toast());
        assertEquals(LoginListActiviy.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void failedLoadMoreRetriesTheSamePage() throws Exception {
        ChatActivity chat = openChat(25);
        // Scrolling to position 20, the footer after twenty items, starts the page-2 request,
        // which this failNext makes fail.
        server.failNext("/getMysqlData.php", "500", "忙");
        RecyclerView list = chat.findViewById(R.id.order_list);
        list.scrollToPosition(20);
        waitFor(() -> "忙".equals(toast()));
        list.scrollToPosition(20);
        waitFor(() -> list.findViewHolderForAdapterPosition(20) != null);
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(20).itemView;
        // After the failure the footer becomes a retry button, and tapping it loads the 5
        // remaining replies. No pageNo=3 request appears, which shows the failure did not advance
        // the page number.
        waitFor(() -> "加载失败，请点我重试".contentEquals(footer.getText()));
        footer.performClick();
        waitFor(() -> chat.getChatAdapter().getData().size() == 25);
        assertFalse(seen("pageNo=3"));
    }

    @Test
    public void sendText() throws Exception {
        ChatActivity chat = openChat(0);
        EditText field = chat.findViewById(R.id.edt_login_name);
        field.setText("你好 ");
        chat.findViewById(R.id.btn_fasong).performClick();
        waitFor(() -> chat.getChatAdapter().getData().size() == 1);
        assertEquals(SENT, toast());
        // The text goes to member 2 unchanged, trailing space included. The field is cleared, and
        // the message is added to the list only after the send succeeds.
        assertTrue(seen("insMysqlData.php?sendmemberid=" + userId + "&recvmemberid=2&msg=你好 &"));
        assertEquals("", field.getText().toString());
        assertEquals("你好 ", chat.getChatAdapter().getData().get(0).getMsg());
    }

    @Test
    public void sendRules() throws Exception {
        ChatActivity chat = openChat(0);
        // With an empty field the click sends nothing.
        chat.findViewById(R.id.btn_fasong).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(seen("insMysqlData"));
        server.failNext("/insMysqlData.php", "500", "x");
        ((EditText) chat.findViewById(R.id.edt_login_name)).setText("hi");
        chat.findViewById(R.id.btn_fasong).performClick();
        waitFor(() -> "发送失败".equals(toast()));
        // A failed send adds nothing to the list.
        assertEquals(0, chat.getChatAdapter().getData().size());
    }

    /** Picks the file through the image button (permission granted) and delivers it as the picker would. */
    private void pickImage(ChatActivity chat, File file) {
        // Granting the permission up front makes the button open the picker directly, skipping the
        // explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.btn_tupian).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The started intent is a chooser that wraps ACTION_PICK. The result is delivered against
        // that same chooser intent so the activity's result handler receives it.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void sendImageAndViewIt() throws Exception {
        ChatActivity chat = openChat(0);
        File orange = picture("vbncv"), blue = picture("yertyre");
        pickImage(chat, orange);
        waitFor(() -> SENT.equals(toast()));
        ShadowToast.reset();
        pickImage(chat, blue);
        waitFor(() -> SENT.equals(toast()) && chat.getChatAdapter().getData().size() == 2);
        assertTrue(seen("POST /zhuawawa/front/machine/updateMachinePicNG"));
        // Index 1 holds the first picture and index 0 the second, because newer entries go first.
        // Each upload returns a server URL, which is then sent as the chat message.
        String first = chat.getChatAdapter().getData().get(1).getMsg(), msg = chat.getChatAdapter().getData().get(0).getMsg();
        assertTrue(msg, msg.startsWith("http://127.0.0.1:18080/"));
        assertTrue(seen("msg=" + msg + "&"));
        // Fetching each URL returns exactly the bytes of the file picked for it, so the two
        // uploads were not swapped.
        assertArrayEquals(Files.readAllBytes(orange.toPath()), fetch(first));
        assertArrayEquals(Files.readAllBytes(blue.toPath()), fetch(msg));
        // J61: tapping the image row opens it full screen; back closes it.
        RecyclerView list = chat.findViewById(R.id.order_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // The viewer receives the image URL in the extra named invitationCode.
        assertEquals(msg, open.getStringExtra("invitationCode"));
        IMGActivity img = Robolectric.buildActivity(IMGActivity.class, open).setup().get();
        ImageView shown = img.findViewById(R.id.img_qr_code888);
        // waitClock advances time until the viewer shows a bitmap whose corner pixel has the
        // second picture's colour.
        TestSupport.waitClock(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF1E88E5);
        img.findViewById(R.id.iv_mine_back).performClick();
        assertTrue(img.isFinishing());
    }

    @Test
    public void imageButtonAsksForStorageAndFailedUploadIsReported() throws Exception {
        ChatActivity chat = openChat(0);
        chat.findViewById(R.id.btn_tupian).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without the permission, the button first shows an explanation dialog. Confirming it
        // requests the permission with code 10.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(10, shadowOf(chat).getLastRequestedPermission().requestCode);
        // A denied result sends the user to the app's system settings page.
        chat.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(chat).getNextStartedActivity().getAction());
        server.failNext("/zhuawawa/front/machine/updateMachinePicNG", "500", "x");
        pickImage(chat, picture("vbncv"));
        waitFor(() -> "上传失败".equals(toast()));
        ViewGroup content = chat.findViewById(android.R.id.content);
        // The loading spinner is the last child added to the content view, and it must be hidden
        // again after the failed upload.
        View spinner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(spinner instanceof ProgressBar);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void qiniuRoute() throws Exception {
        ChatActivity chat = openChat(0);
        File picture = picture("yertyre");
        // Request code 102 takes the second upload route: a GET under core/pictures and then a
        // POST of the file. It still ends in a sent message whose URL serves the same bytes.
        chat.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> SENT.equals(toast()));
        assertTrue(seen("GET /zhuawawa/core/pictures/qiniu/zhuawawa"));
        assertTrue(seen("POST /qiniu/"));
        String msg = chat.getChatAdapter().getData().get(0).getMsg();
        assertTrue(msg, msg.startsWith("http://127.0.0.1:18080/"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(msg));
    }
}
