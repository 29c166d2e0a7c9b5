// Stands in for the retired Kotlin Android Extensions synthetic accessors of layout/activity_recharge.xml.
package kotlinx.android.synthetic.main.activity_recharge

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.calviza.yifenqian.R

/**
 * The three title-bar names also exist in two other layout packages; only the imported one is in
 * scope, and each read runs findViewById again.
 */
val Activity.tv_mine_title: TextView get() = findViewById(R.id.tv_mine_title)
val Activity.mine_tv_loginout: TextView get() = findViewById(R.id.mine_tv_loginout)
val Activity.iv_mine_back: LinearLayout get() = findViewById(R.id.iv_mine_back)
val Activity.chongzhiguanwei: TextView get() = findViewById(R.id.chongzhiguanwei)
/**
 * Typed FrameLayout, so a view of another class under this id throws ClassCastException on read.
 */
val Activity.fl_loading: FrameLayout get() = findViewById(R.id.fl_loading)
