/*
 * Shows bottom-style confirm dialogs from an inflated layout through one lazily created shared
 * instance. showDialog and showDialogWithListener wire the layout's cancel and confirm views to
 * dismiss the dialog and then call the shared listener, which callers attach with setListener
 * after showing. showClearCacheDialog ignores the listener: on confirm it clears the cache itself
 * and updates an optional size label.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.ResetApplication;

public class DialogHelper {

    public interface DialogListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Created on the first getInstance call, which is synchronized so that concurrent first calls
     * still share one object.
     */
    private static DialogHelper instance;
    private Context context;

    /**
     * Read only when a button is clicked, so setListener takes effect even after the dialog is
     * shown. Each show clears it, so a dialog never calls an earlier screen's listener; with null,
     * the buttons only dismiss.
     */
    private DialogListener listener;

    private DialogHelper() {

    }

    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * 弹框，可选回调，返回单例
     */
    public DialogHelper showDialogWithListener(Context context, int layoutRes) {
        // Each call overwrites the shared context and listener. Buttons of a dialog that is still
        // open call whichever listener was set last, since all dialogs read the same field.
        this.context = context;
        this.listener = null;
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        // layoutRes must contain views with both ids; otherwise findViewById returns null and
        // setting the click listener throws.
        final TextView cancel = contentView.findViewById(R.id.tv_dialog_cancle);
        final TextView confirm = contentView.findViewById(R.id.tv_dialog_confirm);
        dialog.setContentView(contentView);
        // Outside touches don't close the dialog, but the back key still cancels it by default,
        // and then neither callback runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal happens before the callback, so the dialog is closed even if the
                // callback throws.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Returning the shared instance lets the caller chain setListener onto this call.
        return instance;
    }


    /**
     * 弹框，带回调
     */
    public void showDialog(Context context, int layoutRes) {
        this.context = context;
        // Same flow as showDialogWithListener but with no return value, so the listener must be
        // attached with a separate setListener call.
        this.listener = null;
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        final TextView cancel = contentView.findViewById(R.id.tv_dialog_cancle);
        final TextView confirm = contentView.findViewById(R.id.tv_dialog_confirm);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }


    /**
     * 清除数据弹框
     */
    public void showClearCacheDialog(final Context context, int layoutRes, final TextView tv_cache) {
        // The listener is neither cleared nor called by this dialog.
        this.context = context;
        final Dialog dialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        final TextView cancel = contentView.findViewById(R.id.tv_dialog_cancle);
        final TextView confirm = contentView.findViewById(R.id.tv_dialog_confirm);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Clears through the application object rather than the passed context, so the
                // clear does not depend on the screen that showed the dialog.
                CacheManager.clearCache(ResetApplication.getInstance());
                if (null != tv_cache) {
                    // Sets the label to zero directly rather than measuring the cache again;
                    // tv_cache may be null when there is no label to update.
                    tv_cache.setText("0.0MB");
                }
                Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }


}
