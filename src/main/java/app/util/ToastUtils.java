/*
 * Shows a short toast with the application context, running it directly on the main thread and
 * posting it there from any other thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calviza.yifenqian.ResetApplication;

/**
 * Toast提示，可在任意线程调用
 */
public final class ToastUtils {
    private ToastUtils() {}

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ResetApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // The Handler is bound to the main looper, so the toast is made there whichever thread
            // called.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ResetApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
