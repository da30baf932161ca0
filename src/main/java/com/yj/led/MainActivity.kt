/*
 * Hosts four tab fragments under one RadioGroup and switches between them, and at startup keeps a
 * cache copy of the bundled font assets in step with the assets. init wires the tab listener,
 * checks the home tab and refreshes the font cache. onSavedInstanceState creates or recovers the
 * fragments and fills the fragments list in tab order: show list, home, control, set. A tab check
 * sets position, and changeFragment hides the fragment at currentFragmentIndex and shows the one
 * at position, so both indexes must follow that list order. Two back presses within two seconds
 * close every activity.
 */
package com.yj.led

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.yj.common_library.base.ActivityManager
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.ToastUtil
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.ui.fragment.ControlFragment
import com.yj.led.ui.fragment.HomeFragment2
import com.yj.led.ui.fragment.SetFragment
import com.yj.led.ui.fragment.ShowListFragment
import com.yj.led.utils.Constant
import com.yj.led.utils.FileUtils
import com.yj.led.utils.LogUtils
import java.io.File
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {

    override fun initEvent() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun findView() {
    }

    override fun init() {
        val tabs = findViewById<RadioGroup>(R.id.rg_tab)
        tabs.setOnCheckedChangeListener(this)
        val homeButton = findViewById<RadioButton>(R.id.rbt_home)
        // If this changes the check, the listener sets position 1, which equals the starting
        // currentFragmentIndex, so changeFragment runs no transaction.
        homeButton.isChecked = true

        val cacheDir = File(Constant.getCacheDir(this) + "/.font/")
        if(cacheDir.exists()){
            // Set in both branches, so the log file is assigned whether or not the font cache
            // already existed.
            Constant.log = File(Constant.getCacheDir(this) + "/log.txt")
            var isUpdate = false
            val fileNameList = assets.list("font") as Array<String>
            // 逐个比对缓存字体与 assets 中的字体文件名，不一致则重新复制
            for ((index, file) in cacheDir.listFiles().withIndex()) {
                // The check compares names index by index, so both lists must come back in the
                // same order. With assets [a.ttf, b.ttf] and a cache of [a.ttf, b.ttf, c.ttf],
                // index 2 is at least the size 2, so the cache is recopied.
                if (index >= fileNameList.size) {
                    isUpdate = true
                    break
                }
                LogUtils.e("filename : ${fileNameList[index]}")
                LogUtils.e("f.name : ${file.name}")
                if(fileNameList[index] != file.name){
                    isUpdate = true
                    break
                }
            }
            // This catches a cache with fewer files. With assets [a.ttf, b.ttf] and a cache of
            // [a.ttf], the loop finds no mismatch, but 1 < 2 forces a recopy.
            if (cacheDir.listFiles().size < fileNameList.size) {
                isUpdate = true
            }
            if(isUpdate){
                LogUtils.e("更新字体")
                // Old files are removed first so that stale fonts do not stay next to the fresh
                // copies.
                deleteDirectoryFiles(cacheDir)
                FileUtils.copyAssetsFiles(this, "font",cacheDir.absolutePath)
            }
        }else{
            // On first run the directory does not exist yet, so it is created and every font asset
            // is copied.
            cacheDir.mkdirs()
            Constant.log = File(Constant.getCacheDir(this) + "/log.txt")
            FileUtils.copyAssetsFiles(this, "font",cacheDir.absolutePath)
        }

        if (intent.hasExtra("home")) {
            val homeButton = findViewById<RadioButton>(R.id.rbt_home)
            homeButton.isChecked = true
        }
    }

    /**
     * Deletes every regular file under directory and recurses into subdirectories. The directories
     * themselves, including directory, are kept. A null, missing or non-directory argument only
     * logs and returns.
     */
    private fun deleteDirectoryFiles(directory: File?) {
        if(directory == null || !directory.exists() || !directory.isDirectory){
            LogUtils.e("deleteFileByDirectory directory is null")
            return
        }
        if (directory.exists() && directory.isDirectory) { // 判断是文件还是目录
            val files = directory.listFiles()
            for (i in files.indices) {
                val f = files[i]
                if (f.isFile) {
                    f.delete()
                } else if (f.isDirectory) {
                    deleteDirectoryFiles(f)
                }
            }
        }
    }

    /**
     * When state is restored, fragments are looked up by the class-name tag that is also used when
     * adding them. This reuses instances the fragment manager restored instead of stacking
     * duplicates, and any missing one is created and added. A fresh start adds only the show-list
     * and home fragments. Control and set are added later by changeFragment.
     */
    override fun onSavedInstanceState(savedInstanceState: Bundle?) {
        manager = supportFragmentManager
        transaction = manager.beginTransaction()

        if (savedInstanceState != null) {
            mShowListFragment = supportFragmentManager.findFragmentByTag(ShowListFragment::class.java.name) as ShowListFragment?
            mHomeFragment = supportFragmentManager.findFragmentByTag(HomeFragment2::class.java.name) as HomeFragment2?
            mControlFragment = supportFragmentManager.findFragmentByTag(ControlFragment::class.java.name) as ControlFragment?
            mSetFragment = supportFragmentManager.findFragmentByTag(SetFragment::class.java.name) as SetFragment?

            if (mShowListFragment == null) {
                mShowListFragment = ShowListFragment()
            }
            if (mHomeFragment == null) {
                mHomeFragment = HomeFragment2()
            }
            if (mControlFragment == null) {
                mControlFragment = ControlFragment()
            }
            if (mSetFragment == null) {
                mSetFragment = SetFragment()
            }
            fragments.add(mShowListFragment as ShowListFragment)
            fragments.add(mHomeFragment as HomeFragment2)
            fragments.add(mControlFragment as ControlFragment)
            fragments.add(mSetFragment as SetFragment)

            var i = 0
            val size = fragments.size
            while (i < size) {
                if (!fragments[i].isAdded) {
                    transaction.add(R.id.fl_content, fragments[i], fragments[i].javaClass.name)
                }
                i++
            }

            // Home is shown because currentFragmentIndex is reset to 1 by its initializer on a new
            // instance.
            transaction.show(mHomeFragment as HomeFragment2).hide(mShowListFragment as ShowListFragment).hide(mControlFragment as ControlFragment).hide(mSetFragment as SetFragment).commit()

        } else {
            mShowListFragment = ShowListFragment()
            mHomeFragment = HomeFragment2()
            mControlFragment = ControlFragment()
            mSetFragment = SetFragment()

            fragments.add(mShowListFragment as ShowListFragment)
            fragments.add(mHomeFragment as HomeFragment2)
            fragments.add(mControlFragment as ControlFragment)
            fragments.add(mSetFragment as SetFragment)

            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fl_content, mShowListFragment as ShowListFragment, ShowListFragment::class.java.name).add(R.id.fl_content, mHomeFragment as HomeFragment2, HomeFragment2::class.java.name).show(mHomeFragment as HomeFragment2).hide(mShowListFragment as ShowListFragment).commit()
        }

        super.onSavedInstanceState(savedInstanceState)
    }

    /**
     * Acts only when the "home" extra is present. A true "control" extra selects the control tab,
     * which still has to pass the gate in onCheckedChanged. Otherwise home is selected. A
     * "go_scan" extra that is true posts GO_SCAN, one that is present but false posts GO_TO_SCAN,
     * and an absent one posts nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val b1 = intent!!.hasExtra("home")
        if (b1) {
            if (intent.hasExtra("control") && intent.getBooleanExtra("control", false)) {
                val controlBtn = findViewById<RadioButton>(R.id.rbt_control)
                controlBtn.isChecked = true
            } else {
                val homeBtn = findViewById<RadioButton>(R.id.rbt_home)
                homeBtn.isChecked = true

                LogUtils.e("-------是否去扫描：" + intent.getBooleanExtra("go_scan", false))
                if (intent.hasExtra("go_scan") && intent.getBooleanExtra("go_scan", false)) {
                    EventBus.getDefault().post(BaseEvent(1, EventTag.GO_SCAN))
                } else if(intent.hasExtra("go_scan")){
                    EventBus.getDefault().post(BaseEvent(1, EventTag.GO_TO_SCAN))
                }
            }
        }
    }

    /**
     * The positions 0 to 3 are indexes into fragments and must match the order in which
     * onSavedInstanceState adds the fragments.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rbt_show -> {
                this.position = 0
                changeFragment()
            }
            R.id.rbt_home -> {
                this.position = 1
                changeFragment()
            }
            R.id.rbt_control -> {
                // Without a known device type, the control tab is refused and the previous tab is
                // checked again.
                if (Constant.dev_type.isNullOrEmpty()) {
                    selectLast()
                    ToastUtil.showToast2(this, getString(R.string.does_not_control))
                    return
                }
                // Trailing empty pieces are dropped, so "X_V2.8_" gives ["X", "V2.8"] and the
                // version is still the last element.
                val strings = Constant.dev_type.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
                // WiFi 连接时，仅 TL 开头的热点或固件版本足够新的设备可进入控制页
                if (!(Constant.connectWay == 1
                    && Constant.getWifiSsid(this).isNotEmpty()
                    && Constant.getWifiSsid(this).startsWith("TL"))) {
                    // Applies only when connectWay is 1 and the SSID does not start with "TL". The
                    // last "_" segment must start with "V" and be at least "V2.7.7#V10", its
                    // numbers compared as numbers. For example, "V2.10" passes and "V2.7.6" is
                    // rejected.
                    if (Constant.connectWay == 1
                        && (strings.size <= 1 || !strings[strings.size - 1].startsWith("V")
                        || !Constant.versionAtLeast(strings[strings.size - 1], "V2.7.7#V10"))) {
                        // position still holds the previous tab here, so selectLast re-checks it.
                        // That tab's handler then finds position equal to currentFragmentIndex and
                        // leaves the fragments as they are.
                        selectLast()
                        ToastUtil.showToast2(this, getString(R.string.does_not_control))
                        return
                    }
                }
                this.position = 2
                changeFragment()
            }
            R.id.rbt_set -> {
                this.position = 3
                changeFragment()
            }
        }
    }

    /**
     * Checks the button for position. The refusal paths return before updating position, so it
     * still points to the tab that was shown before.
     */
    private fun selectLast() {
        when (this.position) {
            0 -> findViewById<RadioButton>(R.id.rbt_show).isChecked = true
            1 -> findViewById<RadioButton>(R.id.rbt_home).isChecked = true
            2 -> findViewById<RadioButton>(R.id.rbt_control).isChecked = true
            3 -> findViewById<RadioButton>(R.id.rbt_set).isChecked = true
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        super.onPermissionsGranted(requestCode, perms)
    }

    /**
     * Holds the time of the back press that last showed the toast. Starting at 0 makes the first
     * press always show the toast.
     */
    private var exitTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at t followed by one at t+1500 exits. A second press at t+2500
            // instead shows the toast again and restarts the two-second window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showToast(this, getString(R.string.exit))
                exitTime = System.currentTimeMillis()
            } else {
                ActivityManager.getInstance().finishAllActivity()
                // Every activity is finished first, and then the process ends.
                System.exit(0)
            }
            // The back key is consumed, so the default handling that finishes this activity does
            // not run.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Index of the tab just selected, or of the tab kept after a refusal.
     */
    private var position: Int? = 0
    /**
     * Index of the fragment currently visible. It starts at 1 because home is the first fragment
     * shown.
     */
    private var currentFragmentIndex: Int? = 1
    private lateinit var manager: FragmentManager
    private lateinit var transaction: FragmentTransaction
    private lateinit var showFragment: Fragment
    private val fragments = ArrayList<Fragment>()

    /**
     * For example, going from home (1) to set (3) on a fresh start adds the set fragment under its
     * class-name tag, hides fragments[1], shows fragments[3] and records 3. Selecting the tab that
     * is already visible does nothing.
     */
    private fun changeFragment() {
        if (this.position != currentFragmentIndex) {
            val transaction = supportFragmentManager.beginTransaction()
            showFragment = fragments[position!!]
            if (!showFragment.isAdded) {
                transaction.add(R.id.fl_content, showFragment, showFragment.javaClass.name)
            }
            transaction.hide(fragments[currentFragmentIndex!!]).show(showFragment).commit()
            currentFragmentIndex = this.position
        }
    }

    /**
     * These hold the same instances as fragments and are used to build and order that list.
     */
    private var mHomeFragment: HomeFragment2? = null
    private var mShowListFragment: ShowListFragment? = null
    private var mControlFragment: ControlFragment? = null
    private var mSetFragment: SetFragment? = null
}
