/*
 * Runs a third-party sign-in through ShareSDK. login looks up the platform and installs a listener
 * that relays each of its three outcomes to the Callback on the activity's UI thread. It then asks
 * the platform for its user, which starts the flow. The callback field is read only when an answer
 * arrives, so setCallback works before or after login.
 */
package utils;

import android.app.Activity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Third-party sign-in through ShareSDK. The platform may answer on any thread; the callback always
 * runs on the main thread.
 */
public class ShareLoginHelper {

    public interface Callback {
        void onComplete(Platform platform);

        void onError(Platform platform, Throwable throwable);

        void onCancel();
    }

    /**
     * When this is null, answers are dropped; the null check runs on the UI thread inside each
     * relay.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Signs in with the platform named (e.g. Wechat.NAME) and reads its user. */
    public void login(final Activity activity, String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                // The result map is ignored; the callback receives only the Platform.
                // runOnUiThread runs the relay at once if the answer already came on the main
                // thread.
                activity.runOnUiThread(() -> {
                    if (callback != null) callback.onComplete(p);
                });
            }

            @Override
            public void onError(Platform p, int action, Throwable throwable) {
                activity.runOnUiThread(() -> {
                    if (callback != null) callback.onError(p, throwable);
                });
            }

            @Override
            public void onCancel(Platform p, int action) {
                activity.runOnUiThread(() -> {
                    if (callback != null) callback.onCancel();
                });
            }
        });
        platform.showUser(null);
    }
}
