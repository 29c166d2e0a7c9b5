/*
 * Builds the whole dialog in its constructor; showing it is left to the caller.
 */
package com.calviza.yifenqian.play.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calviza.yifenqian.R;

/**
 * Tells the player that the doll is won, with its name and the coins the round cost.
 */
public class CatchSuccessDialog extends Dialog {
    public CatchSuccessDialog(Context context, String dollName, int coin) {
        super(context);
        // Has to run before the lookups below, which find their views in this layout.
        setContentView(R.layout.dialog_catch_success);
        ((TextView) findViewById(R.id.txt_success_doll)).setText("恭喜获得 " + dollName);
        ((TextView) findViewById(R.id.txt_success_coin)).setText("消耗 " + coin + " 铜板");
        // OK only dismisses. With dollName "兔子" and coin 10, the texts read "恭喜获得 兔子" and "消耗 10
        // 铜板".
        findViewById(R.id.btn_success_ok).setOnClickListener(v -> dismiss());
    }
}
