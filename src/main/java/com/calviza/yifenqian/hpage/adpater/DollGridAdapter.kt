/*
 * Binds each DollBean into a grid cell, setting the status label and its color, padding that
 * alternates by cell index, a square image, and the name and coin text. The first bind waits for a
 * global layout pass to measure the image view, sets its height equal to its width and stores that
 * size in adapter fields. Later binds apply the stored size directly. Both paths load the image 50
 * ms later, first resolving relative paths against the configured base URL, and only if the
 * hosting Activity is still alive.
 */
package com.calviza.yifenqian.hpage.adpater

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.util.DensityUtils
import app.util.GlideImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.calviza.yifenqian.R
import com.calviza.yifenqian.ResetApplication
import com.calviza.yifenqian.bean.DollBean

class DollGridAdapter : BaseQuickAdapter<DollBean, BaseViewHolder>(R.layout.hp_grid_item) {
    /**
     * Width and height are cached from the first measured image view and shared by every later
     * bind; both hold the measured width.
     */
    var width: Int = 0
    var height: Int = 0
    /**
     * Stays false until the first global layout callback runs. It selects the measuring path or
     * the cached-size path.
     */
    var measured: Boolean? = false
    override fun convert(helper: BaseViewHolder, item: DollBean?) {
        var root = helper.getView<LinearLayout>(R.id.root)
        var root1 = helper.getView<LinearLayout>(R.id.root1)

        root.setBackgroundColor(Color.parseColor("#F9F9F9"))
        root1.setBackgroundColor(Color.parseColor("#F9F9F9"))
        var status = helper.getView<TextView>(R.id.status)
        // Only the exact status "IN_USE" gives the in-use text and color; any other status, or a
        // null item, shows the idle text.
        if (item != null&&"IN_USE".equals(item.status)) {
            status.setText("使用中")
            status.setTextColor(mContext.resources.getColor(R.color.yyviewfinder_laseryy))
        } else {
            status.setText("空闲中")
            status.setTextColor(mContext.resources.getColor(R.color.yygreenyy1))
        }
        if (item != null) {
            // Names containing "兑换" hide the status label; other names show it again, since a
            // recycled view holder may have hidden it.
            if (item.name.contains("兑换")) {
                status.setVisibility(View.GONE)
            } else {
                status.setVisibility(View.VISIBLE)
            }
        }
        // The header row is not a cell, so the parity counts from the first cell.
        var layoutPosition = helper.getLayoutPosition() - headerLayoutCount;

        Log.i("test", " layoutPosition: " + (layoutPosition))

        // Cell index 0, 2, 4 gives (0+1)%2 == 1 and takes 4 dp right and bottom padding; index 1,
        // 3 takes 4 dp left and bottom padding instead.
        if (((layoutPosition + 1) % 2 == 1)) {
            root.setPadding(
                0,
                0,
                DensityUtils.dp2px(mContext, 4f),
                DensityUtils.dp2px(mContext, 4f)
            )
        } else {
            root.setPadding(
                DensityUtils.dp2px(mContext, 4f),
                0,
                0,
                DensityUtils.dp2px(mContext, 4f)
            )

        }


        val doll = helper.getView<RoundedImageView>(R.id.img_bg)
        doll.setPadding(25, 15, 0, 0)
        if (measured == false) {
            val observer = doll.getViewTreeObserver();
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removing the listener first keeps the sizing from running again on later
                    // layout passes.
                    doll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    val params = doll.getLayoutParams();
                    // Copying the measured width into the height makes the image square, for
                    // example 160 px by 160 px.
                    params.height = doll.measuredWidth;
                    this@DollGridAdapter.width = doll.measuredWidth;
                    this@DollGridAdapter.height = doll.measuredWidth;
                    doll.setLayoutParams(params)
                    measured = true
                    val imageUrl = item!!.imagePath
                    //延迟50毫秒加载图片
                    doll.postDelayed({
                        if (!TextUtils.isEmpty(imageUrl)) {
                            val absolutePath =
                                if (!imageUrl.startsWith("http")) app.util.AppConfig.imageBaseUrl() + imageUrl else imageUrl
                            if (mContext != null) {
                                // The cast requires the adapter's context to be an Activity.
                                val activity = mContext as Activity
                                // The load runs 50 ms after posting, so it is skipped if the
                                // Activity has started finishing or is destroyed by then.
                                if (!isActivityInvalid(activity)) {
                                    GlideImageLoader.getInstance()
                                        .loadImage(activity, absolutePath, doll)
                                }
                            }
                        }
                    }, 50)
                }
            };
            observer.addOnGlobalLayoutListener(listener);
        } else {
            // The cached size is applied only once a positive size has been measured.
            if (width > 0 || height > 0) {
                doll.setLayoutParams(FrameLayout.LayoutParams(width, height))
            }
            val imageUrl = item!!.imagePath
            //延迟50毫秒加载图片
            doll.postDelayed({
                if (!TextUtils.isEmpty(imageUrl)) {
                    val absolutePath =
                        if (!imageUrl.startsWith("http")) app.util.AppConfig.imageBaseUrl() + imageUrl else imageUrl
                    if (mContext != null) {
                        val activity = mContext as Activity
                        if (!isActivityInvalid(activity)) {
                            GlideImageLoader.getInstance()
                                .loadImage(activity, absolutePath, doll)
                        }
                    }
                }
            }, 50)
        }
        var roomName = helper.getView<TextView>(R.id.room_name)
        if ("front/member/tabdot?dotid=988988".contains("988995")) {
            var openYinliu = ResetApplication.getConfig("vivo_open_yinliu_yy", "0");

            if ("0".equals(openYinliu)) {
                var hasFreeTag = item!!.name.contains("本免费");
                if (hasFreeTag) {
                    var substring = item.name.substring(item.name.indexOf("本免费"))
                    item.name = substring
                }
            }
        }
        roomName.setText(item!!.name)
        var diaCount = helper.getView<TextView>(R.id.dia_count)
        // The coin amount is shown as an integer.
        var coin = item.coin.toInt()
        // Only names containing the full-width "（兑换" get the "铜板" suffix on the coin count.
        var isExchange = item.name.contains("（兑换");
        if (isExchange) {
            diaCount.setText("${coin}" + "铜板")
        } else
            diaCount.setText("${coin}")

        // This replaces the name set above, removing the "（兑换）" marker from the displayed text.
        roomName.setText(item.name.replace("（兑换）", ""))
    }

    /**
     * Returns true when the Activity is null, finishing or destroyed.
     */
    fun isActivityInvalid(mActivity: Activity?): Boolean {
        return mActivity == null || mActivity.isFinishing || mActivity.isDestroyed
    }
}
