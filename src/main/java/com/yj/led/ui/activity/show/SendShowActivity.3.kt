package com.yj.led.ui.activity.show

import com.yj.common_library.base.BaseActivity
import com.yj.led.bean.send_date.SendTemplateBean
import com.yj.led.bean.send_date.SendTextBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService

class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {

    // RGB values without alpha: blue, green, cyan, red, yellow, magenta, white
    private val colorArray = arrayListOf(
        255,
        65280,
        65535,
        16711680,
        16776960,
        16711935,
        16777215
    )

    /**
     * Splits text into coloured entries. With dazzleType 1, each character becomes its own entry.
     * Otherwise each entry holds dazzleType characters, not counting line breaks. color is a
     * comma-separated list of indices into colorArray.
     */
    private fun makeListText(
        text: String,
        dazzleType: Int,
        color: String
    ): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        // dropLastWhile removes trailing empty pieces, so "1,2," gives two indices and an empty
        // colour string gives none.
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var ja: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        var colorInt = 0
        if (dazzleType == 1) {
            var i = 0
            var k = dazzleType
            while (i < text.length) {
                ja =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val sub = text.substring(i, k)
                ja.text = sub
                // An out-of-range position or index falls back to colorArray[0]. An entry that is
                // not a number still throws from toInt.
                ja.color = if (colorInt >= 0 && colorInt < ss.size) {
                    val parseInt = ss[colorInt].toInt()
                    if (parseInt in colorArray.indices) {
                        colorArray[ss[colorInt].toInt()]
                    } else {
                        colorArray[0]
                    }
                } else {
                    colorArray[0]
                }
                list.add(ja)
                // A line-break entry does not use up a colour. For example, "a\nb" with colours
                // "3,4" makes a red and b yellow.
                colorInt += if (sub != "\n") 1 else 0
                i = k
                k += dazzleType
            }
        } else {
            var colorIndex = 0
            var i = 0
            var j = dazzleType
            while (i < text.length) {
                ja =
                    SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var text2: String
                // The final entry takes whatever characters remain, even if that is fewer than
                // dazzleType.
                if (i + dazzleType > text.length) {
                    text2 = text.substring(i, text.length)
                    i = text.length
                } else {
                    text2 = text.substring(i, j)
                    if (j < text.length) {
                        // Keep growing the segment while it is short or the next character is a line break
                        var extend = if (text2.replace("\n", "").length == dazzleType) {
                            val tempStr = text.substring(j, j + 1)
                            tempStr.endsWith("\n")
                        } else {
                            true
                        }
                        // A segment shortened by embedded line breaks keeps taking characters
                        // until it holds dazzleType characters other than line breaks. For
                        // example, dazzleType 2 and "a\nbc" give "a\nb" then "c".
                        while (extend) {
                            if (j < text.length) {
                                j++
                                text2 = text.substring(i, j)
                                extend = !(text2.replace("\n", "").length == dazzleType && !text2.endsWith("\n"))
                                if (!extend) {
                                    val tempText = text.substring(i, j - 1)
                                    if (tempText.replace("\n", "").length == dazzleType) {
                                        j -= 1
                                    }
                                    text2 = text.substring(i, j)
                                }
                            } else {
                                text2 = text.substring(i, text.length)
                                extend = false
                            }
                        }
                    }
                    i = j
                    j += dazzleType
                }
                ja.text = text2
                // Unlike the single-character branch, there is no fallback here. The colour list
                // needs at least one entry, and each entry must be a valid colorArray index.
                ja.color = colorArray[ss[colorIndex].toInt()]
                list.add(ja)
                // Once the colour list runs out, its last entry is repeated for every remaining
                // segment.
                if (colorIndex < ss.size - 1) {
                    colorIndex++
                }
            }
        }
        return list
    }

    /**
     * Each comma-separated item becomes one line with "\n" appended. An item that is itself "\n"
     * stays a blank line coloured colorArray[0]. Empty text gives an empty list.
     */
    private fun makeTextListText(
        text: String,
        color: String
    ): List<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        var newLineNum = 0// Line-break entries seen so far; they take no entry from the colour list
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var ja: SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        val array1: Array<String> =
            text.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in array1.indices) {
            ja = SendTextBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            ja.text =
                array1[i] + (if (array1[i] == "\n") "" else "\n")
            ja.color = if (array1[i] == "\n") {
                newLineNum++
                colorArray[0]
            } else {
                // Subtracting newLineNum makes the colour list index real lines only. For example,
                // "A,\n,B" with colours "3,4" makes A red and B yellow, and the blank line blue.
                colorArray[ss[i - newLineNum].toInt()]
            }
            list.add(ja)
        }
        return list
    }

    /**
     * Uses the same splitting and colouring rules as makeListText, but builds SendTemplateBean
     * entries.
     */
    private fun makeTemplateListText(
        text: String,
        dazzleType: Int,
        color: String
    ): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        var ja: SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var colorInt = 0
        if (dazzleType == 1) {
            var i = 0
            var k = dazzleType
            while (i < text.length) {
                ja =
                    SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                val sub = text.substring(i, k)
                ja.text = sub
                // There is no range fallback here. The colour list needs one valid colorArray
                // index per character that is not a line break.
                ja.color = colorArray[ss[colorInt].toInt()]
                list.add(ja)
                colorInt += if (sub != "\n") 1 else 0
                i = k
                k += dazzleType
            }
        } else {
            var colorIndex = 0
            var i = 0
            var j = dazzleType
            while (i < text.length) {
                ja =
                    SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
                var text2: String
                if (i + dazzleType > text.length) {
                    text2 = text.substring(i, text.length)
                    i = text.length
                } else {
                    text2 = text.substring(i, j)
                    if (j < text.length) {
                        // Keep growing the segment while it is short or the next character is a line break
                        var extend = if (text2.replace("\n", "").length == dazzleType) {
                            val tempStr = text.substring(j, j + 1)
                            tempStr.endsWith("\n")
                        } else {
                            true
                        }
                        while (extend) {
                            if (j < text.length) {
                                j++
                                text2 = text.substring(i, j)
                                extend = !(text2.replace("\n", "").length == dazzleType && !text2.endsWith("\n"))
                                if (!extend) {
                                    val tempText = text.substring(i, j - 1)
                                    if (tempText.replace("\n", "").length == dazzleType) {
                                        j -= 1
                                    }
                                    text2 = text.substring(i, j)
                                }
                            } else {
                                text2 = text.substring(i, text.length)
                                extend = false
                            }
                        }
                    }
                    i = j
                    j += dazzleType
                }
                ja.text = text2
                ja.color = colorArray[ss[colorIndex].toInt()]
                list.add(ja)
                if (colorIndex < ss.size - 1) {
                    colorIndex++
                }
            }
        }
        return list
    }

    /**
     * Uses the same rules as makeTextListText, but builds SendTemplateBean entries; k counts
     * line-break items the way newLineNum does there.
     */
    private fun makeTemplateListTexts(
        text: String,
        color: String
    ): List<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> {
        val list: MutableList<SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean> =
            ArrayList()
        val array: Array<String> = text.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var ja: SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean
        val ss: Array<String> =
            color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var k = 0 // line-break entries seen so far
        for (i in array.indices) {
            ja =
                SendTemplateBean.PktsProgramBean.ListRegionBean.ListItemBean.ListTextBean()
            ja.text = array[i] + (if (array[i] == "\n") "" else "\n")
            ja.color = if (array[i] == "\n") {
                k++
                colorArray[0]
            } else {
                colorArray[ss[i - k].toInt()]
            }
            list.add(ja)
        }
        return list
    }

}
