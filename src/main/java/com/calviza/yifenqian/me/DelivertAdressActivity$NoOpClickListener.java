package com.calviza.yifenqian.me;

import android.view.View;

/**
 * Swallows clicks on the title-bar action until showAddressList installs the add action.
 */
public final class DelivertAdressActivity$NoOpClickListener implements View.OnClickListener {
    DelivertAdressActivity$NoOpClickListener() {}

    @Override
    public void onClick(View view) {}
}
