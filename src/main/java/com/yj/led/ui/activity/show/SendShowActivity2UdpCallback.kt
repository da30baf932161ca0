/*
 * Hands UDP send results to the activity's UI thread, posting the fail task on a failure and the
 * progress task, with packetSize, on a parsed reply.
 */
package com.yj.led.ui.activity.show

import com.yj.led.udp.UDPBuild

class SendShowActivity2UdpCallback(val activity: SendShowActivity2) : UDPBuild.OnUDPReceiveCallbackBlock2 {

        override fun OnSendFail() {
            activity.runOnUiThread(SendShowActivity2SendFailTask(this))
        }

        override fun OnParserComplete2(data: String, type: Int, packetSize: Int) {
            activity.runOnUiThread(SendShowActivity2ParserCompleteTask(this, packetSize))
        }
    }
