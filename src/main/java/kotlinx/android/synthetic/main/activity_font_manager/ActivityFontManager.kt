// Bindings of layout/activity_font_manager.xml, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_font_manager

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.yj.led.R

val Activity.rc_font: RecyclerView get() = findViewById(R.id.rc_font)
val Activity.tv_location_font: TextView get() = findViewById(R.id.tv_location_font)
val Activity.tv_download_font: TextView get() = findViewById(R.id.tv_download_font)
