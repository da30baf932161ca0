/*
 * Drives the LED show control screen: it loads the saved shows for the current screen from LitePal
 * into a paged grid and lets the user pick, step through, rename or play shows, switch the display
 * and change brightness. Each device action is posted on the default EventBus as a BaseEvent
 * tagged SEND_COMMON_CMD or UPDATE_LIGHT, and the @Subscribe handler reacts to the matching
 * success events. Only that handler flips openFlag and shufflingFlag and sets the icons from them.
 * mList is the list the adapter draws; refreshDate rebuilds it from locationList on resume, when
 * the fragment is shown, and after returning from the edit activity. The page indicator follows
 * the PagerGridLayoutManager through the PageListener callbacks, and bus registration in initEvent
 * is paired with unregistering in onDestroy.
 */
package com.yj.led.ui.fragment

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseFragment
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.ShowControlAdapter
import com.yj.led.bean.LedShowBean
import com.yj.led.bean.ShowListBean
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.ui.activity.control.ControlActivity
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.ShowControlDecoration
import com.yj.led.utils.page.PagerGridLayoutManager
import com.yj.led.utils.page.PagerGridSnapHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

/**
 * Implements PageListener so the layout manager can push page count and page changes into the
 * tv_page indicator.
 */
class ControlFragment : BaseFragment(), PagerGridLayoutManager.PageListener {

    /**
     * Kept as a field so the page buttons and the show stepping buttons can call scrollToPage,
     * smoothPrePage and smoothNextPage on the same manager the RecyclerView uses.
     */
    private var layoutManager: PagerGridLayoutManager? = null
    private var adapter: ShowControlAdapter? = null
    /**
     * Rows the adapter renders; the adapter is built on this same list instance, so clearing and
     * refilling it and then calling notifyDataSetChanged is how the grid is redrawn.
     */
    private val mList = ArrayList<ShowListBean>()
    /**
     * Every LedShowBean row for the current screen, ordered by proId, as last loaded by
     * refreshDate; mList is derived from it.
     */
    private var locationList = ArrayList<LedShowBean>()
    /**
     * While true, tapping a grid item does not select or send a show; it is toggled only by the
     * iv_control_edit button, which also pushes it into the adapter.
     */
    private var editFlag = false
    private var mDialog: CommonDialog? = null
    private lateinit var dialogView: View
    /**
     * Index into mList of the selected show, with -1 meaning none selected yet; the add and
     * reduction buttons treat it as 0-based and wrap it around the list.
     */
    private var showPosition = -1

    /**
     * 控制开关
     */
    private val controlSwitch = 10

    /**
     * 上一个节目
     */
    private val lastShow = 11

    /**
     * 下一个节目
     */
    private val nextShow = 12

    /**
     * 指定节目
     */
    private val specifiedShow = 13

    /**
     * 播放
     */
    private val shufflingShow = 14

    /**
     * 设备版本
     */
    private val deviceVersion = 17

    /**
     * 最大页数
     */
    private var maxPage = 1

    /**
     * 当前页数
     */
    private var currentPage = 1
    private var pageNumber = 9

    /**
     * These values live on the companion, so they outlast any one fragment instance and are shared
     * by all of them; onResume and onHiddenChanged redraw the switch and play icons from openFlag
     * and shufflingFlag.
     */
    companion object {
        var openFlag = false
        var shufflingFlag = false
        /**
         * Request code for launching ControlActivity; only this class can change it because of the
         * private setter.
         */
        var GO_EDIT_SHOW = 24577
            private set
        /**
         * Cleared by the confirm button of the shuffle dialog, after which the play button sends
         * the shuffle command straight away without asking again.
         */
        var isFirstPlay = true
    }

    /**
     * Called by the layout manager when the total page count changes; the current page is kept, so
     * with currentPage 1 and pageSize 4 the text reads "1/4".
     */
    override fun onPageSizeChanged(pageSize: Int) {
        maxPage = pageSize
        contentViews.findViewById<TextView>(R.id.tv_page).text = "${currentPage}/" + "$maxPage"
    }

    /**
     * pageIndex is 0-based, so it is shifted by one for display and storage: pageIndex 2 shows
     * "3/maxPage" and sets currentPage to 3.
     */
    override fun onPageSelect(pageIndex: Int) {
        contentViews.findViewById<TextView>(R.id.tv_page).text =
            "${pageIndex + 1}/" + "$maxPage"
        currentPage = pageIndex + 1
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_control
    }

    override fun initEvent() {
        EventBus.getDefault().register(this)
    }

    override fun init() {
        // The snap helper attached below makes flings stop on whole pages instead of leaving the
        // grid between two pages.
        layoutManager = PagerGridLayoutManager(3, 3, 1)
        layoutManager?.setPageListener(this)
        contentViews.findViewById<RecyclerView>(R.id.rc_control_show).layoutManager =
            layoutManager
        PagerGridSnapHelper().attachToRecyclerView(contentViews.findViewById<RecyclerView>(R.id.rc_control_show))
        // The adapter gets mList itself, not a copy, which is what lets refreshDate and the edit
        // button change the list behind it.
        adapter = mList.let {
            ShowControlAdapter(
                activity!!,
                it, R.layout.item_show_control_edit_list
            )
        }
        contentViews.findViewById<RecyclerView>(R.id.rc_control_show).addItemDecoration(
            ShowControlDecoration(
                DensityUtils.dip2px(this.context, 8f),
                DensityUtils.dip2px(this.context, 6f)
            )
        )
        contentViews.findViewById<RecyclerView>(R.id.rc_control_show).adapter = adapter
        refreshDate()
        // Keeps a rename in step in two places: the in-memory row, so the grid shows it at once,
        // and the stored show found by its number through DataSaveUtils.
        adapter?.setUpdateShowName(object : ShowControlAdapter.UpdateShowName {
            override fun update(position: Int, name: String?) {
                mList[position].name = name
                DataSaveUtils.updateShowDataName(mList[position].number, name)
            }
        })
        adapter?.setOnItemClickListener(object : ItemClickListener {
            // Tapping any item first clears the version icon, the same as the other show buttons,
            // so that icon is lit only until the next show action.
            override fun onItemClick(position: Int): Boolean {
                getView()!!.findViewById<ImageView>(R.id.iv_show_version).isSelected = false
                if (!editFlag) {
                    // A state of 0 is copied from LedShowBean in refreshDate; such a show cannot
                    // be sent and the user is asked to edit it first.
                    if (mList[position].state == 0) {
                        ToastUtil.showToast2(this@ControlFragment.context, getString(R.string.please_edit_show))
                    } else {
                        showPosition = position
                        // The adapter is told the selected show number so the next redraw can mark
                        // that cell; number is the proId text, converted back to Int for the
                        // command.
                        adapter?.setId(mList[showPosition].number)
                        adapter?.notifyDataSetChanged()
                        contentViews.findViewById<TextView>(R.id.tv_show).text =
                            getString(R.string.control_show_number) + "${mList[position].number}/95"
                        EventBus.getDefault().post(
                            BaseEvent(
                                Constant.switchShowId(mList[position].number!!.toInt()),
                                EventTag.SEND_COMMON_CMD,
                                specifiedShow
                            )
                        )
                    }
                }
                // Returning false leaves the click to any further handling the adapter does.
                return false
            }
        })
    }

    /**
     * 获取数据
     */
    private fun refreshDate() {
        // Reloads from the database each time so edits made in ControlActivity or renames appear;
        // rows are filtered by the screen DataSaveUtils reports and sorted by proId.
        locationList.clear()
        locationList.addAll(
            LitePal.where(
                "screen = ?",
                DataSaveUtils.getScreen()
            ).order("proId").find(LedShowBean::class.java)
        )
        mList.clear()
        // With no stored shows the tip is shown and the list and bottom controls are hidden;
        // otherwise the reverse.
        if (locationList.size > 0) {
            contentViews.findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            contentViews.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            contentViews.findViewById<RecyclerView>(R.id.rc_control_show).visibility =
                View.VISIBLE
            for (show in locationList) {
                var name = show.name
                // A show with a null or empty name is labelled from its id, for example proId 7
                // becomes "ID:7".
                if (name.isNullOrEmpty()) name = "ID:" + show.proId
                mList.add(
                    ShowListBean(
                        name,
                        show.proId.toString(),
                        show.type, show.id, show.background
                    )
                )
                // state is not a constructor argument of ShowListBean, so it is copied onto the
                // row just added; the item click uses it to refuse shows with state 0.
                mList[mList.size - 1].state = show.state
            }
            adapter?.notifyDataSetChanged()
        } else {
            contentViews.findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
            contentViews.findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            contentViews.findViewById<RecyclerView>(R.id.rc_control_show).visibility =
                View.GONE
        }
    }

    private fun nextPage() {
        if (currentPage + 1 <= maxPage) {
            val showNumber =
                if (locationList.size >= pageNumber * (currentPage + 1)) pageNumber * (currentPage + 1) else locationList.size
            mList.clear()
            for (n in currentPage * pageNumber until showNumber) {
                var name = locationList[n].name
                if (name.isNullOrEmpty()) name = locationList[n].proId.toString() + "-" +
                        getString(R.string.show_name)
                mList.add(
                    ShowListBean(
                        name,
                        locationList[n].proId.toString(),
                        locationList[n].type, locationList[n].id, locationList[n].background
                    )
                )
            }
            adapter?.notifyDataSetChanged()
            currentPage += 1
            contentViews.findViewById<TextView>(R.id.tv_page).text =
                currentPage.toString() + "/" + maxPage
        }
    }

    private fun lastPage() {
        if (currentPage - 1 > 0) {
            val showNumber =
                if (locationList.size >= pageNumber * (currentPage - 1)) pageNumber * (currentPage - 1) else locationList.size - pageNumber * (currentPage - 1)
            mList.clear()
            for (n in showNumber - pageNumber until showNumber) {
                var name = locationList[n].name
                if (name.isNullOrEmpty()) name = locationList[n].proId.toString() + "-" +
                        getString(R.string.show_name)
                mList.add(
                    ShowListBean(
                        name,
                        locationList[n].proId.toString(),
                        locationList[n].type, locationList[n].id, locationList[n].background
                    )
                )
            }
            adapter?.notifyDataSetChanged()
            currentPage -= 1
            contentViews.findViewById<TextView>(R.id.tv_page).text =
                currentPage.toString() + "/" + maxPage
        }
    }

    /**
     * 显示时 刷新开关
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Guarded on both flags because this callback also fires while the fragment is not
        // resumed; the same refresh runs from onResume, so whichever path makes the fragment
        // visible redraws it.
        if (isResumed && !isHidden) {
            // Asks the device for its brightness using type 4; update redraws tv_light when a
            // SEND_COMMON_CMD_SUCCESS with type 4 comes back.
            EventBus.getDefault()
                .post(BaseEvent(Constant.getLight, EventTag.SEND_COMMON_CMD, 4))
            contentViews.findViewById<ImageView>(R.id.iv_show_switch).isSelected =
                openFlag
            contentViews.findViewById<ImageView>(R.id.iv_show_play).isSelected =
                shufflingFlag
            // Brightness is shown against 15, which is the upper bound the iv_light_add button
            // enforces.
            contentViews.findViewById<TextView>(R.id.tv_light).text =
                getString(R.string.light) + Constant.light + "/15"
            contentViews.findViewById<TextView>(R.id.tv_show).text =
                getString(R.string.control_show_number) + "${showPosition + 62}/95"
            refreshDate()
        }
    }

    /**
     * 刷新开关
     */
    override fun onResume() {
        super.onResume()
        // onResume also runs while the fragment is hidden behind another one, so the isHidden
        // check keeps a hidden fragment from sending the brightness request.
        if (isResumed && !isHidden) {
            EventBus.getDefault()
                .post(BaseEvent(Constant.getLight, EventTag.SEND_COMMON_CMD, 4))
            contentViews.findViewById<ImageView>(R.id.iv_show_switch).isSelected =
                openFlag
            contentViews.findViewById<ImageView>(R.id.iv_show_play).isSelected =
                shufflingFlag
            contentViews.findViewById<TextView>(R.id.tv_light).text =
                getString(R.string.light) + Constant.light + "/15"
            contentViews.findViewById<TextView>(R.id.tv_show).text =
                getString(R.string.control_show_number) + "${showPosition + 62}/95"
            refreshDate()
        }
    }

    /**
     * Reloads after any returning activity, whatever the request or result code, so a trip to
     * ControlActivity through GO_EDIT_SHOW always refreshes the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshDate()
    }

    /**
     * MAIN thread delivery is required because every branch touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(event: BaseEvent<Int>) {
        // Checked first: a brightness change confirmed through UPDATE_LIGHT_SUCCESS takes its new
        // level from SetFragment.light, which the light buttons set before posting.
        if (event.tag == EventTag.UPDATE_LIGHT_SUCCESS) {
            Constant.light = SetFragment.light
            contentViews.findViewById<TextView>(R.id.tv_light).text =
                getString(R.string.light) + Constant.light + "/15"
        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS && event.type == 4) {
            contentViews.findViewById<TextView>(R.id.tv_light).text =
                getString(R.string.light) + Constant.light + "/15"
        } else if (event.tag == EventTag.SEND_COMMON_CMD_SUCCESS) {
            when (event.t) {
                controlSwitch -> {
                    // The flag is flipped only after the device confirms, so a failed command
                    // leaves the icon unchanged; the click handler asks for the opposite of the
                    // current flag.
                    openFlag = !openFlag
                    contentViews.findViewById<ImageView>(R.id.iv_show_switch).isSelected =
                        openFlag
                }

                lastShow -> {
                    // Wraps within 1..mList.size: with 5 rows, a showPosition of 1 moves to 5.
                    if (showPosition - 1 < 1) {
                        showPosition = mList.size
                    } else {
                        showPosition -= 1
                    }
                    contentViews.findViewById<TextView>(R.id.tv_show).text =
                        getString(R.string.control_show_number) + "${showPosition + 62}/95"
                }

                nextShow -> {
                    // Wraps the other way: with 5 rows, a showPosition of 5 moves to 1.
                    if (showPosition + 1 > mList.size) {
                        showPosition = 1
                    } else {
                        showPosition += 1
                    }
                    contentViews.findViewById<TextView>(R.id.tv_show).text =
                        getString(R.string.control_show_number) + "${showPosition + 62}/95"
                }

                specifiedShow -> {
                    // Picking one show ends shuffling, so the play icon is cleared.
                    shufflingFlag = false
                    contentViews.findViewById<ImageView>(R.id.iv_show_play).isSelected =
                        shufflingFlag
                }

                15 -> {
                    // A confirmed event with t equal to 15 flips shufflingFlag and the play icon
                    // with it.
                    shufflingFlag = !shufflingFlag
                    contentViews.findViewById<ImageView>(R.id.iv_show_play).isSelected =
                        shufflingFlag
                }

                deviceVersion -> {
                    // Lights the version icon once its command is confirmed; the item click and
                    // the show, play buttons clear it again.
                    getView()!!.findViewById<ImageView>(R.id.iv_show_version).isSelected = true
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initEvent so the bus stops delivering to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 确认开始轮播
     */
    private fun confirmDialog() {
        // The dialog and its view are built on the first call only and reused after that;
        // dialogView is lateinit and is first assigned here, so the confirm listener set below
        // always has a view.
        if (mDialog == null) {
            dialogView = LayoutInflater.from(this@ControlFragment.context)
                .inflate(R.layout.base_dialog_layout, null)
            // Width is the screen width less 76dp and height a fixed 174dp; on a 1080px wide
            // screen at 3x density that gives 1080 - 228 = 852px by 522px.
            mDialog = CommonDialog.Builder(this@ControlFragment.context)
                .setContentView(dialogView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this@ControlFragment.context) - DensityUtils.dip2px(
                        this@ControlFragment.context,
                        76f
                    ),
                    DensityUtils.dip2px(this@ControlFragment.context, 174f)
                )
                .setCancelable(true).show()
            val window = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            // Dims the screen behind the dialog to 60 percent.
            window?.setDimAmount(0.6f)
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).text =
                getString(R.string.tip)
            dialogView.findViewById<TextView>(R.id.tv_dialog_tip).text =
                getString(R.string.confirm_chang_show)
            dialogView.findViewById<TextView>(R.id.tv_dialog_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mDialog!!.dismiss()
                    }
                })
        } else {
            mDialog!!.show()
        }

        // Set on every call, replacing the previous listener, so it is attached whether the dialog
        // was just built or reused.
        dialogView.findViewById<TextView>(R.id.tv_dialog_confirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mDialog!!.dismiss()
                    // From here on the play button skips this dialog for the life of the process,
                    // since the flag is on the companion.
                    isFirstPlay = false
                    EventBus.getDefault().post(
                        BaseEvent(
                            Constant.switchShuffling(0),
                            EventTag.SEND_COMMON_CMD,
                            shufflingShow
                        )
                    )
                }
            })
    }

    override fun findView(view: View) {
        // Opens the show editor for a result; onActivityResult reloads the list when it returns.
        contentViews.findViewById<ImageView>(R.id.iv_show_make).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(this@ControlFragment.context, ControlActivity::class.java),
                    GO_EDIT_SHOW
                )
            }
        })

        // Sends the opposite of openFlag; the flag and icon change only when update receives the
        // controlSwitch success.
        contentViews.findViewById<ImageView>(R.id.iv_show_switch)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventBus.getDefault().post(
                        BaseEvent(
                            Constant.controlSwitch(!openFlag),
                            EventTag.SEND_COMMON_CMD,
                            controlSwitch
                        )
                    )
                }
            })
        contentViews.findViewById<ImageView>(R.id.iv_light_add).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The brightness buttons act only when Constant.wifiContent is true; otherwise a
                // not-connected toast is shown.
                if (Constant.wifiContent) {
                    // Caps brightness at 15: at 15 the light_max toast is shown and nothing is
                    // sent.
                    if (Constant.light + 1 <= 15) {
                        // SetFragment.light is set before posting because the handler for
                        // EventTag.UPDATE_LIGHT_SUCCESS copies it back into Constant.light.
                        SetFragment.light = Constant.light + 1
                        val light = Constant.setLight_2(Constant.light + 1)
                        EventBus.getDefault().post(BaseEvent(light, EventTag.UPDATE_LIGHT))
                    } else {
                        ToastUtil.showToast2(
                            this@ControlFragment.context,
                            getString(R.string.light_max)
                        )
                    }
                } else ToastUtil.showToast(
                    this@ControlFragment.context,
                    getString(R.string.unconnected_device)
                )
            }
        })
        contentViews.findViewById<ImageView>(R.id.iv_light_reduction)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (Constant.wifiContent) {
                        // Keeps brightness at 1 or above: at 1, 1 - 1 is not above 0, so the
                        // light_min toast is shown and nothing is sent.
                        if (Constant.light - 1 > 0) {
                            SetFragment.light = Constant.light - 1
                            val light = Constant.setLight_2(Constant.light - 1)
                            EventBus.getDefault().post(BaseEvent(light, EventTag.UPDATE_LIGHT))
                        } else {
                            ToastUtil.showToast2(
                                this@ControlFragment.context,
                                getString(R.string.light_min)
                            )
                        }
                    } else ToastUtil.showToast(
                        this@ControlFragment.context,
                        getString(R.string.unconnected_device)
                    )

                }
            })
        contentViews.findViewById<ImageView>(R.id.iv_show_add).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (Constant.wifiContent) {
                    getView()!!.findViewById<ImageView>(R.id.iv_show_version).isSelected = false
                    // Steps forward and wraps: from the initial -1 it moves to 0, and with 3 rows,
                    // 2 becomes 0.
                    showPosition = if (showPosition + 1 < mList.size) showPosition + 1 else 0
                    // Fails only when mList is empty, where showPosition becomes 0 and the toast
                    // asks the user to edit a show.
                    if (showPosition < mList.size) {
                        // Turns to the page holding the new selection, nine cells a page:
                        // showPosition 10 scrolls to page 1.
                        layoutManager?.scrollToPage(showPosition / 9)
                        // The same select, redraw, label and send sequence as a grid item click,
                        // without the state check.
                        adapter?.setId(mList[showPosition].number)
                        adapter?.notifyDataSetChanged()
                        contentViews.findViewById<TextView>(R.id.tv_show).text =
                            getString(R.string.control_show_number) + "${mList[showPosition].number}/95"
                        EventBus.getDefault().post(
                            BaseEvent(
                                Constant.switchShowId(mList[showPosition].number!!.toInt()),
                                EventTag.SEND_COMMON_CMD,
                                specifiedShow
                            )
                        )
                    } else ToastUtil.showToast2(
                        this@ControlFragment.context,
                        getString(R.string.please_edit_show)
                    )
                } else ToastUtil.showToast(
                    this@ControlFragment.context,
                    getString(R.string.unconnected_device)
                )
            }
        })
        contentViews.findViewById<ImageView>(R.id.iv_show_reduction).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (Constant.wifiContent) {
                    getView()!!.findViewById<ImageView>(R.id.iv_show_version).isSelected = false
                    // Steps back and wraps: from 0, or from the initial -1, it moves to the last
                    // row, mList.size - 1.
                    showPosition = if (showPosition - 1 > -1) showPosition - 1 else mList.size - 1
                    // With an empty list the wrap gives -1, so this fails and the edit-show toast
                    // is shown instead.
                    if (showPosition > -1 && showPosition < mList.size) {
                        layoutManager?.scrollToPage(showPosition / 9)
                        adapter?.setId(mList[showPosition].number)
                        adapter?.notifyDataSetChanged()
                        contentViews.findViewById<TextView>(R.id.tv_show).text =
                            getString(R.string.control_show_number) + "${mList[showPosition].number}/95"
                        EventBus.getDefault().post(
                            BaseEvent(
                                Constant.switchShowId(mList[showPosition].number!!.toInt()),
                                EventTag.SEND_COMMON_CMD,
                                specifiedShow
                            )
                        )
                    } else ToastUtil.showToast2(
                        this@ControlFragment.context,
                        getString(R.string.please_edit_show)
                    )
                } else ToastUtil.showToast(
                    this@ControlFragment.context,
                    getString(R.string.unconnected_device)
                )
            }
        })
        contentViews.findViewById<ImageView>(R.id.iv_control_edit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is closed before the mode changes so any name being typed is
                // finished.
                hideSoftKeyBoard()
                // Does nothing when there are no shows, so edit mode cannot be entered on an empty
                // grid.
                if (mList.size > 0) {
                    // Carries the name being edited in the adapter into its mList row when current
                    // is a valid index and the name is not empty, so the text is kept when edit
                    // mode is left.
                    if (adapter?.current!! < mList.size) {
                        if (adapter?.name!!.isNotEmpty()) {
                            mList[adapter?.current!!].name = adapter?.name
                        }
                    }
                    // The new mode goes to the adapter, which redraws its cells, and to the icon's
                    // selected state; while it is on, item clicks do not select shows.
                    editFlag = !editFlag
                    adapter?.setEdit(editFlag)
                    adapter?.notifyDataSetChanged()
                    contentViews.findViewById<ImageView>(R.id.iv_control_edit).isSelected =
                        editFlag
                }
            }
        })
        contentViews.findViewById<ImageView>(R.id.iv_show_play).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (Constant.wifiContent) {
                    getView()!!.findViewById<ImageView>(R.id.iv_show_version).isSelected = false
                    // Only the first play ever goes through the confirmation dialog; after that
                    // the shuffle command with code shufflingShow is posted directly.
                    if (isFirstPlay) confirmDialog()
                    else
                        EventBus.getDefault().post(
                            BaseEvent(
                                Constant.switchShuffling(0),
                                EventTag.SEND_COMMON_CMD,
                                shufflingShow
                            )
                        )
                } else ToastUtil.showToast(
                    this@ControlFragment.context,
                    getString(R.string.unconnected_device)
                )

            }
        })
        contentViews.findViewById<ImageView>(R.id.iv_show_version).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (Constant.wifiContent) {
                    // Posts with the deviceVersion code; update lights iv_show_version when the
                    // matching success arrives.
                    EventBus.getDefault().post(
                        BaseEvent(
                            Constant.switchShuffling(1),
                            EventTag.SEND_COMMON_CMD,
                            deviceVersion
                        )
                    )
                } else ToastUtil.showToast(
                    this@ControlFragment.context,
                    getString(R.string.unconnected_device)
                )
            }
        })
        contentViews.findViewById<ImageView>(R.id.iv_last_page).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The page buttons only move the layout manager; the indicator text is then
                // updated through onPageSelect.
                layoutManager?.smoothPrePage()
            }
        })
        contentViews.findViewById<ImageView>(R.id.iv_next_page).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                layoutManager?.smoothNextPage()
            }
        })
    }

    /**
     * 隐藏键盘
     */
    private fun hideSoftKeyBoard(): Unit {
        // The keyboard is hidden from the content view's window when isShowing reports the input
        // method active.
        if (isShowing) {
            val imm =
                context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(contentViews.windowToken, 0)
        }
    }

    //判断当前Activity下的软键盘是否显示
    private val isShowing: Boolean
        /**
         * Reads InputMethodManager.isActive() with no view argument, which reports whether any
         * view is currently active in the input method; the cast fails if getActivity() returns
         * null.
         */
        private get() {
            val imm = this.getActivity()?.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            return imm.isActive
        }
}
