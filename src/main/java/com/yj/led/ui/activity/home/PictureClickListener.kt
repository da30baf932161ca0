/*
 * A singleton click listener whose onClick does nothing, so clicks on views using it are ignored.
 */
package com.yj.led.ui.activity.home

import android.view.View

internal object PictureClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
