/*
 * Builds a three-column grid of sources for the current screen width and turns the user's pick
 * into a saved program that SendShowActivity opens. getSource fills sourceList with downloaded
 * files first and bundled assets after them. font() puts server entries at the front, and
 * showMaterials appends material pages as the list scrolls, after a login when no user id is
 * stored. Selection state is lastPosition and resPath, and the click listener, the submit button,
 * font(), searchByKey and downloadSuccess all read or write it. A remote pick is downloaded first
 * and saved in downloadSuccess, while a local pick is saved directly; proId, newProId and maxShow
 * decide between DataSaveUtils.saveData and updateData.
 */
package com.yj.led.ui.activity.home

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity2
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.SourceAdapter
import com.yj.led.adapter.SourceClassifyAdapter
import com.yj.led.bean.ClassifyBean
import com.yj.led.bean.CountBean
import com.yj.led.bean.DeviceTokenBean
import com.yj.led.bean.FontManagerBeans
import com.yj.led.bean.LoginBean
import com.yj.led.bean.MaterialBean
import com.yj.led.bean.MaterialTagBean
import com.yj.led.bean.TextBackgroundBean
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.contract.SourceContract
import com.yj.led.presenter.SourcePresenter
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.CacheSourceUtil
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.Md5Utils
import com.yj.led.utils.ScreenUtils
import com.yj.led.utils.SortFileUtils
import com.yj.led.utils.SourceItemDecoration

import kotlinx.android.synthetic.main.activity_source.*

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Lists the sources for the current screen width and lets the user pick one. Sources are
 * downloaded files, remote entries, bundled assets and the material server's materials (of the
 * "tags" extra, or of a search key). The chosen source is saved as a program and opened in
 * SendShowActivity.
 */
class SourceActivity : BaseActivity2<SourceContract.Presenter>(),
    SourceContract.View {

    private var classifyAdapter: SourceClassifyAdapter? = null
    /**
     * Created in init. The `!!` uses below assume init has run before any presenter callback,
     * search or getSource call reaches them.
     */
    private var sourceAdapter: SourceAdapter? = null
    /**
     * Backs sourceAdapter directly, so every add, insert or clear here needs a matching notify
     * call. lastPosition indexes into this list, so inserting entries ahead of the selection must
     * shift lastPosition, as font() does.
     */
    private var sourceList = ArrayList<TextBackgroundBean>()
    private var classifyList = ArrayList<ClassifyBean>()

    /**
     * Zero means no program id has been allocated yet. The first save without a "pro_id" extra
     * takes one from Constant.getProId and keeps it for every later submit and download in this
     * activity.
     */
    private var proId = 0
    /**
     * Set when proId has just been allocated, and while true saves go through
     * DataSaveUtils.saveData instead of updateData. Any save result other than 1 clears it, so a
     * result of 1 makes the next save call saveData again.
     */
    private var newProId = false
    private var sourceType = 0//1=静态资源，2=动态呀资源，0为静动全部资源
    private var category = 0//1=节日，2=广告，3=流行，0=所有分类
    /**
     * Path of the selected entry: the absolute path of a downloaded file, an asset path under
     * location_res, or a remote URL until its download finishes and downloadSuccess or the cached
     * branch swaps in the local path. Empty means nothing usable is selected.
     */
    private var resPath = ""
    /**
     * Limits the "path" extra preselection in getSource to the first load, so later reloads keep
     * whatever the user picked.
     */
    private var isFirst = true
    /**
     * Width folder segment in every local, asset and download path, for example
     * "zh/picture/holiday/128" when the width is 128. init reads it again from
     * Constant.screenWidth before loading.
     */
    private var type = Constant.screenWidth
    /**
     * Local target of the latest download that submit started or found cached. It is kept with
     * downloadUrl so that downloadSuccess, which may arrive after the user has moved on, can tell
     * whether the selection is still that URL.
     */
    private var downloadPath = ""
    private var downloadUrl = ""
    /**
     * Once any save returns 2, this stays true for the life of the activity, and every later save
     * without a "pro_id" extra goes through saveData even when a proId already exists.
     */
    private var maxShow = false
    /**
     * Read from preferences in init and -1 when unset. 0 and 1 select the "zh" folders, the "zh"
     * font index and material language 0. Any other value, including -1, selects "other" folders,
     * "en" and material language 1.
     */
    private var language = -1
    private var c = 0
    private var s = 0
    private var downloadPosition = 0
    /**
     * Index of the selected entry in sourceList, or -1 when there is none. The submit button's
     * alpha follows it: 0.3 while nothing is selected and 1 once an entry is picked.
     */
    private var lastPosition = -1
    /**
     * First segment of every local, asset and download folder path. It is "zh" or "other", chosen
     * from language in init.
     */
    private var sLanguage = "zh"
    /**
     * Scratch list of downloaded files for one getSource run. It is cleared at the start of each
     * run so files from an earlier run are not listed twice.
     */
    private var locationFile = ArrayList<File>()
    /**
     * Scratch list for one font() call, cleared at its start. Its entries are inserted at the
     * front of sourceList in one step, so lastPosition can be shifted by its size.
     */
    private val urlList: ArrayList<TextBackgroundBean> = ArrayList()
    var showSearch = false
    val handler = Handler(Looper.getMainLooper())
    /** Material list query: the "tags" extra (0 = every tag), or the search key when not empty. */
    private var tags = 0
    /**
     * When empty, getMaterials queries by tag. It is set only through searchByKey, and a non-empty
     * value switches paging to the key query.
     */
    private var searchKey = ""
    /**
     * Zero-based page number sent with each material request. searchByKey resets it to 0 and the
     * scroll listener raises it by one for each further page.
     */
    private var pageIndex = 0
    /** True when the last page came back full, so scrolling to the end asks for the next one. */
    private var hasMore = false

    override fun getLayoutId() = R.layout.activity_source

    override fun initEvent() {
    }

    @SuppressLint("SetTextI18n")
    override fun findView() {
        iv_base_back.setOnClickListener {
            finish()
        }
        // Default title. init replaces it with the "name" extra when one is present.
        tv_base_title.text = getString(R.string.home_classify_source)
        // The right-hand icon is reused as the classify button and opens CategoryActivity with no
        // extras.
        findViewById<ImageView>(R.id.tv_base_save_right).setImageResource(R.drawable.icon_source_classify)
        findViewById<ImageView>(R.id.tv_base_save_right).setOnClickListener {
            startActivity(Intent(this, CategoryActivity::class.java))
        }
        // tv_base_right is reused as the search button.
        tv_base_right.setImageResource(R.drawable.icon_search)
        val searchInput = findViewById<EditText>(R.id.search_input)
        // Animates from 0 to 1 and writes each frame's value to the search input's alpha. The same
        // animator is handed to SearchToggleListener; this listener only maps the animated value
        // to alpha.
        val animator = ValueAnimator.ofFloat(0f, 1f).apply { addUpdateListener { searchInput.alpha = it.animatedValue as Float } }
        tv_base_right.setOnClickListener(SearchToggleListener(this, animator))
        searchInput.onFocusChangeListener = SearchFocusListener(this)
        searchInput.setOnEditorActionListener(SearchEditorActionListener(this))
        // Needs a selection. A remote selection is downloaded first; downloadSuccess saves it and,
        // with a device connection (Constant.wifiContent), sends it.
        tv_submit.setOnClickListener {
            // With no selection, submit only shows a toast. lastPosition must be a valid index
            // before sourceList[lastPosition] is read below.
            if (lastPosition == -1) {
                ToastUtil.showToast(
                    this@SourceActivity,
                    getString(R.string.select_source_to_send)
                )
                return@setOnClickListener
            }
            // Three cases. Not connected: a remote pick is downloaded or reused, and the
            // "unconnected device" toast is shown either way. Connected and remote: the file is
            // downloaded or reused and downloadSuccess saves and sends it. Connected and local:
            // the code falls through to the direct save below. For example, an asset pick while
            // not connected only shows the toast and saves nothing.
            if (!Constant.wifiContent || resPath.startsWith("http")) {
                // Only remote entries (added by font() and showMaterials()) are downloaded. Local
                // files and assets already have a usable path.
                if (resPath.isNotEmpty() && (resPath.startsWith("http") || resPath.startsWith("https"))) {
                    setProgressDialogCancel()
                    // The dialog stays up until downloadSuccess or downloadFail hides it, or until
                    // the cached branch below calls downloadSuccess at once.
                    showProgressDialog("", getString(R.string.wait))
                    val path: String = Constant.getCacheDir(this) + "/.res/"
                    val fileRes = File(path)
                    if (!fileRes.exists()) {
                        fileRes.mkdirs()
                    }
                    // The file name is the entry's name plus everything from the URL's last dot,
                    // so name "sale" with URL ".../x/a.gif" gives "sale.gif". The URL must contain
                    // a dot for this substring to be valid.
                    val fileName =
                        sourceList[lastPosition].name + resPath.substring(
                            resPath.lastIndexOf(
                                "."
                            )
                        )
                    // Picks the folder from the entry's category and isGif. For example, category
                    // "1", isGif false, sLanguage "zh" and type 128 give "zh/picture/holiday/128".
                    // Material entries carry category "", so they fall into the coldplay branch.
                    val str = when (sourceList[lastPosition].category) {
                        "2" -> "$sLanguage/${if (!sourceList[lastPosition].isGif) "picture" else "gif"}/advertising/${type}"
                        "1" -> "$sLanguage/${if (!sourceList[lastPosition].isGif) "picture" else "gif"}/holiday/${type}"
                        else -> "$sLanguage/${if (!sourceList[lastPosition].isGif) "picture" else "gif"}/coldplay/${type}"
                    }
                    // Uses the same folder layout that getSource scans, so once this file exists a
                    // later getSource run lists it among the downloaded files, and font() then
                    // skips the matching server entry through checkRes.
                    val file = File(Constant.getSource(this, str), fileName)
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                    }
                    // Both values are recorded before the download starts, because downloadSuccess
                    // reads them when the download completes.
                    downloadPath = file.absolutePath
                    downloadUrl = resPath
                    val cached = file.exists()
                    // Only a missing file is downloaded. The result arrives later through
                    // downloadSuccess or downloadFail with position 0.
                    if (!cached) {
                        present.downloadFile(resPath, 0, file)
                    }
                    // The selection points at the local target only once the file is there;
                    // downloadSuccess switches it after a fresh download.
                    if (cached) resPath = downloadPath
                    // A cached file goes straight to downloadSuccess on this thread, where
                    // runOnUiThread runs the save at once. When not connected, that save still
                    // happens but SendShowActivity is not opened.
                    if (cached) downloadSuccess(0)
                }
                // The toast is shown even after a download has been started. In that case
                // downloadSuccess later saves the file without opening SendShowActivity, because
                // Constant.wifiContent is false.
                if (!Constant.wifiContent) ToastUtil.showToast(
                    this@SourceActivity,
                    getString(R.string.unconnected_device)
                )
                return@setOnClickListener
            }
            // Reached only when connected with a non-remote path, so an empty path here means the
            // selected entry carried no usable res.
            if (resPath.isEmpty()) {
                ToastUtil.showToast(
                    this@SourceActivity,
                    getString(R.string.get_source_fail)
                )
                return@setOnClickListener
            }
            // The GIF or picture choice comes from the entry's own res suffix, which for local and
            // asset entries is the same string as resPath.
            val res = sourceList[lastPosition].res
            if (res.endsWith(".gif")) {
                val file = resPath
                // A "pro_id" extra means an existing program is being edited, so its id is used
                // (default 1) and saves always go through updateData. Without the extra, the
                // activity's own proId is used and allocated on first need.
                val pro_id: Int = if (intent.hasExtra("pro_id")) {
                    intent.getIntExtra("pro_id", 1)
                } else {
                    if (proId == 0) {
                        proId = Constant.getProId(this)
                        newProId = true
                    }
                    proId
                }
                // The GIF program bean stores the selected path and the program id. Its pri_id is
                // what is passed to saveData and to SendShowActivity.
                val bean = AnimalLocationBean(
                    1,
                    file,
                    pro_id
                )

                // This JSON is both stored by DataSaveUtils and handed to SendShowActivity, so
                // both see the same bean.
                val json = Gson().toJson(bean)
                // Save or update choice: with the extra, update that id; otherwise save when the
                // id is new or maxShow is set, else update proId. For example, a first submit
                // allocates proId and saves; a second submit updates, unless the first save
                // returned 1 (newProId kept) or 2 (maxShow set).
                val result: Int = if (intent.hasExtra("pro_id")) {
                    DataSaveUtils.updateData(
                        json,
                        intent.getIntExtra("pro_id", 0),
                        true,
                        resPath
                    )

                } else {
                    if (newProId || maxShow) {
                        DataSaveUtils.saveData(
                            json,
                            6,
                            true,
                            bean.pri_id,
                            resPath
                        )
                    } else {
                        DataSaveUtils.updateData(json, proId, true, resPath)
                    }
                }
                // A result of 1 keeps newProId true, so the next submit saves again rather than
                // updating the same id.
                if (result != 1) newProId = false
                // The return value is kept to detect 1 and 2, as in the picture branch below.
                if (result == 2) {
                    maxShow = true
                }
                // Opens the sender with the serialized bean, isGif, the bean's program id and type
                // 6, which is the same 6 passed to saveData.
                startActivity(
                    Intent(
                        this@SourceActivity,
                        SendShowActivity::class.java
                    ).putExtra(
                        "bean",
                        json
                    ).putExtra("isGif", true).putExtra("pro_id", bean.pri_id)
                        .putExtra("type", 6)
                )
            } else {
                // Every picture program starts with these fixed settings: not left, speed 10,
                // fixed 0, interval 0, model_normal 1, time_stay 3. Only picture_path and pro_id
                // come from the selection.
                val bean = PictureLocationBean()
                bean.isLeft = false
                bean.speed = 10
                bean.fixed = 0
                bean.interval = 0
                bean.model_normal = 1
                bean.picture_path = resPath
                bean.time_stay = 3
                // Same id rule as the GIF branch: the "pro_id" extra when present (default 1),
                // otherwise proId allocated once and reused.
                val proid: Int = if (intent.hasExtra("pro_id")) {
                    intent.getIntExtra("pro_id", 1)
                } else {
                    if (proId == 0) {
                        proId = Constant.getProId(this)
                        newProId = true
                    }
                    proId
                }
                bean.pro_id = proid
                val json = Gson().toJson(bean)
                // Same three-way choice as the GIF branch, with false as the GIF flag.
                val result: Int = if (intent.hasExtra("pro_id")) {
                    DataSaveUtils.updateData(
                        json,
                        intent.getIntExtra("pro_id", 0),
                        false,
                        resPath
                    )
                } else {
                    // As in the GIF branch, a freshly allocated id or maxShow leads to saveData.
                    if (newProId || maxShow) {
                        DataSaveUtils.saveData(
                            json,
                            6,
                            false,
                            bean.pro_id,
                            resPath
                        )
                    } else {
                        DataSaveUtils.updateData(json, proId, false, resPath)
                    }
                }
                // Same result handling as the GIF branch: 1 keeps newProId, 2 turns on maxShow for
                // the rest of the activity.
                if (result != 1) newProId = false
                if (result == 2) maxShow = true
                // Same hand-off as the GIF branch, with isGif false and pro_id taken from the
                // picture bean.
                startActivity(
                    Intent(
                        this@SourceActivity,
                        SendShowActivity::class.java
                    ).putExtra(
                        "bean",
                        json
                    ).putExtra("isGif", false).putExtra("pro_id", bean.pro_id)
                        .putExtra("type", 6)
                )
            }
        }
    }

    override fun init() {
        // Dimmed until an entry is selected; the click listener and the path preselection set it
        // back to 1.
        tv_submit.alpha = 0.3f
        // Must be read before sLanguage and the adapter are set up, since both depend on it.
        language =
            SharedPreferenceUtil.getInstance().get(this, "language", -1) as Int
        // Sizes for the adapter: picWidth comes from 128 and picWidths from Constant.screenHeight.
        // Only index 1 of the first and both values of the second are passed on.
        val picWidth = ScreenUtils.getWidthAndHeight(this, 128, 1F)
        val picWidths = ScreenUtils.getWidthAndHeight(this, Constant.screenHeight, 1F)
        sourceAdapter = SourceAdapter(
            this,
            sourceList,
            R.layout.item_source_layout,
            language == 0
        ,picWidth[1],picWidths[0],picWidths[1])
        // Three items per row, scrolling vertically, with 15 dp spacing applied through
        // SourceItemDecoration.
        rc_source.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        rc_source.addItemDecoration(
            SourceItemDecoration(
                DensityUtils.dip2px(
                    this,
                    15F
                )
            )
        )
        rc_source.adapter = sourceAdapter



        sourceAdapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // Clicking the entry that is already selected changes nothing. Otherwise only the
                // old row and the new row are redrawn, and the old flag is cleared first so at
                // most one entry is marked.
                if (position != lastPosition) {
                    if (lastPosition != -1) {
                        sourceList[lastPosition].isSelect = false
                        sourceAdapter?.notifyItemChanged(lastPosition)
                    }
                    sourceList[position].isSelect = true
                    sourceAdapter?.notifyItemChanged(position)
                    lastPosition = position
                    // For server and material entries this is the URL, so submit will download it
                    // before saving.
                    resPath = sourceList[position].res
                    tv_submit.alpha = 1f
                }
                return false
            }

        })


        // Read again here so that getSource and the path layout use the current width.
        type = Constant.screenWidth
        // Any language other than 0 or 1, including an unset -1, uses the "other" folders.
        sLanguage = when (language) {
            0, 1 -> {
                "zh"
            }
            else -> {
                "other"
            }
        }
        // getSource only appends to the list, so it is cleared here and the selection index reset
        // before loading.
        sourceList.clear()
        lastPosition = -1

        // Loads local files and assets synchronously, and may start the server font request
        // through present.getFont.
        getSource()

        // Paging trigger: when the list cannot scroll further down and the last page was full, the
        // next page is requested. getMaterials clears hasMore at once, so repeated scroll events
        // before the reply send no duplicate requests.
        rc_source.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (hasMore && !recyclerView.canScrollVertically(1)) {
                    pageIndex++
                    getMaterials()
                }
            }
        })
        // Read before the first getMaterials call below; 0 asks for every tag.
        tags = intent.getIntExtra("tags", 0)
        intent.getStringExtra("name")?.let { tv_base_title.text = it }
        // Material requests need the stored user id and key. Without a user id, a login runs
        // first, and storeLoginInfo stores both values and then calls getMaterials.
        if ((SharedPreferenceUtil.getInstance().get(this, "userid", "") as String).isEmpty()) {
            present.login(getString(R.string.material_user), getString(R.string.material_pwd))
        } else {
            getMaterials()
        }
    }

    /** Asks the material server for page pageIndex: by key when searching, else by tag. */
    private fun getMaterials() {
        // Cleared before every request. Only a full page in showMaterials sets it again, so a
        // failed or short page stops the scroll paging.
        hasMore = false
        // Material language: 0 for language 0 or 1, otherwise 1.
        val lang = if (language == 0 || language == 1) 0 else 1
        val userId = SharedPreferenceUtil.getInstance().get(this, "userid", "") as String
        val key = SharedPreferenceUtil.getInstance().get(this, "key", "") as String
        // Request time in whole seconds, sent together with the stored key.
        val time = System.currentTimeMillis() / 1000
        // The key query takes precedence whenever searchKey is not empty. Both queries ask for
        // PAGE_COUNT items at pageIndex.
        if (searchKey.isEmpty()) {
            present.getMaterials(lang, userId, time, key, PAGE_COUNT, pageIndex, tags)
        } else {
            present.getMaterialsByKey(lang, userId, time, key, PAGE_COUNT, pageIndex, searchKey)
        }
    }

    /** Replaces the list with the materials matching key; an empty key lists the tag's materials again. */
    fun searchByKey(key: String) {
        // The list is cleared and redrawn before the request so old entries and any selection
        // disappear at once. Local files and assets are dropped as well, leaving only the
        // materials the server returns.
        searchKey = key
        pageIndex = 0
        sourceList.clear()
        lastPosition = -1
        tv_submit.alpha = 0.3f
        sourceAdapter!!.notifyDataSetChanged()
        getMaterials()
    }


    @SuppressLint("CheckResult")
    private fun getSource() {
        // Dims the submit button again, since getSource starts with no selection unless the "path"
        // extra is matched below.
        tv_submit.alpha = 0.3f

        // Not cleared here, sourceList is expected to be emptied by the caller before this runs,
        // as init does.
        locationFile.clear()
        // sourceType picks the picture folders, the gif folders or both, and category picks
        // holiday, advertising, coldplay or all three. Every branch first collects the matching
        // downloaded files, sorts them with SortFileUtils and adds them, then adds the bundled
        // assets. Downloaded files therefore always lead the list, which checkRes depends on.
        when (sourceType) {
            0 -> // 动态静态资源都加载
                when (category) {
                    1 -> {
                        var fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/holiday/${type}"))
                        var file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }
                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/holiday/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }
                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        // Downloaded files are typed by name: a ".gif" suffix makes the entry
                        // animated. Their res is the absolute path.
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        // 静态资源
                        var str = assets.list("location_res/$sLanguage/picture/holiday/${type}")!!
                        // Asset entries get a path relative to the asset root under location_res,
                        // and their GIF flag comes from the folder rather than the file name.
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, false,
                                    "location_res/$sLanguage/picture/holiday/${type}/${str[i]}"
                                )
                            )
                        }

                        // 动态资源
                        str = assets.list("location_res/$sLanguage/gif/holiday/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/holiday/${type}/${s}"
                                )
                            )
                        }
                    }
                    2 -> {
                        // 本地下载好的资源
                        var fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/advertising/${type}"))
                        var file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }
                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/advertising/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        // 内置资源

                        // 静态资源
                        var str = assets.list("location_res/$sLanguage/picture/advertising/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, false,
                                    "location_res/$sLanguage/picture/advertising/${type}/${str[i]}"
                                )
                            )
                        }

                        // 动态资源
                        str = assets.list("location_res/$sLanguage/gif/advertising/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/advertising/${type}/${s}"
                                )
                            )
                        }
                    }
                    3 -> {
                        var fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/coldplay/${type}"))
                        var file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/coldplay/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        // 静态资源
                        var str = assets.list("location_res/$sLanguage/picture/coldplay/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, false,
                                    "location_res/$sLanguage/picture/coldplay/${type}/${str[i]}"
                                )
                            )
                        }

                        // 动态资源
                        str = assets.list("location_res/$sLanguage/gif/coldplay/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/coldplay/${type}/${s}"
                                )
                            )
                        }
                    }
                    // Category 0 with sourceType 0 collects all six downloaded folders into one
                    // list before sorting. The assets are then added folder by folder: holiday
                    // pictures, holiday GIFs, advertising pictures and GIFs, coldplay pictures and
                    // GIFs.
                    0 -> {
                        var fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/holiday/${type}"))
                        var file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/holiday/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/advertising/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/advertising/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/coldplay/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/coldplay/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }
                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        // 静态资源
                        var str = assets.list("location_res/$sLanguage/picture/holiday/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, false, "location_res/$sLanguage/picture/holiday/${type}/${str[i]}"
                                )
                            )
                        }

                        // 动态资源
                        str = assets.list("location_res/$sLanguage/gif/holiday/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true, "location_res/$sLanguage/gif/holiday/${type}/${s}"
                                )
                            )
                        }

                        // 静态资源
                        str = assets.list("location_res/$sLanguage/picture/advertising/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, false,
                                    "location_res/$sLanguage/picture/advertising/${type}/${str[i]}"
                                )
                            )
                        }

                        // 动态资源
                        str = assets.list("location_res/$sLanguage/gif/advertising/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/advertising/${type}/${s}"
                                )
                            )
                        }

                        // 静态资源
                        str = assets.list("location_res/$sLanguage/picture/coldplay/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, false,
                                    "location_res/$sLanguage/picture/coldplay/${type}/${str[i]}"
                                )
                            )
                        }

                        // 动态资源
                        str = assets.list("location_res/$sLanguage/gif/coldplay/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/coldplay/${type}/${s}"
                                )
                            )
                        }
                    }
                }
            // Picture-only loading. Downloaded entries are still typed by file suffix, but only
            // picture folders are scanned.
            1 -> // 静态资源加载
                when (category) {
                    1 -> {
                        val fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/holiday/${type}"))
                        val file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        val str: Array<String> =
                            assets.list("location_res/$sLanguage/picture/holiday/$type")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    false,
                                    "location_res/$sLanguage/picture/holiday/$type/${str[i]}"
                                )
                            )
                        }
                    }
                    2 -> {
                        val fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/advertising/$type"))
                        val file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        val str: Array<String> =
                            assets.list("location_res/$sLanguage/picture/advertising/$type")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    false,
                                    "location_res/$sLanguage/picture/advertising/$type/${str[i]}"
                                )
                            )
                        }
                    }
                    3 -> {
                        val fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/coldplay/$type"))
                        val file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        val str: Array<String> =
                            assets.list("location_res/$sLanguage/picture/coldplay/$type")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    false,
                                    "location_res/$sLanguage/picture/coldplay/$type/${str[i]}"
                                )
                            )
                        }
                    }
                    0 -> {
                        var fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/holiday/${type}"))
                        var file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/advertising/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/picture/coldplay/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        // 静态资源
                        var str = assets.list("location_res/$sLanguage/picture/holiday/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    false,
                                    "location_res/$sLanguage/picture/holiday/${type}/${str[i]}"
                                )
                            )
                        }

                        str = assets.list("location_res/$sLanguage/picture/advertising/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    false,
                                    "location_res/$sLanguage/picture/advertising/${type}/${str[i]}"
                                )
                            )
                        }

                        str = assets.list("location_res/$sLanguage/picture/coldplay/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    false,
                                    "location_res/$sLanguage/picture/coldplay/${type}/${str[i]}"
                                )
                            )
                        }
                    }
                }
            // GIF-only loading, mirroring the picture-only branches but scanning the gif folders.
            2 -> // 动态资源加载
                when (category) {
                    1 -> {
                        val fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/holiday/${type}"))
                        val file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        val str = assets.list("location_res/$sLanguage/gif/holiday/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/holiday/${type}/${str[i]}"
                                )
                            )
                        }
                    }
                    2 -> {
                        val fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/advertising/${type}"))
                        val file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        val str = assets.list("location_res/$sLanguage/gif/advertising/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/advertising/${type}/${str[i]}"
                                )
                            )
                        }
                    }
                    3 -> {
                        val fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/coldplay/${type}"))
                        val file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        val str = assets.list("location_res/$sLanguage/gif/coldplay/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/coldplay/${type}/${str[i]}"
                                )
                            )
                        }
                    }
                    0 -> {
                        var fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/holiday/${type}"))
                        var file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/advertising/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        fileRes =
                            File(Constant.getSource(this, "$sLanguage/gif/coldplay/${type}"))
                        file1 = fileRes.listFiles()
                        file1?.let { locationFile.addAll(it) }

                        val file: List<File>? =
                            SortFileUtils.getInstance().sortFile(this, locationFile, "")
                        file?.forEach {
                            sourceList.add(
                                TextBackgroundBean(
                                    false,
                                    it.name.endsWith(".gif"),
                                    it.absolutePath
                                )
                            )
                        }

                        var str = assets.list("location_res/$sLanguage/gif/holiday/${type}")!!
                        for (i in str.indices) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/holiday/${type}/${str[i]}"
                                )
                            )
                        }

                        str = assets.list("location_res/$sLanguage/gif/advertising/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/advertising/${type}/${s}"
                                )
                            )
                        }

                        str = assets.list("location_res/$sLanguage/gif/coldplay/${type}")!!
                        for (s in str) {
                            sourceList.add(
                                TextBackgroundBean(
                                    false, true,
                                    "location_res/$sLanguage/gif/coldplay/${type}/${s}"
                                )
                            )
                        }
                    }
                }
        }


        // Preselects the entry whose res equals the "path" extra, only on the first load. resPath
        // takes the extra even when nothing matches, in which case lastPosition stays -1 and
        // submit still asks for a selection.
        if (intent.hasExtra("path") && isFirst) {
            resPath = intent.getStringExtra("path")!!
            val size = sourceList.size
            for (i in 0 until size) {
                if (resPath != sourceList[i].res) {
                    continue
                }
                sourceList[i].isSelect = true
                lastPosition = i
                tv_submit.alpha = 1f
                break
            }
            isFirst = false
            // The whole list is redrawn here because entries were added without per-item
            // notifications.
            sourceAdapter!!.notifyDataSetChanged()
            // Scrolls only when a match was found, keeping the preselected entry in view.
            if (lastPosition > -1) {
                rc_source.smoothScrollToPosition(lastPosition)
            }
        } else {
            // Server entries are requested only when not connected and no "path" extra applied.
            // When connected, the list is just redrawn with the local entries.
            if (!Constant.wifiContent) {
                val index =
                    when (language) {
                        0, 1 -> {
                            "zh"
                        }
                        else -> {
                            "en"
                        }
                    }
                // The request carries the time in seconds and its MD5 from Md5Utils; "img" is
                // passed as the last argument.
                val tm = System.currentTimeMillis() / 1000
                val md5 = Md5Utils.getMd5(tm)
                present.getFont(md5, tm, index, "img")
            } else {
                sourceAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun initPresent(): SourceContract.Presenter {
        return SourcePresenter(this)
    }

    /**
     * Scans from the front and returns true at the first entry whose res equals path. The scan
     * stops with false at the first entry outside the Constant.getSource folder, so only the
     * leading block of downloaded files is checked. For example, with two downloaded files
     * followed by assets, at most three entries are looked at.
     */
    private fun checkRes(path: String): Boolean {
        for (item in sourceList) {
            if (path==item.res) {
                return true
            }
            if (!item.res.startsWith(Constant.getSource(this, ""))) {
                return false
            }
        }
        return false

    }

    /**
     * Receives the server's entries and adds the ones not yet downloaded as remote entries at the
     * front of the list.
     */
    override fun font(beansList: MutableList<FontManagerBeans>) {
        urlList.clear()
        beansList.forEach {
            // Local target for this entry, with the same layout submit uses: category "2"
            // advertising, "1" holiday, anything else coldplay, and type "ani" maps to gif. The
            // name is the title plus the path's extension from its last dot.
            val file = File(
                Constant.getSource(
                    this,
                    when (it.category) {
                        "2" -> "$sLanguage/${if ("ani" == it.type) "gif" else "picture"}/advertising/${Constant.screenWidth}"
                        "1" -> "$sLanguage/${if ("ani" == it.type) "gif" else "picture"}/holiday/${Constant.screenWidth}"
                        else -> "$sLanguage/${if ("ani" == it.type) "gif" else "picture"}/coldplay/${Constant.screenWidth}"
                    }
                ), it.title + it.path.substring(it.path.lastIndexOf("."))
            )
            // Creates the folder even for entries that are filtered out below.
            if (!file.parentFile!!.exists()) {
                file.parentFile?.mkdirs()
            }

            val absolutePath = file.absolutePath
            // Entries whose target file is already among the downloaded files are skipped, so one
            // source does not appear both as a local file and as a URL.
            if (!checkRes(absolutePath)) {
                when (sourceType) {
                    // sourceType 0 keeps both types and takes the GIF flag from the path ending in
                    // "gif". Types 1 and 2 keep only "img" or only "ani" entries with a fixed
                    // flag. In every case category 0 keeps every category, otherwise only the
                    // matching string.
                    0 -> // 动态静态资源都加载
                        if (category == 0 || category.toString() == it.category) {
                            urlList.add(
                                TextBackgroundBean(
                                    false,
                                    it.path.endsWith("gif"),
                                    it.path,
                                    it.title,
                                    it.category
                                )
                            )
                        }
                    1 -> // 静态资源加载
                        if ("img" == it.type && (category == 0 || category.toString() == it.category)) {
                            urlList.add(
                                TextBackgroundBean(
                                    false,
                                    false,
                                    it.path,
                                    it.title,
                                    it.category
                                )
                            )
                        }
                    2 -> // 动态资源加载
                        if ("ani" == it.type && (category == 0 || category.toString() == it.category)) {
                            urlList.add(
                                TextBackgroundBean(
                                    false,
                                    true,
                                    it.path,
                                    it.title,
                                    it.category
                                )
                            )
                        }
                }
            }

        }
        // Inserted in one step at index 0, ahead of the downloaded files. checkRes runs before
        // this line, so the list still starts with downloaded files during the loop.
        sourceList.addAll(0, urlList)
        // Keeps the selection on the same entry: with the selection at 4 and 3 entries inserted,
        // it moves to 7.
        if (lastPosition != -1) lastPosition += urlList.size
        sourceAdapter!!.notifyDataSetChanged()
        // Passes the whole server list, filtered-out entries included, to CacheSourceUtil together
        // with the language folder.
        CacheSourceUtil.instance.downloadFile(beansList, sLanguage)
        //下载文件夹图片
    }

    override fun tokenFail(msg: String?) {
    }

    override fun resFail(msg: String?) {
    }

    override fun loginFailed() {
        // A failed login falls back to fail, which shows the "close wifi to load" toast.
        fail(null)
    }

    override fun showCounts(countBeans: MutableList<CountBean>?) {
        TODO("Not yet implemented")
    }

    override fun showTags(materialTagBeans: MutableList<MaterialTagBean>?) {
        TODO("Not yet implemented")
    }

    override fun getTagsFailed() {
        TODO("Not yet implemented")
    }

    /**
     * Appends a page of materials as remote entries (the submit button downloads the chosen one);
     * CacheSourceUtil caches the page's files.
     */
    override fun showMaterials(materialBeans: MutableList<MaterialBean>) {
        // Material entries carry an empty category, so submit downloads them into the coldplay
        // folder. Their name becomes the file name.
        materialBeans.forEach { sourceList.add(TextBackgroundBean(false, it.isGif, it.url, it.name, "")) }
        sourceAdapter!!.notifyDataSetChanged()
        // A full page means there may be more. For example, 6 items out of PAGE_COUNT 6 enables
        // the next scroll fetch, while 4 items stops paging.
        hasMore = materialBeans.size == PAGE_COUNT
        // Passes this page's materials to CacheSourceUtil with the language folder.
        CacheSourceUtil.instance.downloadFile1(materialBeans, sLanguage)
    }

    /**
     * May be called off the main thread, so UI work and state changes run on it. This repeats the
     * submit-path save for the finished file and opens SendShowActivity when a device is connected.
     */
    override fun downloadSuccess(position: Int) {
        runOnUiThread {
            // Hidden first, so the dialog closes even when the file turns out to be missing and
            // nothing is saved.
            hideProgressDialog()
            // A missing file means nothing is saved and no screen is opened.
            if (File(downloadPath).exists()) {
                // resPath switches to the local file only if the selection is still the downloaded
                // URL. If the user picked another entry meanwhile, that selection is left alone,
                // and the save below then records the newer resPath with this bean.
                if (resPath == downloadUrl) resPath = downloadPath
                // Typed by the downloaded file's suffix, which comes from the URL's extension.
                if (downloadPath.endsWith(".gif")) {
                    val file = downloadPath
                    // Same id rule as submit: the "pro_id" extra when present, otherwise proId
                    // allocated once and reused.
                    val pro_id: Int = if (intent.hasExtra("pro_id")) {
                        intent.getIntExtra("pro_id", 1)
                    } else {
                        if (proId == 0) {
                            proId = Constant.getProId(this)
                            newProId = true
                        }
                        proId
                    }

                    val bean = AnimalLocationBean(
                        1,
                        file,
                        pro_id
                    )
                    val json = Gson().toJson(bean)
                    // resPath was set to downloadPath above, so the stored path and the bean
                    // path refer to the same file.
                    val result: Int = if (intent.hasExtra("pro_id")) {
                        DataSaveUtils.updateData(
                            json,
                            intent.getIntExtra("pro_id", 0),
                            true,
                            resPath
                        )
                    } else {
                        if (newProId || maxShow) {
                            DataSaveUtils.saveData(
                                json,
                                6,
                                true,
                                bean.pri_id,
                                resPath
                            )
                        } else {
                            DataSaveUtils.updateData(json, proId, true, resPath)
                        }
                    }
                    // Same handling as submit: a result of 1 keeps newProId for the next save, and
                    // 2 switches maxShow on for good.
                    if (result != 1) newProId = false
                    if (result == 2) {
                        maxShow = true
                    }
                    // The sender opens only when a device connection exists. When not connected,
                    // the file is saved but no screen opens, matching the toast submit already
                    // showed.
                    if (Constant.wifiContent) startActivity(Intent(this, SendShowActivity::class.java).putExtra("bean", json)
                        .putExtra("isGif", true).putExtra("pro_id", bean.pri_id).putExtra("type", 6))
                } else {
                    val bean = PictureLocationBean()
                    bean.isLeft = false
                    bean.speed = 10
                    bean.fixed = 0
                    bean.interval = 0
                    bean.model_normal = 1
                    // The picture bean always points at the downloaded file, while the path given
                    // to DataSaveUtils is resPath.
                    bean.picture_path = downloadPath
                    bean.time_stay = 3
                    val proid: Int = if (intent.hasExtra("pro_id")) {
                        intent.getIntExtra("pro_id", 1)
                    } else {
                        if (proId == 0) {
                            proId = Constant.getProId(this)
                            newProId = true
                        }
                        proId
                    }
                    bean.pro_id = proid
                    val json = Gson().toJson(bean)
                    // Same three-way save or update choice as the GIF branch, with false as the
                    // GIF flag.
                    val result: Int = if (intent.hasExtra("pro_id")) {
                        DataSaveUtils.updateData(
                            json,
                            intent.getIntExtra("pro_id", 0),
                            false,
                            resPath
                        )
                    } else {
                        if (newProId || maxShow) {
                            DataSaveUtils.saveData(
                                json,
                                6,
                                false,
                                bean.pro_id,
                                resPath
                            )
                        } else {
                            DataSaveUtils.updateData(json, proId, false, resPath)
                        }
                    }
                    // Same result handling as the GIF branch: 1 keeps newProId, 2 turns on maxShow
                    // for the rest of the activity.
                    if (result != 1) newProId = false
                    if (result == 2) maxShow = true
                    // Opens the sender with isGif false only when connected, as in the GIF branch.
                    if (Constant.wifiContent) startActivity(Intent(this, SendShowActivity::class.java).putExtra("bean", json)
                        .putExtra("isGif", false).putExtra("pro_id", bean.pro_id).putExtra("type", 6))
                }
            }
        }
    }

    override fun getMaterialsFailed() {
        // A failed material request only shows the fail toast. hasMore stays false, so the scroll
        // listener asks for nothing more.
        fail(null)
    }

    /**
     * Only the progress dialog is closed. The selection keeps pointing at the remote entry.
     */
    override fun downloadFail(position: Int) {
        runOnUiThread {
            hideProgressDialog()
        }
    }

    override fun fail(msg: String?) {
        // The base handling runs first, then this screen adds its "close wifi to load" toast
        // whatever msg was.
        super.fail(msg)
        ToastUtil.showToast(this, getString(R.string.close_wifi_to_loading))
    }

    private fun copy(source: File, target: File) {
        var fis: FileInputStream? = null
        var fout: FileOutputStream? = null
        try {
            fis = FileInputStream(source)
            fout = FileOutputStream(target)
            val buf = ByteArray(1024)
            var len: Int = -1 // len来记录读到哪了
            while (fis.read(buf).also { len = it } > 0) {
                fout.write(buf, 0, len)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
                fout?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun deviceToken(deviceTokenBean: DeviceTokenBean?, dev: String?) {}
    /**
     * Both values must be stored before getMaterials runs, because it reads the user id and key
     * back from preferences.
     */
    override fun storeLoginInfo(loginBean: LoginBean) {
        SharedPreferenceUtil.getInstance().put(this, "userid", loginBean.userid)
        SharedPreferenceUtil.getInstance().put(this, "key", loginBean.key)
        getMaterials()
    }

    override fun downloadProgress(position: Int, progress: Int) {}

    override fun downloadStart(position: Int) {}

    companion object {
        /**
         * Page size sent with every material request, and the count that marks a page as full for
         * hasMore.
         */
        private const val PAGE_COUNT = 6
    }

}
