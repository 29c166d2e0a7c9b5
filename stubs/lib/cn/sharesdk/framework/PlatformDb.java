// Stand-in for ShareSDK (not served by any registry; a sign-in service, not rebuilt): only the members this app calls.
package cn.sharesdk.framework;

import java.util.Map;

/** The signed-in user's fields on one platform. */
public class PlatformDb {

    private final String platformName;
    private final Map<String, String> fields;

    PlatformDb(String platformName, Map<String, String> fields) {
        this.platformName = platformName;
        this.fields = fields;
    }

    public String get(String key) {
        return fields.get(key);
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserName() {
        return get("userName");
    }

    public String getUserIcon() {
        return get("userIcon");
    }

    public String getUserGender() {
        return get("userGender");
    }

    public String getPlatformNname() {
        return platformName;
    }
}
