/*
 * Runs on the UI thread when a send fails. It counts and shows the failure, marks the current row
 * as failed and redraws that row, then sends the next idList entry, or clears isSend once the last
 * entry is done.
 */
package com.yj.led.ui.activity.show

import android.widget.TextView
import com.yj.led.R

class SendShowActivitySendFailTask(private val callback: SendShowActivityUdpCallback) : Runnable {

        override fun run() {
            val activity = callback.activity
            activity.sendFail++
            activity.findViewById<TextView>(R.id.tv_send_fail).text = activity.getString(R.string.fail) + activity.sendFail
            // state 2: sending failed
            activity.mList[activity.sendPosition].state = 2
            activity.sendAdapter!!.notifyItemChanged(activity.sendPosition)
            if (activity.sendPosition + 1 < activity.idList.size) {
                activity.sendPosition++
                activity.sendHistory(activity.idList[activity.sendPosition])
            } else {
                activity.isSend = false
            }
        }
    }
