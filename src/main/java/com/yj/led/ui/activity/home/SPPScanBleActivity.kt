/*
 * Shows the Bluetooth devices found by a bound BleProService and connects to the one the user
 * taps. init builds the list adapter and binds the service. Once it is bound, the activity
 * registers itself as the service callback and runs checkPermissions, which turns Bluetooth on,
 * polls every 3 seconds and asks for fine location before a scan starts. Service callbacks refill
 * the list when a scan starts and report connection results. On success the tapped device is kept
 * in the companion's bleDevice, which outlives this activity, and the activity finishes with
 * RESULT_OK; a tap while connected offers to disconnect instead.
 */
package com.yj.led.ui.activity.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.feasycom.bean.BluetoothDeviceWrapper
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.SPPScanBleAdapter
import com.yj.led.service.BleProService
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SPPScanBleActivity : BaseActivity(), BleProService.BleCallBack {

    private lateinit var adapter: SPPScanBleAdapter

    private var isScan = false

    private val deviceList: ArrayList<BluetoothDeviceWrapper> = ArrayList()

    private var bleService: BleProService? = null

    /**
     * The disconnect dialog and its inflated view are built on first use and then reused, so both
     * stay null until a connected device is tapped.
     */
    private var disconnectDialog: CommonDialog? = null
    private var disconnectView: View? = null
    /**
     * Index of the tapped row, or -1 when nothing has been tapped; connectSuccess reads it to pick
     * the connected device from deviceList.
     */
    private var clickPosition = -1
    private var dialog: Dialog? = null
    /**
     * Handle of the 3-second polling subscription started by check(); null means no poll is
     * running, and check() starts one only in that case.
     */
    private var timeDisposable: Disposable? = null

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleService = (service as BleProService.MyBinder).service
            bleService?.setBleCallBack(this@SPPScanBleActivity)
            // Permission and Bluetooth checks wait for the binding so that bleService is already
            // set when any of them starts a scan.
            checkPermissions()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sppscan_ble
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        val tvTitle = findViewById<TextView>(R.id.tv_base_title)
        tvTitle.text = getString(R.string.ble_device)
    }

    override fun init() {
        deviceList.clear()
        findViewById<RecyclerView>(R.id.rc_spp_ble).layoutManager =
            LinearLayoutManager(this@SPPScanBleActivity)
        adapter = SPPScanBleAdapter(this@SPPScanBleActivity, deviceList, R.layout.item_ble_device_layout)
        findViewById<RecyclerView>(R.id.rc_spp_ble).adapter = adapter
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // If the service already holds a connection, the tap leads to the disconnect
                // prompt. Otherwise scanning stops, the device's address and model go to
                // connectBle, and the position is stored for connectSuccess.
                if (bleService?.isConnect()!!) {
                    showDisconnectDialog(position)
                } else {
                    showProgressDialog("", getString(R.string.is_connecting))
                    bleService?.stopScan()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    bleService?.connectBle(deviceList[position].address, deviceList[position].model)
                    clickPosition = position
                }
                return false
            }
        })
        bindService(Intent(this@SPPScanBleActivity, BleProService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun checkPermissions() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With Bluetooth off, enable() is requested and polling takes over; the poll starts the
        // scan once both Bluetooth and GPS report on.
        if (!bluetoothAdapter.isEnabled) {
            bluetoothAdapter.enable()
            ToastUtil.showToast(this@SPPScanBleActivity, getString(R.string.please_open_bluetooth))
            check()
            return
        }

        // When GPS is already on, polling is started here as well. checkPermission then runs
        // whether or not GPS is on.
        if (checkGPSIsOpen()) {
            check()
        }

        checkPermission()
    }

    /**
     * Requests the location permission, or handles it right away when it is already granted
     */
    private fun checkPermission() {
        // Granted permissions are handled at once; the rest are gathered and requested together in
        // one system dialog.
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        val deniedPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this@SPPScanBleActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission)
            } else {
                deniedPermissions.add(permission)
            }
        }
        if (deniedPermissions.isNotEmpty()) {
            val array = deniedPermissions.toTypedArray()
            ActivityCompat.requestPermissions(this@SPPScanBleActivity, array, REQUEST_CODE_PERMISSION_LOCATION)
        }
    }

    /**
     * on Permission Granted
     */
    private fun onPermissionGranted(permission: String) {
        if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
            // Permission is granted, so the poll is stopped before either the GPS prompt or the
            // scan.
            cancelTime()
            // On API 23 and later with GPS off, a dialog that cannot be dismissed offers two
            // choices. Cancel closes the activity; the other opens location settings, and its
            // result comes back to onActivityResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                dialog = AlertDialog.Builder(this@SPPScanBleActivity)
                    .setTitle(getString(R.string.tip))
                    .setMessage(getString(R.string.please_open_gps))
                    .setNegativeButton(getString(R.string.cancel)) { _, _ -> finish() }
                    .setPositiveButton(getString(R.string.go_set)) { _, _ ->
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, REQUEST_CODE_OPEN_GPS)
                    }
                    .setCancelable(false)
                    .show()
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                bleService?.scanBleDevices()
            }
        }
    }

    /**
     * Returns false when the location service is unavailable, as well as when the GPS provider is
     * disabled.
     */
    private fun checkGPSIsOpen(): Boolean {
        val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        var openGPS = false
        if (locationManager != null) {
            openGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        return openGPS
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from location settings, the scan starts only if GPS is now on; otherwise nothing
        // happens here.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                cancelTime()
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                bleService?.scanBleDevices()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // grantResults and permissions share indices, so each granted entry is passed on by
            // name.
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i])
                }
            }
        }
    }

    /**
     * Disposes a running poll and clears the handle so a later check() can start a new one.
     */
    private fun cancelTime() {
        if (timeDisposable != null && !timeDisposable!!.isDisposed) {
            timeDisposable!!.dispose()
            timeDisposable = null
        }
    }

    /**
     * Observable.interval emits its first tick after one full period, so ticks 0, 1, 2 arrive at
     * 3, 6 and 9 seconds, delivered on the main thread. onSubscribe stores the handle before the
     * first tick, so cancelTime can stop it from inside onNext.
     */
    private fun check() {
        if (timeDisposable == null) {
            Observable.interval(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(object : Observer<Long> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                            timeDisposable = d
                        }

                        override fun onNext(t: Long) {
                            LogUtils.e("--------轮询：")
                            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                            // When Bluetooth and GPS are both on, polling ends and scanning
                            // begins. When GPS is still off, checkPermission runs again on every
                            // tick until permission is granted, because onPermissionGranted
                            // cancels the poll.
                            if (bluetoothAdapter.isEnabled && checkGPSIsOpen()) {
                                cancelTime()
                                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                                bleService?.scanBleDevices()
                            } else if (!checkGPSIsOpen()) {
                                checkPermission()
                            }
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        }
    }

    override fun initEvent() {
    }

    private fun showDisconnectDialog(position: Int) {
        // The dialog is sized to the screen width minus 60 dp and 174 dp high. Text and click
        // listeners are set again on every call, so each listener works with the current state.
        if (disconnectDialog == null) {
            disconnectView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            disconnectDialog = CommonDialog.Builder(this@SPPScanBleActivity)
                .setContentView(disconnectView)
                .setWidthAndHeight(DensityUtils.getScreenWidth(this@SPPScanBleActivity) - DensityUtils.dip2px(this@SPPScanBleActivity, 60f), DensityUtils.dip2px(this@SPPScanBleActivity, 174f))
                .setCancelable(false)
                .show()
            val window = disconnectDialog?.window
            window?.setGravity(Gravity.CENTER) //设置弹出框的位置
            window?.setDimAmount(0.6f)
        } else {
            disconnectDialog?.show()
        }
        disconnectView!!.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.tip)
        disconnectView!!.findViewById<TextView>(R.id.tv_dialog_tip).text = getString(R.string.confirm_disconnect_ble)
        disconnectView!!.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            disconnectDialog?.dismiss()
            // Confirming clears the shared device, the list and the connection flag, then starts a
            // new scan. All of this runs only while a device is recorded in bleDevice.
            if (bleDevice != null) {
                bleService?.disconnect()
                deviceList.clear()
                adapter.setBluetoothDeviceWrapper(null)
                adapter.notifyDataSetChanged()
                Constant.wifiContent = false
                bleDevice = null
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                bleService?.scanBleDevices()
            }
        }
        disconnectView!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { disconnectDialog?.dismiss() }
    }

    /**
     * Each new scan empties the list and puts the currently connected device, if any, back as the
     * first row. The adapter is also told which device is connected.
     */
    override fun scanStarted() {
        isScan = true
        deviceList.clear()
        if (bleDevice != null) {
            deviceList.add(bleDevice!!)
            adapter.setBluetoothDeviceWrapper(bleDevice)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onScanning(devices: BluetoothIBridgeDevice?, rssi: Int) {
    }

    /**
     * Posted to the UI thread because it hides the progress dialog and shows a toast; it also
     * clears the shared device and the connection flag.
     */
    override fun connectFail() {
        runOnUiThread {
            bleDevice = null
            Constant.wifiContent = false
            hideProgressDialog()
            ToastUtil.showToast(this@SPPScanBleActivity, getString(R.string.connect_ble_fail))
        }
    }

    /**
     * Marks the connection as active in the Constant fields before finishing. The device is looked
     * up by clickPosition, so the list must not have changed since the tap.
     */
    override fun connectSuccess() {
        runOnUiThread {
            Constant.wifiContent = true
            Constant.connectWay = 3
            hideProgressDialog()
            ToastUtil.showToast(this@SPPScanBleActivity, getString(R.string.connect_ble_success))
            if (clickPosition != -1) {
                bleDevice = deviceList[clickPosition]
                adapter.notifyDataSetChanged()
                // The device name is saved for other screens, falling back to an empty string when
                // the wrapper has no name.
                Constant.bleName = bleDevice?.name ?: ""
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun startConnect() {
    }

    override fun stateToken(state: Int) {
    }

    override fun sendFail() {
    }

    override fun disConnected() {
    }

    override fun bleData(data: String, packetSize: Int) {
    }

    /**
     * Returns true when a device with the same address is already in deviceList; the search is a
     * linear scan over the list.
     */
    private fun checkDevice(bleDevice: BluetoothDeviceWrapper): Boolean {
        for (device in deviceList) {
            if (device.address?.equals(bleDevice.address)!!) {
                return true
            }
        }
        return false
    }

    /**
     * The poll is stopped and an active scan is cancelled before the service is unbound. The scan
     * is cancelled only when scanStarted has set isScan.
     */
    override fun onDestroy() {
        cancelTime()
        if (isScan) {
            bleService?.stopScan()
            isScan = false
        }
        super.onDestroy()
        unbindService(mServiceConnection)
    }

    /**
     * The request codes link startActivityForResult and requestPermissions to their callbacks.
     * bleDevice is static, so the connected device stays set across instances of this activity
     * until it is disconnected or a connection fails.
     */
    companion object {
        var REQUEST_CODE_OPEN_GPS = 0x9001
            private set
        var REQUEST_CODE_PERMISSION_LOCATION = 0x9002
            private set
        var bleDevice: BluetoothDeviceWrapper? = null
    }
}
