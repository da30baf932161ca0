/*
 * Reacts to a failed UDP send by clearing the Wi-Fi state label's selected flag, showing a failure
 * toast, hiding the progress dialog and reopening the connect dialog.
 */
package com.yj.led.ui.fragment

import android.widget.TextView
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R

internal class HomeUdpSendFailTask(private val listener: HomeFragmentUdpCallback) : Runnable {
    override fun run() {
        listener.fragment.view!!.findViewById<TextView>(R.id.tv_wifi_state).isSelected = false
        ToastUtil.showToast(listener.fragment.activity ?: throw java.lang.NullPointerException(), listener.fragment.getString(R.string.connect_fail))
        listener.fragment.hideProgressDialog()
        listener.fragment.connectDialog()
    }
}
