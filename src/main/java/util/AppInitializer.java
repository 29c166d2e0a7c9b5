/*
 * Eager singleton whose init is synchronized and guarded by a flag, so concurrent or repeated
 * calls register the app with WeChat at most once per process; it uses the application context, so
 * no activity is held.
 */
package util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 同意隐私协议后的初始化，只执行一次
 */
public final class AppInitializer {
    private static final AppInitializer instance = new AppInitializer();

    private boolean initialized;

    private AppInitializer() {}

    public static AppInitializer getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // 向微信注册应用
        WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", false)
                .registerApp("YOUR_WECHAT_APP_ID");
    }
}
