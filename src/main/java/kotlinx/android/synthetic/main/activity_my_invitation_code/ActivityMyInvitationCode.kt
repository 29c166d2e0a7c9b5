// Stands in for the retired Kotlin Android Extensions synthetic accessors of layout/activity_my_invitation_code.xml.
package kotlinx.android.synthetic.main.activity_my_invitation_code

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calviza.yifenqian.R

/**
 * Each read repeats the findViewById lookup, so store the result when a view is used many times.
 */
val Activity.ll_base: LinearLayout get() = findViewById(R.id.ll_base)
val Activity.txt_invitation_code: TextView get() = findViewById(R.id.txt_invitation_code)
/**
 * Typed ImageView, so the view under img_qr_code must be an ImageView or a subclass, or the read
 * throws ClassCastException.
 */
val Activity.img_qr_code: ImageView get() = findViewById(R.id.img_qr_code)
val Activity.txt_rewarda: TextView get() = findViewById(R.id.txt_rewarda)
val Activity.txt_maxThreshold: TextView get() = findViewById(R.id.txt_maxThreshold)
