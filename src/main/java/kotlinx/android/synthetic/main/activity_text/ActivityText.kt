// Bindings of layout/activity_text.xml, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_text

import android.app.Activity
import android.widget.EditText
import com.yj.led.widget.MyTextView
import android.widget.TextView
import android.view.View
import com.yj.led.R

/**
 * Typed EditText, so getText returns an Editable that can be changed in place.
 */
val Activity.et_text: EditText get() = findViewById(R.id.et_text)
val Activity.ll_speed: View get() = findViewById(R.id.ll_speed)
/**
 * Typed MyTextView, so the layout must declare that class for this id, or reading it throws
 * ClassCastException.
 */
val Activity.tv_show_text: MyTextView get() = findViewById(R.id.tv_show_text)
val Activity.tv_text_font: TextView get() = findViewById(R.id.tv_text_font)
val Activity.tv_text_size: TextView get() = findViewById(R.id.tv_text_size)
