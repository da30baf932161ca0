/*
 * Lists fourteen languages, ticks the one whose index is stored under the preference key
 * "language", and switches the app language when another row is tapped. init reads the stored
 * index, builds the rows in index order and wires the click listener. A tap updates
 * currentPosition and calls toSetLanguage, which saves the new index through LocalManageUtil,
 * closes every activity and starts MainActivity again. A row's position is also the index saved
 * for it, so the row order has to match the stored values.
 */
package com.yj.led.ui.activity.set

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.ActivityManager
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.utils.LocalManageUtil
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.led.MainActivity
import com.yj.led.R
import com.yj.led.adapter.SetLanguageAdapter
import com.yj.led.bean.SetLanguageBean
import com.yj.led.utils.RecycleViewDivider

class SetLanguageActivity : BaseActivity() {

    private val languageList = ArrayList<SetLanguageBean>()
    private lateinit var languageAdapter: SetLanguageAdapter
    /**
     * Stored index loaded in init, or -1 when nothing is stored; toSetLanguage compares against
     * it.
     */
    private var language = 0
    /**
     * Index of the row picked last, e.g. position 4 is English.
     */
    private var currentPosition = 0

    override fun getLayoutId() = R.layout.activity_set_language

    override fun initEvent() {

    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.tv_base_title)
        title.text = getString(R.string.set_language)
    }

    private fun toSetLanguage() {
        // Nothing is saved or restarted when the pick equals the stored index.
        if (language == currentPosition) {
            return
        }

        val mContext = this

        LocalManageUtil.saveSelectLanguage(mContext, currentPosition)

        // Every open activity is closed before MainActivity starts, so the whole stack is rebuilt
        // with the newly saved language; finish() then ends this screen too.
        ActivityManager.getInstance().finishAllActivity()
        startActivity(Intent(mContext, MainActivity::class.java))
        finish()
    }

    override fun init() {
        val mContext: Context = this
        // -1 is passed as the default for when no language has been saved.
        language = SharedPreferenceUtil.getInstance().get(mContext, "language", -1) as Int
        languageList.add(SetLanguageBean(getString(R.string.simplified_chinese), language == 0))
        languageList.add(SetLanguageBean(getString(R.string.traditional_chinese), language == 1))
        languageList.add(SetLanguageBean(getString(R.string.korean), language == 2))
        languageList.add(SetLanguageBean(getString(R.string.thai), language == 3))
        // -1 means no language has been saved yet, which shows as English
        languageList.add(SetLanguageBean(getString(R.string.english), language == -1 || language == 4))
        languageList.add(SetLanguageBean(getString(R.string.japanese), language == 5))
        languageList.add(SetLanguageBean(getString(R.string.spanish), language == 6))
        languageList.add(SetLanguageBean(getString(R.string.russian), language == 7))
        languageList.add(SetLanguageBean(getString(R.string.german), language == 8))
        languageList.add(SetLanguageBean(getString(R.string.french), language == 9))
        languageList.add(SetLanguageBean(getString(R.string.italian), language == 10))
        languageList.add(SetLanguageBean(getString(R.string.portuguese), language == 11))
        languageList.add(SetLanguageBean(getString(R.string.latin), language == 12))
        languageList.add(SetLanguageBean(getString(R.string.ukraine), language == 13))

        // Starts equal to the stored index, so tapping the already ticked row does nothing; with
        // -1 stored, tapping English at position 4 still counts as a change and saves 4.
        currentPosition = language
        // The adapter gets a copy of the rows.
        languageAdapter = SetLanguageAdapter(
            mContext,
            languageList.toMutableList(),
            R.layout.item_set_language_layout
        )
        val rcLanguage = findViewById<RecyclerView>(R.id.rc_language)
        rcLanguage.layoutManager = LinearLayoutManager(mContext)
        rcLanguage.addItemDecoration(
            RecycleViewDivider(
                mContext,
                LinearLayoutManager.VERTICAL,
                2,
                ContextCompat.getColor(mContext, R.color.colorLine)
            )
        )
        rcLanguage.adapter = languageAdapter

        languageAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // Any other row is applied at once, which restarts the app.
                if (currentPosition != position) {
                    currentPosition = position
                    toSetLanguage()
                }
                return false
            }
        })
    }

}
