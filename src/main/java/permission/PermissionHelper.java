/*
 * Gives one static entry point for a denied runtime permission: while the system still allows
 * asking again, it shows a toast. Otherwise it opens a dialog whose confirm button opens this
 * app's page in the system settings.
 */
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.util.ToastUtils;

/**
 * 权限被拒绝后的处理
 */
public final class PermissionHelper {

    private PermissionHelper() {}

    /**
     * 还能再次申请时提示原因；选择了不再询问时引导到应用设置页开启
     */
    public static void onDenied(final Activity activity, String permission) {
        // shouldShowRequestPermissionRationale is false both after the user chose not to be asked
        // again and before any request, so both cases reach the dialog.
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            ToastUtils.show("未获得所需权限，部分功能无法使用");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("未获得所需权限，部分功能无法使用，请到设置中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }
}
