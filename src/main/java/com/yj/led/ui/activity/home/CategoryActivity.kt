/*
 * Shows the material categories as a three-column grid, each with its item count, and opens a
 * material list for the tapped category. Loading takes two chained requests. init asks the
 * presenter for per-tag counts. showCounts stores them and then asks for the tag list. showTags
 * copies the stored counts onto the matching tags before it builds the grid, so the counts request
 * has to complete before the tags are shown.
 */
package com.yj.led.ui.activity.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity2
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.led.R
import com.yj.led.adapter.CategoryAdapter
import com.yj.led.bean.CountBean
import com.yj.led.bean.DeviceTokenBean
import com.yj.led.bean.FontManagerBeans
import com.yj.led.bean.LoginBean
import com.yj.led.bean.MaterialBean
import com.yj.led.bean.MaterialTagBean
import com.yj.led.contract.SourceContract
import com.yj.led.presenter.SourcePresenter
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.SourceItemDecoration

class CategoryActivity : BaseActivity2<SourceContract.Presenter>(), SourceContract.View {
    private var categoryAdapter: CategoryAdapter? = null
    /**
     * Holds 0 or 1 after the mapping in init. It selects which category label goes to
     * SourceActivity.
     */
    private var lang = 0
    /**
     * Filled by showCounts and read by showTags. While it is still empty, the tags keep whatever
     * count they arrived with.
     */
    private var countBeans: ArrayList<CountBean> = arrayListOf()
    override fun getLayoutId(): Int = R.layout.activity_category
    override fun initPresent(): SourceContract.Presenter = SourcePresenter(this)
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        val mTitle = findViewById<TextView>(R.id.tv_base_title)
        mTitle.text = getString(R.string.home_classify_source)
        findViewById<ImageView>(R.id.tv_base_right).visibility = View.GONE
    }

    override fun initEvent() {
    }

    override fun init() {
        val s = "a".toCharArray()
        LogUtils.e("" + s[0].code)
        val userId = SharedPreferenceUtil.getInstance().get(this, "userid", "") as String
        // Converts milliseconds to whole seconds by integer division, so 12,345,678 ms becomes
        // 12,345.
        val time = System.currentTimeMillis() / 1000
        lang = SharedPreferenceUtil.getInstance().get(this, "language", 0) as Int
        // Maps stored language values 0 and 1 to 0, and every other value to 1. For example, a
        // stored 2 becomes 1, which selects mark_en later.
        lang = if (lang == 0 || lang == 1) 0 else 1
        val token = SharedPreferenceUtil.getInstance().get(this, "key", "") as String
        present.getMaterialTagsCount(
            lang,
            userId, time, token
        )
    }

    /**
     * Merges the counts into the tags, then builds the grid and the click handling.
     */
    override fun showTags(materialTagBeans: MutableList<MaterialTagBean>) {
        // Compares every count with every tag. If several counts share a tag id, the last one
        // wins. Tags with no matching count are left unchanged.
        for (counts in countBeans) {
            for (tagbeans in materialTagBeans) {
                if (counts.tag == tagbeans.id) {
                    tagbeans.count = counts.count
                }
            }
        }
        LogUtils.e("get result data")
        categoryAdapter = CategoryAdapter(this, materialTagBeans, R.layout.item_category_layout)
        // Lays the items out three to a row, scrolling vertically.
        findViewById<RecyclerView>(R.id.rc_category).layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rc_category).addItemDecoration(
            SourceItemDecoration(
                DensityUtils.dip2px(this@CategoryActivity, 15f)
            )
        )
        findViewById<RecyclerView>(R.id.rc_category).adapter = categoryAdapter
        categoryAdapter?.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                val intent =
                    Intent(this@CategoryActivity, SourceActivity::class.java)
                LogUtils.e("tags : ${materialTagBeans[position].id}")
                // Passes the tag id as an Int, which is read back with getIntExtra under the same
                // "tags" key.
                intent.putExtra(
                    "tags",
                    materialTagBeans[position].id.toInt()
                )
                intent.putExtra(
                    "name",
                    if (lang == 0) materialTagBeans[position].mark else materialTagBeans[position].mark_en
                )
                LogUtils.e("tags : ${intent.getIntExtra("tags", -1)}")
                startActivity(intent)
                return false
            }
        })
    }

    /**
     * Receives the count results. It stores them and then starts the tag request, so the counts
     * are already in place when showTags runs.
     */
    override fun showCounts(countBeans: MutableList<CountBean>) {
        // The cast requires the presenter to hand over an ArrayList instance.
        this.countBeans = countBeans as ArrayList

        val userId = SharedPreferenceUtil.getInstance().get(this, "userid", "") as String
        val time = System.currentTimeMillis() / 1000
        var language = SharedPreferenceUtil.getInstance().get(this, "language", 0) as Int
        // Repeats the language mapping from init, because the tag request also expects 0 or 1.
        language = if (language == 0 || language == 1) 0 else 1
        val token = SharedPreferenceUtil.getInstance().get(this, "key", "") as String
        // Sends the same user id, seconds timestamp and stored key that init sent, but read fresh
        // at this moment.
        present.getMaterialTags(
            language,
            userId, time, token
        )
    }

    override fun showMaterials(materialBeans: MutableList<MaterialBean>) {
    }

    override fun tokenFail(msg: String) {
        TODO("Not yet implemented")
    }

    override fun storeLoginInfo(loginBean: LoginBean) {
        TODO("Not yet implemented")
    }

    override fun deviceToken(deviceTokenBean: DeviceTokenBean, dev: String) {
        TODO("Not yet implemented")
    }

    override fun getMaterialsFailed() {
        TODO("Not yet implemented")
    }

    override fun loginFailed() {
        TODO("Not yet implemented")
    }

    override fun font(beansList: MutableList<FontManagerBeans>) {
        TODO("Not yet implemented")
    }

    override fun resFail(msg: String) {
        TODO("Not yet implemented")
    }

    override fun downloadStart(position: Int) {
        TODO("Not yet implemented")
    }

    override fun downloadFail(position: Int) {
        TODO("Not yet implemented")
    }

    override fun downloadProgress(position: Int, progress: Int) {
        TODO("Not yet implemented")
    }

    override fun downloadSuccess(position: Int) {
        TODO("Not yet implemented")
    }

    override fun getTagsFailed() {
        TODO("Not yet implemented")
    }
}
