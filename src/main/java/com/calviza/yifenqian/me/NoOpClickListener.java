/*
 * Click listener that does nothing; its package-private constructor means it can be created only
 * within this package.
 */
package com.calviza.yifenqian.me;

import android.view.View;

/**
 * Swallows clicks on the title-bar action until showAddressList installs the add action.
 */
public final class NoOpClickListener implements View.OnClickListener {
    NoOpClickListener() {}

    @Override
    public void onClick(View view) {}
}
