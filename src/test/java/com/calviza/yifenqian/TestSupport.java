package com.calviza.yifenqian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import app.util.UserManager;
import com.calviza.yifenqian.hpage.bean.PersonalBean;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;

import stubserver.StandInServer;

/** Shared test steps: the stand-in server, waiting for replies, and a session made through the login calls. */
public final class TestSupport {
    private TestSupport() {}

    /** The stand-in server, started once, with its state reset for the calling test. */
    public static StandInServer server() {
        StandInServer server = StandInServer.get();
        // A previous test's replies still on their way are let through, then dropped unheard.
        long end = System.currentTimeMillis() + 5000;
        // The wait is capped at 5 s and polls every 20 ms.
        while (System.currentTimeMillis() < end && running() > 0) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
        // and a new event bus, whose main-thread poster no dropped message left waiting
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        server.reset();
        return server;
    }

    /** Calls still on their way, on both of the app's OkHttp clients. */
    private static int running() {
        int calls = 0;
        for (String client : new String[]{"okHttpClient", "okHttpNoCacheClient"}) {
            // Reads the static client fields by name; a client not built yet counts as zero calls.
            OkHttpClient c = ReflectionHelpers.getStaticField(RetrofitService.class, client);
            calls += c == null ? 0 : c.dispatcher().runningCallsCount();
        }
        return calls;
    }

    /** Runs the main looper until the condition holds; replies arrive on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Waits at most 10 s of wall time, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check handles replies posted since the last poll, so the
            // condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Once the deadline passes, the assertion ends the test with "timed out" instead of
            // looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Like waitFor, but lets the clock run, for the image loads that wait for frames. */
    public static void waitClock(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll moves the looper clock 100 ms, so a 3 s delay passes in about 30 polls.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Waits until no call is on its way, then handles the replies they posted to the main looper. */
    public static void waitForReplies() {
        waitFor(() -> running() == 0);
        // A call stops counting as running before the reply it posted to the main looper is
        // handled, hence the extra idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the stand-in has seen a request whose line contains the text. */
    public static void waitForRequest(StandInServer server, String text) {
        waitFor(() -> server.requests().stream().anyMatch(r -> r.contains(text)));
    }

    /** Logs the phone in through the app's own Api (SMS code, then ums/login) and stores the user as the login screen does. */
    public static PersonalBean login(StandInServer server, String phone) throws Exception {
        RetrofitService.createAPINoCache().getPhoneNum(phone, "LOGIN").execute();
        HttpResult<PersonalBean> result = RetrofitService.createAPINoCache()
                .login(phone, "DYNAMIC", server.smsCode(phone)).execute().body();
        // Saved through UserManager, as the login screen does, so screens built afterwards see
        // this user.
        UserManager.savePersonalInfo(result.getResultData());
        return result.getResultData();
    }
}
