// Stand-in for ShareSDK (not served by any registry; a sign-in service, not rebuilt): only the members this app calls.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out platforms. No real sign-in happens: a platform completes only with the identity that a
 * run or test gave it through {@link #setIdentity}, and reports an error otherwise.
 */
public final class ShareSDK {

    static final Map<String, Map<String, String>> IDENTITIES = new HashMap<>();

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    /**
     * Run/test hook: the identity that platform {@code name} signs in with, keyed "userId",
     * "userName", "userIcon", "userGender" and any other field (e.g. "unionid"); null removes it.
     */
    public static synchronized void setIdentity(String name, Map<String, String> identity) {
        if (identity == null) {
            IDENTITIES.remove(name);
        } else {
            IDENTITIES.put(name, new HashMap<>(identity));
        }
    }
}
