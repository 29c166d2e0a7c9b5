/*
 * Butter Knife binding that assigns the activity's four annotated view fields from a root view and
 * clears them again on unbind.
 */
package com.calviza.yifenqian.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calviza.yifenqian.R;

public class AddWechatActivity_ViewBinding implements Unbinder {
  private AddWechatActivity target;

  /**
   * Each lookup throws, naming the field, if the id is missing or the view has the wrong type, so
   * the layout must contain all four views.
   */
  public AddWechatActivity_ViewBinding(AddWechatActivity target, View source) {
    this.target = target;

    target.llBase = Utils.findRequiredViewAsType(source, R.id.ll_base, "field 'llBase'", LinearLayout.class);
    target.txtReward = Utils.findRequiredViewAsType(source, R.id.txt_reward, "field 'txtReward'", TextView.class);
    target.imgQrCode = Utils.findRequiredViewAsType(source, R.id.img_qr_code, "field 'imgQrCode'", ImageView.class);
    target.txtDescnow = Utils.findRequiredViewAsType(source, R.id.txt_desc_now, "field 'txtDescnow'", TextView.class);
  }

  @Override
  public void unbind() {
    AddWechatActivity target = this.target;
    // unbind may run only once. The target is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBase = null;
    target.txtReward = null;
    target.imgQrCode = null;
    target.txtDescnow = null;
  }
}
