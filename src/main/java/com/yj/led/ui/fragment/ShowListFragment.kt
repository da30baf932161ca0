/*
 * Lists the saved shows for the current screen, lets the user choose some or all of them to send
 * or delete, and opens either the matching editor or an editor for a new show. Rows come from
 * LitePal LedBean records kept in locationList, and each one is mirrored into mList, the
 * ShowListBean rows the adapter draws, so both lists must keep the same order and length. init
 * builds the list adapter and the add-show popup, findView wires the header buttons, and onResume
 * or onHiddenChanged reload the rows. A delete removes the database record and both list entries,
 * then posts a delete command through EventBus.
 */
package com.yj.led.ui.fragment

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseFragment
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.AddShowAdapter
import com.yj.led.adapter.ShowListAdapter
import com.yj.led.bean.HomeClassifyBean
import com.yj.led.bean.LedBean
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
import com.yj.led.ui.activity.home.TemplateTimeActivity
import com.yj.led.ui.activity.home.TemplateTopTextActivity
import com.yj.led.ui.activity.home.TextActivity
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.AddShowItemDecoration
import com.yj.led.utils.Constant
import com.yj.led.utils.CustomPopWindow
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.RecycleViewDivider

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

class ShowListFragment : BaseFragment() {
    /**
     * Rows drawn by ShowListAdapter; entry i is built from locationList[i], and the click handlers
     * index both lists with the same position.
     */
    private val mList = ArrayList<ShowListBean>()
    private var adapter: ShowListAdapter? = null

    /**
     * True when every row is chosen; kept in step with the select-all icon's selected state by the
     * header click and by checkState.
     */
    private var chooseAll = false
    /**
     * Row index saved by delClick and read later by the dialog's confirm handler when a single row
     * is deleted.
     */
    private var delPosition = 0

    /**
     * Assigned in init; the add button's click handler relies on init having run first.
     */
    private lateinit var popwind: CustomPopWindow
    private var addShowAdapter: AddShowAdapter? = null

    /**
     * Entries shown in the add-show grid: six, or five without the combination entry, as
     * changeSize decides; the popup click handler reads its size to map grid positions to editors.
     */
    private var classifyList = ArrayList<HomeClassifyBean>()

    /**
     * Created on first use by delDialog and reused afterwards; dialogView holds its inflated
     * content.
     */
    private var mDialog: CommonDialog? = null
    private lateinit var dialogView: View

    /**
     * LitePal records for the current screen, highest proId first, index-aligned with mList.
     */
    private var locationList=ArrayList<LedBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_show_list_layout
    }


    override fun findView(view: View) {
        // Select-all toggle: sets every row's choice to the new state and shows the send/delete
        // bar only when selection is being turned on.
        contentViews.findViewById<ImageView>(R.id.iv_show_list_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseAll = !chooseAll
                contentViews.findViewById<ImageView>(R.id.iv_show_list_all).isSelected = chooseAll

                for (bean in mList) {
                    bean.isChoose = chooseAll
                }
                adapter?.notifyDataSetChanged()

                contentViews.findViewById<LinearLayout>(R.id.ll_send_or_delete).visibility = if (chooseAll) View.VISIBLE else View.GONE
            }

        })

        // changeSize runs before the popup opens so the grid holds five or six entries to match
        // the current screen size.
        contentViews.findViewById<ImageView>(R.id.iv_add_show).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                changeSize()

                popwind.showAsDropDown(view.findViewById<ImageView>(R.id.iv_add_show), 0, -3)
            }

        })

        // Counts chosen rows to pick the dialog text; when every row is chosen the dialog takes
        // the delete-all path, otherwise the chosen-only path.
        contentViews.findViewById<TextView>(R.id.tv_delete_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var number = 0
                for (i in 0 until mList.size) {
                    if (mList[i].isChoose) {
                        number++
                    }
                }
                delDialog(true, if (number == mList.size) getString(R.string.confirm_delete) else getString(R.string.confirm_one_delete), number == mList.size)
            }
        })

        // Sending needs Constant.wifiContent set; otherwise a toast is shown and nothing starts.
        contentViews.findViewById<TextView>(R.id.tv_send_show).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!Constant.wifiContent) {
                    ToastUtil.showToast(activity, getString(R.string.unconnected_device))
                    return
                }

                // Builds a comma-separated list of chosen row ids, e.g. chosen ids 5, 9 and 12
                // give "5,9,12"; a comma is added only once the buffer already holds an id.
                var ids = StringBuffer()
                for (listBean in mList) {
                    if (listBean.isChoose) {
                        if (ids.toString().isNotEmpty()) {
                            ids.append(",")
                        }
                        ids.append(listBean.id)
                    }
                }
                // SendShowActivity receives the joined ids under the "ids" extra; with no row
                // chosen the string is empty.
                startActivity(Intent(requireActivity(), SendShowActivity::class.java).putExtra("ids", ids.toString()))
            }
        })

    }

    override fun init() {
        contentViews.findViewById<RecyclerView>(R.id.rc_show_list).layoutManager = LinearLayoutManager(activity)
        adapter = ShowListAdapter(requireActivity(), mList, R.layout.item_show_list_layout)
        // Draws a divider of thickness 2 in colorDDD between rows.
        contentViews.findViewById<RecyclerView>(R.id.rc_show_list).addItemDecoration(RecycleViewDivider(requireActivity(), LinearLayoutManager.VERTICAL, 2, androidx.core.content.ContextCompat.getColor(requireActivity(), R.color.colorDDD)))
        contentViews.findViewById<RecyclerView>(R.id.rc_show_list).adapter = adapter
        // Row callbacks: tapping a row toggles it and re-runs checkState, editing opens the editor
        // for the stored record, and deleting asks for confirmation first.
        adapter?.setListener(object : ShowListAdapter.ShowClickListener {
            override fun itemClick(position: Int) {
                mList[position].isChoose = !mList[position].isChoose
                adapter?.notifyItemChanged(position)
                checkState()
            }

            // Picks an editor by the row's type and passes the record's id and its stored date
            // string as the "id" and "data" extras; a type outside 1 to 6 opens nothing.
            override fun editClick(position: Int) {
                LogUtils.e("-------类型：" + mList[position].type)
                when(mList[position].type){
                    1 -> {
                        startActivity(Intent(requireActivity(), TextActivity::class.java).putExtra("data", locationList[position].date).putExtra("id",locationList[position].id))
                    }
                    2 -> {
                        startActivity(Intent(requireActivity(), PictureActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position].date))
                    }
                    3 -> {
                        startActivity(Intent(requireActivity(), AnimationActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position].date))
                    }
                    4 -> {
                        // For type 4 the stored date string is parsed as JSON into
                        // TemplateLocationBean, whose own type from 1 to 8 selects the template
                        // editor; any other value opens nothing.
                        val bean: TemplateLocationBean = Gson().fromJson(locationList[position]. date, TemplateLocationBean::class.java)
                        LogUtils.e("-----图文组合："+bean.type)
                        when (bean.type) {
                            1 -> {
                                startActivity(Intent(requireActivity(), TemplateTopTextActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                            2 -> {
                                startActivity(Intent(requireActivity(), TemplateBottomTextActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                            3 -> {
                                startActivity(Intent(requireActivity(), TemplateTextActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                            4 -> {
                                startActivity(Intent(requireActivity(), TemplateTextsActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                            5 -> {
                                startActivity(Intent(requireActivity(), TemplateFiveActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                            6 -> {
                                startActivity(Intent(requireActivity(), TemplateSixActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                            7 -> {
                                startActivity(Intent(requireActivity(), TemplateSevenActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                            8 -> {
                                startActivity(Intent(requireActivity(), TemplateTimeActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position]. date))
                            }
                        }
                    }
                    5 -> {
                        startActivity(Intent(requireActivity(), GraffitiActivity::class.java).putExtra("id",locationList[position].id).putExtra("data",locationList[position].date))
                    }
                    // Type 6 records open the animation editor when isGif is set and the picture
                    // editor otherwise.
                    6 -> {
                        if(locationList[position].isGif) {
                            startActivity(Intent(requireActivity(), AnimationActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position].date))
                        }else{
                            startActivity(Intent(requireActivity(), PictureActivity::class.java).putExtra("id", locationList[position].id).putExtra("data", locationList[position].date))
                        }
                    }
                }
            }

            // The index is kept in delPosition because the confirm handler runs later, once the
            // dialog is answered.
            override fun delClick(position: Int) {
                delPosition = position
                delDialog(false, getString(R.string.delete_current_show),false)
            }

        })

        // The add-show popup spans the full width and wraps its height around a three-column grid.
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.popwindow_show_list_layout, null)
        popwind = CustomPopWindow.PopupWindowBuilder(requireActivity()).setView(view).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create()
        // Starts with all six entries; changeSize may drop the combination entry before the popup
        // is shown.
        classifyList.add(HomeClassifyBean(R.drawable.icon_show_text, R.string.home_classify_text, R.color.colorBlue))
        classifyList.add(HomeClassifyBean(R.drawable.icon_show_picture, R.string.home_classify_picture, R.color.colorOrange2))
        classifyList.add(HomeClassifyBean(R.drawable.icon_show_animation, R.string.home_classify_animation, R.color.colorPink))
        classifyList.add(HomeClassifyBean(R.drawable.icon_show_combianation, R.string.home_classify_combination, R.color.colorG))
        classifyList.add(HomeClassifyBean(R.drawable.icon_show_graffiti, R.string.home_classify_graffiti, R.color.colorC))
        classifyList.add(HomeClassifyBean(R.drawable.icon_show_source, R.string.home_classify_source, R.color.colorP))

        addShowAdapter = AddShowAdapter(activity, classifyList, R.layout.item_add_show_list_layout)
        view.findViewById<RecyclerView>(R.id.rc_pop).layoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        // Spacing between grid cells is 26dp converted to pixels.
        view.findViewById<RecyclerView>(R.id.rc_pop).addItemDecoration(AddShowItemDecoration(DensityUtils.dip2px(requireActivity(), 26F)))
        view.findViewById<RecyclerView>(R.id.rc_pop).adapter = addShowAdapter
        addShowAdapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(itemPosition: Int): Boolean {
                // Once the saved count has reached Constant.programNumber, only a toast is shown;
                // the popup is still dismissed below.
                if (DataSaveUtils.getCount() >= Constant.programNumber) {
                    ToastUtil.showToast(activity, getString(R.string.more_than_max))
                } else {
                    // Clears any selection and hides the send/delete bar before leaving for an
                    // editor.
                    if (mList.size > 0) {
                        for (bean in mList) {
                            bean.isChoose = false
                        }
                        adapter?.notifyDataSetChanged()

                        contentViews.findViewById<LinearLayout>(R.id.ll_send_or_delete).visibility = View.GONE
                    }
                    // Grid positions map to editors by the list's current size: with six entries,
                    // 3 is combination and 4 is graffiti; with five, the combination entry is
                    // gone, so 3 opens graffiti and 4 opens source.
                    when (itemPosition) {
                        0 -> {
                            startActivity(Intent(activity, TextActivity::class.java))
                        }
                        1 -> {
                            startActivity(Intent(activity, PictureActivity::class.java))
                        }
                        2 -> {
                            startActivity(Intent(activity, AnimationActivity::class.java))
                        }
                        3 -> if (classifyList.size == 6) {
                            startActivity(Intent(activity, CombinationTemplateActivity::class.java))
                        } else {
                            startActivity(Intent(activity, GraffitiActivity::class.java))
                        }
                        4 -> if (classifyList.size == 6) {
                            startActivity(Intent(activity, GraffitiActivity::class.java))
                        } else {
                            startActivity(Intent(activity, SourceActivity::class.java))
                        }
                        5 -> {
                            startActivity(Intent(activity, SourceActivity::class.java))
                        }
                    }

                }
                // The popup is dismissed whether or not an editor was started.
                popwind.dissmiss()
                return false
            }

        })


    }

    /**
     * Shows the delete confirmation with the given tip. When delete is true, the multi-row path
     * runs, with deleteAll choosing between all rows and chosen rows only; when it is false, the
     * row at delPosition is deleted. The dialog and its cancel button are set up once, but the
     * confirm listener is replaced on every call so it sees this call's arguments.
     */
    private fun delDialog(delete: Boolean, tip: String, deleteAll: Boolean) {
        if (mDialog == null) {
            dialogView = LayoutInflater.from(activity).inflate(R.layout.base_dialog_layout, null)
            // The dialog is the screen width minus 76dp wide and 174dp high, centered, with a 0.6
            // dim behind it.
            mDialog = CommonDialog.Builder(activity).setContentView(dialogView).setWidthAndHeight(DensityUtils.getScreenWidth(requireActivity()) - DensityUtils.dip2px(requireActivity(), 76F), DensityUtils.dip2px(requireActivity(), 174F))
                .setCancelable(true).show()
            val window = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).text = getString(R.string.delete_tip)

            // Cancel only closes the dialog, so its listener is attached once.
            dialogView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    mDialog!!.dismiss()
                }
            })
        } else {
            mDialog!!.show()
        }
        // The tip text and confirm action are refreshed on every call, including when the existing
        // dialog is reused.
        dialogView.findViewById<TextView>(R.id.tv_dialog_tip).text = tip
        dialogView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mDialog!!.dismiss()
                // With Constant.wifiContent unset, only a toast is shown and no row is removed,
                // even though the dialog has already closed.
                if (!Constant.wifiContent) {
                    ToastUtil.showToast(context, getString(R.string.unconnected_device))
                } else {
                    if(delete) {
                        if (deleteAll) {
                            val deleteList = ArrayList<Int>()


                            // Index and value both run 0, 1, 2, so i - number is always 0 and each
                            // pass removes the current first row; with three rows, three passes
                            // each take index 0 until both lists are empty.
                            for ((number, i) in (0 until mList.size).withIndex()) {
                                // Each removed row deletes its LitePal record and adds its number,
                                // as an Int, to the delete command list.
                                LitePal.delete(LedBean::class.java, mList[i - number].id!!)
                                deleteList.add(mList[i - number].number!!.toInt())
                                mList.removeAt(i - number)
                                locationList.removeAt(i - number)
                            }
                            adapter?.notifyDataSetChanged()

                            // deleteList is turned into a command by Constant.deleteControl and
                            // posted as a SEND_COMMON_CMD event.
                            EventBus.getDefault().post(BaseEvent(Constant.deleteControl(deleteList), EventTag.SEND_COMMON_CMD, 28))
                        } else {
                            // number counts the rows removed so far, so i - number is the current
                            // index of original row i after earlier removals shifted the list.
                            val deleteList = ArrayList<Int>()
                            var number = 0
                            // Example: rows A (chosen), B, C (chosen). At i=0, A is removed at
                            // index 0; at i=1, B stays at index 0; at i=2, C is removed at index
                            // 1, leaving only B.
                            for (i in 0 until mList.size) {
                                LogUtils.e("----下标啊："+mList[i - number].isChoose)
                                if (mList[i - number].isChoose) {
                                    LitePal.delete(LedBean::class.java, mList[i - number].id!!)

                                    deleteList.add(mList[i - number].number!!.toInt())
                                    mList.removeAt(i - number)
                                    // Removing from both lists at the same index keeps mList and
                                    // locationList aligned for later edit clicks.
                                    locationList.removeAt(i - number)

                                    number++
                                }
                            }
                            adapter?.notifyDataSetChanged()

                            val delStr = Constant.deleteControl(deleteList)
                            LogUtils.e("------删除指定2："+delStr)
                            EventBus.getDefault().post(BaseEvent(delStr, EventTag.SEND_COMMON_CMD, 28))
                        }
                    }else{
                        val deleteList = ArrayList<Int>()

                        // Single-row path: the record at delPosition is removed from the database
                        // and from both lists.
                        LitePal.delete(LedBean::class.java, mList[delPosition]. id!!)

                        deleteList.add(mList[delPosition]. number!!.toInt())
                        mList.removeAt(delPosition)
                        locationList.removeAt(delPosition)


                        adapter?.notifyDataSetChanged()


                        val delStr = Constant.deleteControl(deleteList)
                        LogUtils.e("------删除指定："+delStr)
                        EventBus.getDefault().post(BaseEvent(delStr, EventTag.SEND_COMMON_CMD, 28))
                    }
                    // After any delete, the send/delete bar, the select-all icon and the
                    // empty-state tip are recomputed from the remaining rows.
                    checkState()
                    checkShowList()
                }
            }
        })
    }

    /**
     * Recomputes selection state from mList. With no chosen rows, the send/delete bar is hidden
     * and select-all is cleared. Otherwise the bar is shown and select-all is on only when every
     * row is chosen, e.g. 2 of 3 chosen leaves it off. The select-all icon itself is hidden when
     * the list is empty.
     */
    private fun checkState() {
        var number = 0
        for (listBean in mList) {
            if (listBean.isChoose) {
                number++
            }
        }
        if (number == 0) {
            contentViews.findViewById<LinearLayout>(R.id.ll_send_or_delete).visibility = View.GONE
            chooseAll = false
            contentViews.findViewById<ImageView>(R.id.iv_show_list_all).isSelected = chooseAll
        } else {
            contentViews.findViewById<LinearLayout>(R.id.ll_send_or_delete).visibility = View.VISIBLE
            chooseAll = number == mList.size
            contentViews.findViewById<ImageView>(R.id.iv_show_list_all).isSelected = chooseAll
        }

        contentViews.findViewById<ImageView>(R.id.iv_show_list_all).visibility = if (mList.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * When the fragment becomes visible while resumed, the log file is reset and the rows are
     * always reloaded, whatever Constant.refreShow holds; the flag is then cleared.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isResumed) {
                // Ends with an empty file at Constant.log: it is created if missing, or deleted
                // and recreated otherwise.
                if (!Constant.log.exists()) {
                    Constant.log.createNewFile()
                } else {
                    Constant.log.delete()
                    Constant.log.createNewFile()
                }
                mList.clear()
                locationList.clear()
                // Loads records whose screen column equals DataSaveUtils.getScreen(), highest
                // proId first.
                locationList.addAll( LitePal.where("screen = ?", DataSaveUtils.getScreen()).order("proId desc").find(LedBean::class.java))
                if (locationList.isNotEmpty() && locationList.size>0) {
                    for (listBean in locationList. indices) {
                        // The row title is the show string followed by the record's proId, e.g.
                        // proId 3 yields the show label then 3.
                        mList.add(ShowListBean(getString(R.string.show) + locationList[listBean]. proId, locationList[listBean]. proId.toString(), locationList[listBean]. type, locationList[listBean]. id,locationList[listBean]. background))
                    }
                }
                // The adapter is notified only when rows exist; an empty list is handled by
                // checkShowList hiding the RecyclerView.
                if(mList.size>0) {
                    adapter?.notifyDataSetChanged()
                }
                LogUtils.e("mList " + mList.size)

                for(listBean in mList){
                    LogUtils.e(listBean.name)
                    LogUtils.e(listBean.path)
                    LogUtils.e(listBean.number)
                    LogUtils.e(""+listBean.type)
                    LogUtils.e(""+listBean.id)
                }
                contentViews.findViewById<ImageView>(R.id.iv_show_list_all).visibility = if (mList.size > 0) View.VISIBLE else View.GONE

                Constant.refreShow = false
                checkState()
                checkShowList()

            }
        }
    }


    /**
     * Reloads the rows the same way as onHiddenChanged, but only when Constant.refreShow is set,
     * and clears the flag afterwards.
     */
    override fun onResume() {
        super.onResume()
        if (Constant.refreShow) {
            mList.clear()
            locationList.clear()
            locationList.addAll( LitePal.where("screen = ?", DataSaveUtils.getScreen()).order("proId desc").find(LedBean::class.java))
            if (locationList.isNotEmpty() && locationList.size>0) {
                for (listBean in locationList. indices) {
                    mList.add(ShowListBean(getString(R.string.show) + locationList[listBean]. proId, locationList[listBean]. proId.toString(), locationList[listBean]. type, locationList[listBean]. id,locationList[listBean]. background))
                }
            }
            if(mList.size>0) {
                adapter?.notifyDataSetChanged()
            }
            LogUtils.e("mList " + mList.size)

            for(listBean in mList){
                LogUtils.e(listBean.name)
                LogUtils.e(listBean.path)
                LogUtils.e(listBean.number)
                LogUtils.e(""+listBean.type)
                LogUtils.e(""+listBean.id)
            }
            contentViews.findViewById<ImageView>(R.id.iv_show_list_all).visibility = if (mList.size > 0) View.VISIBLE else View.GONE

            Constant.refreShow = false
            checkState()
            checkShowList()

        }

    }

    /**
     * Shows the empty-state tip instead of the list when there are no rows, and the list
     * otherwise.
     */
    private fun checkShowList() {
        if (mList.size > 0) {
            contentViews.findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            contentViews.findViewById<RecyclerView>(R.id.rc_show_list).visibility = View.VISIBLE
        } else {
            contentViews.findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
            contentViews.findViewById<RecyclerView>(R.id.rc_show_list).visibility = View.GONE
        }
    }

    /**
     * 根据屏幕尺寸切换添加节目的分类列表
     */
    private fun changeSize() {

        // Six entries, including combination, for a screen height of at least 48 or a 160 by 32
        // screen, and five otherwise. Each branch rebuilds only when the current size differs, so
        // repeated opens on the same screen leave the list and adapter alone.
        if (Constant.screenHeight >= 48 || (Constant.screenWidth == 160 && Constant.screenHeight == 32)) {
            if (classifyList.size == 5) {
                classifyList.clear()
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_text, R.string.home_classify_text, R.color.colorBlue))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_picture, R.string.home_classify_picture, R.color.colorOrange2))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_animation, R.string.home_classify_animation, R.color.colorPink))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_combianation, R.string.home_classify_combination, R.color.colorG))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_graffiti, R.string.home_classify_graffiti, R.color.colorC))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_source, R.string.home_classify_source, R.color.colorP))
                addShowAdapter?.notifyDataSetChanged()
            }
        } else {
            if (classifyList.size == 6) {
                classifyList.clear()
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_text, R.string.home_classify_text, R.color.colorBlue))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_picture, R.string.home_classify_picture, R.color.colorOrange2))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_animation, R.string.home_classify_animation, R.color.colorPink))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_graffiti, R.string.home_classify_graffiti, R.color.colorC))
                classifyList.add(HomeClassifyBean(R.drawable.icon_show_source, R.string.home_classify_source, R.color.colorP))
                addShowAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * No extra event wiring; all listeners are attached in findView and init.
     */
    override fun initEvent() {}
}
