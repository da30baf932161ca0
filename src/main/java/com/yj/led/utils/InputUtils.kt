/*
 * Hides the soft keyboard through the input method service, using the window token of the given
 * view.
 */
package com.yj.led.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object InputUtils {
    /** Hides the soft keyboard shown for [view]'s window. */
    fun hideSoftKeyboard(context: Context, view: View?) {
        // A null view does nothing.
        view ?: return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
