// Stand-in for ShareSDK (not served by any registry; a sign-in service, not rebuilt): only the members this app calls.
package cn.sharesdk.framework;

import com.mob.MobSDK;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** One sign-in platform. Its db holds the signed-in identity once showUser has completed. */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name, Collections.<String, String>emptyMap());
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and reports the user to the listener; the account argument is unused. */
    public void showUser(String account) {
        Map<String, String> identity;
        synchronized (ShareSDK.class) {
            identity = ShareSDK.IDENTITIES.get(name);
        }
        if (listener == null) {
            return;
        }
        // The listener is answered synchronously from this call, with none of ShareSDK's
        // authorization through the platform's app.
        if (!MobSDK.isPolicyGranted()) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("privacy policy not granted"));
        } else if (identity == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no " + name + " account to sign in with"));
        } else {
            db = new PlatformDb(name, identity);
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(identity));
        }
    }
}
