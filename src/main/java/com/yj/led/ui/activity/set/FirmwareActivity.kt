/*
 * Runs a device firmware upgrade: it asks the server for the newest version, downloads the file
 * into a cache folder, splits it into packets and writes them to the device. The packets go over
 * UDP when connectWay is 1, or through one of two bound Bluetooth services when it is 2 or 3. One
 * `state` integer, together with the isDownload, isWrite and isCancel flags, decides what each
 * button does and which failure panel shows. Callbacks from the presenter, the Bluetooth services,
 * UDPBuild and the network monitor move that state forward. Over Wi-Fi a finished download is
 * saved and the user must reconnect, so a later visit can offer the cached file. Listeners that
 * init registers are released in onDestroy.
 */
package com.yj.led.ui.activity.set

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.clj.fastble.data.BleDevice
import com.yj.common_library.base.BaseActivity2
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.MainActivity
import com.yj.led.R
import com.yj.led.bean.FirmwareInfoBean
import com.yj.led.bean.LedFirmwareBean
import com.yj.led.broadcast.WifiBroadcast
import com.yj.led.contract.FirmwareContract
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.presenter.FirmwarePresenter
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.ui.fragment.HomeFragment2
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.Md5Utils
import com.yj.led.utils.PacketDateUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * 固件升级
 */
class FirmwareActivity : BaseActivity2<FirmwareContract.Presenter>(), FirmwareContract.View,
    BleProService.BleCallBack, BleService.BleCallBack {
    /**
     * Holds the server download location, or, for a cached Wi-Fi upgrade, just the saved file
     * name. Both download and wifiUpdate derive the cache file name from the text after the last
     * slash.
     */
    private var path: String? = ""
    /**
     * model and checksum go with the file into Constant.checkFirmware to build the payload. Both
     * are force-unwrapped there, so firmware() or init must set them before any write.
     */
    private var model: String? = ""
    private var checksum: String? = ""
    private var closeView: View? = null
    private var mDialog: CommonDialog? = null
    private var netView: View? = null
    private var netDialog: CommonDialog? = null
    /**
     * Server version. DataSaveUtils.saveFirmware stores it with the file so a later init can
     * compare it with dev_type.
     */
    private var newVersion: String = ""
    /**
     * True when the installed version is older than the server's. It starts true, so the main
     * button's default branch tries a download even before a check has answered.
     */
    private var isUpdate: Boolean = true
    /**
     * Last percentage reported by the presenter. downloadComplete accepts the file only when this
     * reached exactly 100.
     */
    private var downloadProgress: Int = 0
    private var operatingAnim: Animation? = null
    private var dev_type: String = ""

    /**
     * isDownload blocks a second download while one runs. isWrite is true while packets are going
     * out and blocks leaving and new downloads. isCancel, when true, keeps a 100% reading from
     * counting as success.
     */
    private var isDownload: Boolean = false
    internal var isWrite = false
    internal var isCancel = false
    /**
     * Packet count of the current write. It starts at 1 so the progress formula has a nonzero
     * divisor before sendData sets it.
     */
    internal var totalPackage: Int = 1

    private var state: Int = 0 //界面状态 0隐藏按钮 1固件可升级 3固件下载失败 4固件升级失败 5检查更新 6下载完成需重连升级 7固件升级中 8升级断开失败

    //----------连接相关-----------------------
    private var wifiBroadcast: WifiBroadcast? = null
    /**
     * Only the fields for the active transport get set: the network callback for connectWay 1, or
     * one of the two services for 2 or 3. onDestroy checks each one for null before releasing it.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var bleService: BleService? = null
    private var bleProService: BleProService? = null

    /**
     * Bound for connectWay 3. Once connected, the activity registers itself as the service's
     * callback, so bleData, sendFail and disConnected reach it. The empty onServiceDisconnected
     * leaves bleProService set.
     */
    private val mProServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {

        }

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            bleProService = (binder as BleProService.MyBinder).service
            bleProService?.setBleCallBack(this@FirmwareActivity)
        }
    }

    /**
     * Same pattern for BleService under connectWay 2.
     */
    private val mServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {

        }

        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            bleService = (binder as BleService.MyBinder).service
            bleService?.setBleCallBack(this@FirmwareActivity)
        }
    }


    /**
     * Sets the keep-screen-on flag before returning the layout, so the screen stays awake through
     * a long download or write.
     */
    override fun getLayoutId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_firmware
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            // States 6 and 8 need a fresh connection. The user returns to MainActivity's home page
            // with Constant.disConnect set and EventTag.DISCONNECT posted. While writing, leaving
            // is refused with a toast.
            if (state == 6 || state == 8) {
                startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
                Constant.disConnect = true
                EventBus.getDefault().post(
                        BaseEvent(EventTag.DISCONNECT)
                )
                finish()
            } else if (isWrite) {
                closeDialog()
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_base_title).setText(getString(R.string.firmware_upgrade)) //标题

        // Retry button. In states 6 and 8 it sends the user back to reconnect. Otherwise it acts
        // only while connected and not downloading. State 3 calls download again. State 4 rewrites
        // the cached file over Wi-Fi, or on Bluetooth calls download, which writes a cached file
        // or fetches one. Other states do nothing here.
        findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            if (state == 6 || state == 8) {
                ToastUtil.showToast2(this, getString(R.string.device_is_disconnected))
                HomeFragment2.backFirmare = true
                startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
                Constant.disConnect = true
                EventBus.getDefault().post(
                        BaseEvent(EventTag.DISCONNECT)
                )
                finish()
            } else if (Constant.wifiContent) {
                if (!isDownload) {
                    when (state) {
                        3 -> {
                            ToastUtil.showToast2(this, getString(R.string.retry_download))
                            download()
                        }
                        4 -> {
                            if (Constant.connectWay == 1) {
                                // Keeps only the text after the last slash, so both a URL and a
                                // bare name work. For "fw.bin", lastIndexOf gives -1 and
                                // substring(0) returns the whole string.
                                wifiUpdate(path!!.substring(path!!.lastIndexOf("/") + 1))

                            } else {
                                download()
                            }
                        }
                    }
                }

            } else {
                ToastUtil.showToast2(this, getString(R.string.device_is_disconnected))
            }

        }
        // Main button; its action depends on state. State 1 writes the cached Wi-Fi file, 5 checks
        // the server, 7 only says an upgrade is running and 6 goes back to reconnect. Every other
        // state downloads when a newer version exists.
        findViewById<TextView>(R.id.tv_now_update).setOnClickListener {
            when (state) {
                // In state 1, init has set path to a bare file name, so it passes straight to
                // wifiUpdate.
                1 -> wifiUpdate(path!!)
                5 -> checkFirmware()
                7 -> ToastUtil.showToast2(this, getString(R.string.upgrading))

                6 -> {
                    HomeFragment2.backFirmare = true
                    startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
                    Constant.disConnect = true
                    EventBus.getDefault().post(
                            BaseEvent(EventTag.DISCONNECT)
                    )
                    finish()
                }

                else -> {
                    if (isUpdate) {
                        if (isDownload) {
                            ToastUtil.showToast2(
                                this,
                                getString(R.string.downloading)
                            )
                        } else {
                            download()
                        }

                    } else {
                        ToastUtil.showToast2(
                            this,
                            getString(R.string.latest_firmware)
                        )
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_back_set).setOnClickListener {
            // Leaving from states 6 or 8 still marks the device for disconnection and posts event
            // EventTag.DISCONNECT, but without opening MainActivity.
            if (state == 6 || state == 8) {
                Constant.disConnect = true
                EventBus.getDefault().post(
                    BaseEvent(EventTag.DISCONNECT)
                )
            }
            finish()
        }
    }

    /**
     * Starts an upgrade from the server path. A file already in the cache is written at once;
     * otherwise the presenter downloads it and downloadComplete takes over. It is refused while a
     * write is running.
     */
    private fun download() {
        if (isWrite) {
            ToastUtil.showToast2(
                this,
                getString(R.string.upgrading)
            )
            return
        }
        if (path.isNullOrEmpty()) {
            ToastUtil.showToast2(
                this,
                getString(R.string.get_download_url_fail)
            )
        } else {
            // The cache name is the text from the last slash on, slash included, under getCacheDir
            // plus "/.firmware/". wifiUpdate and init use the same folder.
            val file: File =
                File(
                    Constant.getCacheDir(this@FirmwareActivity) + "/.firmware/", path!!.substring(
                        path!!.lastIndexOf("/"),
                        path!!.length
                    )
                )
            // Creates the firmware folder on first use so the file has somewhere to go.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                present.downloadFile(path, file)
            } else {
                findViewById<ImageView>(R.id.gif_view).setImageResource(R.drawable.icon_firmware_animation)
                findViewById<ImageView>(R.id.gif_view).startAnimation(
                    operatingAnim

                )
                LogUtils.e("-----固件存在，升级")
                val json = Constant.checkFirmware(
                    model!!,
                    checksum!!,
                    file.absolutePath
                )

                // parseJson turns the checkFirmware JSON into payload bytes using
                // Constant.snoLength. An empty result means no payload, and the upgrade fails.
                // Whether the device is still connected picks the failure kind: state 4 or state
                // 8.
                val bytes = CmdUtils.parseJson(json, Constant.snoLength)
                if (bytes.isNotEmpty()) {
                    LogUtils.e("-------开始写入升级文件")
                    sendData(bytes)
                } else {
                    if (Constant.wifiContent) {
                        writeFail()
                    } else {
                        writeDisConnectFail()
                    }

                }

            }
        }

    }


    /**
     * Writes a firmware file already saved for Wi-Fi upgrades, looked up by bare name. If the file
     * is gone, it falls back to state 5 so the main button checks the server again.
     */
    private fun wifiUpdate(name: String) {
        val file =
            File(Constant.getCacheDir(this) + "/.firmware/", name)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        if (!file.exists()) {
            state = 5
            findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.check_to_update))
            ToastUtil.showToast2(this, getString(R.string.firmware_not_exit))
        } else {
            findViewById<ImageView>(R.id.gif_view).setImageResource(R.drawable.icon_firmware_animation)
            findViewById<ImageView>(R.id.gif_view).startAnimation(
                operatingAnim

            )
            val json = Constant.checkFirmware(
                model!!,
                checksum!!,
                file.absolutePath
            )
            val bytes = CmdUtils.parseJson(json, Constant.snoLength)
            if (bytes.isNotEmpty()) {
                sendData(bytes)
            } else {
                if (Constant.wifiContent) {
                    writeFail()
                } else {
                    writeDisConnectFail()
                }
            }
        }

    }

    /**
     * Asks the presenter for the latest firmware for dev_type. The request carries the current
     * Unix time in seconds and its MD5 from Md5Utils. The answer arrives in firmware() or fail(),
     * and both hide the progress dialog shown here.
     */
    private fun checkFirmware() {
        val time: Long = System.currentTimeMillis() / 1000
        val md5 = Md5Utils.getMd5(time)
        showProgressDialog("", getString(R.string.check_for_upgrade))
        present?.getFirmware(md5, time, dev_type)
    }

    /**
     * Sets up the screen from the stored device version dev_type. Over Wi-Fi it first uses a
     * version saved by an earlier download; otherwise, when dev_type is set, it asks the server.
     * Then it wires the listener for the active transport and prepares the spinning animation.
     */
    override fun init() {
        // Cleared on entry; the retry and main buttons set it before returning to MainActivity.
        HomeFragment2.backFirmare = false
        dev_type =
            SharedPreferenceUtil.getInstance().get(this, "dev_type", "") as String
        // With no stored dev_type, no check runs and the buttons stay in state 0.
        if (dev_type!!.isNotEmpty()) {
            LogUtils.e("-----当前：$dev_type")
            findViewById<TextView>(R.id.tv_now_version)?.setText(getString(R.string.firmware_now_version) + dev_type)
            if (Constant.wifiContent && Constant.connectWay == 1) {
                val bean: LedFirmwareBean? = DataSaveUtils.getVersionInfo(dev_type)
                if (bean != null) {
                    findViewById<TextView>(R.id.tv_new_version)?.setText(getString(R.string.firmware_new_version) + bean.newVersion)
                    // Equal strings mean the saved version is already installed, so the screen
                    // offers only a fresh check.
                    if (dev_type == bean.newVersion) {
                        state = 5
                        findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.check_to_update))
                        findViewById<TextView>(R.id.tv_firmware_state).setText(getString(R.string.latest_firmware))
                        findViewById<TextView>(R.id.tv_now_update).visibility = View.VISIBLE
                    } else {
                        val file =
                            File(
                                Constant.getCacheDir(this@FirmwareActivity) + "/.firmware/",
                                bean.fileName
                            )
                        // When the saved file is present, the saved bean fills path, model and
                        // checksum, and state 1 lets the main button write it directly.
                        if (file.exists()) {
                            state = 1
                            path = bean.fileName
                            model = bean.model
                            checksum = bean.checksum
                            findViewById<TextView>(R.id.tv_now_update).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.update))

                        } else {
                            checkFirmware()
                        }

                    }
                } else {
                    LogUtils.e("bean == null")
                    checkFirmware()
                }
            } else {
                LogUtils.e("WifiContent connectWay")
                checkFirmware()
            }

        }
        // Hooks up the transport named by Constant.connectWay. Without a connection, only a toast
        // is shown and no listener is registered.
        if (Constant.wifiContent) {
            when (Constant.connectWay) {
                1 -> {
                    // When WifiBroadcast reports a Wi-Fi state change through change(), the screen
                    // shows a disconnect toast and finishes.
                    wifiBroadcast = WifiBroadcast()
                    val intentFilter = IntentFilter()
                    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
                    registerReceiver(wifiBroadcast, intentFilter)
                    wifiBroadcast?.setOnNetChange(object : WifiBroadcast.OnNetChange {
                        override fun change() {
                            LogUtils.e(Thread.currentThread().name + "====")
                            ToastUtil.showToast(
                                this@FirmwareActivity,
                                getString(R.string.device_is_disconnected)
                            )
                            finish()
                        }

                        override fun connect() {

                        }

                    })
                    networkCallback = object : ConnectivityManager.NetworkCallback() {
                        override fun onAvailable(network: Network) {
                            super.onAvailable(network)
                            LogUtils.e("net detect CONNECTION")
                        }

                        // A lost network during a write ends it as a disconnect failure. The call
                        // is posted to the UI thread because ConnectivityManager callbacks do not
                        // run on it.
                        override fun onLost(network: Network) {
                            super.onLost(network)
                            LogUtils.e("net detect DIS_CONNECTION")
                            runOnUiThread {
                                if (isWrite) {
                                    writeDisConnectFail()
                                }
                            }
                        }
                    }
                    connectivityManager =
                        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // Requests an internet-capable network over Wi-Fi or cellular, which lets
                    // onLost fire. The callback is unregistered in onDestroy.
                    val request = NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build()
                    connectivityManager?.requestNetwork(request, networkCallback!!);
                    // UDP progress reports. They use the same progress rule as bleData but are
                    // ignored while totalPackage is 1 or less, so a one-packet write gets no
                    // progress here.
                    UDPBuild.getUdpBuild().setUdpReceiveCallback2(object :
                        UDPBuild.OnUDPReceiveCallbackBlock2 {
                        override fun OnParserComplete2(data: String, type: Int, packetSize: Int) {
                            runOnUiThread {
                                if (totalPackage > 1) {
                                    // The formula treats packetSize as packets left. With
                                    // totalPackage 40 and packetSize 10, (40-10)/40 = 0.75, shown
                                    // as 75%. A packetSize of 0 gives 100 and finishes the
                                    // upgrade.
                                    val updateProgress =
                                        (((totalPackage - packetSize) * 1f / totalPackage) * 100).toInt()
                                    findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.update_progress) + updateProgress.toString() + "%")
                                    // A reading below 100, or a cancelled run, keeps isWrite true,
                                    // so back and close stay blocked.
                                    if (!isCancel && updateProgress == 100) {
                                        LogUtils.e("-------更新进度100：更新成功")
                                        isWrite = false
                                        ToastUtil.showToast2(
                                            this@FirmwareActivity,
                                            getString(R.string.upgrade_success_to_connect)
                                        )
                                        findViewById<ImageView>(R.id.gif_view).clearAnimation()
                                        startActivity(
                                            Intent(
                                                this@FirmwareActivity,
                                                FirmwareSuccessActivity::class.java
                                            )
                                        )
                                        finish()
                                    } else {
                                        isWrite = true
                                    }
                                }
                            }


                        }

                        // A UDP send failure counts as a disconnect only while a write is active,
                        // which moves to state 8 and forces a reconnect.
                        override fun OnSendFail() {
                            runOnUiThread {
                                if (isWrite) {
                                    writeDisConnectFail()
                                }

                            }

                        }


                    });
                }
                // The Bluetooth modes bind a service. The service field is assigned only in
                // onServiceConnected, so it stays null until binding completes.
                2 -> bindService(
                    Intent(this, BleService::class.java), mServiceConnection,
                    Context.BIND_AUTO_CREATE
                )
                3 -> bindService(
                    Intent(this, BleProService::class.java), mProServiceConnection,
                    Context.BIND_AUTO_CREATE
                )
            }
        } else {
            ToastUtil.showToast(
                this,
                getString(R.string.unconnected_device)
            )

        }
        // Loads the rotation used on gif_view during download and write; LinearInterpolator keeps
        // the spin at a constant speed.
        operatingAnim =
            AnimationUtils.loadAnimation(this, R.anim.rotate_anim_firmware)
        val lin = LinearInterpolator()
        operatingAnim?.setInterpolator(lin)
        findViewById<ImageView>(R.id.gif_view).setAnimation(operatingAnim)
    }


    override fun initPresent(): FirmwareContract.Presenter {
        return FirmwarePresenter(this)
    }

    override fun initEvent() {
    }

    //设备---------start-------------------------
    override fun scanStarted() {

    }

    override fun startConnect() {

    }

    override fun connectSuccess() {

    }

    override fun onScanning(devices: BleDevice?, rssi: Int) {

    }

    override fun onScanning(devices: BluetoothIBridgeDevice?, rssi: Int) {

    }

    override fun connectFail() {

    }
    //设备---------end-------------------------

    override fun firmware(firmwareInfoBean: FirmwareInfoBean?) {
        // Server reply. state goes to 0, so the main button's default branch handles the next
        // press: a download when isUpdate is true, otherwise a "latest" toast. A null bean leaves
        // path and the labels as they were.
        hideProgressDialog()
        state = 0
        if (firmwareInfoBean != null) {
            // Versions compare by their runs of digits, as numbers, so "1.10" counts as newer than
            // "1.9".
            isUpdate = !Constant.versionAtLeast(dev_type!!, firmwareInfoBean.version!!)
            findViewById<TextView>(R.id.tv_new_version)?.setText(getString(R.string.firmware_new_version) + firmwareInfoBean.version)
            path = firmwareInfoBean.path
            model = firmwareInfoBean.model
            checksum = firmwareInfoBean.checksum
            newVersion = firmwareInfoBean.version!!
            findViewById<TextView>(R.id.tv_now_update).visibility = View.VISIBLE
            if (isUpdate) {
                findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.download_to_installation))
                findViewById<TextView>(R.id.tv_firmware_state).setText(getString(R.string.found_new_firmware))
            } else {
                findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.check_to_update))
                findViewById<TextView>(R.id.tv_firmware_state).setText(getString(R.string.latest_firmware))
            }
        }
    }


    /**
     * The label change is posted with runOnUiThread. The last stored value later decides in
     * downloadComplete whether the file is whole.
     */
    override fun downloadProgress(progress: Int) {
        runOnUiThread {
            LogUtils.e("-----下载进度：$progress")
            downloadProgress = progress
            findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.download) + progress + "%")
        }
    }

    override fun downloadFail() {
        runOnUiThread {
            downloadFileFail()
        }

    }

    /**
     * Download finished. A file that did not reach 100% is deleted and reported as a download
     * failure. Over Wi-Fi a good file is saved and the user must reconnect (state 6); on Bluetooth
     * it is written at once.
     */
    override fun downloadComplete(file: File) {
        runOnUiThread {
            isDownload = false
            if (downloadProgress == 100) {
                state = 1
                findViewById<ImageView>(R.id.iv_firmware_state).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.icon_firmware_write
                    )
                )
                if (Constant.connectWay == 1) {
                    state = 6
                    // Saves dev_type, newVersion, model, checksum and the file name. After the
                    // reconnect, init can then find the file and offer state 1.
                    DataSaveUtils.saveFirmware(
                        dev_type, newVersion, model, checksum,
                        file.name
                    )
                    findViewById<TextView>(R.id.tv_firmware_state).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_firmware_state).setText(getString(R.string.reconnect_to_upgrade))
                    findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.reconnect))
                    findViewById<ImageView>(R.id.gif_view).clearAnimation()
                    findViewById<ImageView>(R.id.gif_view).setImageResource(R.drawable.icon_firmware_ring)

                } else {
                    val json = Constant.checkFirmware(
                        model!!,
                        checksum!!,
                        file.absolutePath
                    )
                    val bytes = CmdUtils.parseJson(json, Constant.snoLength)
                    if (bytes.isNotEmpty()) {
                        sendData(bytes)

                    } else {
                        writeFail()
                    }
                }

            } else {
                if (file.exists()) {
                    file.delete()
                }
                downloadFileFail()
            }

        }
    }

    /**
     * Failure while still connected: state 4, so the retry button writes again or calls download.
     */
    private fun writeFail() {
        isWrite = false
        ToastUtil.showToast2(this, getString(R.string.upgrade_fail_try_again))
        state = 4
        findViewById<TextView>(R.id.tv_firmware_result).setText(getString(R.string.upgrade_fail_try_again))
        findViewById<LinearLayout>(R.id.ll_update).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_update_next).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_fail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_retry).setText(getString(R.string.to_upgrade))
        findViewById<ImageView>(R.id.gif_view).setImageResource(R.drawable.icon_firmware_ring)
        findViewById<ImageView>(R.id.gif_view).clearAnimation()
    }

    /**
     * Failure because the link dropped: state 8, so the retry button leads to reconnection.
     * cancelSend then stops all three senders.
     */
    internal fun writeDisConnectFail() {
        isWrite = false
        ToastUtil.showToast2(
            this,
            getString(R.string.upgrade_fail_to_connect)
        )
        state = 8
        findViewById<TextView>(R.id.tv_firmware_result).setText(getString(R.string.upgrade_fail_to_connect))
        findViewById<LinearLayout>(R.id.ll_update).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_update_next).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_fail).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_retry).setText(getString(R.string.reconnect))
        findViewById<ImageView>(R.id.gif_view).setImageResource(R.drawable.icon_firmware_ring)
        findViewById<ImageView>(R.id.gif_view).clearAnimation()
        cancelSend()
    }


    /**
     * Download failure: state 3, with the retry button labelled to download again and the spinner
     * replaced by the static ring.
     */
    private fun downloadFileFail() {
        isDownload = false
        findViewById<LinearLayout>(R.id.ll_update).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_update_next).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_fail).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_firmware_state).setImageResource(R.drawable.icon_firmware_download)
        findViewById<ImageView>(R.id.gif_view).setImageResource(R.drawable.icon_firmware_ring)
        findViewById<ImageView>(R.id.gif_view).clearAnimation()
        findViewById<TextView>(R.id.tv_retry).setText(getString(R.string.retry_download))
        state = 3
    }

    /**
     * Called by the presenter when a download begins. It resets progress to 0 and sets isDownload,
     * so a second tap shows the "downloading" toast.
     */
    override fun downloadStart() {
        runOnUiThread {
            state = 0
            downloadProgress = 0
            findViewById<TextView>(R.id.tv_firmware_state).visibility = View.INVISIBLE
            isDownload = true
            findViewById<ImageView>(R.id.gif_view).setImageResource(R.drawable.icon_firmware_animation)
            findViewById<ImageView>(R.id.gif_view).startAnimation(
                operatingAnim
            )
            findViewById<ImageView>(R.id.iv_firmware_state).setImageResource(R.drawable.icon_firmware_download)
            findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.download) + 0 + "%")
            findViewById<LinearLayout>(R.id.ll_update).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_update_next).visibility = View.GONE
        }
    }

    /**
     * The Bluetooth link dropped; this is ignored unless a write is running.
     */
    override fun disConnected() {
        runOnUiThread {
            if (isWrite) {
                writeDisConnectFail()
            }
        }
    }

    /**
     * Bluetooth progress. It uses the same formula as the UDP callback but without the
     * totalPackage guard. With totalPackage 1 and packetSize 0, the first report is 100%.
     */
    override fun bleData(data: String?, packetSize: Int) {
        runOnUiThread {
            val updateProgress =
                (((totalPackage - packetSize) * 1f / totalPackage) * 100).toInt()
            findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.update_progress) + updateProgress.toString() + "%")
            if (!isCancel && updateProgress == 100) {
                LogUtils.e("-------更新进度100：更新成功")
                isWrite = false
                ToastUtil.showToast2(
                    this,
                    getString(R.string.upgrade_success_to_connect)
                )
                findViewById<ImageView>(R.id.gif_view).clearAnimation()
                startActivity(
                    Intent(
                        this,
                        FirmwareSuccessActivity::class.java
                    )
                )
                finish()
            } else {
                isWrite = true
            }
        }

    }

    /**
     * Bluetooth send failure. Unlike OnSendFail for UDP, it moves to state 4 whether or not a
     * write is active.
     */
    override fun sendFail() {
        runOnUiThread {
            writeFail()
        }

    }


    /**
     * Releases what init set up: the network callback, the receiver with the UDP callback, and
     * whichever service has connected. Each connected service gets cancelSend before it is
     * unbound.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (networkCallback != null && connectivityManager != null) {
            connectivityManager!!.unregisterNetworkCallback(networkCallback!!)
        }
        if (bleService != null) {
            bleService?.cancelSend()
            unbindService(mServiceConnection)
        }
        if (wifiBroadcast != null) {
            unregisterReceiver(wifiBroadcast)
            UDPBuild.getUdpBuild().setUdpReceiveCallback2(null)
        }
        if (bleProService != null) {
            bleProService?.cancelSend()
            unbindService(mProServiceConnection)
        }

    }


    /**
     * Splits the payload with PacketDateUtils.toPacket and hands the list to the active transport.
     * It sets totalPackage, isWrite, isCancel and state 7 first, so progress callbacks have the
     * count to divide by.
     */
    private fun sendData(bytes: ByteArray) {
        if (Constant.wifiContent) {
            findViewById<LinearLayout>(R.id.ll_update).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_update_next).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_fail).visibility = View.GONE
            val list: List<ByteArray> = PacketDateUtils.toPacket(bytes)
            totalPackage = list.size
            isWrite = true
            isCancel = false
            state = 7

            when (Constant.connectWay) {
                1 -> UDPBuild.getUdpBuild()?.sendMessage2(list)
                2 -> bleService?.sendAllData(list)
                3 -> bleProService?.sendAllData(list)
            }
        } else {
            // Not connected: the bytes are not sent, and the screen switches to the disconnect
            // failure.
            ToastUtil.showToast(
                this,
                getString(R.string.unconnected_device)
            )
            writeDisConnectFail()
        }
    }


    override fun onBackPressed() {
        // While not writing, states 6 and 8 also open MainActivity and post the disconnect before
        // the normal back handling. During a write, back only shows the in-upgrade toast.
        if (!isWrite) {
            if (state == 6 || state == 8) {
                startActivity(Intent(this, MainActivity::class.java).putExtra("home", true))
                Constant.disConnect = true
                EventBus.getDefault().post(
                    BaseEvent(EventTag.DISCONNECT)
                )
            }
            super.onBackPressed()
        } else {
            closeDialog()
        }

    }

    /**
     * Presenter error. state 5 makes the main button run another check. A message equal to the
     * literal below opens the Wi-Fi dialog; any other message is shown as "already latest".
     */
    override fun fail(msg: String?) {
        super.fail(msg)
        hideProgressDialog()
        state = 5

        if ("无网络,请重试!" == msg) {

            findViewById<TextView>(R.id.tv_now_update).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.check_to_update))
            netDialog()
        } else {
            findViewById<TextView>(R.id.tv_firmware_state).setText(getString(R.string.latest_firmware))
            findViewById<TextView>(R.id.tv_now_update).setText(getString(R.string.check_to_update))
            ToastUtil.showToast2(
                this,
                getString(R.string.latest_firmware)
            )

        }

    }


    private fun netDialog() {
        // The dialog is built once, 76 dp narrower than the screen, and later calls only show it
        // again.
        if (netDialog == null) {
            netView = LayoutInflater.from(this).inflate(R.layout.net_dialog_layout, null)
            netDialog = CommonDialog.Builder(this).setContentView(netView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this@FirmwareActivity) - DensityUtils.dip2px(
                        this,
                        76.0f
                    ),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                .setCancelable(true)
                .show()
            netDialog!!.window?.setGravity(Gravity.CENTER)
            netDialog!!.window?.setDimAmount(0.6f)
            netView!!.findViewById<ImageView>(R.id.iv_network_close).setOnClickListener {
                netDialog!!.dismiss()
            }
            // Opens the system Wi-Fi settings with request code GO_WIFI; onActivityResult runs a
            // new check when the user comes back.
            netView!!.findViewById<TextView>(R.id.tv_open_wifi).setOnClickListener {
                netDialog!!.dismiss()
                startActivityForResult(
                    Intent(Settings.ACTION_WIFI_SETTINGS),
                    HomeFragment2.GO_WIFI
                )
            }
        } else {
            netDialog!!.show()
        }
    }

    /**
     * Cancels on every transport regardless of connectWay; services that never bound are null and
     * are skipped.
     */
    private fun cancelSend() {
        UDPBuild.getUdpBuild()?.cancelSend()
        bleService?.cancelSend()
        bleProService?.cancelSend()

    }

    /**
     * Only shows a toast; leaving is refused, not confirmed.
     */
    private fun closeDialog() {

        ToastUtil.showToast2(
            this,
            getString(R.string.in_the_upgrade)
        )

    }

    /**
     * Token results: 3 and 4 show license and trial notices. The parameter shadows the screen's
     * own state field, which stays unchanged.
     */
    override fun stateToken(state: Int) {
        if (state == 3) {
            ToastUtil.showToast2(
                this,
                getString(R.string.illegal_license)
            )

        } else if (state == 4) {
            ToastUtil.showToast2(this, getString(R.string.trial_date))
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from Wi-Fi settings reruns the version check; other request codes are left
        // to the superclass.
        if (requestCode == HomeFragment2.GO_WIFI) {
            checkFirmware()
        }
    }

}
