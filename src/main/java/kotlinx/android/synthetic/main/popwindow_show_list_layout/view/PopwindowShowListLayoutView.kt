// Bindings of layout/popwindow_show_list_layout.xml (on an inflated view), in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.popwindow_show_list_layout.view

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.yj.led.R

val View.rc_pop: RecyclerView get() = findViewById(R.id.rc_pop)
