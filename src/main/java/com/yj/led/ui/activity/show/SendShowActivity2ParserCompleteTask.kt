/*
 * Runs on the UI thread after a progress report for the item at sendPosition. It updates that
 * row's progress and, on completion, marks it sent, counts and shows the success, then sends the
 * next entry of idList or clears isSend after the last.
 */
package com.yj.led.ui.activity.show

import android.widget.TextView
import com.yj.led.R
import com.yj.led.bean.LedBean

class SendShowActivity2ParserCompleteTask(
        private val callback: SendShowActivity2UdpCallback,
        private val packetSize: Int
    ) : Runnable {

        override fun run() {
            val activity = callback.activity
            // packetSize is treated as the packets still left: with totalPackage 20 and packetSize
            // 5 progress is 75, and only 0 left gives exactly 100.
            val progress = (activity.totalPackage - packetSize) * 1.0f / activity.totalPackage * 100
            activity.mList[activity.sendPosition].progress = progress.toInt()
            if (progress == 100f) {
                // state 1: sent successfully
                activity.mList[activity.sendPosition].state = 1
            }
            activity.sendAdapter!!.notifyDataSetChanged()

            if (progress == 100f) {
                activity.sendSuccess++
                activity.findViewById<TextView>(R.id.tv_send_success).text = activity.getString(R.string.success) + activity.sendSuccess + activity.getString(R.string.article)
                if (activity.sendPosition + 1 < activity.idList.size) {
                    activity.sendPosition++
                    activity.sendHistory(activity.idList[activity.sendPosition] as LedBean)
                } else {
                    activity.isSend = false
                }
            }
        }
    }
