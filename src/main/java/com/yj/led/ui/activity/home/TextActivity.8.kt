package com.yj.led.ui.activity.home

import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.R
import com.yj.led.adapter.TextBackgroundAdapter
import com.yj.led.bean.TextBackgroundBean
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.TextBgDecoration
import com.yj.led.widget.GifSurfaceView
import kotlinx.android.synthetic.main.dialog_text_background_layout.view.*

/**
 * 文本
 */
class TextActivity : BaseActivity() {

    private var tempBgType: Int = 0
    private var typeBg: Int = 0

    private var mBgDialog: CommonDialog? = null
    private var bgView: View? = null
    private var bgAdapter: TextBackgroundAdapter? = null
    private var bgClassify = 0  //0背景--图片，1背景--动画
    private var isRepeat: Boolean = false
    private var resPath: String = ""
    private var backgroundList: ArrayList<TextBackgroundBean> = arrayListOf()
    private var lastPosition = -1
    private var bgType = 0
    // Builds the background dialog on first use and reuses it afterwards. Listeners are set again
    // on each call, and every set call replaces the previous listener.
    private fun bgDialog() {
        if (mBgDialog == null) {

            bgView = LayoutInflater.from(this).inflate(R.layout.dialog_text_background_layout, null)
            mBgDialog = CommonDialog.Builder(this).setContentView(bgView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCancelable(true)
                .show()
            mBgDialog!!.window?.let {
                it.setGravity(Gravity.BOTTOM)
                it.setDimAmount(0.6f)
            }
            // First-time defaults. The fix/repeat pair is set again below from isRepeat.
            bgView!!.ll_none.isSelected = true//默认值
            bgView!!.tv_background_fix.isSelected = true//默认值
            bgView!!.tv_background_picture.isSelected = true//默认值
        } else {
            mBgDialog!!.show()
        }
        // Restores the fix/repeat toggle from the stored flag each time the dialog opens.
        if (isRepeat) {
            bgView!!.tv_background_fix.isSelected = false
            bgView!!.tv_background_repeat.isSelected = true
        } else {
            bgView!!.tv_background_fix.isSelected = true
            bgView!!.tv_background_repeat.isSelected = false
        }
        // Runs on every dismissal, cancel included. With no item chosen (lastPosition is -1), all
        // background state drops back to "no style", so a type picked without an item is never
        // kept.
        if (mBgDialog != null) {
            //设置回调
            mBgDialog!!.setOnDismissListener {
                if (lastPosition == -1) {
                    findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.no_style)
                    bgType = 0
                    tempBgType = 0
                    bgClassify = 0
                    resPath = ""
                    typeBg = tempBgType
                }
            }
        }
        bgView!!.ll_none.setOnClickListener {
            bgView!!.ll_scale_or_repeat.visibility = View.GONE
            bgView!!.ll_bg_type.visibility = View.GONE
            bgView!!.ll_none.isSelected = true
            bgView!!.ll_background.isSelected = false
            bgView!!.ll_before_background.isSelected = false
            // Clears the preview and resPath. lastPosition keeps its value.
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            resPath = ""
            bgType = 0
            bgClassify = 0
            tempBgType = 0
            bgRes()
        }

        bgView!!.ll_background.setOnClickListener {
            bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
            bgView!!.ll_bg_type.visibility = View.VISIBLE
            bgView!!.ll_none.isSelected = false
            bgView!!.ll_background.isSelected = true
            bgView!!.ll_before_background.isSelected = false
            bgType = 1
            // The stored code differs from bgType: "background" (bgType 1) is kept as 4 and
            // "before background" (bgType 2) as 1. The labels below switch on 0, 1 and 4.
            tempBgType = 4
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }

        bgView!!.ll_before_background.setOnClickListener {
            bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
            bgView!!.ll_bg_type.visibility = View.VISIBLE
            bgView!!.ll_none.isSelected = false
            bgView!!.ll_background.isSelected = false
            bgView!!.ll_before_background.isSelected = true
            bgType = 2
            // Only tempBgType changes here; typeBg and the label follow once an item is picked or
            // confirmed.
            tempBgType = 1
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }

        bgView!!.tv_background_picture.setOnClickListener {
            bgView!!.tv_background_picture.isSelected = true
            bgView!!.tv_background_animal.isSelected = false
            bgClassify = 0
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }
        bgView!!.tv_background_animal.setOnClickListener {
            bgView!!.tv_background_picture.isSelected = false
            bgView!!.tv_background_animal.isSelected = true
            bgClassify = 1
            findViewById<GifSurfaceView>(R.id.gif_surfaceView).clean()
            bgRes()
        }
        bgView!!.tv_background_cancel.setOnClickListener {
            mBgDialog!!.dismiss()
        }
        // Confirm with nothing picked takes the first item so the dismiss reset is skipped. With
        // an empty list lastPosition stays -1 and the reset applies.
        bgView!!.tv_background_confirm.setOnClickListener {
            mBgDialog!!.dismiss()
            // The dismiss listener checks lastPosition, so setting it here decides whether the
            // reset runs.
            if (lastPosition == -1 && backgroundList.size > 0) {
                lastPosition = 0
                backgroundList.get(lastPosition).setSelect(true)
                bgAdapter!!.notifyItemChanged(lastPosition)
                findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                resPath = backgroundList.get(lastPosition).getRes()
                // Files ending in ".gif" are handed over as a path. Anything else is decoded from
                // assets into a bitmap. The check is case-sensitive.
                if (resPath.endsWith(".gif")) {
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                } else {
                    val bitmap = BitmapFactory.decodeStream(assets.open(resPath))
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                }
                typeBg = tempBgType
                when (typeBg) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.no_style)
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.prospects)
                    }
                    4 -> {
                        findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.text_background)
                    }
                }
            }

        }
        // Set up only once. Running it on every open would add another TextBgDecoration each time
        // and stack the spacing.
        if (bgAdapter == null) {
            bgAdapter =
                TextBackgroundAdapter(this, backgroundList, R.layout.item_background_layout)

            // Three columns. The decoration gets 16dp and 10dp converted to pixels.
            bgView!!.rc_background.layoutManager =
                GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
            bgView!!.rc_background.addItemDecoration(
                TextBgDecoration(
                    DensityUtils.dip2px(
                        this,
                        16f
                    ),
                    DensityUtils.dip2px(
                        this,
                        10f
                    )
                )
            )
            bgView!!.rc_background.adapter = bgAdapter
        }
        // When the dialog is reused, this syncs the three type options and the extra rows with the
        // stored bgType.
        when (bgType) {
            0 -> {
                bgView!!.ll_none.isSelected = true
                bgView!!.ll_background.isSelected = false
                bgView!!.ll_before_background.isSelected = false
                bgView!!.ll_scale_or_repeat.visibility = View.GONE
                bgView!!.ll_bg_type.visibility = View.GONE
            }
            1 -> {
                bgView!!.ll_none.isSelected = false
                bgView!!.ll_background.isSelected = true
                bgView!!.ll_before_background.isSelected = false
                bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
                bgView!!.ll_bg_type.visibility = View.VISIBLE

            }
            2 -> {
                bgView!!.ll_none.isSelected = false
                bgView!!.ll_background.isSelected = false
                bgView!!.ll_before_background.isSelected = true
                bgView!!.ll_scale_or_repeat.visibility = View.VISIBLE
                bgView!!.ll_bg_type.visibility = View.VISIBLE
            }

        }
        // 0 selects pictures, 1 selects animations. Any other value leaves both tabs as they are.
        if (bgClassify == 1) {
            bgView!!.tv_background_picture.isSelected = false
            bgView!!.tv_background_animal.isSelected = true
        } else if (bgClassify == 0) {
            bgView!!.tv_background_picture.isSelected = true
            bgView!!.tv_background_animal.isSelected = false
        }
        bgRes()


        bgAdapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // A tap on the item already selected does nothing. The old item is cleared only if
                // one exists, and both rows are refreshed.
                if (lastPosition != position) {
                    backgroundList.get(position).setSelect(true)
                    if (lastPosition != -1) {
                        backgroundList.get(lastPosition).setSelect(false)
                        bgAdapter!!.notifyItemChanged(lastPosition)
                    }
                    bgAdapter!!.notifyItemChanged(position)
                    lastPosition = position
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(isRepeat)
                    resPath = backgroundList.get(lastPosition).getRes()
                    if (resPath.endsWith(".gif")) {
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                    } else {
                        val bitmap = BitmapFactory.decodeStream(assets.open(resPath))
                        findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                    }
                    // Commits the pending type only now, together with the chosen item.
                    typeBg = tempBgType
                    when (typeBg) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.no_style)
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.prospects)
                        }
                        4 -> {
                            findViewById<TextView>(R.id.tv_bg_type).text = getString(R.string.text_background)
                        }

                    }
                }
                // Always returns false.
                return false
            }
        })

        // The current resource is reloaded so the surface applies the new repeat mode. With
        // nothing selected only the flag changes, and it is applied when an item is picked later.
        bgView!!.tv_background_fix.setOnClickListener {
            if (lastPosition != -1) {
                findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(false)
                resPath = backgroundList.get(lastPosition).getRes()
                if (resPath.endsWith(".gif")) {
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                }else{
                    val bitmap = BitmapFactory.decodeStream(assets.open(resPath))
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                }
            }
            isRepeat = false
            bgView!!.tv_background_fix.isSelected = true
            bgView!!.tv_background_repeat.isSelected = false
        }
        bgView!!.tv_background_repeat.setOnClickListener {
            if (lastPosition != -1) {
                findViewById<GifSurfaceView>(R.id.gif_surfaceView).setRepeat(true)
                resPath = backgroundList.get(lastPosition).getRes()
                if (resPath.endsWith(".gif")) {
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setPath(resPath)
                } else {
                    val bitmap = BitmapFactory.decodeStream(assets.open(resPath))
                    findViewById<GifSurfaceView>(R.id.gif_surfaceView).setBitmap(bitmap)
                }
            }
            isRepeat = true
            bgView!!.tv_background_fix.isSelected = false
            bgView!!.tv_background_repeat.isSelected = true
        }
    }

}
