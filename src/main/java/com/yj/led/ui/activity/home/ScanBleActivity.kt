/*
 * Scans for Bluetooth LE devices, lists them and connects or disconnects the chosen one through a
 * bound BleService. Once the service binds, the activity registers itself as the service's
 * callback and runs a readiness chain: Bluetooth enabled, GPS on, fine location granted. A
 * 3-second poll retries until Bluetooth and GPS are both on, and then scanning starts. Scan
 * results come back through the BleCallBack methods and fill deviceList, with no two entries
 * sharing a key. The companion bleDevice keeps the connected device between openings, and
 * Constant.wifiContent (true after a successful connect, false after a failure or disconnect)
 * decides whether tapping a row connects or offers to disconnect.
 */
package com.yj.led.ui.activity.home

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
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
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.ScanBleAdapter
import com.yj.led.service.BleService
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ScanBleActivity : BaseActivity(),BleService.BleCallBack {
    private lateinit var adapter: ScanBleAdapter
    private var deviceList = ArrayList<BleDevice>()
    /**
     * Index of the row last tapped to connect; -1 means none, and connectSuccess only stores the
     * device and closes the screen when it is not -1.
     */
    private var clickPosition=-1
    /**
     * Set by scanStarted; onDestroy cancels the scan only when this is true.
     */
    private var isScan=false
    /**
     * Handle of the running poll from check(); null means no poll, which check() relies on so it
     * never starts a second interval.
     */
    private var timeDisposable: Disposable? = null
    private var bleService:BleService?=null
    private var dialog:Dialog?=null
    private var disconnectView: View? = null
    /**
     * Built on the first disconnect prompt and reused after that.
     */
    private var disconnectDialog: CommonDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_scan_ble
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        val tvTitle:TextView=findViewById(R.id.tv_base_title)
        tvTitle.text=getString(R.string.ble_device)
    }

    override fun init() {
        deviceList.clear()
        findViewById<RecyclerView>(R.id.rc_ble).layoutManager=LinearLayoutManager(this)
        adapter= ScanBleAdapter(this,deviceList,R.layout.item_ble_device_layout)
        findViewById<RecyclerView>(R.id.rc_ble).adapter=adapter
        // While a device is connected, a tap asks to disconnect. Otherwise the scan is stopped
        // before connecting, and the tapped index is kept so connectSuccess can find the device.
        adapter.setOnItemClickListener { position ->
            if (Constant.wifiContent){
                showDisconnectDialog(position)
            }else{
                findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
                BleManager.getInstance().cancelScan()
                showProgressDialog("",getString(R.string.is_connecting))
                bleService?.connectBle(deviceList[position])
                clickPosition=position
            }
           return@setOnItemClickListener false
        }
        // Nothing scans until this binding completes, because onServiceConnected starts the
        // permission and polling chain.
        bindService(Intent(this,BleService::class.java),mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 从列表中移除已断开的蓝牙设备
     */
    private fun remove(){
        // Stops right after removeAt so indices shifted by the removal are not read again;
        // bleDevice is cleared once its row is gone.
        for (i in 0 until deviceList.size){
            if (bleDevice?.key.equals(deviceList[i].key)){
                deviceList.removeAt(i)
                adapter.notifyDataSetChanged()
                bleDevice=null
                break
            }
        }
    }

    /**
     * 提示断开蓝牙对话框
     */
    private fun showDisconnectDialog(position:Int){
        // Title, text and button listeners are set again on every call, so a reused dialog's
        // listeners are replaced each time.
        if (disconnectDialog==null){
            disconnectView= LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            disconnectDialog = CommonDialog.Builder(this)
                    .setContentView(disconnectView)
                    .setWidthAndHeight(
                            DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(
                                    this,
                                    60f
                            ), DensityUtils.dip2px(this, 174f)
                    )
                    .setCancelable(false)
                    .show()
            val window: Window? = disconnectDialog?.window
            window?.setGravity(Gravity.CENTER)
            //弹窗背景变暗程度
            window?.setDimAmount(0.6f)
        }else{
            disconnectDialog?.show()
        }
        // disconnectView is assigned the first time the dialog is built, so the !! holds on every
        // later call.
        val tvTitle:TextView = disconnectView!!.findViewById(R.id.tv_dialog_title) as TextView
        tvTitle.text = getString(R.string.tip)
        val tvContent:TextView = disconnectView!!.findViewById(R.id.tv_dialog_tip) as TextView
        tvContent.text = getString(R.string.confirm_disconnect_ble)
        //确定按钮
        disconnectView!!.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            disconnectDialog?.dismiss()
            // Acts on the companion bleDevice, not the tapped row. remove() must run last because
            // it finds the row by bleDevice's key and then nulls it.
            if (bleDevice!=null){
                BleManager.getInstance().disconnect(bleDevice)
                bleService?.stopNotify()
                remove()
            }
        }
        //取消按钮
        disconnectView!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
            disconnectDialog?.dismiss()

        }
    }

    /**
     * 绑定服务
     */
    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The callback is registered before checkPermissions so scan events started by the
            // chain reach this activity.
            bleService = (service as BleService.MyBinder).service
            bleService?.setBleCallBack(this@ScanBleActivity)
            checkPermissions()
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    private fun checkPermissions() {
        val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // With Bluetooth off, this only asks the adapter to enable and starts polling; the
        // permission request waits until the poll sees GPS off.
        if (!bluetoothAdapter.isEnabled) {
            bluetoothAdapter.enable()
            Toast.makeText(this, getString(R.string.please_open_bluetooth), Toast.LENGTH_LONG)
                    .show()
            check()
            return
        }
        // With GPS already on, the poll starts and checkPermission still runs; if permission is
        // granted, onPermissionGranted cancels that poll and scans at once.
        if (checkGPSIsOpen()){
            check()
        }
        checkPermission()
    }

    /**
     * 轮询
     */
    private fun check(){
        // The interval first fires after 3000 ms, then every 3000 ms, on the main thread. If
        // Bluetooth and GPS are both on, the poll stops itself and starts a scan. If GPS is off,
        // checkPermission is called on each tick. If only Bluetooth is off, the poll keeps
        // running.
        if (timeDisposable==null){
            Observable.interval(3000,TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(object : Observer<Long>{
                        override fun onNext(t: Long) {
                            LogUtils.e("--------轮询：")
                            val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                            if (bluetoothAdapter.isEnabled&&checkGPSIsOpen()){
                                cancelTime()
                                findViewById<ProgressBar>(R.id.progress_bar).visibility=View.VISIBLE
                                bleService?.setScanRule()
                                bleService?.scanBleDevices()
                            }else if (!checkGPSIsOpen())
                                checkPermission()
                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {
                            // Storing the handle marks the poll as active and lets cancelTime stop
                            // it.
                            timeDisposable=d
                        }
                    })
            }
    }

    /**
     * 申请权限
     */
    private fun checkPermission(){
        val permissions = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionList = ArrayList<String>()
        for (permission in permissions)
            // Permissions already granted are handled at once; the rest are requested in one call,
            // and the result arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission)
            }else{
                permissionList.add(permission)
            }
        if (!permissionList.isEmpty()){
            ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), REQUEST_CODE_PERMISSION_LOCATION)
        }
    }


    /**
     * 权限被成功授予
     * permission 授予的权限
     */
    private fun onPermissionGranted(permission: String) {
        when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                // Stops the poll first, so from here GPS is checked again only after returning
                // from settings.
                cancelTime()
                // Below API 23 the scan starts without checking GPS. Otherwise a non-cancelable
                // prompt either finishes the activity or opens location settings, and the result
                // comes back in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    dialog = AlertDialog.Builder(this)
                            .setTitle(getString(R.string.tip))
                            .setMessage(getString(R.string.please_open_gps))
                            .setNegativeButton(
                                    getString(R.string.cancel)) { dialog, which ->
                                finish()
                            }
                            .setPositiveButton(
                                    getString(R.string.go_set)
                            ) { dialog, which ->
                                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                startActivityForResult(intent, REQUEST_CODE_OPEN_GPS)
                            }
                            .setCancelable(false)
                            .show()
                }else{
                    findViewById<ProgressBar>(R.id.progress_bar).visibility=View.VISIBLE
                    bleService?.setScanRule()
                    bleService?.scanBleDevices()
                }

            }
            else -> {
            }
        }
    }

    /**
     * 判断GPS是否开启
     */
    private fun checkGPSIsOpen(): Boolean {
        // Returns false when no LocationManager is available; only the GPS provider is checked,
        // not network location.
        val locationManager: LocationManager? = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from location settings, the scan starts only if GPS is now on.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                cancelTime()
                findViewById<ProgressBar>(R.id.progress_bar).visibility=View.VISIBLE
                bleService?.setScanRule()
                bleService?.scanBleDevices()

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // Each granted entry is handled by its position in permissions; denied ones are
            // skipped.
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i])
                }
            }
        }
    }
    /**
     * 取消轮询
     */
    private fun cancelTime() {
        // timeDisposable is nulled only when this call disposes it, which is what allows check()
        // to start a new poll later.
        timeDisposable?.let {
            if (!it.isDisposed){
                it.dispose()
                timeDisposable=null
            }
        }
    }

    override fun initEvent() {

    }

    override fun startConnect() {
    }

    /**
     * The list is cleared on each new scan, but the connected device is added back first so it
     * stays listed.
     */
    override fun scanStarted() {
        isScan=true
        deviceList.clear()
        bleDevice?.let {
            deviceList.add(bleDevice!!)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onScanning(devices: BleDevice?, rssi: Int) {
        // Adds only keys not yet listed. The count includes the kept connected device: one kept
        // device plus two new ones shows "(3)".
        if (!checkDevice(devices!!)){
            deviceList.add(devices)
            adapter.notifyDataSetChanged()
            findViewById<TextView>(R.id.tv_find_device).text=getString(R.string.find_device)+"("+deviceList.size+")"
        }
    }

    override fun sendFail() {

    }

    override fun connectFail() {
        // Resets the shared connection state so the next tap tries to connect again instead of
        // offering to disconnect.
        bleDevice=null
        Constant.wifiContent=false
        hideProgressDialog()
        ToastUtil.showToast(this@ScanBleActivity,getString(R.string.connect_ble_fail))
    }

    override fun connectSuccess() {
        hideProgressDialog()
        ToastUtil.showToast(this@ScanBleActivity,getString(R.string.connect_ble_success))
        Constant.wifiContent=true
        // For example, with clickPosition 2, deviceList[2] becomes bleDevice and its name (or an
        // empty string) goes to Constant.bleName. RESULT_OK then goes back to the caller and the
        // activity closes.
        if (clickPosition!=-1){
            bleDevice=deviceList[clickPosition]
            adapter.notifyDataSetChanged()
            Constant.bleName= bleDevice?.name ?: ""
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun disConnected() {
        hideProgressDialog()
        bleDevice=null
        Constant.wifiContent=false
        ToastUtil.showToast(this@ScanBleActivity,getString(R.string.ble_disconnected))
    }

    override fun bleData(data: String?, packetSize: Int) {

    }

    override fun stateToken(state: Int) {
        // Only states 3 and 4 show a message, through showToast2; any other state is ignored.
        when(state){
            3->{ToastUtil.showToast2(this@ScanBleActivity,getString(R.string.illegal_license))}
            4->{ToastUtil.showToast2(this@ScanBleActivity,getString(R.string.trial_date))}
        }
    }

    override fun onDestroy() {
        // The poll and any running scan are stopped before the service is unbound, so no callback
        // starts work on a destroyed screen.
        cancelTime()
        if (isScan){
            findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
            BleManager.getInstance().cancelScan()
            isScan=false
        }
        super.onDestroy()
        unbindService(mServiceConnection)
    }

    /**
     * 检测设备是否存在
     */
    private fun checkDevice(bleDevice: BleDevice):Boolean{
        // The return inside forEach leaves checkDevice at the first matching key; otherwise every
        // item is compared.
        deviceList.forEach {
            if (bleDevice.key==it.key)
                return true
        }
        return false
    }
    companion object{
        /**
         * Kept at class level, so the connected device outlives this activity and is listed and
         * disconnected the next time it opens.
         */
        var bleDevice:BleDevice?=null
        var bleConnect=false
        /**
         * Request codes that tell the location-settings result apart from the permission result.
         */
        val REQUEST_CODE_OPEN_GPS = 0x9001
        val REQUEST_CODE_PERMISSION_LOCATION = 0x9002
    }
}
