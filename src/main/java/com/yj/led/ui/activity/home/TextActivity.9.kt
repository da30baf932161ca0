package com.yj.led.ui.activity.home

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.yj.common_library.base.BaseActivity
import com.yj.led.R
import com.yj.led.adapter.TextBackgroundAdapter
import com.yj.led.bean.DazzleBean
import com.yj.led.bean.TextBackgroundBean
import com.yj.led.bean.send_date.SendTextBean
import com.yj.led.utils.LogUtils
import com.yj.led.widget.MyTextView
import java.util.ArrayList
import java.util.Random

class TextActivity : BaseActivity() {
    private var bgType: Int = 0
    private var bgClassify: Int = 0 //背景分类：0 图片，1 动图
    private var bgAdapter: TextBackgroundAdapter? = null
    private var resPath: String = ""
    /**
     * colorArray (shown on screen) and textColorArray (sent) are read with the same stored index,
     * so both must keep seven entries in matching order.
     */
    private val colorArray = arrayListOf(
        R.color.borderRed, R.color.borderGreen, R.color.borderYellow,
        R.color.borderBlue, R.color.borderCyan,
        R.color.borderPurple, R.color.colorWhite
    )
    private val textColorArray = arrayListOf(
        0x0000ff, 0x00ff00, 0x00ffff,
        0xff0000, 0xffff00,
        0xff00ff, 0xffffff
    )

    private var backgroundList = ArrayList<TextBackgroundBean>()      //背景图片的数据
    private var lastPosition = -1   // 添加背景下标
    private var isInit = true //区分是否为第一次初始化

    /**
     * randomColor draws from 0 until maxNumber, so maxNumber must not exceed the size of either
     * color list.
     */
    var minNumber: Int = 0
    var maxNumber: Int = 7
    var lastNumber = -1
    /**
     * Rebuilds the background list for the current bgClassify (0 picture, 1 animated) and bgType;
     * type 0 and unknown types leave the list empty. No item is selected after a rebuild unless
     * the restore step below matches.
     */
    private fun bgRes() {
        backgroundList.clear()
        lastPosition = -1
        if (bgClassify == 0) {
            when (bgType) {
                0 -> {
                    backgroundList.clear()
                }
                1 -> {
                    // Picture type 1 holds 55 + 31 + 6 = 92 entries.
                    for (i in 1..55) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, false, "pic_bg/$i.png"
                            )
                        )
                    }
                    for (i in 1..31) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, false, "pic_bg/img_$i.png"
                            )
                        )
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/63.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/101.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/102.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/103.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/104.png"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, false, "pic_bg/1231.png"
                        )
                    )
                }

                2 -> {
                    // Picture type 2 holds f1 to f10, 10 entries.
                    for (i in 1..10) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, false, "pic_before/f$i.png"
                            )
                        )
                    }
                }
                else -> {
                }
            }
        } else if (bgClassify == 1) {
            when (bgType) {
                0 -> {
                    backgroundList.clear()
                }
                1 -> {
                    // Animated type 1 holds 22 + 6 + 40 + 3 = 71 entries. The second flag is true
                    // for every .gif entry.
                    for (i in 1..22) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, true, "animal_bg/$i.gif"
                            )
                        )
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/25.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/35.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/38.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/42.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/46.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/47.gif"
                        )
                    )


                    // Names below 10 get a leading zero: ani_01 to ani_09, then ani_10 to ani_40.
                    for (i in 1..40) {
                        if (i < 10) {
                            backgroundList.add(
                                TextBackgroundBean(
                                    false, true, "animal_bg/ani_0$i.gif"
                                )
                            )
                        } else {
                            backgroundList.add(
                                TextBackgroundBean(
                                    false, true, "animal_bg/ani_$i.gif"
                                )
                            )
                        }
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/neon_gif_8.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/neon_gif_15.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_bg/neon_gif_18.gif"
                        )
                    )
                }

                2 -> {
                    // Animated type 2 holds f1 to f11 plus f15, f16 and f17, 14 entries.
                    for (i in 1..11) {
                        backgroundList.add(
                            TextBackgroundBean(
                                false, true, "animal_before/f$i.gif"
                            )
                        )
                    }
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_before/f15.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_before/f16.gif"
                        )
                    )
                    backgroundList.add(
                        TextBackgroundBean(
                            false, true, "animal_before/f17.gif"
                        )
                    )
                }
                else -> {
                }
            }
        }

        // The saved resPath is marked selected only on the first build, so a later category switch
        // does not select it again. If no entry matches, lastPosition stays -1.
        if (intent.hasExtra("id") && isInit) {
            for (i in 0 until backgroundList.size) {
                if (resPath == backgroundList[i].res) {
                    backgroundList[i].isSelect = true
                    lastPosition = i
                    break
                }
            }
            isInit = false
        }
        // bgAdapter must be assigned before bgRes runs, or this throws. The list changes in place,
        // so the whole adapter is refreshed.
        bgAdapter!!.notifyDataSetChanged()

    }

    /**
     * 每个颜色组包含的字数
     */
    private var dazzleType: Int = 0
    /**
     * 保存随机生成色的下标
     */
    var dazzleBuffer = StringBuffer()
    /**
     * Returns a color index in 0..6 that always differs from the previous call's result.
     */
    private fun randomColor(): Int {
        //按照数组长度随机生成一个数
        var random = Random().nextInt(maxNumber)
        // With minNumber 0 and maxNumber 7 the modulus is 8, and the draw is already below 7, so
        // the value does not change here.
        random %= maxNumber - minNumber + 1
        // A repeat is moved by one. For example, a previous 2 and a draw of 2 give 3, and a
        // previous 6 and a draw of 6 give 5. Since 6 is the only draw above 5, the result stays
        // within 0..6.
        if (lastNumber == random) {
            lastNumber = if (random < 0 || 5 < random) {
                lastNumber - 1
            } else {
                lastNumber + 1
            }
        } else {
            lastNumber = random
        }
        return lastNumber
    }

    /**
     * Colors the text in groups of dazzleType characters and records each group's color index in
     * dazzleBuffer. For example, 7 characters with dazzleType 3 give spans 0-3 and 3-6 and a tail
     * 6-7, so the buffer holds three indices.
     */
    private fun dazzleText(text: String) {
        // Clears indices left from the previous text.
        dazzleBuffer.delete(0, dazzleBuffer.toString().length)
        val textDazzle = SpannableString(text)
        // dazzleType must be above zero, or this division throws.
        val forCount = text.length / dazzleType   //完整颜色组个数
        LogUtils.e("========循环次数：${forCount}")
        for (i in 0 until forCount) {
            val position: Int = randomColor()
            LogUtils.e("下标：${i * dazzleType}-${i * dazzleType + dazzleType}")
            textDazzle.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, colorArray[position])),
                i * dazzleType,
                i * dazzleType + dazzleType,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            if (i != 0) dazzleBuffer.append(",")
            dazzleBuffer.append(position.toString())
        }
        // The tail is only colored when at least one full group exists. Text shorter than one
        // group gets no color and leaves dazzleBuffer empty.
        if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
            val position: Int = randomColor()
            // The tail's index is always the last entry, and the readers below take the tail color
            // from the last entry.
            dazzleBuffer.append(",").append(position.toString())
            LogUtils.e("-----这里${position}-${forCount + dazzleType}-${text.length}")
            textDazzle.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, colorArray[position])),
                forCount * dazzleType,
                text.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }

        findViewById<MyTextView>(R.id.tv_show_text).text = textDazzle
        LogUtils.e("----颜色：${dazzleBuffer}")
    }

    /**
     * Reapplies the stored indices without drawing new ones. The text must have at least as many
     * full groups as dazzleBuffer has entries. An empty buffer leaves the view unchanged.
     */
    private fun setDazzleText(text: String) {
        //将颜色下标组转成数组,再遍历为color赋值
        val textDazzle = SpannableString(text)
        if (dazzleBuffer.isNotEmpty()) {
            val forCount = text.length / dazzleType   //完整颜色组个数
            // Trailing empty parts are dropped, so an empty buffer gives an empty array.
            val colorArrayString = dazzleBuffer.toString().split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in 0 until forCount) {
                textDazzle.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, colorArray[Integer.parseInt(colorArrayString[i])])),
                    i * dazzleType,
                    i * dazzleType + dazzleType,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
                textDazzle.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, colorArray[Integer.parseInt(colorArrayString[colorArrayString.size - 1])])),
                    forCount * dazzleType,
                    text.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            findViewById<MyTextView>(R.id.tv_show_text).text = textDazzle
        }
    }

    /**
     * 创建炫彩文字列表
     */
    private fun makeListText(): MutableList<DazzleBean> {
        // Splits the trimmed input into the same groups as dazzleText and pairs each group with
        // its textColorArray value. The input must be the text dazzleText last colored, or the
        // indices read past the buffer. Text shorter than one group gives an empty list.
        val textItem = mutableListOf<DazzleBean>()
        val etText = findViewById<EditText>(R.id.et_text)
        val text = etText.text.toString().trim()
        val forCount = text.length / dazzleType   //完整颜色组个数
        val colorArrayString = dazzleBuffer.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        LogUtils.e("========循环次数：${forCount}")
        for (i in 0 until forCount) {
            LogUtils.e("下标：${i * dazzleType}-${i * dazzleType + dazzleType}")
            val textItemBean = DazzleBean(
                text.substring(i * dazzleType, i * dazzleType + dazzleType),
                textColorArray[Integer.parseInt(colorArrayString[i])]
            )
            textItem.add(textItemBean)
        }

        if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
            val textItemBean = DazzleBean(
                text.substring(forCount * dazzleType, text.length),
                textColorArray[Integer.parseInt(colorArrayString[colorArrayString.size - 1])]
            )
            textItem.add(textItemBean)
        }
        return textItem
    }

    /**
     * 创建发送用的炫彩文字列表
     */
    private fun makeListText2(): MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        // Same grouping as makeListText, but it fills the send beans instead of DazzleBean.
        val textItem = mutableListOf<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean>()
        val etText = findViewById<EditText>(R.id.et_text)
        val text = etText.text.toString().trim()
        val forCount = text.length / dazzleType   //完整颜色组个数
        val colorArrayString = dazzleBuffer.toString().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 0 until forCount) {
            val textItemBean = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            textItemBean.text = text.substring(i * dazzleType, i * dazzleType + dazzleType)
            textItemBean.color = textColorArray[Integer.parseInt(colorArrayString[i])]
            textItem.add(textItemBean)
        }

        if (forCount > 0 && forCount * dazzleType < text.length) {   //文字不是倍数时，最后一个颜色到结束
            val textItemBean = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            textItemBean.text = text.substring(forCount * dazzleType, text.length)
            textItemBean.color = textColorArray[Integer.parseInt(colorArrayString[colorArrayString.size - 1])]
            textItem.add(textItemBean)
        }
        return textItem
    }
}
