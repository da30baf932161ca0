/*
 * Shows the LED programs stored for the current screen and lets the user add, edit, send, delete
 * or reset them. refreshDate reads LedShowBean rows from LitePal into locationList and builds a
 * matching ShowListBean list (mList) for the grid adapter, so index i in one list always refers to
 * the same program as index i in the other. Editors are opened with startActivityForResult and the
 * GO_MAKE code. Every return reloads both lists. Selection lives in each item's isChoose flag and
 * drives the select-all icon and the send/delete bar. Deletes and resets post a command through
 * EventBus and remove the matching database rows.
 */
package com.yj.led.ui.activity.control

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.AddShowAdapter
import com.yj.led.adapter.ControlListAdapter
import com.yj.led.bean.HomeClassifyBean
import com.yj.led.bean.LedShowBean
import com.yj.led.bean.ShowListBean
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.ui.activity.home.AnimationActivity
import com.yj.led.ui.activity.home.CombinationTemplateActivity
import com.yj.led.ui.activity.home.GraffitiActivity
import com.yj.led.ui.activity.home.PictureActivity
import com.yj.led.ui.activity.home.SourceActivity
import com.yj.led.ui.activity.home.TemplateBottomTextActivity
import com.yj.led.ui.activity.home.TemplateFiveActivity
import com.yj.led.ui.activity.home.TemplateSevenActivity
import com.yj.led.ui.activity.home.TemplateSixActivity
import com.yj.led.ui.activity.home.TemplateTextActivity
import com.yj.led.ui.activity.home.TemplateTextsActivity
import com.yj.led.ui.activity.home.TemplateTopTextActivity
import com.yj.led.ui.activity.home.TextActivity
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.AddShowItemDecoration
import com.yj.led.utils.Constant
import com.yj.led.utils.CustomPopWindow
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.ShowControlDecoration

import kotlinx.android.synthetic.main.activity_control.*
import kotlinx.android.synthetic.main.base_dialog_layout.view.*
import kotlinx.android.synthetic.main.popwindow_show_list_layout.view.*

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

/**
 * Controller screen for stored shows; click handlers are wired in findView, lists and the popup
 * are built in init, and state is rebuilt from the database by refreshDate.
 */
class ControlActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed with every editor launch; onActivityResult never checks it, and the
         * private setter keeps other classes from changing it.
         */
        var GO_MAKE = 0x6000
            private set
    }

    /**
     * Created in init; the add button's listener reads it only when clicked, so init must have run
     * before that click.
     */
    private lateinit var popwind: CustomPopWindow
    /**
     * Adapter data, kept parallel to locationList: item clicks and deletes read or remove both
     * lists at the same index.
     */
    private val mList = ArrayList<ShowListBean>()
    /**
     * Built lazily on the first delDialog call and reused afterwards, so its views and listeners
     * survive between calls.
     */
    private var mDialog: CommonDialog? = null
    /**
     * Inflated together with mDialog, so it is only touched after mDialog has been created.
     */
    private lateinit var dialogView: View
    /**
     * Popup entries; their order fixes what each popup position opens, and the list has 6 entries
     * when the combination entry is added and 5 otherwise.
     */
    private var classifyList = ArrayList<HomeClassifyBean>()
    private var adapter: ControlListAdapter? = null
    private var addShowAdapter: AddShowAdapter? = null
    /**
     * Database rows for the current screen, ordered by proId; item clicks read id and date from
     * here.
     */
    private var locationList = ArrayList<LedShowBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_control
    }

    override fun findView() {
        iv_back.setOnClickListener { finish() }
        iv_add_show.setOnClickListener {
            popwind.showAsDropDown(iv_add_show, 0, -3)
        }
        // Every item is set to the opposite of the icon's current state before the icon flips, so
        // items and icon end up agreeing: an unselected icon marks all items chosen and then
        // becomes selected.
        iv_show_list_all.setOnClickListener {
            for (i in mList) {
                i.isChoose = !iv_show_list_all.isSelected
            }
            adapter?.notifyDataSetChanged()
            iv_show_list_all.isSelected = !iv_show_list_all.isSelected
            checkSelect()
            changeText()
        }
        // The text label repeats the icon's select-all toggle so either view can be tapped.
        tv_show_list_all.setOnClickListener {
            for (i in mList) {
                i.isChoose = !iv_show_list_all.isSelected
            }
            adapter?.notifyDataSetChanged()
            iv_show_list_all.isSelected = !iv_show_list_all.isSelected
            checkSelect()
            changeText()
        }
        // Sending needs a connection flag; the chosen ids are joined with commas, e.g. chosen ids
        // 3 and 7 give "3,7", because a comma is added only once the buffer already holds text.
        tv_send_show.setOnClickListener {
            if (Constant.wifiContent) {
                var ids = StringBuffer()
                for (a in mList) {
                    if (a.isChoose) {
                        if(ids.toString().isNotEmpty()){
                            ids.append(",")
                        }
                        ids.append(a.id)
                    }
                }
                startActivity(
                    Intent(this, SendShowActivity::class.java)
                        .putExtra("ids", ids.toString())
                        .putExtra("control", true)
                )
            } else {
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
            }
        }
        // Counts chosen items only to pick the dialog text: choosing all of them asks to confirm
        // deleting everything, fewer asks to delete the chosen shows.
        tv_delete_all.setOnClickListener {
            var chooseNum = 0
            for (i in mList.indices) {
                if (mList[i].isChoose) {
                    chooseNum++
                }
            }
            var title = if (chooseNum == mList.size) {
                getString(R.string.confirm_delete)
            } else {
                getString(R.string.delete_choose_show)
            }
            delDialog(false, title)
        }
        // Reset is refused up front without a connection, and the confirm handler checks the flag
        // again because it can change while the dialog is open.
        iv_reset.setOnClickListener {
            if(Constant.wifiContent){
                delDialog(true, getString(R.string.confirm_clean_control_show))
            }else{
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
            }
        }
        // Same reset path as the icon, reachable from the text label.
        tv_reset.setOnClickListener {
            if(Constant.wifiContent){
                delDialog(true, getString(R.string.confirm_clean_control_show))
            }else{
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
            }
        }
    }

    override fun initEvent() {

    }

    /**
     * Builds the add-show popup with a 3-column grid of show types, then the stored-show grid,
     * then loads the data.
     */
    override fun init() {
        val popView =
            LayoutInflater.from(this).inflate(R.layout.popwindow_show_list_layout, null)
        popwind = CustomPopWindow.PopupWindowBuilder(this)
            .setView(popView)
            .size(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            .create()
        classifyList.add(
            HomeClassifyBean(
                R.drawable.icon_show_text,
                R.string.home_classify_text,
                R.color.colorBlue
            )
        )
        classifyList.add(
            HomeClassifyBean(
                R.drawable.icon_show_picture,
                R.string.home_classify_picture,
                R.color.colorOrange2
            )
        )
        classifyList.add(
            HomeClassifyBean(
                R.drawable.icon_show_animation,
                R.string.home_classify_animation,
                R.color.colorPink
            )
        )
        // The combination entry is added only for screens at least 48 tall or exactly 160x32; e.g.
        // a 64x32 screen gets 5 entries and a 160x32 screen gets 6, which shifts the positions
        // below.
        if (Constant.screenHeight >= 48 || (Constant.screenWidth == 160 && Constant.screenHeight == 32)) {
            classifyList.add(
                HomeClassifyBean(
                    R.drawable.icon_show_combianation,
                    R.string.home_classify_combination,
                    R.color.colorG
                )
            )
        }
        classifyList.add(
            HomeClassifyBean(
                R.drawable.icon_show_graffiti,
                R.string.home_classify_graffiti,
                R.color.colorC
            )
        )
        classifyList.add(
            HomeClassifyBean(
                R.drawable.icon_show_source,
                R.string.home_classify_source,
                R.color.colorP
            )
        )
        addShowAdapter =
            AddShowAdapter(this, classifyList, R.layout.item_add_show_list_layout)
        popView.rc_pop.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        popView.rc_pop.addItemDecoration(
            AddShowItemDecoration(
                DensityUtils.dip2px(
                    this, 26f
                )
            )
        )
        popView.rc_pop.adapter = addShowAdapter
        addShowAdapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // When the count from getControlCount is above 34, only a toast is shown and no
                // editor opens.
                if (DataSaveUtils.getControlCount() > 34) {
                    ToastUtil.showToast(
                        this@ControlActivity,
                        getString(R.string.more_than_max)
                    )
                } else {
                    // Positions follow classifyList order; 0 to 2 are fixed, while 3 to 5 depend
                    // on whether the combination entry was added.
                    when (position) {
                        0 -> {
                            startActivityForResult(
                                Intent(
                                    this@ControlActivity,
                                    TextActivity::class.java
                                ).putExtra("control", true),
                                GO_MAKE
                            )
                        }
                        1 -> {
                            startActivityForResult(
                                Intent(this@ControlActivity, PictureActivity::class.java)
                                    .putExtra("control", true),
                                GO_MAKE
                            )
                        }
                        2 -> {
                            startActivityForResult(
                                Intent(
                                    this@ControlActivity,
                                    AnimationActivity::class.java
                                ).putExtra("control", true),
                                GO_MAKE
                            )
                        }
                        3 -> {
                            // With 6 entries position 3 is combination; with 5 the combination
                            // entry is missing, so position 3 is graffiti.
                            if (classifyList.size == 6) {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        CombinationTemplateActivity::class.java
                                    ).putExtra("control", true),
                                    GO_MAKE
                                )
                            } else {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        GraffitiActivity::class.java
                                    ).putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                        }
                        4 -> {
                            // With 6 entries position 4 is graffiti; with 5 it is the source
                            // entry, which otherwise sits at position 5.
                            if (classifyList.size == 6) {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        GraffitiActivity::class.java
                                    ).putExtra("control", true),
                                    GO_MAKE
                                )
                            } else {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        SourceActivity::class.java
                                    ).putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                        }
                        // Reached only when the list has 6 entries.
                        5 -> {
                            startActivityForResult(
                                Intent(this@ControlActivity, SourceActivity::class.java)
                                    .putExtra("control", true),
                                GO_MAKE
                            )
                        }
                    }
                }
                // The popup closes whether an editor opened or the limit toast was shown.
                popwind.dissmiss()
                return false
            }
        })
        // Stored shows use a 3-column grid with 9dp and 16dp spacing passed to the decoration.
        rc_control_show.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        adapter = ControlListAdapter(this, mList, R.layout.item_show_control_list)
        rc_control_show.addItemDecoration(
            ShowControlDecoration(
                DensityUtils.dip2px(this, 9f), DensityUtils.dip2px(this, 16f)
            )
        )
        rc_control_show.adapter = adapter
        // The editor is picked from the ShowListBean type, but id and date come from locationList
        // at the same position, which relies on the two lists staying aligned; types not listed do
        // nothing.
        adapter?.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                when (mList[position].type) {
                    1 -> {
                        startActivityForResult(
                            Intent(this@ControlActivity, TextActivity::class.java)
                                .putExtra("data", locationList[position].date)
                                .putExtra("id", locationList[position].id)
                                .putExtra("control", true),
                            GO_MAKE
                        )
                    }
                    2 -> {
                        startActivityForResult(
                            Intent(this@ControlActivity, PictureActivity::class.java)
                                .putExtra("id", locationList[position].id)
                                .putExtra("data", locationList[position].date)
                                .putExtra("control", true),
                            GO_MAKE
                        )
                    }
                    3 -> {
                        startActivityForResult(
                            Intent(this@ControlActivity, AnimationActivity::class.java)
                                .putExtra("id", locationList[position].id)
                                .putExtra("data", locationList[position].date)
                                .putExtra("control", true),
                            GO_MAKE
                        )
                    }
                    // The stored date of a template show is JSON; its inner type picks one of
                    // seven template editors, and inner types outside 1 to 7 open nothing.
                    4 -> {
                        val templateBean = Gson().fromJson(
                            locationList[position].date,
                            TemplateLocationBean::class.java
                        )
                        when (templateBean.type) {
                            1 -> {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        TemplateTopTextActivity::class.java
                                    )
                                        .putExtra("id", locationList[position].id)
                                        .putExtra("data", locationList[position].date)
                                        .putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                            2 -> {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        TemplateBottomTextActivity::class.java
                                    )
                                        .putExtra("id", locationList[position].id)
                                        .putExtra("data", locationList[position].date)
                                        .putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                            3 -> {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        TemplateTextActivity::class.java
                                    )
                                        .putExtra("id", locationList[position].id)
                                        .putExtra("data", locationList[position].date)
                                        .putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                            4 -> {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        TemplateTextsActivity::class.java
                                    )
                                        .putExtra("id", locationList[position].id)
                                        .putExtra("data", locationList[position].date)
                                        .putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                            5 -> {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        TemplateFiveActivity::class.java
                                    )
                                        .putExtra("id", locationList[position].id)
                                        .putExtra("data", locationList[position].date)
                                        .putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                            6 -> {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        TemplateSixActivity::class.java
                                    )
                                        .putExtra("id", locationList[position].id)
                                        .putExtra("data", locationList[position].date)
                                        .putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                            7 -> {
                                startActivityForResult(
                                    Intent(
                                        this@ControlActivity,
                                        TemplateSevenActivity::class.java
                                    )
                                        .putExtra("id", locationList[position].id)
                                        .putExtra("data", locationList[position].date)
                                        .putExtra("control", true),
                                    GO_MAKE
                                )
                            }
                        }
                    }
                    5 -> {
                        startActivityForResult(
                            Intent(this@ControlActivity, GraffitiActivity::class.java)
                                .putExtra("id", locationList[position].id)
                                .putExtra("data", locationList[position].date)
                                .putExtra("control", true),
                            GO_MAKE
                        )
                    }
                    // Type 6 opens the animation editor for GIF content and the picture editor
                    // otherwise.
                    6 -> {
                        if (locationList[position].isGif) {
                            startActivityForResult(
                                Intent(this@ControlActivity, AnimationActivity::class.java)
                                    .putExtra("id", locationList[position].id)
                                    .putExtra("data", locationList[position].date)
                                    .putExtra("control", true),
                                GO_MAKE
                            )
                        } else {
                            startActivityForResult(
                                Intent(this@ControlActivity, PictureActivity::class.java)
                                    .putExtra("id", locationList[position].id)
                                    .putExtra("data", locationList[position].date)
                                    .putExtra("control", true),
                                GO_MAKE
                            )
                        }
                    }
                }
                return false
            }
        })
        // Tapping an item's select control flips its flag and redraws only that cell, then
        // recomputes the select-all icon and the send/delete bar.
        adapter?.setOnClickListener(object : ControlListAdapter.OnClickListener {
            override fun goEdit(position: Int) {
                mList[position].isChoose = !mList[position].isChoose
                adapter?.notifyItemChanged(position)
                checkSelectAll()
            }
        })
        // Initial load, after the adapters exist so refreshDate can notify them.
        refreshDate()
    }

    /**
     * Reloads after any editor closes, whatever the request or result code, because the editor may
     * have saved, changed or added rows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshDate()
    }

    /**
     * Loads this screen's rows ordered by proId and, when there are any, rebuilds mList from them
     * in the same order; with no rows only the tip view is made visible.
     */
    private fun refreshDate() {
        locationList.clear()
        locationList.addAll(
            LitePal.where("screen = ?", DataSaveUtils.getScreen()).order("proId")
                .find(LedShowBean::class.java)
        )
        if (locationList.size > 0) {
            ll_top.visibility = View.VISIBLE
            rc_control_show.visibility = View.VISIBLE
            tv_tip.visibility = View.GONE
            // The select-all icon is cleared because the list is rebuilt from the database.
            iv_show_list_all.isSelected = false
            mList.clear()
            for (i in locationList) {
                var name: String = ""
                // A missing or empty name falls back to the proId label, e.g. proId 12 shows as
                // "ID:12".
                if (i.name.isNullOrEmpty()) {
                    name = "ID:${i.proId}"
                } else {
                    name = i.name
                }
                mList.add(
                    ShowListBean(
                        name,
                        i.proId.toString(),
                        i.type,
                        i.id,
                        i.background
                    )
                )
            }
            adapter?.notifyDataSetChanged()
            // Recomputes whether the send/delete bar should show for the rebuilt list.
            checkSelect()
        } else {
            tv_tip.visibility = View.VISIBLE
        }
    }

    /**
     * The icon is selected only when the list is non-empty and every item is chosen; an empty list
     * leaves it unselected.
     */
    private fun checkSelectAll() {
        var boo = mList.size > 0
        for (i in mList) {
            if (!i.isChoose) {
                boo = false
                break
            }
        }
        iv_show_list_all.isSelected = boo
        checkSelect()
        changeText()
    }

    private fun changeText() {
    }

    /**
     * The send/delete bar is shown when at least one item is chosen and hidden otherwise.
     */
    private fun checkSelect() {
        val boo = (mList.indexOfFirst {
            it.isChoose
        }) != -1
        if (boo) {
            ll_send_or_delete.visibility = View.VISIBLE
        } else {
            ll_send_or_delete.visibility = View.GONE
        }
    }

    /**
     * One dialog serves both modes: isReset picks the title and whether confirm clears every show
     * on the screen or only the chosen ones; tip becomes the message text.
     */
    private fun delDialog(isReset: Boolean, tip: String) {
        if (mDialog == null) {
            dialogView = LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            mDialog = CommonDialog.Builder(this)
                .setContentView(dialogView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(
                        this, 76f
                    ), DensityUtils.dip2px(this, 174f)
                )
                .setCancelable(true)
                .show()
            // Centers the dialog and dims the screen behind it by 0.6.
            mDialog!!.window?.apply {
                setGravity(Gravity.CENTER)
                setDimAmount(0.6f)
            }
            dialogView.tv_dialog_cancel.setOnClickListener {
                mDialog!!.dismiss()
            }
        } else {
            mDialog!!.show()
        }
        dialogView.tv_dialog_title.text = if (isReset) {
            getString(R.string.reset_tip)
        } else {
            getString(R.string.delete_tip)
        }
        dialogView.tv_dialog_tip.text = tip
        // Set again on every call because the dialog is reused; otherwise confirm would keep the
        // isReset and lists captured by the first call.
        dialogView.tv_dialog_confirm.setOnClickListener {
            mDialog!!.dismiss()
            // Reset collects the number of every listed show, not only the chosen ones, posts one
            // delete command, then drops this screen's rows.
            if (isReset) {
                if (Constant.wifiContent) {
                    val ids = mutableListOf<Int>()
                    for (bean in mList) {
                        ids.add(bean.number!!.toInt())
                    }
                    EventBus.getDefault().post(
                        BaseEvent(
                            Constant.deleteControl(ids),
                            EventTag.SEND_COMMON_CMD,
                            16
                        )
                    )
                    // Only the stored LedShowBean rows of the current screen are removed.
                    LitePal.deleteAll(LedShowBean::class.java, "screen = ?", DataSaveUtils.getScreen())
                    mList.clear()
                } else {
                    ToastUtil.showToast(this, getString(R.string.unconnected_device))
                }
            } else {
                if (Constant.wifiContent) {
                    // Collects the number of each removed show so one delete command can cover
                    // them all.
                    val ids = mutableListOf<Int>()
                    // items shift left after each removal, so the index is corrected by the count removed
                    var removeNum = 0
                    // The index range is computed once from the original size; e.g. with [A,B,C]
                    // and A and C chosen, i=0 removes A, i=1 checks B at index 0, and i=2 finds C
                    // at index 1 and removes it.
                    for (i in mList.indices) {
                        if (mList[i - removeNum].isChoose) {
                            val number = mList[i - removeNum].number!!.toInt()
                            ids.add(number)
                            // Removes the stored row by its database id before the item leaves the
                            // in-memory lists.
                            LitePal.delete(
                                LedShowBean::class.java,
                                mList[i - removeNum].id!!
                            )
                            mList.removeAt(i - removeNum)
                            // Removed at the same index as mList so the two lists stay aligned for
                            // later clicks.
                            locationList.removeAt(i - removeNum)
                            removeNum++
                        }
                    }
                    // Posted once after the loop; if nothing was chosen the id list is empty.
                    EventBus.getDefault().post(
                        BaseEvent(
                            Constant.deleteControl(ids),
                            EventTag.SEND_COMMON_CMD,
                            16
                        )
                    )
                } else {
                    ToastUtil.showToast(this, getString(R.string.unconnected_device))
                }
            }
            // Runs after either mode, including the not-connected toast, so the grid, select-all
            // icon and bar match the current list.
            adapter?.notifyDataSetChanged()
            checkSelectAll()
            checkSelect()
            // An empty list hides the top bar and the grid and shows the tip; otherwise they are
            // shown again.
            if (mList.size == 0) {
                ll_top.visibility = View.GONE
                rc_control_show.visibility = View.GONE
                tv_tip.visibility = View.VISIBLE
            } else {
                ll_top.visibility = View.VISIBLE
                rc_control_show.visibility = View.VISIBLE
                tv_tip.visibility = View.GONE
            }
        }
    }
}
