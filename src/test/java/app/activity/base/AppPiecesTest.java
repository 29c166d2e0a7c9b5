package app.activity.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.util.DialogHelper;
import app.util.EventReporter;
import app.util.ImageLoader;
import app.util.KeyHelper;
import app.util.UserManager;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.TestSupport;
import com.calviza.yifenqian.me.CatchDollAgreeActivity;
import com.calviza.yifenqian.splash.LoginListActiviy;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import events.ProgressEvent;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppPiecesTest {

    /**
     * Captures getExtraData() inside initData, which proves the bundle is already there before the
     * layout is set.
     */
    public static class ExtrasAtInit extends BaseActivity {
        Bundle atInit;
        @Override public void initData() { atInit = getExtraData(); setContentLayoutId(R.layout.activity_splash); }
    }

    @Test
    public void baseActivityHandsOnTheDataBundleAndOpensLogin() {
        Bundle data = new Bundle();
        data.putInt("k", 1);
        // The extras travel nested under the "data" key, which getExtraData unwraps.
        Intent intent = new Intent().putExtra("data", data);
        CatchDollAgreeActivity activity = Robolectric.buildActivity(CatchDollAgreeActivity.class, intent).setup().get();
        assertEquals(1, activity.getExtraData().getInt("k"));
        assertEquals(1, Robolectric.buildActivity(ExtrasAtInit.class, intent).setup().get().atInit.getInt("k"));
        activity.launchLoginActivity();
        assertEquals(LoginListActiviy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomDialogCallsTheListenerOnceAndCloses() {
        CatchDollAgreeActivity activity = Robolectric.buildActivity(CatchDollAgreeActivity.class).setup().get();
        // calls[0] counts cancels and calls[1] counts confirms.
        int[] calls = new int[2];
        DialogHelper.getInstance().showDialog(activity, R.layout.dialog_logout);
        DialogHelper.getInstance().setListener(new DialogHelper.DialogListener() {
            public void onCancel() { calls[0]++; }
            public void onConfirm() { calls[1]++; }
        });
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertArrayEquals(new int[] {0, 1}, calls);
        assertFalse(dialog.isShowing());
        // A fresh dialog confirmed again leaves the counts at {0, 1}: the listener set before the
        // first confirm is not called a second time.
        DialogHelper.getInstance().showDialog(activity, R.layout.dialog_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertArrayEquals(new int[] {0, 1}, calls);
    }

    public static class Collector {
        final List<Object> events = new ArrayList<>();
        @Subscribe public void on(String s) { events.add(s); }
        @Subscribe public void on(ProgressEvent e) { events.add(e); }
    }

    @Test
    public void eventReporterPostsToSubscribers() {
        Collector collector = new Collector();
        EventBus.getDefault().register(collector);
        // Both posts are delivered on this thread before the calls return, so the collector holds
        // them before it unregisters; the String comes first.
        EventReporter.INSTANCE.sendCatchResult();
        EventReporter.INSTANCE.sendProgressEvent(40);
        EventBus.getDefault().unregister(collector);
        assertEquals("catchResult", collector.events.get(0));
        assertEquals(2, collector.events.size());
    }

    @Test
    public void imageLoaderPrefixesRelativePathsWithTheImageHost() {
        StandInServer server = TestSupport.server();
        CatchDollAgreeActivity activity = Robolectric.buildActivity(CatchDollAgreeActivity.class).setup().get();
        android.widget.ImageView view = new android.widget.ImageView(activity);
        // A fixed 10 by 10 size gives the image load a target size without a layout pass.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(10, 10));
        ImageLoader.INSTANCE.loadImage(activity, "a.png", view);
        TestSupport.waitForRequest(server, "GET /a.png");
    }

    @Test
    public void keyMaterialIsTheDigestCutToTwentyBytes() throws Exception {
        UserManager.setDeviceNo("dev-1");
        // SHA-256 yields 32 bytes; getKeyBytes must equal the first 20 bytes of the digest of
        // "dev-1", and hashId must equal all 32.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest("dev-1".getBytes("UTF-8"));
        assertArrayEquals(Arrays.copyOf(sha, 20), KeyHelper.INSTANCE.getKeyBytes());
        assertArrayEquals(sha, KeyHelper.INSTANCE.hashId("dev-1"));
    }
}
