/*
 * Shows two lists of fonts in one recycler view: font files already saved in the app cache's
 * ".font" folder, and a font catalogue fetched through the presenter. Both tabs refill the same
 * row list, mList, and its adapter, so positions from a row click index whichever list was loaded
 * last. Catalogue rows are saved either by copying a bundled asset or by the presenter downloading
 * into ".font". Progress arrives through downloadProgress and downloadFail, or through a Handler
 * for asset copies, and updates the row's state and progress. Local rows are deleted through a
 * confirm dialog that also updates the parallel path and name lists.
 */
package com.yj.led.ui.activity.set

import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.yj.common_library.base.BaseActivity2
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.LedApplication
import com.yj.led.R
import com.yj.led.adapter.FontManagerAdapter
import com.yj.led.bean.FontManagerBean
import com.yj.led.bean.FontManagerBeans
import com.yj.led.contract.FontManagerContract
import com.yj.led.presenter.FontManagerPresenter
import com.yj.led.utils.Constant
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.Md5Utils
import kotlinx.android.synthetic.main.activity_font_manager.*

import java.io.File
import java.io.FileOutputStream

class FontManagerActivity : BaseActivity2<FontManagerContract.Presenter>(), FontManagerContract.View {

    /**
     * Backs the adapter; rebuilt by readLocationFont for the local tab and by font for the
     * catalogue tab, so its meaning depends on which tab was loaded last.
     */
    private var mList = ArrayList<FontManagerBean>()//演示效果的集合
    private lateinit var fontManagerAdapter: FontManagerAdapter
    /**
     * Absolute paths of the local font files, in the same order as mList after readLocationFont,
     * so a row position can index it.
     */
    private var fontPathList = ArrayList<String>()

    /**
     * Base names (text before the first dot) of the local font files; font() checks catalogue
     * titles against it to mark rows that are already saved.
     */
    private var fontNameList = ArrayList<String>()

    /**
     * Catalogue entries in the same order as the rows built in font(), so onDownloadClick can read
     * an entry's path by row position.
     */
    private var networkFont = ArrayList<FontManagerBeans>()

    /**
     * Names found under the "font" asset folder, filled once in init.
     */
    private var assetList = ArrayList<String>()

    private var mDialog: CommonDialog? = null

    private lateinit var dialogView: View

    private var file: File? = null

    /**
     * Target file of each download, keyed by row position, so a failure callback can delete the
     * partial file for that row.
     */
    private val downloadFiles = HashMap<Int, File>()


    override fun findView() {

        findViewById<TextView>(R.id.tv_location_font).setOnClickListener {
            tv_location_font.isSelected = true
            tv_download_font.isSelected = false

            readLocationFont()
        }
        findViewById<TextView>(R.id.tv_download_font).setOnClickListener {

            // Clearing the rows before the request keeps stale local rows from being clicked as
            // catalogue rows while the response is pending.
            mList.clear()
            fontManagerAdapter.notifyDataSetChanged()

            tv_download_font.isSelected = true
            tv_location_font.isSelected = false

            // The request carries the time in seconds together with its MD5, presumably so the
            // server can check the pair.
            val time = System.currentTimeMillis()/1000
            val md5 = Md5Utils.getMd5(time)

            // Stored language 0 and 1 both map to "zh"; 2 and any other value map to "en".
            val language = SharedPreferenceUtil.getInstance().get(this, "language", 0) as Int
            val s = when(language){
                0 -> "zh"
                1 -> "zh"
                2 -> "en"
                else -> "en"
            }

            present.getFont(md5, time, s, "font")

        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()

        }
    }

    override fun initEvent() {

    }

    private fun readAssetList(){
        // assets.list returns null only on failure; the !! makes such a failure throw here in
        // init.
        val list = assets.list("font")
        assetList.clear()
        assetList.addAll(list!!.toMutableList())
    }

    override fun init() {

        // Must run before the adapter is used; no code shown reads assetList later.
        readAssetList()

        tv_location_font.isSelected = true

        fontManagerAdapter = FontManagerAdapter(this, mList, R.layout.item_font_layout).also {
            rc_font.layoutManager = LinearLayoutManager(this)
            rc_font.adapter = it
        }

        fontManagerAdapter.setOnClickListener(object : FontManagerAdapter.OnClickListener{
            // Only valid while the local tab is shown, since the dialog's confirm action indexes
            // fontPathList with this position.
            override fun onDeletaClick(position: Int) {

                //是否删除
                delDialog(mList[position].font_name, position)


            }

            // Assumes the catalogue tab is shown: mList and networkFont are indexed with the same
            // position.
            override fun onDownloadClick(position: Int) {
                LogUtils.e("${networkFont[position].path}_$position")
                val fontPath = Constant.getCacheDir(LedApplication.appContext) + "/.font/"
                val fontPathFile = File(fontPath)
                if (!fontPathFile.exists()) {
                    fontPathFile.mkdirs()
                }
                // The row shows as in progress before the copy or download starts, and
                // resetFontItem reverts it if the target is refused.
                mList[position].state = 2
                mList[position].progress = 0

                fontManagerAdapter.notifyItemChanged(position)

                // Entries flagged isLocation are copied from assets/font/<path>; any other entry
                // is downloaded from its path URL.
                if (networkFont[position].isLocation){

                    val path = Constant.getCacheDir(LedApplication.appContext) + "/.font/"
                    val target = File(path, networkFont[position].path)
                    if (!isInFontDir(path, target)) {
                        resetFontItem(position)
                        return
                    }
                    file = target

                    //本地字体,先复制到文件夹，然后使用
                    copyFont(position,"font/${networkFont[position].path}", file?.absolutePath!!)
                }else{
                    // Saved name is the title plus the path's extension, e.g. title "Kai" with
                    // path ".../kai.ttf" gives "Kai.ttf".
                    val fileName = networkFont[position].title + (networkFont[position].path)
                        .substring((networkFont[position].path).lastIndexOf("."),(networkFont[position].path).length)
                    val path = Constant.getCacheDir(LedApplication.appContext) + "/.font/"
                    val target = File(path, fileName)
                    // Refuses a name that resolves outside ".font", such as one containing "../".
                    if (!isInFontDir(path, target)) {
                        resetFontItem(position)
                        return
                    }
                    file = target
                    downloadFiles[position] = target
                    present.downloadFile(networkFont[position].path, position, file)
                }
            }

        })

        readLocationFont()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_font_manager
    }

    /**
     * Compares canonical paths so "..", "." and symlinks are resolved first; the target must sit
     * under the folder, not be the folder itself. Any IOException counts as outside.
     */
    private fun isInFontDir(dir: String, target: File): Boolean {
        return try {
            val base = File(dir).canonicalFile
            target.canonicalFile.path.startsWith(base.path + File.separator)
        } catch (e: java.io.IOException) {
            false
        }
    }

    /**
     * Puts a row back to state 1 with zero progress and shows the download-failed toast; used for
     * refused targets and failed copies.
     */
    private fun resetFontItem(position: Int) {
        ToastUtil.showToast(this@FontManagerActivity, getString(R.string.font_download_fail))
        mList[position].state = 1
        mList[position].progress = 0
        fontManagerAdapter.notifyItemChanged(position)
    }

    override fun initPresent(): FontManagerContract.Presenter {
        return FontManagerPresenter(this)
    }

    //网络上面获地的自带的字体集合
    override fun font(beansList: MutableList<FontManagerBeans>) {

        // Rebuilds both lists from the response in the same order, keeping mList and networkFont
        // position-aligned.
        LogUtils.e("-----------总共有多少字体${beansList.size}")

        mList.clear()
        networkFont.clear()

        networkFont.addAll(beansList)

        // A title already present in fontNameList marks the row as saved (3); otherwise it starts
        // at 1. fontNameList is only refreshed by readLocationFont, so it reflects the last local
        // scan.
        beansList.forEach {
            //这个是服务器返回来的名字,暂时用名字判断
            mList.add(
                FontManagerBean(
                    it.title,
                    2,
                    if (fontNameList.contains(it.title)) 3 else 1,
                    0,
                    false
                )
            )
        }
        fontManagerAdapter.notifyDataSetChanged()
    }

    private fun readLocationFont() {
        // listFiles returns null when the folder is missing, in which case every list is simply
        // left empty.
        val listFiles = File(Constant.getCacheDir(this) + "/.font").listFiles()

        mList.clear()
        fontPathList.clear()
        fontNameList.clear()

        listFiles?.forEach {
            fontPathList.add(it.absolutePath)

            // Cuts the name at the first dot, e.g. "楷体.ttf" gives "楷体", which then selects a
            // localized display name below.
            val fontName = it.name.substring(0, it.name.indexOf("."))

            fontNameList.add(fontName)

            // Set only for the eight known Chinese font names; any other file keeps its raw base
            // name and a false flag.
            var isHaveLocation = false

            val font_name_locatio = when(fontName){
                "宋体"-> {
                    isHaveLocation = true
                    getString(R.string.song_typeface)
                }
                "微软雅黑"-> {
                    isHaveLocation = true
                    getString(R.string.microsoft_jas_black)
                }
                "仿宋体"-> {
                    isHaveLocation = true
                    getString(R.string.italics)
                }
                "楷体"-> {
                    isHaveLocation = true
                    getString(R.string.regular_script)
                }
                "隶书"-> {
                    isHaveLocation = true
                    getString(R.string.official_script)
                }
                "华文琥珀"-> {
                    isHaveLocation = true
                    getString(R.string.chinese_amber)
                }
                "幼圆"-> {
                    isHaveLocation = true
                    getString(R.string.end)
                }
                "黑体"-> {
                    isHaveLocation = true
                    getString(R.string.blackbody)
                }
                else->{
                    isHaveLocation = false
                    fontName
                }
            }

            mList.add(
                FontManagerBean(
                    font_name_locatio,
                    1,
                    0,
                    0,
                    isHaveLocation
                )
            )
        }
        fontManagerAdapter.notifyDataSetChanged()

    }

    private fun delDialog(fontName: String, position: Int) {
        // The dialog and its view are built only once; later calls just show it again.
        if (mDialog == null) {

            dialogView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                .setContentView(dialogView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(
                        this,
                        76f
                    ), DensityUtils.dip2px(this, 174f)
                )
                .setCancelable(true).show()
            val window: Window? = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)

            //删除字体吗？
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.delete_tip)

            dialogView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
                mDialog!!.dismiss()
            }
        } else {
            mDialog!!.show()
        }
        //确定要删除[]字体吗？
        dialogView.findViewById<TextView>(R.id.tv_dialog_tip).text =
            getString(R.string.confirm_delete_font) + fontName + getString(R.string.delete_font)
        dialogView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            mDialog!!.dismiss()

            // Nothing changes if the file is already gone; otherwise all three parallel lists drop
            // the same index to stay aligned.
            val file = File(fontPathList[position])
            //下载的文件存在，先删除
            if (file.exists()) {
                //删除文件
                file.delete()

                ToastUtil.showToast(this@FontManagerActivity, getString(R.string.delete_font_success))

                fontPathList.removeAt(position)

                fontNameList.removeAt(position)

                mList.removeAt(position)

                // A full refresh follows the removal notice so rows after the removed one rebind
                // with their shifted positions.
                fontManagerAdapter.notifyItemRemoved(position)

                fontManagerAdapter.notifyDataSetChanged()
            }


        }

    }

    override fun downloadStart(position: Int) {

    }

    override fun downloadProgress(position: Int, progress: Int) {
        // The callback may come from a background thread, so the list and adapter are only touched
        // on the UI thread.
        runOnUiThread {
            // Any negative progress means failure; 100 marks the row saved (3), and other values
            // keep it downloading (2).
            if (progress >  -1){
                //下载中 2，已下载 3
                mList[position].state = if (progress == 100) 3 else 2
                mList[position].progress = progress

                fontManagerAdapter.notifyItemChanged(position)
            }else{

                ToastUtil.showToast(this@FontManagerActivity, getString(R.string.font_download_fail))

                mList[position].state = 1
                mList[position].progress = 0

                fontManagerAdapter.notifyItemChanged(position)

                // downloadFiles holds the target of each row, so a failure removes that row's partial file.
                if (downloadFiles[position]?.exists() == true) {
                    downloadFiles[position]?.delete()
                }
            }

        }
    }

    /**
     * Same cleanup as a negative progress: reset the row and delete the partial target file.
     */
    override fun downloadFail(position: Int) {
        runOnUiThread {
            ToastUtil.showToast(this@FontManagerActivity, getString(R.string.font_download_fail))

            mList[position].state = 1
            mList[position].progress = 0

            fontManagerAdapter.notifyItemChanged(position)

            if (downloadFiles[position]?.exists() == true) {
                downloadFiles[position]?.delete()
            }
        }

    }

    /**
     * Handler() binds to the looper of the thread that creates the activity; copyFont posts
     * progress here with the row in arg1 and the percent in arg2.
     */
    private var handle = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // Skips updates that arrive after the rows were cleared, e.g. after switching tabs.
            if (mList.isNotEmpty()) {
                val position = msg.arg1
                val progress = msg.arg2
                mList[position].state = if (progress == 100) 3 else 2

                mList[position].progress = progress
                fontManagerAdapter.notifyItemChanged(position)
            }
        }


    }
    /**
     * 复制字体
     */
    private fun copyFont(position: Int,asset: String, path: String) {
        try {
            //!!保证这个路径对应的文件夹存在
            assets.open(asset).use { `is` ->
            FileOutputStream(path).use { fos ->
            val buffer = ByteArray(1024)
            var byteCount: Int
            var currentLength: Long = 0
            // available() is taken as the total size; e.g. 2048 bytes read in 1024-byte chunks
            // posts 50 and then 100. A total of 0 makes the division throw, which the catch
            // handles as a failed copy.
            val totalLength = `is`.available()
            while (`is`.read(buffer).also { byteCount = it } != -1) {
                fos.write(buffer, 0, byteCount)
                currentLength += byteCount
                val progress = (currentLength * 100 / totalLength).toInt()
                val msg = Message()
                msg.arg1 = position
                msg.arg2 = progress
                handle.sendMessage(msg)
            }
            fos.flush()
            fos.close()
            `is`.close()
            }
            }
        } catch (e: Exception) {
            // Any failure deletes the partial file and resets the row through the handler's
            // thread.
            e.printStackTrace()
            File(path).delete()
            handle.post { resetFontItem(position) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Besides the base handling, every presenter failure shows the close_wifi_to_download message.
     */
    override fun fail(msg: String) {
        super.fail(msg)
        ToastUtil.showToast(this,getString(R.string.close_wifi_to_download))
    }
}
