/*
 * Guards against double submission: a tap disables the view, and a task posted to the view's own
 * message queue enables it again once the interval has passed.
 */
package util;

import android.view.View;

/**
 * 防止重复提交
 */
public final class ClickUtils {
    private static final long SUBMIT_INTERVAL = 1000;

    private ClickUtils() {}

    /**
     * 提交后按钮暂不可点，一秒后恢复
     */
    public static void onSubmitClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, SUBMIT_INTERVAL);
    }
}
