/*
 * Runs the settings screen of the LED app: a four-column grid of device actions on top and a
 * vertical list of app settings below, each row carrying a type code that its click listener
 * dispatches on. Device actions do not call hardware directly; they post BaseEvent objects on the
 * default EventBus with a tag and a numeric type, and replies come back through the update
 * subscriber, which opens the matching dialog or shows a toast. State shared across instances
 * lives in the companion object and in Constant, notably the brightness level, the rotation angle
 * and the device id last used to build the grid. Dialogs are built lazily on first use and reshown
 * afterwards. A version check starts in init and its result arrives through version.
 */
package com.yj.led.ui.fragment

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseFragment2
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.APKVersionCodeUtils
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.SetAdapter
import com.yj.led.adapter.SetTopAdapter
import com.yj.led.bean.FlickerBean
import com.yj.led.bean.SetBean
import com.yj.led.bean.VersionBean
import com.yj.led.contract.SetContract
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.presenter.SetPresenter
import com.yj.led.ui.activity.home.MyLedActivity2
import com.yj.led.ui.activity.home.PrivacyActivity
import com.yj.led.ui.activity.set.BrightnessActivity
import com.yj.led.ui.activity.set.ConnectWayActivity
import com.yj.led.ui.activity.set.FirmwareActivity
import com.yj.led.ui.activity.set.FontManagerActivity
import com.yj.led.ui.activity.set.HelpActivity
import com.yj.led.ui.activity.set.PowerActivity
import com.yj.led.ui.activity.set.SetLanguageActivity
import com.yj.led.ui.activity.set.SpeechShowActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.GlideCacheUtil
import com.yj.led.utils.InputUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.Md5Utils
import com.yj.led.versionupdate.UpdateAppUtils

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the presenter's view callback (version) and EasyPermissions callbacks; EventBus
 * registration happens in initEvent and is undone in onDestroy, so the two must stay paired.
 */
class SetFragment : BaseFragment2<SetContract.Presenter>(), SetContract.View, EasyPermissions.PermissionCallbacks {

    /**
     * Adapter for mList; the version result and the cache-clean confirm update its rows by fixed
     * index, so it must exist before either can run.
     */
    private lateinit var adapter: SetAdapter
    private lateinit var topAdapter: SetTopAdapter
    /**
     * App-level rows. Their order is relied on by index elsewhere: 2 is the cache row, 3 the help
     * row and 4 the version row.
     */
    private var mList = ArrayList<SetBean>()
    /**
     * Device-action rows for the grid; refreshList clears and rebuilds it when the connected
     * device changes.
     */
    private var mTopList = ArrayList<SetBean>()
    /**
     * Display name of the saved language, shown as the value of the language row.
     */
    private var language = ""

    /**
     * Companion values outlive any single fragment instance, so they keep state across fragment
     * recreation.
     */
    companion object {
        /**
         * Request code for ConnectWayActivity, matched again in onActivityResult.
         */
        val CHANGE_CONNECT = 0x9006
        /**
         * Last known rotation angle in degrees; set by the picker or by a device read reply, and
         * sent by the rotate confirm button.
         */
        var currentRotate = 0
        /**
         * Brightness chosen in the light dialog, counted from 1; it reaches Constant.light only
         * when UPDATE_LIGHT_SUCCESS arrives. A value of 0 hides the brightness figure on the grid
         * tile.
         */
        var light = Constant.light
        /**
         * Device id the grid was last built for. The single-space start value differs from a real
         * id, so the first refreshList after creation or onDestroy rebuilds the grid.
         */
        var deviceId = " "
    }

    /**
     * Registers this fragment so update receives replies; onDestroy unregisters it.
     */
    override fun initEvent() {

        EventBus.getDefault().register(this)

    }

    /**
     * Builds both lists and their adapters, wires both click listeners and then starts the version
     * check. Lists are filled before the adapters are made, so the first layout already shows
     * every row.
     */
    override fun init() {

        // Saved language code, -1 if none was saved; also decides the update-check language and
        // whether the speech row appears.
        languageInt = SharedPreferenceUtil.getInstance().get(activity, "language", -1) as Int
        // Maps the saved code to a display name. Code 4 and the default -1 have no branch of their
        // own and fall through to English.
        language =
            when (languageInt) {
                0 -> {
                    getString(R.string.simplified_chinese)
                }
                1 -> {
                    getString(R.string.traditional_chinese)
                }
                2 -> {
                    getString(R.string.korean)
                }
                5 -> {
                    getString(R.string.japanese)
                }
                6 -> {
                    getString(R.string.spanish)
                }
                7 -> {
                    getString(R.string.russian)
                }
                8 -> {
                    getString(R.string.german)
                }
                9 -> {
                    getString(R.string.french)
                }
                10 -> {
                    getString(R.string.italian)
                }
                11 -> {
                    getString(R.string.portuguese)
                }
                12 -> {
                    getString(R.string.latin)
                }
                13 -> {
                    getString(R.string.ukraine)
                }
                3 -> {
                    getString(R.string.thai)
                }
                else -> {
                    getString(R.string.english)
                }
            }

        // Initial grid: eight tiles with types 0 to 5, 9 and 10. With four columns this fills two
        // rows; refreshList may later add speech (6) and rotate (7) tiles, giving three.
        mTopList.add(SetBean(R.drawable.icon_my_led_max, R.string.my_led, "", false, 0))
        mTopList.add(
            SetBean(
                R.drawable.icon_connect_max,
                R.string.connected_way,
                connectName(),
                false,
                1
            )
        )
        mTopList.add(SetBean(R.drawable.icon_clean_show_max, R.string.clean_show, "", false, 2))
        mTopList.add(
            SetBean(
                R.drawable.icon_light_max,
                R.string.screen_brightness,
                if (light == 0) "" else "$light",
                false,
                3
            )
        )
        mTopList.add(
            SetBean(
                R.drawable.icon_update_firmware_max,
                R.string.update_device,
                "",
                false,
                4
            )
        )
        mTopList.add(
            SetBean(
                R.drawable.icon_cool,
                R.string.cool,
                "",
                false,
                5
            )
        )
        mTopList.add(
            SetBean(
                R.drawable.settle_power,
                R.string.power,
                "",
                false,
                9
            )
        )
        mTopList.add(
            SetBean(
                R.drawable.settle_brightness,
                R.string.brightness,
                "",
                false,
                10
            )
        )

        // List rows are added so that each row's position equals its type, 0 to 6; the index-based
        // updates further down depend on that order.
        mList.add(
            SetBean(
                R.drawable.icon_set_language,
                R.string.set_language,
                language,
                false,
                0
            )
        )
        mList.add(
            SetBean(
                R.drawable.icon_font_manager,
                R.string.set_font_manager,
                "",
                false,
                1
            )
        )
        // Cache size text computed once here; after clearing it is replaced with the text the
        // click handler checks for.
        mList.add(
            SetBean(
                R.drawable.icon_clean_cache,
                R.string.set_clean_cache,
                GlideCacheUtil.getInstance().getCacheSize(context),
                false,
                2
            )
        )
        mList.add(SetBean(R.drawable.icon_set_help, R.string.set_help, "", false, 3))
        mList.add(
            SetBean(
                R.drawable.icon_version_update,
                R.string.set_version_update,
                "V${APKVersionCodeUtils.getVerName(context)}",
                false,
                4
            )
        )

        mList.add(SetBean(R.drawable.icon_set_privacy, R.string.privacy, "", false, 5))

        mList.add(SetBean(R.drawable.icon_feedback, R.string.problem_feedback, "", false, 6))

        // The list uses a plain vertical LinearLayoutManager; the grid below uses a four-span
        // vertical GridLayoutManager.
        adapter = SetAdapter(activity, mList, R.layout.item_set_layout)
        view.findViewById<RecyclerView>(R.id.rc_set_list).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.rc_set_list).adapter = adapter

        topAdapter =
            SetTopAdapter(activity, mTopList, R.layout.item_set_top_layout)
        view.findViewById<RecyclerView>(R.id.rc_set_top_list).layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rc_set_top_list).adapter = topAdapter


        // Dispatches on the row's type rather than its position, so rows could be reordered
        // without changing these branches; returning false from the handler is kept for every row.
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {

                when (mList[position].type) {

                    0 -> {
                        startActivity(Intent(activity, SetLanguageActivity::class.java))
                    }

                    1 -> {
                        startActivity(Intent(activity, FontManagerActivity::class.java))
                    }

                    2 -> {
                        // If the row already shows the value written after a successful clean,
                        // only a toast appears and no dialog opens.
                        if ("0.0Byte".equals(mList[position].values)) {
                            ToastUtil.showToast(activity, getString(R.string.not_clear))
                        } else {
                            cleanDialog()
                        }
                    }

                    3 -> {//帮助与反馈
                        startActivity(Intent(context, HelpActivity::class.java))
                    }

                    4 -> {
                        // Logs the row's label text.
                        var name = mList[position].name
                        LogUtils.e(getString(name))

                        // newVersion is set only by version() after the server reports an update;
                        // until that reply arrives, tapping the row shows the latest-version
                        // toast.
                        if (mList[position].newVersion) {
                            installProcess()
                        } else {
                            ToastUtil.showToast(
                                activity!!,
                                getString(R.string.the_latest_version)
                            )
                        }
                    }

                    5 -> {
                        startActivity(Intent(context, PrivacyActivity::class.java))
                    }

                    6 -> {
                        startActivity(Intent(context, HelpActivity::class.java)
                            .putExtra("problem", true))
                    }
                }
                return false
            }
        })

        // Grid dispatch on tile type. Types 6 and 7 exist only when refreshList adds them; branch
        // 8 needs a connection mode above 1 together with wifiContent.
        topAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {

                when (mTopList[position].type) {

                    0 -> {
                        startActivity(Intent(activity, MyLedActivity2::class.java))
                    }

                    1 -> {
                        // Started for a result so onActivityResult can check that Bluetooth or
                        // Wi-Fi is switched on for the chosen way.
                        startActivityForResult(Intent(context, ConnectWayActivity::class.java), CHANGE_CONNECT)
                    }

                    2 -> {
                        cleanShowDialog()
                    }

                    3 -> {
                        lightDialog()
                    }

                    4 -> {
                        //固件升级
                        var str = SharedPreferenceUtil.getInstance().get(activity!!, "dev_type", "") as String
                        // Firmware update opens only when a device type has been saved in
                        // preferences under dev_type; an empty value means no device was ever
                        // recorded.
                        if (str.length > 0) {
                            startActivity(
                                Intent(
                                    context,
                                    FirmwareActivity::class.java
                                )
                            )
                        } else {
                            ToastUtil.showToast(context, getString(R.string.not_history_device))
                        }

                    }

                    5 -> {//循环闪动

                        // Requests the device's current flicker settings with type 24; the reply
                        // handled in update opens the flicker dialog with those values.
                        if (Constant.wifiContent) {
                            var content = Constant.flicker
                            EventBus.getDefault().post(BaseEvent(content, EventTag.SEND_COMMON_CMD, 24))
                        } else {
                            ToastUtil.showToast(context, getString(R.string.unconnected_device))
                        }

                    }

                    6 -> {
                        startActivity(Intent(context, SpeechShowActivity::class.java))

                    }

                    7 -> {//设置旋转角度
                        // The rotate dialog needs both a known device type and the model and
                        // version check in isCXB.
                        if (Constant.dev_type.length > 0 && isCXB()) {
                            ShowRotateDialog()
                        } else {
                            ToastUtil.showToast(context, getString(R.string.done_not_rotate))
                        }

                    }

                    8 -> {
                        // Requests the hidden-time value with type 22; its reply sets hiddenMin
                        // and opens hiddenBleDialog.
                        if (Constant.connectWay > 1 && Constant.wifiContent) {
                            EventBus.getDefault().post(BaseEvent(Constant.hiddenMin, EventTag.SEND_COMMON_CMD, 22))
                        } else {
                            ToastUtil.showToast(context, getString(R.string.unconnected_device))
                        }
                    }

                    9 -> {//电源关机时间
                        startActivity(Intent(context, PowerActivity::class.java))
                    }

                    10 -> {//亮灭设置
                        startActivity(Intent(context, BrightnessActivity::class.java))
                    }

                }
                return false
            }
        })

        //更新检查
        val systemTime = System.currentTimeMillis() / 1000
        // Signature is the MD5 of the secret concatenated with the current Unix time in seconds;
        // the same seconds value goes to the server so it can rebuild the hash.
        val md5 = Md5Utils.getMD5("YOUR_APP_SECRET" + systemTime)
        // Logs once for each character the digest falls short of 32; a 30-character digest gives
        // two log lines, a 32-character one gives none. The digest itself is left as it is.
        for (i in md5.length..31) {
            LogUtils.e("位数不足, 补足0")
        }
        // Only simplified Chinese (0) or no saved choice (-1) asks for Chinese update text; every
        // other code, including traditional Chinese, asks for English.
        val lang = if (languageInt == 0 || languageInt == -1) "zh-CN" else "en"
        val version = APKVersionCodeUtils.getVerName(context)
        LogUtils.e("systemTime: $systemTime")
        LogUtils.e("lang: $lang")
        LogUtils.e("version: $version")
        // The presenter calls version() back with the parsed result.
        presenter.checkVersion(md5, systemTime, lang, version, "YOUR_APP_KEY")
    }

    /**
     * Cached cache-clean confirmation dialog; built on first use and reshown afterwards.
     */
    private var mDialog: CommonDialog? = null
    /**
     * Asks for confirmation before clearing the image cache. The dialog is not cancelable, so only
     * its two buttons close it.
     */
    private fun cleanDialog() {

        if (mDialog == null) {

            var dialog_layout = LayoutInflater.from(activity).inflate(R.layout.base_dialog_layout, null)
            // Width is the screen width minus 76 dp, height a fixed 174 dp; on a 1080 px screen at
            // density 3 this gives 1080 − 228 = 852 px by 522 px.
            mDialog = CommonDialog.Builder(activity)
                .setContentView(dialog_layout)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(activity!!) - DensityUtils.dip2px(
                        activity!!,
                        76f
                    ),
                    DensityUtils.dip2px(activity!!, 174f)
                )
                .setCancelable(false)
                .show()

            var window = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)

            dialog_layout.findViewById<TextView>(R.id.tv_dialog_tip)
                .setText(getString(R.string.confirm_clean))
            dialog_layout.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.tip)

            dialog_layout.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {

                    mDialog!!.dismiss()
                }
            })

            dialog_layout.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {

                    mDialog!!.dismiss()

                    // After clearing, the row value is set to the exact text the click branch
                    // compares against, and only row 2 is redrawn.
                    GlideCacheUtil.getInstance().clearImageAllCache(context)
                    ToastUtil.showToast(activity, getString(R.string.clear_cache_success))
                    mList[2].values = "0.0Byte"
                    adapter.notifyItemChanged(2)
                }
            })

        } else {

            // Reuse keeps the listeners attached at creation; they read mList and adapter, which
            // live as long as the fragment.
            mDialog!!.show()
        }
    }

    /**
     * Label for the current connection mode: 1 is Wi-Fi, 2 and 3 are BLE, and any other value,
     * including 0, is unconnected.
     */
    private fun connectName(): String {
        var name = when (Constant.connectWay) {
            1 -> {
                getString(R.string.wifi)
            }

            2, 3 -> {
                getString(R.string.ble)
            }

            else -> {
                getString(R.string.unconnected)
            }
        }
        return name
    }

    private var mSetDialog: CommonDialog? = null
    /**
     * Explains that installing the update needs the unknown-sources permission. Confirm opens that
     * system screen for this package, but only on Android O and above, where the permission
     * exists.
     */
    private fun setDialog() {
        if (mSetDialog == null) {

            var dialog_layout = LayoutInflater.from(activity).inflate(R.layout.base_dialog_layout, null)
            mSetDialog = CommonDialog.Builder(activity)
                .setContentView(dialog_layout)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(activity!!) - DensityUtils.dip2px(
                        activity!!,
                        76f
                    ),
                    DensityUtils.dip2px(activity!!, 174f)
                )
                .setCancelable(false)
                .show()

            var window = mSetDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            dialog_layout.findViewById<TextView>(R.id.tv_dialog_tip)
                .setText(getString(R.string.install_permissions))
            dialog_layout.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.tip)
            dialog_layout.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
                mSetDialog!!.dismiss()
            }

            dialog_layout.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
                mSetDialog!!.dismiss()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val uri = Uri.parse("package:" + activity!!.packageName)
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                    // No branch in onActivityResult handles 10086, so after granting the
                    // permission the user taps the version row again to start installProcess.
                    startActivityForResult(intent, 10086)
                }
            }

        } else {
            mSetDialog!!.show()
        }
    }

    /**
     * Download path from the last positive version reply; stays empty until version() stores one.
     */
    private var downloadUrl = ""

    override fun initPresenter(): SetContract.Presenter {

        return SetPresenter(this)
    }


    /**
     * Presenter callback. Marks the version row and stores the path only when the reply exists,
     * error is 0 and the update flag is set; any other reply leaves the row showing the
     * latest-version toast.
     */
    override fun version(bean: VersionBean?) {
        LogUtils.e(APKVersionCodeUtils.getVerName(context))
        LogUtils.e(bean?.version)
        if (bean != null && bean.error == 0 && bean.isIs_update) {
            mList[4].newVersion = true
            adapter.notifyItemChanged(4)
            downloadUrl = bean.path

        }

    }


    /**
     * If every permission is held, makes sure the cache directory exists and returns true.
     * Otherwise it asks for them with request code 1 and returns false, and the outcome comes
     * later through onRequestPermissionsResult.
     */
    private fun requestPermission(rationale: String, vararg perms: String): Boolean {

        if (EasyPermissions.hasPermissions(context, *perms)) {

            val cacheDir = Constant.getCacheDir(context)
            val mFiledir = File(cacheDir)
            if (!mFiledir.exists()) {
                mFiledir.mkdirs()
            }

            return true

        } else {
            EasyPermissions.requestPermissions(this, rationale, 1, *perms)
            return false

        }

    }

    override fun findView(view: View) {

    }

    override fun getLayoutId(): Int {

        return R.layout.fragment_set_layout
    }


    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Forwards the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    /**
     * Starts the app update. On Android O and above without install permission it shows setDialog
     * instead; otherwise it downloads from downloadUrl with a file name chosen by language.
     */
    private fun installProcess() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity!!.packageManager.canRequestPackageInstalls()) {
            setDialog()
        } else {


            // Reads the saved language again here rather than using languageInt; codes 0 and 1
            // pick Chinese names, and every other code, including -1, picks the English name.
            var language = SharedPreferenceUtil.getInstance().get(activity, "language", -1) as Int

            var apkName = "LED空間"
            when (language) {
                0 -> {
                    apkName = "LED空间"
                }
                1 -> {
                    apkName = "LED空間"
                }
                else -> {
                    apkName = "LED Space"
                }

            }
            // Reports the server version as the installed code plus one, so the server's update
            // flag, not a comparison made here, decides that an update exists.
            UpdateAppUtils.from(activity)
                .serverVersionCode(APKVersionCodeUtils.getVersionCode(activity) + 1)
                .apkPath(downloadUrl)
                .apkName(apkName)
                .showNotification(true)
                .update()
        }
    }


    /**
     * Saved language code set in init and read by the update check and by refreshList when it
     * decides on the speech tile.
     */
    private var languageInt = -1
    /**
     * Both onResume and onHiddenChanged refresh, because showing a hidden fragment does not resume
     * it and resuming does not change visibility; the isResumed and !isHidden check stops
     * refreshes while off screen.
     */
    override fun onResume() {
        super.onResume()
        if (isResumed && !isHidden) {
            refreshWay()
            refreshList()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed && !isHidden) {
            refreshWay()
            refreshList()
        }

    }

    /**
     * Rebuilds the grid only when the device id differs from the one last used. Same id: nothing
     * changes. New id with isCXB false: the eight base tiles. New id with isCXB true: the base
     * tiles plus the optional speech and rotate tiles.
     */
    private fun refreshList() {

        // The outer test passes when the id is unchanged or the device is not a CXB model; the
        // inner test then keeps only the case where both the id is new and the model is not CXB.
        if (deviceId.equals(Constant.dev_id) || !isCXB()) {
            if (!deviceId.equals(Constant.dev_id) && !isCXB()) {

                mTopList.clear()
                mTopList.add(SetBean(R.drawable.icon_my_led_max, R.string.my_led, "", false, 0))
                mTopList.add(
                    SetBean(
                        R.drawable.icon_connect_max,
                        R.string.connected_way,
                        connectName(),
                        false,
                        1
                    )
                )
                mTopList.add(SetBean(R.drawable.icon_clean_show_max, R.string.clean_show, "", false, 2))
                mTopList.add(
                    SetBean(
                        R.drawable.icon_light_max,
                        R.string.screen_brightness,
                        if (light == 0) "" else light.toString(),
                        false,
                        3
                    )
                )
                mTopList.add(
                    SetBean(
                        R.drawable.icon_update_firmware_max,
                        R.string.update_device,
                        "",
                        false,
                        4
                    )
                )
                mTopList.add(
                    SetBean(
                        R.drawable.icon_cool,
                        R.string.cool,
                        "",
                        false,
                        5
                    )
                )
                mTopList.add(
                    SetBean(
                        R.drawable.settle_power,
                        R.string.power,
                        "",
                        false,
                        9
                    )
                )
                mTopList.add(
                    SetBean(
                        R.drawable.settle_brightness,
                        R.string.brightness,
                        "",
                        false,
                        10
                    )
                )

                topAdapter.notifyDataSetChanged()
                // Recording the id makes later resumes with the same device skip the rebuild.
                deviceId = Constant.dev_id
            }

        } else {
            // Reached only when the device id is new and isCXB is true.
            mTopList.clear()
            mTopList.add(SetBean(R.drawable.icon_my_led_max, R.string.my_led, "", false, 0))
            mTopList.add(
                SetBean(
                    R.drawable.icon_connect_max,
                    R.string.connected_way,
                    connectName(),
                    false,
                    1
                )
            )
            mTopList.add(SetBean(R.drawable.icon_clean_show_max, R.string.clean_show, "", false, 2))
            mTopList.add(
                SetBean(
                    R.drawable.icon_light_max,
                    R.string.screen_brightness,
                    if (light == 0) "" else light.toString(),
                    false,
                    3
                )
            )
            mTopList.add(
                SetBean(
                    R.drawable.icon_update_firmware_max,
                    R.string.update_device,
                    "",
                    false,
                    4
                )
            )
            mTopList.add(
                SetBean(
                    R.drawable.icon_cool,
                    R.string.cool,
                    "",
                    false,
                    5
                )
            )
            mTopList.add(
                SetBean(
                    R.drawable.settle_power,
                    R.string.power,
                    "",
                    false,
                    9
                )
            )
            mTopList.add(
                SetBean(
                    R.drawable.settle_brightness,
                    R.string.brightness,
                    "",
                    false,
                    10
                )
            )

            // Speech tile (type 6) shows for saved language 0 or 1, or whenever
            // Constant.isSecondSpeechShow is set.
            if (languageInt == 0 || languageInt == 1 || Constant.isSecondSpeechShow) {
                mTopList.add(
                    SetBean(
                        R.drawable.icon_speech_show_max,
                        R.string.speech_show,
                        "",
                        false,
                        6
                    )
                )
            }
            // Rotate tile (type 7) needs checkScreenCxb, which also requires wifiContent, so the
            // tile can be missing if the grid was built before that flag was set.
            if (checkScreenCxb()) {
                mTopList.add(
                    SetBean(
                        R.drawable.icon_set_rotate_max,
                        R.string.screen_rotate,
                        "",
                        false,
                        7
                    )
                )
            }

            topAdapter.notifyDataSetChanged()
            // The recorded id is updated in both rebuild branches, so the next call compares
            // against the device just shown.
            deviceId = Constant.dev_id
        }

    }


    private fun refreshWay() {
    }

    private var mCleanDialog: CommonDialog? = null
    private var cleanView: View? = null
    /**
     * Confirms clearing the content shown on the device. Unlike the cache dialog this one can be
     * cancelled, and the button listeners are reattached on every call, each replacing the
     * previous one.
     */
    private fun cleanShowDialog() {
        if (mCleanDialog == null) {
            cleanView =
                LayoutInflater.from(context).inflate(R.layout.base_dialog_layout, null)
            mCleanDialog = CommonDialog.Builder(context)
                .setContentView(cleanView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(
                        context,
                        76f
                    ), DensityUtils.dip2px(context, 174f)
                )
                .setCancelable(true)
                .show()

            var window = mCleanDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            cleanView!!.findViewById<TextView>(R.id.tv_dialog_tip)
                .setText(getString(R.string.confirm_clean_show))
            cleanView!!.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.tip))
        } else {
            mCleanDialog!!.show()
        }
        cleanView!!.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCleanDialog!!.dismiss()
            }

        })

        cleanView!!.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCleanDialog!!.dismiss()

                // The clean command is sent only while wifiContent is true; otherwise a
                // not-connected toast appears and nothing is posted.
                if (Constant.wifiContent) {
                    EventBus.getDefault().post(BaseEvent(Constant.delShow, EventTag.CLEAN_SHOW))
                } else {
                    ToastUtil.showToast(context, getString(R.string.unconnected_device))
                }

            }
        })
    }

    private var mLightDialog: CommonDialog? = null
    private var lightView: View? = null

    /**
     * Bottom-anchored brightness picker. -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so it spans
     * the width and fits its content in height.
     */
    private fun lightDialog() {
        if (mLightDialog == null) {
            lightView =
                LayoutInflater.from(context).inflate(R.layout.dialog_led_light_layout, null)
            mLightDialog = CommonDialog.Builder(context)
                .setContentView(lightView)
                .setWidthAndHeight(
                    -1, -2
                )
                .setCancelable(true)
                .show()

            var window = mLightDialog!!.window
            window?.setGravity(Gravity.BOTTOM)
            window?.setDimAmount(0.6f)
            lightView!!.findViewById<SeekBar>(R.id.seekbar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                        // SeekBar progress starts at 0 while brightness starts at 1, so the label
                        // shows progress + 1; progress 0 reads "1".
                        lightView!!.findViewById<TextView>(R.id.tv_light)
                            .setText("${p0!!.progress + 1}")
                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) {
                    }

                    override fun onStopTrackingTouch(p0: SeekBar?) {
                    }

                })

            lightView!!.findViewById<ImageView>(R.id.tv_light_cancel).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    mLightDialog!!.dismiss()
                }

            })
            lightView!!.findViewById<ImageView>(R.id.tv_light_confirm).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    mLightDialog!!.dismiss()
                    var seek = lightView!!.findViewById<SeekBar>(R.id.seekbar)
                    // The chosen level is stored in the companion light first and reaches
                    // Constant.light only when UPDATE_LIGHT_SUCCESS arrives in update.
                    light = seek.progress + 1
                    if (Constant.wifiContent) {
                        EventBus.getDefault()
                            .post(
                                BaseEvent(
                                    Constant.setLight_2(light),
                                    EventTag.UPDATE_LIGHT
                                )
                            )
                    } else {
                        ToastUtil.showToast(context, getString(R.string.unconnected_device))
                    }
                }

            })
        } else {
            mLightDialog!!.show()
        }
        // Every opening resets the label and bar from Constant.light, dropping unconfirmed
        // changes; with Constant.light at 5 the bar is set to progress 4 and the label reads "5".
        lightView!!.findViewById<TextView>(R.id.tv_light).setText(Constant.light.toString())
        lightView!!.findViewById<SeekBar>(R.id.seekbar).progress = Constant.light - 1
    }

    /**
     * True when dev_type contains "CXB" and its last underscore-separated part passes
     * versionAtLeast against "V2.7.7#V10". Splitting "A_B_" gives ["A", "B", ""], and
     * dropLastWhile removes the empty tail, so "B" is compared; a value with no underscore has one
     * part and returns false.
     */
    private fun isCXB(): Boolean {

        var device_type: String = Constant.dev_type
        if (device_type.contains("CXB")) {
            val typeArray = device_type.split("_").dropLastWhile { it.isEmpty() }
            if (typeArray.isNotEmpty() && typeArray.size > 1) {
                val version: String = typeArray[typeArray.size - 1]
                if (Constant.versionAtLeast(version, "V2.7.7#V10")) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Handles only the connect-way result carrying a "way" extra; way 1 or 2 checks Bluetooth and
     * way 0 checks Wi-Fi, sending the user to the matching system settings when it is off. Any
     * other way value does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHANGE_CONNECT && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("way")) {
            var type = data.getIntExtra("way", -1)
            when (type) {
                1, 2 -> {
                    var blue = BluetoothAdapter.getDefaultAdapter()
                    if (!blue.isEnabled) {
                        ToastUtil.showToast(context, getString(R.string.please_open_bluetooth))
                        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    }
                }
                0 -> {
                    if (!Constant.isWifiOpened()) {
                        ToastUtil.showToast(context, getString(R.string.open_wifi_tip))
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
            }

        }
    }

    /**
     * Resetting deviceId makes the next instance rebuild its grid; unregistering here pairs with
     * the register call in initEvent.
     */
    override fun onDestroy() {
        super.onDestroy()
        deviceId = " "
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives replies on the main thread, since it touches views. Generic types are erased at
     * runtime, so events whose t is a String, such as the type 24 flicker reply, also arrive here
     * despite the Int parameter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(event: BaseEvent<Int>) {

        if (event.tag == EventTag.UPDATE_LIGHT_SUCCESS) {

            // Compares the stored text of list row 3 with the Int level; once the list is filled,
            // the level confirmed in the light dialog is copied into Constant.light, which the
            // dialog reads the next time it opens.
            if (mList.size > 0 && !mList[3].values!!.equals(light)) {
                Constant.light = light
            }
        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS && event.type == 21) {
            // Type 21 is the reply to the read-rotation request; it updates the shared angle and
            // the label in the rotate dialog opened by ShowRotateDialog.
            currentRotate = event.t!!
            var tv_rotate = mRotateDialog!!.findViewById<TextView>(R.id.tv_rotate)
            tv_rotate.text = "${event.t.toString()}°"
            ToastUtil.showToast2(context, getString(R.string.now_rotate) + event.t + "°")
        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS && event.type == 0 && (event.t is Int) && event.t!! == 20) {
            mRotateDialog!!.dismiss()
            ToastUtil.showToast(context, getString(R.string.set_rotate_success))
        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS && event.type == 4) {

        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS && event.type == 22) {
            // Type 22 carries the device's current hidden time in minutes, which preselects a
            // choice in the dialog.
            hiddenMin = event.t
            hiddenBleDialog()

        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS && event.type == 24) {//循环闪动
            // Type 24 carries the flicker settings as JSON; the time field is divided by 1000
            // before display, so 5000 shows as 5.
            var js = Gson().fromJson(event.t as String, FlickerBean::class.java)
            showCoolDialog(js.ack?.pgm_flicker?.count_pgm!!, js.ack?.pgm_flicker?.time!! / 1000)

        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS && event.t == 23) {//隐藏时间设置成功
            // Reply whose payload equals 23, the type code used when sending the hidden time, is
            // shown as hidden-time success.
            ToastUtil.showToast(context, getString(R.string.set_hidden_success), true)
        }

    }

    /**
     * Two dialogs work together: mRotateDialog shows the current angle with read and confirm
     * buttons, and mItemRotateDialog is the four-angle picker opened from it.
     */
    private var mItemRotateView: View? = null
    private var mItemRotateDialog: CommonDialog? = null
    private var mRotateView: View? = null
    private var mRotateDialog: CommonDialog? = null
    /**
     * Shows the rotation dialog. Listeners are reattached on every call; tapping the angle label
     * swaps this dialog for the picker, confirm sends the stored angle with type 20, and read asks
     * the device for its angle with type 21.
     */
    private fun ShowRotateDialog() {
        if (mRotateDialog == null) {
            mRotateView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_set_rotate_layout, null)
            mRotateDialog = CommonDialog.Builder(activity)
                .setContentView(mRotateView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(activity!!) - DensityUtils.dip2px(
                        activity!!,
                        74f
                    ), -2
                )
                .setCancelable(true)
                .show()

            var window = mRotateDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
        } else if (mRotateDialog != null) {
            mRotateDialog!!.show()
        }
        mRotateView!!.findViewById<TextView>(R.id.tv_rotate_close).setOnClickListener {
            mRotateDialog!!.dismiss()
        }

        // The picker writes its choice back into this label, so this dialog must already exist
        // before RotateDialog runs.
        mRotateDialog!!.findViewById<TextView>(R.id.tv_rotate).setOnClickListener {
            mRotateDialog?.dismiss()
            RotateDialog()
        }

        mRotateView!!.findViewById<TextView>(R.id.tv_rotate_confirm).setOnClickListener {
            if (Constant.wifiContent) {
                EventBus.getDefault()
                    .post(
                        (BaseEvent(
                            Constant.setRotate(currentRotate),
                            EventTag.SEND_COMMON_CMD, 20
                        ))
                    )
            } else {
                ToastUtil.showToast(context, getString(R.string.unconnected_device))
            }
        }

        mRotateView!!.findViewById<TextView>(R.id.tv_read_rotate).setOnClickListener {
            if (Constant.wifiContent) {
                EventBus.getDefault().post(BaseEvent(Constant.rotate, EventTag.SEND_COMMON_CMD, 21))
            } else {
                ToastUtil.showToast(context, getString(R.string.unconnected_device))
            }
        }
    }

    /**
     * Four-angle picker. It first marks the option matching currentRotate; any angle other than 0,
     * 90, 180 or 270 leaves the previous marks unchanged.
     */
    private fun RotateDialog() {
        if (mItemRotateDialog == null) {
            mItemRotateView =
                LayoutInflater.from(activity).inflate(R.layout.item_rotate_layout, null)
            mItemRotateDialog = CommonDialog.Builder(activity)
                .setContentView(mItemRotateView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(activity!!) - DensityUtils.dip2px(
                        activity!!,
                        74f
                    ), -2
                )
                .setCancelable(true)
                .show()

            var window = mItemRotateDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
        } else if (mItemRotateDialog != null) {
            mItemRotateDialog!!.show()

        }

        var ll_rotate_0 = mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_0)
        var ll_rotate_90 = mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_90)
        var ll_rotate_180 = mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_180)
        var ll_rotate_270 = mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_270)

        when (currentRotate) {
            0 -> {
                ll_rotate_0.isSelected = true
                ll_rotate_90.isSelected = false
                ll_rotate_180.isSelected = false
                ll_rotate_270.isSelected = false
            }

            90 -> {
                ll_rotate_0.isSelected = false
                ll_rotate_90.isSelected = true
                ll_rotate_180.isSelected = false
                ll_rotate_270.isSelected = false
            }

            180 -> {
                ll_rotate_0.isSelected = false
                ll_rotate_90.isSelected = false
                ll_rotate_180.isSelected = true
                ll_rotate_270.isSelected = false
            }

            270 -> {
                ll_rotate_0.isSelected = false
                ll_rotate_90.isSelected = false
                ll_rotate_180.isSelected = false
                ll_rotate_270.isSelected = true
            }
        }

        // Each option updates the shared angle and the parent label at once; when connected it
        // also closes the picker and sends the angle with type 20, and when not connected the
        // picker stays open with only a toast.
        mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_0).setOnClickListener {
            currentRotate = 0
            mRotateDialog!!.findViewById<TextView>(R.id.tv_rotate).text = "0°"
            if (Constant.wifiContent) {
                mItemRotateDialog?.dismiss()
                EventBus.getDefault()
                    .post(
                        (BaseEvent(
                            Constant.setRotate(currentRotate),
                            EventTag.SEND_COMMON_CMD, 20
                        ))
                    )
            } else {
                ToastUtil.showToast(context, getString(R.string.unconnected_device))
            }
        }

        mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_90).setOnClickListener {
            currentRotate = 90
            mRotateDialog!!.findViewById<TextView>(R.id.tv_rotate).text = "90°"
            if (Constant.wifiContent) {
                mItemRotateDialog?.dismiss()
                EventBus.getDefault()
                    .post(
                        (BaseEvent(
                            Constant.setRotate(currentRotate),
                            EventTag.SEND_COMMON_CMD, 20
                        ))
                    )
            } else {
                ToastUtil.showToast(context, getString(R.string.unconnected_device))
            }
        }

        mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_180).setOnClickListener {
            currentRotate = 180
            mRotateDialog!!.findViewById<TextView>(R.id.tv_rotate).text = "180°"
            if (Constant.wifiContent) {
                mItemRotateDialog?.dismiss()
                EventBus.getDefault()
                    .post(
                        (BaseEvent(
                            Constant.setRotate(currentRotate),
                            EventTag.SEND_COMMON_CMD, 20
                        ))
                    )
            } else {
                ToastUtil.showToast(context, getString(R.string.unconnected_device))
            }
        }

        mItemRotateView!!.findViewById<LinearLayout>(R.id.ll_270).setOnClickListener {
            currentRotate = 270
            mRotateDialog!!.findViewById<TextView>(R.id.tv_rotate).text = "270°"
            if (Constant.wifiContent) {
                mItemRotateDialog?.dismiss()
                EventBus.getDefault()
                    .post(
                        (BaseEvent(
                            Constant.setRotate(currentRotate),
                            EventTag.SEND_COMMON_CMD, 20
                        ))
                    )
            } else {
                ToastUtil.showToast(context, getString(R.string.unconnected_device))
            }


        }
    }

    /**
     * Stricter check than isCXB, used for the rotate tile: it needs wifiContent, one of the listed
     * model names in dev_type and a last underscore segment that passes versionAtLeast against
     * "V2.7.7#V10".
     */
    private fun checkScreenCxb(): Boolean {

        var canSet = false
        if (Constant.wifiContent) {
            val version: String = Constant.dev_type
            val cxbVer: Array<String> = version.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
            // "GGCXB" is tested alongside the numbered models; a dev_type with no underscore gives
            // one segment and fails the size check.
            if ((Constant.dev_type.contains("CXB1") || Constant.dev_type.contains("CXB3") || Constant.dev_type.contains(
                    "CXB4"
                ) || Constant.dev_type.contains("CXB5") || Constant.dev_type.contains("GGCXB")) && cxbVer.isNotEmpty() && cxbVer.size > 1 && Constant.versionAtLeast(
                    cxbVer[cxbVer.size - 1], "V2.7.7#V10"
                )
            ) {
                canSet = true
            }
        }
        return canSet
    }

    /**
     * Hidden-time dialog state. hiddenMin is 0, 3, 5 or 10 for presets, -1 while custom input is
     * chosen, and holds the parsed custom minutes after a valid confirm.
     */
    private var hiddenView: View? = null
    private var hiddenDialog: CommonDialog? = null
    private var hiddenSuccessView: View? = null
    private var hiddenSuccessDialog: CommonDialog? = null
    private var hiddenMin = 0
    /**
     * Shows the hidden-time dialog with hiddenMin preselected. Presets highlight a chip; a
     * positive value outside the presets is written into the text field with the cursor at its
     * end.
     */
    private fun hiddenBleDialog() {

        if (hiddenDialog == null) {

            hiddenView =
                LayoutInflater.from(context).inflate(R.layout.hidden_ble_dialog_layout, null)
            hiddenDialog = CommonDialog.Builder(context)
                .setContentView(hiddenView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(
                        context,
                        76f
                    ), -2
                )
                .show()

            var window = hiddenDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)

        } else if (hiddenDialog != null) {
            hiddenDialog!!.show()
        }

        // Runs before the text field is filled, so a custom value marks the custom chip and a
        // preset clears the field.
        checkHidden()

        // Writing 7, for example, puts "7" in the field; once a text watcher from an earlier
        // opening is attached, that write also switches hiddenMin to -1.
        if (hiddenMin != 0 && hiddenMin != 3 && hiddenMin != 5 && hiddenMin != 10 && hiddenMin > -1) {

            hiddenView?.findViewById<EditText>(R.id.et_hidden_min)?.setText(hiddenMin.toString())
            hiddenView?.findViewById<EditText>(R.id.et_hidden_min)
                ?.setSelection(hiddenView?.findViewById<EditText>(R.id.et_hidden_min)?.text.toString().length)

        }



        // Preset chips set their minute value, hide the keyboard and rehighlight; checkHidden then
        // empties the field, which the watcher ignores because the text is empty.
        hiddenView?.findViewById<TextView>(R.id.tv_not_hidden)?.setOnClickListener {

            hiddenMin = 0
            InputUtils.hideSoftKeyboard(context, hiddenView!!)
            checkHidden()
        }
        hiddenView?.findViewById<TextView>(R.id.tv_hidden_three)?.setOnClickListener {

            hiddenMin = 3
            InputUtils.hideSoftKeyboard(context, hiddenView!!)
            checkHidden()
        }
        hiddenView?.findViewById<TextView>(R.id.tv_hidden_five)?.setOnClickListener {

            hiddenMin = 5
            InputUtils.hideSoftKeyboard(context, hiddenView!!)
            checkHidden()
        }
        hiddenView?.findViewById<TextView>(R.id.tv_hidden_ten)?.setOnClickListener {

            hiddenMin = 10
            InputUtils.hideSoftKeyboard(context, hiddenView!!)
            checkHidden()
        }
        // Custom mode keeps the keyboard open for typing; the minutes are read from the field only
        // on confirm.
        hiddenView?.findViewById<TextView>(R.id.tv_hidden_custom)?.setOnClickListener {
            hiddenMin = -1
            checkHidden()
        }
        hiddenView?.findViewById<TextView>(R.id.tv_hidden_cancel)?.setOnClickListener {

            hiddenDialog?.dismiss()
        }

        // A preset is sent as it is, including 0; custom mode needs a non-empty field whose number
        // lies in 1..254, so 254 is sent while 0 or 300 shows the range toast and resets to -1.
        hiddenView?.findViewById<TextView>(R.id.tv_hidden_confirm)?.setOnClickListener {

            InputUtils.hideSoftKeyboard(context, hiddenView!!)

            if (hiddenMin == -1) {

                if (hiddenView?.findViewById<EditText>(R.id.et_hidden_min)?.text.toString().trim().isNotEmpty()) {
                    hiddenMin =
                        hiddenView?.findViewById<EditText>(R.id.et_hidden_min)?.text.toString().trim().toInt()
                    if (hiddenMin in 1..254) {
                        hiddenDialog?.dismiss()
                        EventBus.getDefault()
                            .post(BaseEvent(Constant.setHiddenMin(hiddenMin), EventTag.SEND_COMMON_CMD, 23))
                    } else {
                        hiddenMin = -1
                        ToastUtil.showToast(context, getString(R.string.hidden_time_scope))
                    }
                } else {
                    ToastUtil.showToast2(context, getString(R.string.please_input_hidden_time))
                }

            } else {
                hiddenDialog?.dismiss()
                EventBus.getDefault()
                    .post(BaseEvent(Constant.setHiddenMin(hiddenMin), EventTag.SEND_COMMON_CMD, 23))
            }
        }

        // Any non-empty text puts the dialog in custom mode. This is added on every call and adds
        // another watcher each time.
        hiddenView?.findViewById<EditText>(R.id.et_hidden_min)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                if (hiddenView?.findViewById<EditText>(R.id.et_hidden_min)?.text?.trim()?.length!! > 0) {
                    hiddenMin = -1
                    checkHidden()
                }
            }

        })

    }

    /**
     * Exactly one preset chip is selected and the field cleared for values 0, 3, 5 and 10; any
     * other value, including -1 or a custom number, selects only the custom chip.
     */
    private fun checkHidden() {
        if (hiddenMin == 0 || hiddenMin == 3 || hiddenMin == 5 || hiddenMin == 10) {

            hiddenView?.findViewById<TextView>(R.id.tv_not_hidden)?.isSelected = hiddenMin == 0
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_three)?.isSelected = hiddenMin == 3
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_five)?.isSelected = hiddenMin == 5
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_ten)?.isSelected = hiddenMin == 10
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_custom)?.isSelected = false
            hiddenView?.findViewById<EditText>(R.id.et_hidden_min)?.setText("")
        } else {

            hiddenView?.findViewById<TextView>(R.id.tv_not_hidden)?.isSelected = false
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_three)?.isSelected = false
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_five)?.isSelected = false
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_ten)?.isSelected = false
            hiddenView?.findViewById<TextView>(R.id.tv_hidden_custom)?.isSelected = true
        }
    }

    /**
     * Requires wifiContent and a last underscore-separated segment of dev_type that passes
     * versionAtLeast against "V2.8.6#V01", with no model-name filter.
     */
    private fun checkCxbVersion(): Boolean {

        var canSet = false
        if (Constant.wifiContent) {
            val version: String = Constant.dev_type
            val cxbVer: Array<String> = version.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (cxbVer.isNotEmpty() && cxbVer.size > 1 && Constant.versionAtLeast(cxbVer[cxbVer.size - 1], "V2.8.6#V01")) {
                canSet = true
            }
        }
        return canSet
    }

    /**
     * Lazily builds a centred tip dialog on its first call, setting title and text to the tip
     * string, and reshows it on later calls.
     */
    private fun setHiddenSuccess() {
        if (hiddenSuccessDialog == null) {

            hiddenSuccessView =
                LayoutInflater.from(context).inflate(R.layout.base_dialog_layout, null)
            hiddenSuccessDialog = CommonDialog.Builder(context)
                .setContentView(hiddenView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(activity!!) - DensityUtils.dip2px(
                        activity!!,
                        74f
                    ), -2
                )
                .show()

            var window = hiddenSuccessDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)

            hiddenSuccessView?.findViewById<TextView>(R.id.tv_dialog_title)?.text = getString(R.string.tip)
            hiddenSuccessView?.findViewById<TextView>(R.id.tv_dialog_tip)
                ?.text = getString(R.string.tip)

        } else if (hiddenSuccessDialog != null) {
            hiddenSuccessDialog!!.show()
        }

    }

    private var coolView: View? = null
    private var coolDialog: CommonDialog? = null
    /**
     * Flicker dialog, prefilled with the device's count and time in seconds each time it opens,
     * which overwrites any earlier edits.
     */
    private fun showCoolDialog(count: Int, time: Int) {
        if (coolDialog == null) {

            coolView =
                LayoutInflater.from(context).inflate(R.layout.set_cool_dialog_layout, null)
            coolDialog = CommonDialog.Builder(context)
                .setContentView(coolView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(
                        context,
                        76f
                    ), -2
                )
                .show()

            var window = coolDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)

        } else if (coolDialog != null) {
            coolDialog!!.show()
        }

        // Confirm checks for an empty count first, then an empty time, each with its own toast,
        // before parsing either value.
        coolView?.findViewById<TextView>(R.id.tv_cool_confirm)?.setOnClickListener {

            var black_num = coolView?.findViewById<EditText>(R.id.et_show_num)?.text.toString()

            if (black_num.trim().isNotEmpty()) {
                var time = coolView?.findViewById<EditText>(R.id.et_show_time)?.text.toString()

                if (time.trim().isNotEmpty()) {

                    val num: Int = coolView?.findViewById<EditText>(R.id.et_show_num)?.text.toString().toInt()
                    // Seconds are turned into milliseconds before the limit check and before
                    // sending.
                    val time: Int = coolView?.findViewById<EditText>(R.id.et_show_time)?.text.toString().toInt() * 1000

                    // Limits are a count of at most 60 and at most 3,600,000 ms, that is one hour:
                    // 3600 s passes, while 3601 s gives 3,601,000 and shows the time toast. Valid
                    // values are sent with type 25.
                    if (num > 60) {
                        ToastUtil.showToast2(context, getString(R.string.max_cool_num))
                    } else if (time > 3600000) {
                        ToastUtil.showToast2(context, getString(R.string.max_cool_time))
                    } else {
                        coolDialog?.dismiss()
                        var content = Constant.setFlicker(num, time)
                        EventBus.getDefault().post(BaseEvent(content, EventTag.SEND_COMMON_CMD, 25))
                    }
                } else {
                    ToastUtil.showToast(context, getString(R.string.input_black_screen_time))
                }

            } else {
                ToastUtil.showToast(context, getString(R.string.input_black_screen))
            }
        }

        coolView?.findViewById<TextView>(R.id.tv_cool_cancel)?.setOnClickListener {

            coolDialog?.dismiss()
        }

        // Prefill happens after the listeners are set; the cursor goes to the end of the time
        // field.
        coolView?.findViewById<EditText>(R.id.et_show_num)?.setText(count.toString())
        coolView?.findViewById<EditText>(R.id.et_show_time)?.setText(time.toString())
        coolView?.findViewById<EditText>(R.id.et_show_time)
            ?.setSelection(coolView?.findViewById<EditText>(R.id.et_show_time)?.text.toString().length)

    }
}
