// Stand-in for ShareSDK's WeChat platform (not served by any registry): only the members this app calls.
package cn.sharesdk.wechat.friends;

/**
 * Only the name constant, while ShareSDK's Wechat is a Platform subclass.
 */
public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
