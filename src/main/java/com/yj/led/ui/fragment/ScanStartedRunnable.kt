/*
 * Runnable that clears the owner's cancel flag, shows the close-enabled connecting dialog, and
 * starts the scan timer last. The dialog's close button cancels that timer and stops both BLE
 * scans.
 */
package com.yj.led.ui.fragment

import android.view.View
import com.yj.led.R
import com.yj.led.utils.Constant

internal class ScanStartedRunnable(val owner: HomeFragment2) : Runnable {

    override fun run() {
        owner.isCancel = false
        owner.isShowClose = true
        owner.showProgressDialog("", owner.getString(R.string.ready_to_connect))
        // 取消连接
        owner.loadingClose?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                owner.cancelScanTime()
                // When wifiContent is true, close only cancels the timer and leaves the dialog and
                // scans running.
                if (!Constant.wifiContent) {
                    owner.bleService?.stopScan()
                    owner.bleProService?.stopScan()
                    owner.isScan = false
                    owner.hideProgressDialog()
                    owner.connectDialog()
                }
            }
        })
        owner.scanTime()
    }
}
