// Bindings of layout/activity_source.xml, in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.activity_source

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import android.view.View
import com.yj.led.R

/**
 * Properties with the same names exist in other binding packages, and the import decides the
 * declared type. For example, tv_base_right is an ImageView here.
 */
val Activity.iv_base_back: View get() = findViewById(R.id.iv_base_back)
val Activity.tv_submit: View get() = findViewById(R.id.tv_submit)
val Activity.tv_base_right: ImageView get() = findViewById(R.id.tv_base_right)
val Activity.tv_base_title: TextView get() = findViewById(R.id.tv_base_title)
val Activity.rc_source: RecyclerView get() = findViewById(R.id.rc_source)
