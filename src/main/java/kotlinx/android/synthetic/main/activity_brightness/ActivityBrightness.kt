// Bindings of layout/activity_brightness.xml, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_brightness

import android.app.Activity
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.yj.led.R

/**
 * Each getter calls findViewById on every read and caches nothing. An id missing from the current
 * content view throws NullPointerException inside the getter.
 */
val Activity.iv_base_back: View get() = findViewById(R.id.iv_base_back)
val Activity.bg_line: View get() = findViewById(R.id.bg_line)
val Activity.brightness_add: View get() = findViewById(R.id.brightness_add)
val Activity.brightness_list: View get() = findViewById(R.id.brightness_list)
val Activity.brightness_send: View get() = findViewById(R.id.brightness_send)
/**
 * Typed as CompoundButton, so a view of another class throws ClassCastException.
 */
val Activity.brightness_toggle: CompoundButton get() = findViewById(R.id.brightness_toggle)
val Activity.list_brightness: RecyclerView get() = findViewById(R.id.list_brightness)
