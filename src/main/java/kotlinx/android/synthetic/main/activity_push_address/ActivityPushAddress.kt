// Stands in for the retired Kotlin Android Extensions synthetic accessors of layout/activity_push_address.xml.
package kotlinx.android.synthetic.main.activity_push_address

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.calviza.yifenqian.R

/**
 * Each property repeats findViewById on every read, and a read throws if the id is missing from
 * the content view or bound to a view of another type.
 */
val Activity.tv_address_choose: TextView get() = findViewById(R.id.tv_address_choose)
val Activity.addr_et_name: EditText get() = findViewById(R.id.addr_et_name)
val Activity.addr_et_phone: EditText get() = findViewById(R.id.addr_et_phone)
val Activity.addr_et_address: EditText get() = findViewById(R.id.addr_et_address)
val Activity.mine_tv_loginout: TextView get() = findViewById(R.id.mine_tv_loginout)
/**
 * Typed CheckBox, so its checked state can be read straight from the property.
 */
val Activity.set_defualt_acct: CheckBox get() = findViewById(R.id.set_defualt_acct)
val Activity.iv_mine_back: LinearLayout get() = findViewById(R.id.iv_mine_back)
val Activity.tv_mine_title: TextView get() = findViewById(R.id.tv_mine_title)
val Activity.set_def_check: LinearLayout get() = findViewById(R.id.set_def_check)
/**
 * Typed as a plain View, so only View methods such as setVisibility are available without a cast.
 */
val Activity.black_block: View get() = findViewById(R.id.black_block)
