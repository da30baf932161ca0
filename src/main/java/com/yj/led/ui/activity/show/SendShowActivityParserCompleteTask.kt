/*
 * Runs on the UI thread after a progress report for the item at sendPosition. It stores that row's
 * progress and, once it reaches 100, marks the row sent, counts and shows the success, then sends
 * the next entry of idList or clears isSend after the last.
 */
package com.yj.led.ui.activity.show

import android.widget.TextView
import com.yj.led.R
import com.yj.led.utils.DataSaveUtils

class SendShowActivityParserCompleteTask(
        private val callback: SendShowActivityUdpCallback,
        private val packetSize: Int
    ) : Runnable {

        override fun run() {
            val activity = callback.activity
            // packetSize is treated as the packets still left: with totalPackage 10 and packetSize
            // 4 progress is 60, and only 0 left gives exactly 100.
            val progress = (activity.totalPackage - packetSize) * 1.0f / activity.totalPackage * 100
            activity.mList[activity.sendPosition].progress = progress.toInt()
            if (progress == 100f) {
                // state 1: sent successfully
                activity.mList[activity.sendPosition].state = 1
            }
            activity.sendAdapter!!.notifyDataSetChanged()
            if (progress == 100f) {
                // Only when the starting intent carries control set to true is the finished item's
                // proId passed to DataSaveUtils.updateShowDataState.
                if (activity.intent.hasExtra("control") && activity.intent.getBooleanExtra("control", false)) {
                    DataSaveUtils.updateShowDataState(activity.mList[activity.sendPosition].proId)
                }
                activity.sendSuccess++
                activity.findViewById<TextView>(R.id.tv_send_success).text = activity.getString(R.string.success) + activity.sendSuccess
                if (activity.sendPosition + 1 < activity.idList.size) {
                    activity.sendPosition++
                    activity.sendHistory(activity.idList[activity.sendPosition])
                } else {
                    activity.isSend = false
                }
            }
        }
    }
