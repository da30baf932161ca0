/*
 * Reports the progress of a queue of sends back into SendShowActivity_copy's list, running each
 * callback on the UI thread. On failure the current row gets state 2; when its packets are all
 * sent it gets state 1. Either result bumps a counter label, then moves sendPosition on and calls
 * sendHistory for the next id in idList, or clears isSend after the last id. sendPosition indexes
 * both mList and idList, so those two lists stay in step, and a new send starts only after the
 * current one fails or finishes.
 */
package com.yj.led.ui.activity.show

import android.widget.TextView

import com.yj.led.R
import com.yj.led.udp.UDPBuild

class SendShowCallback(private val activity: SendShowActivity_copy) : UDPBuild.OnUDPReceiveCallbackBlock2 {
    override fun OnSendFail() {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.sendFail++
                activity.findViewById<TextView>(R.id.tv_send_fail).text =
                    activity.getString(R.string.fail) + activity.sendFail + activity.getString(R.string.article)
                (activity.mList[activity.sendPosition]).state = 2
                // Only the failed row is redrawn.
                activity.sendAdapter!!.notifyItemChanged(activity.sendPosition)
                if (activity.sendPosition + 1 < activity.idList.size) {
                    activity.sendPosition++
                    activity.sendHistory(activity.idList[activity.sendPosition])
                } else {
                    activity.isSend = false
                }
            }

        })
    }

    override fun OnParserComplete2(data: String, type: Int, packetSize: Int) {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // packetSize is what remains, so with totalPackage 10 and packetSize 4 this gives
                // (10-4)/10*100 = 60; only packetSize 0 yields exactly 100f.
                var distance: Float =
                    (activity.totalPackage - packetSize) * 1.0f / (activity.totalPackage) * 100
                (activity.mList[activity.sendPosition]).progress = distance.toInt()
                if (distance == 100f) {
                    (activity.mList[activity.sendPosition]).state = 1
                }
                // The whole list is redrawn on every progress report, not only at completion.
                activity.sendAdapter!!.notifyDataSetChanged()
                if (distance == 100f) {
                    activity.sendSuccess++
                    activity.findViewById<TextView>(R.id.tv_send_success).text =
                        activity.getString(R.string.success) + activity.sendSuccess + activity.getString(
                            R.string.article
                        )
                    // The next send starts only after full completion, so partial progress reports
                    // never advance the queue.
                    if (activity.sendPosition + 1 < activity.idList.size) {
                        activity.sendPosition++
                        activity.sendHistory(activity.idList[activity.sendPosition])
                    } else {
                        activity.isSend = false
                    }
                }
            }
        })
    }

}
