// Bindings of layout/activity_template_text.xml, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_template_text

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.ImageView
import com.yj.led.widget.MyTemplateTextView2
import android.widget.TextView
import android.view.View
import com.yj.led.R

/**
 * Each getter repeats findViewById on every read and throws NullPointerException if the id is
 * absent from the activity's content view.
 */
val Activity.iv_base_back: View get() = findViewById(R.id.iv_base_back)
val Activity.tv_submit: View get() = findViewById(R.id.tv_submit)
val Activity.view_one: View get() = findViewById(R.id.view_one)
val Activity.view_two: View get() = findViewById(R.id.view_two)
val Activity.view_three: View get() = findViewById(R.id.view_three)
val Activity.tv_base_right: ImageView get() = findViewById(R.id.tv_base_right)
val Activity.tv_base_title: TextView get() = findViewById(R.id.tv_base_title)
/**
 * Typed as ConstraintLayout, so constraint-specific members are reachable without a cast.
 */
val Activity.cl_template_one: ConstraintLayout get() = findViewById(R.id.cl_template_one)
/**
 * The three text lines are typed MyTemplateTextView2, so the layout must use that class for these
 * ids. Otherwise reading them throws ClassCastException.
 */
val Activity.tv_top_text: MyTemplateTextView2 get() = findViewById(R.id.tv_top_text)
val Activity.tv_center_text: MyTemplateTextView2 get() = findViewById(R.id.tv_center_text)
val Activity.tv_bottom_text: MyTemplateTextView2 get() = findViewById(R.id.tv_bottom_text)
