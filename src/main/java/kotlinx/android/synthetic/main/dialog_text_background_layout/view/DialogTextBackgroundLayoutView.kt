// Bindings of layout/dialog_text_background_layout.xml (on an inflated view), in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.dialog_text_background_layout.view

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.yj.led.R

/**
 * These extensions are on View, so they search only the receiver and its descendants, normally the
 * inflated dialog root. Called on another view, they throw NullPointerException when the id is not
 * found.
 */
val View.ll_none: View get() = findViewById(R.id.ll_none)
val View.ll_background: View get() = findViewById(R.id.ll_background)
val View.ll_before_background: View get() = findViewById(R.id.ll_before_background)
val View.ll_bg_type: View get() = findViewById(R.id.ll_bg_type)
val View.ll_scale_or_repeat: View get() = findViewById(R.id.ll_scale_or_repeat)
val View.tv_background_fix: View get() = findViewById(R.id.tv_background_fix)
val View.tv_background_repeat: View get() = findViewById(R.id.tv_background_repeat)
val View.tv_background_picture: View get() = findViewById(R.id.tv_background_picture)
val View.tv_background_animal: View get() = findViewById(R.id.tv_background_animal)
val View.tv_background_cancel: View get() = findViewById(R.id.tv_background_cancel)
val View.tv_background_confirm: View get() = findViewById(R.id.tv_background_confirm)
/**
 * This is the only typed binding here. The others are plain View, which is enough for click
 * listeners and visibility.
 */
val View.rc_background: RecyclerView get() = findViewById(R.id.rc_background)
