// Stands in for the retired Kotlin Android Extensions synthetic accessors of layout/activity_dispatch_doll.xml.
package kotlinx.android.synthetic.main.activity_dispatch_doll

import android.app.Activity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calviza.yifenqian.R

/**
 * Every property here calls findViewById on each read, so nothing is cached. The id must be in the
 * current activity's content view: a missing view fails the non-null return type with a
 * NullPointerException, and a view of another class throws ClassCastException.
 */
val Activity.recycler_doll: RecyclerView get() = findViewById(R.id.recycler_doll)
val Activity.txt_hint_message: TextView get() = findViewById(R.id.txt_hint_message)
val Activity.current_diamond: TextView get() = findViewById(R.id.current_diamond)
val Activity.free_fee: TextView get() = findViewById(R.id.free_fee)
val Activity.deliver_fee: TextView get() = findViewById(R.id.deliver_fee)
val Activity.fl_adress: FrameLayout get() = findViewById(R.id.fl_adress)
val Activity.zhifupeisong_btn: TextView get() = findViewById(R.id.zhifupeisong_btn)
/**
 * iv_mine_back, tv_mine_title and mine_tv_loginout are also declared in the activity_push_address
 * and activity_recharge packages, so an activity can import each of these names from only one of
 * them.
 */
val Activity.iv_mine_back: LinearLayout get() = findViewById(R.id.iv_mine_back)
val Activity.tv_mine_title: TextView get() = findViewById(R.id.tv_mine_title)
val Activity.mine_tv_loginout: TextView get() = findViewById(R.id.mine_tv_loginout)
val Activity.remark: EditText get() = findViewById(R.id.remark)
val Activity.ll_address: LinearLayout get() = findViewById(R.id.ll_address)
val Activity.txt_no_address: TextView get() = findViewById(R.id.txt_no_address)
val Activity.id_act: TextView get() = findViewById(R.id.id_act)
val Activity.textView: TextView get() = findViewById(R.id.textView)
val Activity.full_address: TextView get() = findViewById(R.id.full_address)
