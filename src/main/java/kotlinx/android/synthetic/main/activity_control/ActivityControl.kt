// Bindings of layout/activity_control.xml, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_control

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.view.View
import com.yj.led.R

/**
 * Every read repeats the lookup, so keep the result in a local when it is used often. A missing id
 * throws NullPointerException, and a view of another class throws ClassCastException, from the
 * getter itself.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_add_show: ImageView get() = findViewById(R.id.iv_add_show)
val Activity.iv_reset: ImageView get() = findViewById(R.id.iv_reset)
val Activity.iv_show_list_all: ImageView get() = findViewById(R.id.iv_show_list_all)
/**
 * ll_top and ll_send_or_delete are typed View, so only View members are reachable without a cast.
 */
val Activity.ll_top: View get() = findViewById(R.id.ll_top)
val Activity.ll_send_or_delete: View get() = findViewById(R.id.ll_send_or_delete)
val Activity.rc_control_show: RecyclerView get() = findViewById(R.id.rc_control_show)
val Activity.tv_tip: TextView get() = findViewById(R.id.tv_tip)
val Activity.tv_delete_all: TextView get() = findViewById(R.id.tv_delete_all)
val Activity.tv_reset: TextView get() = findViewById(R.id.tv_reset)
val Activity.tv_send_show: TextView get() = findViewById(R.id.tv_send_show)
val Activity.tv_show_list_all: TextView get() = findViewById(R.id.tv_show_list_all)
