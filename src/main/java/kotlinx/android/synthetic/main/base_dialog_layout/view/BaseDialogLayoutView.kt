// Bindings of layout/base_dialog_layout.xml (on an inflated view), in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.base_dialog_layout.view

import android.widget.TextView
import android.view.View
import com.yj.led.R

val View.tv_dialog_title: TextView get() = findViewById(R.id.tv_dialog_title)
val View.tv_dialog_tip: TextView get() = findViewById(R.id.tv_dialog_tip)
val View.tv_dialog_cancel: TextView get() = findViewById(R.id.tv_dialog_cancel)
val View.tv_dialog_confirm: TextView get() = findViewById(R.id.tv_dialog_confirm)
