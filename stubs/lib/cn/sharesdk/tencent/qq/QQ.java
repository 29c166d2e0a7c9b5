// Stand-in for ShareSDK's QQ platform (not served by any registry): only the members this app calls.
package cn.sharesdk.tencent.qq;

/**
 * Only the name constant, while ShareSDK's QQ is a Platform subclass.
 */
public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
