/*
 * Lists nearby devices from two Bluetooth stacks in one RecyclerView and connects to the device
 * the user taps. It binds BleProService, which reports BluetoothIBridgeDevice results, and
 * BleService, which reports BleDevice results, and registers itself as the callback on both. Each
 * bind runs checkPermissions, which makes sure Bluetooth, location permission and GPS are on
 * before both scans start. Each result goes into its own per-type list for duplicate checks and
 * into allDeviceList, which backs the adapter, so a tapped position indexes allDeviceList. The
 * connected device is kept in companion fields that outlive the activity, and a broadcast receiver
 * clears or restarts scanning as Bluetooth turns off or on.
 */
package com.yj.led.ui.activity.home

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.ScanAllBleAdapter
import com.yj.led.bean.ScanAllBleBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils

/**
 * Implements both services' callback interfaces, so each service reports scans and connection
 * events to the same instance.
 */
class ScanAllBleActivity : BaseActivity(), BleProService.BleCallBack, BleService.BleCallBack {
    override fun getLayoutId(): Int {
        return R.layout.activity_scan_all_ble
    }

    /**
     * The right title button toggles scanning on both services together. It starts hidden, and
     * scanStarted shows it once a scan is running.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.ble_device)
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.icon_scan_state)
        findViewById<ImageView>(R.id.tv_base_right).visibility = View.GONE
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            if (isScan) {
                isScan = false
                bleService?.stopScan()
                bleService2?.stopScan()
            } else {
                isScan = true
                // On BleService, setScanRule is always called before scanBleDevices, both here and
                // at every other scan start.
                bleService2?.setScanRule()
                bleService2?.scanBleDevices()
                bleService?.scanBleDevices()
            }
            updateState()
        }
    }

    /**
     * Listens for adapter on/off changes for the activity's lifetime. onDestroy unregisters it.
     */
    override fun initEvent() {
        receiver = BluetoothListenerReceiver()
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(receiver, filter)
    }

    override fun init() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim)
        findViewById<ImageView>(R.id.progress_bar)?.setAnimation(rotateAnimation)
        deviceList.clear()
        findViewById<RecyclerView>(R.id.rc_spp_ble).layoutManager = LinearLayoutManager(this)
        // The adapter holds a reference to allDeviceList, so later changes to that list appear
        // after notifyDataSetChanged without building a new adapter.
        adapter = ScanAllBleAdapter(this, allDeviceList, R.layout.item_ble_device_layout)
        findViewById<RecyclerView>(R.id.rc_spp_ble).adapter = adapter
        adapter.setOnItemClickListener {
            // Tapping the device that is already connected returns RESULT_OK at once instead of
            // reconnecting. A bridge device matches on deviceAddress and a BleDevice matches on
            // mac.
            if (bleDevice != null) {
                if (allDeviceList[it].mac.equals(bleDevice?.deviceAddress)) {
                    setResult(RESULT_OK)
                    finish()
                    return@setOnItemClickListener false
                }
            }
            if (bleDevice2 != null) {
                if (allDeviceList[it].mac.equals(bleDevice2?.mac)) {
                    setResult(RESULT_OK)
                    finish()
                    return@setOnItemClickListener false
                }
            }
            // For any other row, an existing connection on either stack is dropped first. Scanning
            // is stopped before the connect, and the progress dialog stays up until connectSuccess
            // or connectFail hides it.
            cancelFlag = false
            isShowClose = true
            showProgressDialog("", getString(R.string.ready_to_connect))
            loadingClose?.setOnClickListener {
                hideProgressDialog()
            }
            if (bleService!!.isConnect) {
                bleService?.disconnect()
                adapter.setMac(null)
                adapter.notifyDataSetChanged()
                bleDevice = null
            }
            if (bleDevice2 != null && BleManager.getInstance().isConnected(bleDevice2)) {
                BleManager.getInstance().disconnect(bleDevice2)
                bleService2?.stopNotify()
                adapter.setMac(null)
                adapter.notifyDataSetChanged()
                bleDevice2 = null
            }
            bleService?.stopScan()
            bleService2?.stopScan()
            isScan = false
            updateState()
            // bridgeDevice is checked before bleDevice, so the row's device type decides which
            // service makes the connection. A row with neither fails at once with the connect-fail
            // toast.
            if (allDeviceList[it].bridgeDevice != null) {
                bleService?.connectBle(allDeviceList[it].bridgeDevice)
            } else if (allDeviceList[it].bleDevice != null) {
                bleService2?.connectBle(allDeviceList[it].bleDevice)
            } else {
                hideProgressDialog()
                ToastUtil.showToast(this@ScanAllBleActivity, getString(R.string.connect_ble_fail))
            }
            // connectSuccess later uses this index into allDeviceList to learn which device was
            // connected.
            clickPosition = it
            return@setOnItemClickListener false
        }

        // Services are bound only after the list is set up. Each onServiceConnected calls
        // checkPermissions, so the permission and scan chain can run once for each service that
        // binds.
        bindService(Intent(this, BleService::class.java), mServiceConnection2, Context.BIND_AUTO_CREATE)
        bindService(Intent(this, BleProService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Keeps the title button's selected state and the spinner in step with isScan. The spinner
     * rotates and is visible only while scanning, and is hidden otherwise.
     */
    internal fun updateState() {
        findViewById<ImageView>(R.id.tv_base_right).setSelected(isScan)
        if (rotateAnimation != null && isScan) {
            findViewById<ImageView>(R.id.progress_bar)?.startAnimation(rotateAnimation)
        } else {
            findViewById<ImageView>(R.id.progress_bar)?.clearAnimation()
        }
        findViewById<ImageView>(R.id.progress_bar)?.visibility =
            if (isScan) View.VISIBLE else View.GONE
    }

    /**
     * If the adapter is off, it asks for it to be enabled, shows a toast and returns without
     * scanning. Scanning then resumes from the STATE_ON broadcast in BluetoothListenerReceiver.
     */
    private fun checkPermissions() {
        var mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!mBluetoothAdapter.isEnabled) {
            mBluetoothAdapter.enable()
            ToastUtil.showToast(this, getString(R.string.please_open_bluetooth))
            return
        }
        checkPermission()
    }

    /**
     * Permissions already granted go straight to onPermissionGranted. All missing ones are
     * requested in one call, and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermission() {
        //获取权限（如果没有开启权限，会弹出对话框，询问是否开启权限）
        val needPermissions = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)
        val deniedPermissions = mutableListOf<String>()
        for (it in needPermissions) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                onPermissionGranted(it)
            } else {
                deniedPermissions.add(it)
            }
        }

        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                deniedPermissions.toTypedArray(),
                REQUEST_CODE_PERMISSION_LOCATION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // The i < permissions.size guard keeps the two result arrays aligned. Denied entries
            // are ignored, so no scan starts until the next trigger.
            for (i in grantResults.indices) {
                if (i < permissions.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i])
                }
            }
        }
    }

    private fun onPermissionGranted(permission: String) {
        when (permission) {
            // On M and above, the permission alone is not enough: GPS must also be on, otherwise
            // the GPS dialog is shown instead of scanning. Below M, scanning starts straight away.
            Manifest.permission.ACCESS_FINE_LOCATION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                showGpsDialog()
            } else {
                bleService2?.setScanRule()
                bleService2?.scanBleDevices()
                bleService?.scanBleDevices()
            }
        }
    }

    /**
     * The dialog is built and its texts set only on the first call, then reused. The button
     * listeners are attached again on every call.
     */
    private fun showGpsDialog() {
        if (gpsDialog == null) {
            gpsView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            gpsDialog = CommonDialog.Builder(this)
                .setContentView(gpsView)
                .setWidthAndHeight(DensityUtils.getScreenWidth(this@ScanAllBleActivity) - DensityUtils.dip2px(this@ScanAllBleActivity, 74f), WindowManager.LayoutParams.WRAP_CONTENT)
                .setCancelable(false)
                .show()
            gpsDialog!!.window?.setGravity(Gravity.CENTER)
            gpsDialog!!.window?.setDimAmount(0.6f)
            gpsView?.findViewById<TextView>(R.id.tv_dialog_title)?.text = getString(R.string.tip)
            gpsView?.findViewById<TextView>(R.id.tv_dialog_tip)?.text = getString(R.string.please_open_gps)
            gpsView?.findViewById<TextView>(R.id.tv_dialog_confirm)?.text = getString(R.string.go_set)
        } else {
            gpsDialog!!.show()
        }
        gpsView?.findViewById<TextView>(R.id.tv_dialog_confirm)?.setOnClickListener {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // The result comes back in onActivityResult under REQUEST_CODE_OPEN_GPS, where the GPS
            // state is checked again.
            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS)
        }

        gpsView?.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
            gpsDialog?.dismiss()
        }
    }

    /**
     * 检查GPS是否打开
     */
    private fun checkGPSIsOpen(): Boolean {
        // Stays false when the location service is unavailable, which is treated the same as GPS
        // being off.
        var isOpen = false
        val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager != null) {
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        return isOpen
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not used: the GPS provider state is read directly. If GPS is still off,
        // the dialog stays up and no scan starts.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                gpsDialog?.dismiss()
                bleService2?.setScanRule()
                bleService2?.scanBleDevices()
                bleService?.scanBleDevices()
            }
        }
    }

    /**
     * Built once and reused, like the GPS dialog. The texts and listeners are set again on each
     * call.
     */
    private fun showDisconnectDialog(position: Int) {
        if (disconnectDialog == null) {
            disconnectView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            disconnectDialog = CommonDialog.Builder(this)
                .setContentView(disconnectView)
                .setWidthAndHeight(DensityUtils.getScreenWidth(this@ScanAllBleActivity) - DensityUtils.dip2px(this@ScanAllBleActivity, 60f), DensityUtils.dip2px(this, 174f))
                .setCancelable(false)
                .show()
            disconnectDialog?.window?.setGravity(Gravity.CENTER)
            disconnectDialog?.window?.setDimAmount(0.6f)
        } else {
            disconnectDialog!!.show()
        }
        disconnectView?.findViewById<TextView>(R.id.tv_dialog_title)?.text = getString(R.string.tip)
        disconnectView?.findViewById<TextView>(R.id.tv_dialog_tip)?.text =
            getString(R.string.confirm_disconnect_ble)
        disconnectView?.findViewById<TextView>(R.id.tv_dialog_confirm)?.setOnClickListener {
            disconnectDialog?.dismiss()
            // Clears the shared connected flag before disconnecting. The bridge device is checked
            // first, and only one of the two is dropped.
            Constant.wifiContent = false
            if (bleDevice != null) {
                bleService?.disconnect()
                // In the bridge branch the row stays in the list and only the connected mark is
                // cleared. The BleDevice branch removes its row through remove().
                adapter.setMac(null)
                adapter.notifyDataSetChanged()
                bleDevice = null
                bleService2?.setScanRule()
                bleService2?.scanBleDevices()
                bleService?.scanBleDevices()
            } else if (bleDevice2 != null) {
                BleManager.getInstance().disconnect(bleDevice2)
                bleService2?.stopNotify()
                remove()
                bleService2?.setScanRule()
                bleService2?.scanBleDevices()
                bleService?.scanBleDevices()
            }
        }
        disconnectView?.findViewById<TextView>(R.id.tv_dialog_cancel)?.setOnClickListener {
            disconnectDialog?.dismiss()
        }
    }

    /**
     * Removes the connected BleDevice from deviceList2 by key, and its row from allDeviceList.
     * Each loop breaks right after removeAt, so it never keeps walking over shifted indices.
     * bleDevice2 and the adapter mark are cleared only if a matching row is found.
     */
    private fun remove() {
        for (i in deviceList2.indices) {
            if (bleDevice2?.key.equals(deviceList2[i].key)) {
                deviceList2.removeAt(i)
                break
            }
        }
        for (i in allDeviceList.indices) {
            if (allDeviceList[i].bleDevice != null) {
                if (bleDevice2?.key.equals(allDeviceList[i].bleDevice.key)) {
                    allDeviceList.removeAt(i)
                    adapter.setMac(null)
                    adapter.notifyDataSetChanged()
                    bleDevice2 = null
                    break
                }
            }
        }
    }

    /**
     * Bridge-device counterpart of remove(), matching on deviceAddress instead of key.
     */
    private fun removePro() {
        for (i in deviceList.indices) {
            if (bleDevice?.deviceAddress.equals(deviceList[i].deviceAddress)) {
                deviceList.removeAt(i)
                break
            }
        }
        for (i in allDeviceList.indices) {
            if (allDeviceList[i].bridgeDevice != null) {
                if (bleDevice?.deviceAddress.equals(allDeviceList[i].bridgeDevice.deviceAddress)) {
                    allDeviceList.removeAt(i)
                    adapter.setMac(null)
                    adapter.notifyDataSetChanged()
                    bleDevice = null
                    break
                }
            }
        }
    }

    override fun startConnect() {

    }

    /**
     * Runs inside runOnUiThread, so the UI work happens on the main thread whichever thread the
     * service calls from. It clears both companion devices and the shared connection state in
     * Constant.
     */
    override fun connectFail() {
        runOnUiThread {
            bleDevice = null
            bleDevice2 = null
            Constant.wifiContent = false
            Constant.bleName = ""
            hideProgressDialog()
            ToastUtil.showToast(this@ScanAllBleActivity, getString(R.string.connect_ble_fail))
        }
    }

    /**
     * Finds the connected device through clickPosition: a bridge row sets connectWay 3 and a
     * BleDevice row sets connectWay 2. Either way the address is saved under "mac" in
     * SharedPreferences. When clickPosition is -1, only the connected flag and the dialog change
     * and the activity stays open.
     */
    override fun connectSuccess() {
        runOnUiThread {
            Constant.wifiContent = true
            hideProgressDialog()

            if (clickPosition != -1) {
                if (allDeviceList[clickPosition].bridgeDevice != null) {
                    Constant.connectWay = 3
                    bleDevice = allDeviceList[clickPosition].bridgeDevice
                    adapter.notifyDataSetChanged()
                    Constant.bleName = bleDevice?.deviceName!!
                    SharedPreferenceUtil.getInstance().put(this@ScanAllBleActivity, "mac", bleDevice?.deviceAddress)
                } else if (allDeviceList[clickPosition].bleDevice != null) {
                    Constant.connectWay = 2
                    bleDevice2 = allDeviceList[clickPosition].bleDevice
                    adapter.notifyDataSetChanged()
                    Constant.bleName = bleDevice2?.name!!
                    SharedPreferenceUtil.getInstance().put(this@ScanAllBleActivity, "mac", bleDevice2?.mac)
                }
                // Both callbacks are detached before finish, so later service events no longer
                // reach this activity.
                bleService?.setBleCallBack(null)
                bleService2?.setBleCallBack(null)
                Constant.setWay(this@ScanAllBleActivity, Constant.connectWay)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun disConnected() {

    }

    override fun bleData(data: String?, packetSize: Int) {

    }

    override fun sendFail() {

    }

    /**
     * Only tokens 3 and 4 show a message, the illegal_license text and the trial_date text. Any
     * other token is ignored.
     */
    override fun stateToken(token: Int) {
        when (token) {
            3 -> ToastUtil.showToast2(this, getString(R.string.illegal_license))
            4 -> ToastUtil.showToast2(this, getString(R.string.trial_date))
        }
    }

    /**
     * Reached when a service starts scanning. All three lists are reset, and when
     * Constant.wifiContent says a link is live, the companion's connected devices are added back
     * first and marked with setMac, so they stay listed even if they are not advertising.
     */
    override fun scanStarted() {
        findViewById<ImageView>(R.id.tv_base_right).visibility = View.VISIBLE
        isScan = true
        updateState()
        deviceList.clear()
        deviceList2.clear()
        allDeviceList.clear()
        adapter.setMac(null)
        if (Constant.wifiContent) {
            bleDevice?.let {
                deviceList.add(it)
                val scanAllBleBean = ScanAllBleBean(it.deviceName, it.deviceAddress, it)
                allDeviceList.add(scanAllBleBean)
                adapter.setMac(it.deviceAddress)
            }
        }

        if (Constant.wifiContent) {
            bleDevice2?.let {
                deviceList2.add(it)
                val scanAllBleBean = ScanAllBleBean(it.name, it.mac, it)
                allDeviceList.add(scanAllBleBean)
                adapter.setMac(it.mac)
            }
        }

        adapter.notifyDataSetChanged()
        // The count is shown only when there is at least one row. For example, with one bridge
        // device still connected the list starts with one row and the label reads find_device
        // followed by "(1)".
        findViewById<TextView>(R.id.tv_find_device).text =
            getString(R.string.find_device) + if (allDeviceList.size > 0) "(" + allDeviceList.size + ")" else ""
    }

    /**
     * Bridge results are deduplicated by deviceAddress against deviceList. A new device is added
     * to both lists along with its rssi, and the count label is updated.
     */
    override fun onScanning(devices: BluetoothIBridgeDevice?, rssi: Int) {
        LogUtils.e("--------高速蓝牙：" + devices?.deviceName + "_" + devices?.deviceAddress)
        if (!checkDevice(devices!!)) {
            LogUtils.e("======================================$rssi")
            deviceList.add(devices)
            allDeviceList.add(ScanAllBleBean(devices.deviceName, devices.deviceAddress, devices, rssi))
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_find_device).text =
                getString(R.string.find_device) + "(" + allDeviceList.size + ")"
        }
    }

    /**
     * BleDevice results are deduplicated by key against deviceList2, then added to both lists like
     * bridge results.
     */
    override fun onScanning(devices: BleDevice?, rssi: Int) {
        LogUtils.e("--------低速蓝牙：" + devices?.name)
        if (!checkDevice(devices!!)) {
            LogUtils.e("==========================================$rssi")
            deviceList2.add(devices)
            allDeviceList.add(ScanAllBleBean(devices.name, devices.mac, devices, rssi))
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_find_device).text =
                getString(R.string.find_device) + "(" + allDeviceList.size + ")"
        }
    }

    /**
     * Linear search over deviceList, so each scan result costs time proportional to the number of
     * devices already found.
     */
    private fun checkDevice(bleDevice: BluetoothIBridgeDevice): Boolean {
        for (device in deviceList) {
            if (device.deviceAddress.equals(bleDevice.deviceAddress)) {
                return true
            }
        }
        return false
    }

    /**
     * Same search for BleDevice entries, comparing key instead of address.
     */
    private fun checkDevice(bleDevice: BleDevice): Boolean {
        for (device in deviceList2) {
            if (bleDevice.key.equals(device.key)) {
                return true
            }
        }
        return false
    }

    /**
     * Scanning stops whenever the activity leaves the foreground. isScan is reset here, but
     * updateState is not called.
     */
    override fun onStop() {
        super.onStop()
        if (isScan) {
            bleService?.stopScan()
            bleService2?.stopScan()
            isScan = false
        }
    }

    /**
     * Unbinds both services and removes the receiver registered in initEvent. The companion device
     * fields are left as they are, so the connection record outlives this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindService(mServiceConnection)
        unbindService(mServiceConnection2)
        unregisterReceiver(receiver)
        findViewById<ImageView>(R.id.progress_bar)?.clearAnimation()
    }

    /**
     * For BleProService: stores the service, registers this activity as its callback and starts
     * the permission and scan chain.
     */
    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder
        ) {
            bleService = (service as BleProService.MyBinder).service
            bleService?.setBleCallBack(this@ScanAllBleActivity)
            checkPermissions()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils.e("-----------服务断开了:1")
        }
    }

    /**
     * Same steps for BleService.
     */
    private val mServiceConnection2: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            name: ComponentName, service: IBinder
        ) {
            bleService2 = (service as BleService.MyBinder).service
            bleService2?.setBleCallBack(this@ScanAllBleActivity)
            checkPermissions()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            LogUtils.e("-----------服务断开了:2")
        }
    }

    /**
     * Inner class, so it can reach the lists, the adapter and both services of the enclosing
     * activity.
     */
    private inner class BluetoothListenerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        //正在关闭
                        BluetoothAdapter.STATE_TURNING_OFF -> LogUtils.e("----------正在关闭")
                        //已关闭
                        BluetoothAdapter.STATE_OFF -> {
                            // When Bluetooth is off, every list and the connected mark are
                            // cleared, so nothing stale stays on screen.
                            LogUtils.e("----------已关闭")
                            findViewById<TextView>(R.id.tv_find_device)?.text =
                                getString(R.string.find_device)
                            deviceList.clear()
                            deviceList2.clear()
                            allDeviceList.clear()
                            adapter.setMac(null)
                            adapter.notifyDataSetChanged()
                        }
                        //正在打开
                        BluetoothAdapter.STATE_TURNING_ON -> LogUtils.e("----------正在打开")
                        //已打开
                        BluetoothAdapter.STATE_ON -> {
                            LogUtils.e("----------已打开")
                            // When Bluetooth turns on and GPS is on, a running scan is stopped
                            // before both scans start again. If GPS is off, checkPermission runs
                            // instead, which leads to the GPS dialog once permission is granted.
                            if (checkGPSIsOpen()) {
                                if (isScan) {
                                    bleService2?.stopScan()
                                    bleService?.stopScan()
                                }
                                bleService2?.setScanRule()
                                bleService2?.scanBleDevices()
                                bleService?.scanBleDevices()
                            } else {
                                if (!checkGPSIsOpen()) {
                                    checkPermission()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The two request codes are distinct so that onActivityResult and onRequestPermissionsResult
     * can tell their own results apart. The device fields are static, so they are shared by every
     * instance and survive the activity.
     */
    companion object {
        val REQUEST_CODE_OPEN_GPS = 36865
        val REQUEST_CODE_PERMISSION_LOCATION = 36866
        var bleDevice: BluetoothIBridgeDevice? = null
        var bleDevice2: BleDevice? = null
    }


    /**
     * Both stay null until their ServiceConnection fires, and every call on them before that is
     * skipped by the safe calls.
     */
    internal var bleService: BleProService? = null
    internal var bleService2: BleService? = null
    /**
     * True while scanning. It decides what the title button does and whether the spinner shows.
     */
    internal var isScan = false
    /**
     * Only for duplicate checks of bridge results. The rows shown on screen live in allDeviceList.
     */
    private var deviceList: ArrayList<BluetoothIBridgeDevice> = ArrayList()
    private var deviceList2: ArrayList<BleDevice> = ArrayList()
    /**
     * The adapter's backing list: its indices are the adapter positions and clickPosition.
     */
    internal var allDeviceList: ArrayList<ScanAllBleBean> = ArrayList()
    private lateinit var receiver: BluetoothListenerReceiver
    private var rotateAnimation: Animation? = null
    /**
     * -1 means no row has been tapped yet, and connectSuccess then skips the device lookup and
     * finish.
     */
    internal var clickPosition: Int = -1
    private var dialog: Dialog? = null
    private var disconnectDialog: CommonDialog? = null
    private var disconnectView: View? = null

    private var gpsDialog: CommonDialog? = null
    private var gpsView: View? = null
    internal lateinit var adapter: ScanAllBleAdapter
}
