/*
 * Shows a three-column grid of preset phrase slots for an LED screen and lets the user fill, edit,
 * select, delete and send them. init builds speechList from string-resource arrays, picking the
 * set by Constant.isSecondSpeechShow and the stored language, and gives each slot a proId counting
 * up from startProId. refreshDate then merges saved LitePal rows for the current screen into those
 * slots by matching proId. Tapping an empty slot opens a popup of editor kinds, whose entries
 * depend on screen size through changeSize, while tapping a filled slot reopens the editor for its
 * saved type; each editor is started for a result, and every result triggers refreshDate.
 * Selection lives on each SpeechBean and drives the select-all icon and the send/delete bar
 * through checkSelectAll and checkSelect.
 */
package com.yj.led.ui.activity.set

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.AddShowAdapter
import com.yj.led.adapter.SpeechShowAdapter
import com.yj.led.bean.HomeClassifyBean
import com.yj.led.bean.LedSpeechBean
import com.yj.led.bean.LedSpeechBean2
import com.yj.led.bean.SpeechBean
import com.yj.led.bean.location_date.TemplateLocationBean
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

import org.litepal.LitePal

/**
 * Everything works on one list, speechList, whose indices are the adapter positions used by every
 * click handler, and on position, which carries the tapped empty slot from the grid into the popup
 * handler.
 */
class SpeechShowActivity : BaseActivity() {

    /**
     * Grid adapter over speechList; nullable because init builds it, so calls through it do
     * nothing before then.
     */
    private var adapter: SpeechShowAdapter? = null
    /**
     * One SpeechBean per phrase slot; index i here is adapter position i, and its proId is
     * startProId + i, the key refreshDate uses to match saved rows.
     */
    private val speechList = arrayListOf<SpeechBean>()
    /**
     * 52 phrase names, used when Constant.isSecondSpeechShow is false, giving proIds 130 to 181.
     */
    private val nameList = arrayOf(
        R.string.good_morning,
        R.string.good_evening,
        R.string.hello_girl,
        R.string.hello_boy,
        R.string.thank_you,
        R.string.very_good,
        R.string.long_time_no_see,
        R.string.you_are_welcome,
        R.string.i_love_you,
        R.string.sorry,
        R.string.turn_off_high_beams,
        R.string.keep_a_safe_distance,
        R.string.no_honking,
        R.string.civilization_travel,
        R.string.cannot_drink,
        R.string.somking_is_harmful,
        R.string.newbie_on_the_road,
        R.string.donot_play_mobile_phone,
        R.string.temporary_parking,
        R.string.waiting_for_rescue,
        R.string.front_of_the_accident,
        R.string.pay_attention_to_the_reverse,
        R.string.xiao_bao_left,
        R.string.xiao_bao_right,
        R.string.vehicle_failure,
        R.string.slow_down,
        R.string.please_give_way,
        R.string.baby_in_the_car,
        R.string.my_site,
        R.string.speak_for_yourself,
        R.string.second_brother,
        R.string.single_handsome_boy,
        R.string.single_beauty,
        R.string.very_low_key,
        R.string.no_money,
        R.string.serve_the_people,
        R.string.some_passion,
        R.string.brother_got_lost,
        R.string.i_love_china,
        R.string.charming_smile,
        R.string.new_age,
        R.string.very_cow,
        R.string.pressure,
        R.string.best_driver,
        R.string.very_lonely,
        R.string.very_handsome,
        R.string.chase_me,
        R.string.too_difficult,
        R.string.lonely_lonely_cold,
        R.string.acid,
        R.string.listen_to_me,
        R.string.stay_true_to_the_mission
    )
    /**
     * 49 phrase names, used whenever Constant.isSecondSpeechShow is true, giving proIds 130 to
     * 178.
     */
    private val secondNameList = arrayOf(
        R.string.morning,
        R.string.evening,
        R.string.hello_beauty,
        R.string.handsome_boy_hello,
        R.string.thank_you2,
        R.string.ejection_start,
        R.string.engine_full_open,
        R.string.drift_model,
        R.string.cruise_mode,
        R.string.sorry2,
        R.string.turn_off_the_high,
        R.string.keep_distance,
        R.string.no_honking2,
        R.string.jump_the_queue,
        R.string.overtake,
        R.string.turn_around,
        R.string.greenhand2,
        R.string.going_to_back2,
        R.string.temporary_parking2,
        R.string.wait_for_rescue2,
        R.string.in_front_of_the_accident2,
        R.string.help_me_to_say_thank_you2,
        R.string.xiao_bao_left2,
        R.string.xiao_bao_right,
        R.string.vehicle_failure2,
        R.string.slow_down2,
        R.string.like_you2,
        R.string.baby_in_the_car2,
        R.string.cheers2,
        R.string.launch_the_compassion2,
        R.string.angry2,
        R.string.say_hello,
        R.string.collision_will_marry2,
        R.string.positive_energy,
        R.string.to_lift_me,
        R.string.contact_me2,
        R.string.some_passion2,
        R.string.add_me_weChat,
        R.string.advertisement2,
        R.string.pregnant_woman_in_the_car,
        R.string.female_drivers,
        R.string.remind_in,
        R.string.congestion_ahead,
        R.string.school_zone2,
        R.string.comity_pedestrian,
        R.string.into_the_mountain,
        R.string.entrance_ramp2,
        R.string.into_the_tunnel,
        R.string.out_of_the
    )
    /**
     * Nine more names, added after secondNameList only when the stored language is 0 or 1; the
     * first gets proId 130 + 49 + 0 = 179 and the last 187.
     */
    private val secondNameChineseList = arrayOf(
        R.string.icy_roads2,
        R.string.stormy_weather,
        R.string.heavy_fog_weather,
        R.string.waiting_for_passengers,
        R.string.get_off_the,
        R.string.waiting_for_a_friend,
        R.string.waiting_for_the_trailer,
        R.string.air_in_the,
        R.string.accident_handling
    )
    /**
     * Base of every proId; changing it would stop saved rows from matching their slots, since
     * refreshDate joins on proId.
     */
    private var startProId = 130
    /**
     * Last rows read from the LedSpeechBean table; used only while isSecondSpeechShow is false.
     */
    private val locationList = arrayListOf<LedSpeechBean>()
    /**
     * Last rows read from the LedSpeechBean2 table; used only while isSecondSpeechShow is true.
     */
    private val locationList2 = arrayListOf<LedSpeechBean2>()
    /**
     * Index of the empty slot whose popup is open; the grid click sets it before the popup shows,
     * and the popup handler reads it to pick the proId and name to pass on.
     */
    private var position = 0
    /**
     * Language value read in init, -1 when none is stored; only 0 and 1 add the nine extra
     * phrases.
     */
    private var languageInt = -1

    /**
     * Popup of editor kinds for empty slots; init creates it after the grid listeners are set, and
     * those listeners only reach it on a click.
     */
    private lateinit var popwind: CustomPopWindow
    /**
     * Adapter for the popup grid over classifyList.
     */
    private var addShowAdapter: AddShowAdapter? = null
    /**
     * Editor kinds shown in the popup, six or five entries; the popup handler also checks its size
     * to map an index to an activity, so the list and that mapping must change together.
     */
    private var classifyList = arrayListOf<HomeClassifyBean>()
    /**
     * Delete-confirm dialog, built on the first delDialog call and reused after that.
     */
    private var mDialog: CommonDialog? = null
    /**
     * Content view of mDialog; assigned together with it on the first delDialog call, so reading
     * it earlier throws.
     */
    private lateinit var dialogView: View

    override fun getLayoutId(): Int {
        return R.layout.activity_speech_show
    }

    /**
     * Wires the title bar and the bottom bar: back finishes, the right icon works as select-all,
     * and the delete and send buttons act on the selected slots.
     */
    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.speech_show)
        // This ImageView doubles as the select-all toggle; its isSelected state is the "all
        // selected" flag.
        findViewById<ImageView>(R.id.tv_base_right).setImageResource(R.drawable.show_list_top_choose)
        findViewById<ImageView>(R.id.tv_base_right).setOnClickListener {
            // Reads the icon's old state before flipping it: an unselected icon selects every
            // slot, a selected icon clears every slot.
            for (speech in speechList) {
                speech.isSelect = !findViewById<ImageView>(R.id.tv_base_right).isSelected
            }
            adapter?.notifyDataSetChanged()
            // The flip comes after the loop so the loop above sees the previous state.
            findViewById<ImageView>(R.id.tv_base_right).isSelected = !findViewById<ImageView>(R.id.tv_base_right).isSelected
            // Only checkSelect here, since the icon state is already set directly.
            checkSelect()
        }

        findViewById<TextView>(R.id.tv_del_show).setOnClickListener {
            // Deletion is offered once at least one selected slot has saved content (non-empty
            // path); the confirm handler skips selected slots that are empty.
            var canDel = false
            for (speech in speechList) {
                if (speech.isSelect) {
                    if (speech.path != null && speech.path!!.isNotEmpty()) {
                        canDel = true
                        break
                    }
                }
            }
            if (canDel) {
                delDialog()
            } else {
                ToastUtil.showToast(this, getString(R.string.not_delete_show))
            }
        }

        findViewById<TextView>(R.id.tv_send_show).setOnClickListener {
            // Sending needs a connected device, as given by Constant.wifiContent.
            if (!Constant.wifiContent) {
                ToastUtil.showToast(this, getString(R.string.unconnected_device))
            } else {
                // Builds a comma-separated list of the saved-row ids of the selected slots; for
                // example, selected slots with ids 5 and 9 give "5,9".
                var selectShow = StringBuffer()
                var canNotSend = false
                for (speech in speechList) {
                    if (speech.isSelect) {
                        // A single selected slot without saved data blocks the whole send; no
                        // partial list is sent.
                        if (speech.data.isNullOrEmpty()) {
                            canNotSend = true
                            break
                        }
                        // The comma goes only between ids, since the buffer is empty before the
                        // first one.
                        if (selectShow.toString().isNotEmpty()) {
                            selectShow.append(",")
                        }
                        selectShow.append(speech.id)
                    }
                }
                if (canNotSend) {
                    ToastUtil.showToast(this, getString(R.string.not_editor_show))
                } else {
                    // SendShowActivity gets the id list plus speech=true; with nothing selected
                    // the id string is empty.
                    startActivity(
                        Intent(this, SendShowActivity::class.java)
                            .putExtra("ids", selectShow.toString())
                            .putExtra("speech", true)
                    )
                }
            }

        }
    }

    /**
     * Builds the slot list, the grid and the popup, then loads saved content. The slot list must
     * exist before refreshDate, which only fills slots already present.
     */
    override fun init() {
        languageInt = SharedPreferenceUtil.getInstance()[this, "language", -1] as Int
        // The same flag picks the table in refreshDate and delDialog, so the proIds built here and
        // the rows read there come from the same set.
        if (Constant.isSecondSpeechShow) {
            if (languageInt == 0 || languageInt == 1) {
                // For example, index 0 gets proId 130 and index 48 gets 178.
                for (i in 0 until secondNameList.size) {
                    speechList.add(SpeechBean(startProId + i, getString(secondNameList[i])))
                }
                // The extra names continue the count after secondNameList, so their proIds never
                // collide with it.
                for (i in 0 until secondNameChineseList.size) {
                    speechList.add(
                        SpeechBean(
                            startProId + secondNameList.size + i,
                            getString(secondNameChineseList[i])
                        )
                    )
                }
            } else {
                // Other languages get only the 49 names, proIds 130 to 178.
                for (i in 0 until secondNameList.size) {
                    speechList.add(SpeechBean(startProId + i, getString(secondNameList[i])))
                }
            }
        } else {
            for (i in 0 until nameList.size) {
                speechList.add(SpeechBean(startProId + i, getString(nameList[i])))
            }
        }
        // Three columns, scrolling vertically.
        findViewById<RecyclerView>(R.id.rc_speech).layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        adapter =
            SpeechShowAdapter(this, speechList, R.layout.item_speech_layout)
        findViewById<RecyclerView>(R.id.rc_speech).adapter = adapter
        // Tapping an item only toggles its selection; opening content is handled by the adapter's
        // separate click listener below.
        adapter?.setOnItemClickListener(ItemClickListener { posi ->
            speechList[posi].isSelect = !speechList[posi].isSelect
            adapter?.notifyItemChanged(posi)
            // Recomputes the select-all icon and the bottom bar after each toggle.
            checkSelectAll()

            false
        })
        // A second click callback from the adapter, which opens the slot. An empty path means
        // nothing is saved, so the popup of editor kinds is shown; otherwise the editor for the
        // saved type reopens with data, proId, name and speech=true.
        adapter?.setOnClickListener(SpeechShowAdapter.OnClickListener { position ->
            if (speechList[position].path.isNullOrEmpty()) {
                // Brings the popup entries in line with the current screen size before showing
                // them.
                changeSize()
                // Kept so the popup handler knows which slot to fill.
                this.position = position
                // Drops the popup below the title-bar icon, shifted 3 px up.
                popwind.showAsDropDown(findViewById<ImageView>(R.id.tv_base_right), 0, -3)
            } else {
                // Type 1 opens TextActivity, 2 PictureActivity, 3 AnimationActivity, 4 a template
                // editor, 5 GraffitiActivity, and 6 chooses by isGif; any other value does
                // nothing.
                when (speechList[position].type) {
                    1 -> {
                        startActivityForResult(
                            Intent(
                                this,
                                TextActivity::class.java
                            ).putExtra(
                                "data",
                                speechList[position].data
                            ).putExtra("id", speechList[position].proId)
                                .putExtra("name", speechList[position].name).putExtra("speech", true),
                            GO_MAKE
                        )
                    }
                    2 -> {
                        startActivityForResult(
                            Intent(this, PictureActivity::class.java).putExtra(
                                "data",
                                speechList[position].data
                            ).putExtra("id", speechList[position].proId).putExtra(
                                "name",
                                speechList[position].name
                            ).putExtra("speech", true), GO_MAKE
                        )
                    }
                    3 -> {
                        startActivityForResult(
                            Intent(
                                this,
                                AnimationActivity::class.java
                            ).putExtra(
                                "data",
                                speechList[position].data
                            ).putExtra("id", speechList[position].proId)
                                .putExtra("name", speechList[position].name).putExtra("speech", true),
                            GO_MAKE
                        )
                    }
                    // Template content is stored as JSON; its inner type from 1 to 7 picks the
                    // template editor, and the full JSON is still passed on as data.
                    4 -> {
                        var data: TemplateLocationBean =
                            Gson().fromJson(
                                speechList[position].data,
                                TemplateLocationBean::class.java
                            )
                        when (data.type) {
                            1 -> {
                                startActivityForResult(
                                    Intent(
                                        this,
                                        TemplateTopTextActivity::class.java
                                    ).putExtra(
                                        "data",
                                        speechList[position].data
                                    ).putExtra("id", speechList[position].proId).putExtra(
                                        "name",
                                        speechList[position].name
                                    ).putExtra("speech", true), GO_MAKE
                                )
                            }
                            2 -> {
                                startActivityForResult(
                                    Intent(
                                        this,
                                        TemplateBottomTextActivity::class.java
                                    ).putExtra(
                                        "data",
                                        speechList[position].data
                                    ).putExtra("id", speechList[position].proId).putExtra(
                                        "name",
                                        speechList[position].name
                                    ).putExtra("speech", true), GO_MAKE
                                )

                            }
                            3 -> {
                                startActivityForResult(
                                    Intent(
                                        this,
                                        TemplateTextActivity::class.java
                                    ).putExtra(
                                        "data",
                                        speechList[position].data
                                    ).putExtra("id", speechList[position].proId).putExtra(
                                        "name",
                                        speechList[position].name
                                    ).putExtra("speech", true), GO_MAKE
                                )
                            }
                            4 -> {
                                startActivityForResult(
                                    Intent(
                                        this,
                                        TemplateTextsActivity::class.java
                                    ).putExtra(
                                        "data",
                                        speechList[position].data
                                    ).putExtra("id", speechList[position].proId).putExtra(
                                        "name",
                                        speechList[position].name
                                    ).putExtra("speech", true), GO_MAKE
                                )
                            }
                            5 -> {
                                startActivityForResult(
                                    Intent(
                                        this,
                                        TemplateFiveActivity::class.java
                                    ).putExtra(
                                        "data",
                                        speechList[position].data
                                    ).putExtra("id", speechList[position].proId).putExtra(
                                        "name",
                                        speechList[position].name
                                    ).putExtra("speech", true), GO_MAKE
                                )
                            }
                            6 -> {
                                startActivityForResult(
                                    Intent(
                                        this,
                                        TemplateSixActivity::class.java
                                    ).putExtra(
                                        "data",
                                        speechList[position].data
                                    ).putExtra("id", speechList[position].proId).putExtra(
                                        "name",
                                        speechList[position].name
                                    ).putExtra("speech", true), GO_MAKE
                                )
                            }
                            7 -> {
                                startActivityForResult(
                                    Intent(
                                        this,
                                        TemplateSevenActivity::class.java
                                    ).putExtra(
                                        "data",
                                        speechList[position].data
                                    ).putExtra("id", speechList[position].proId).putExtra(
                                        "name",
                                        speechList[position].name
                                    ).putExtra("speech", true), GO_MAKE
                                )
                            }
                        }
                    }
                    5 -> {
                        startActivityForResult(
                            Intent(this, GraffitiActivity::class.java).putExtra(
                                "data",
                                speechList[position].data
                            ).putExtra("id", speechList[position].proId).putExtra(
                                "name",
                                speechList[position].name
                            ).putExtra("speech", true), GO_MAKE
                        )
                    }
                    // Type 6 content may be animated or still; isGif sends it to AnimationActivity
                    // or PictureActivity.
                    6 -> {
                        if (speechList[position].isGif) {
                            startActivityForResult(
                                Intent(
                                    this,
                                    AnimationActivity::class.java
                                ).putExtra(
                                    "data",
                                    speechList[position].data
                                ).putExtra("id", speechList[position].proId)
                                    .putExtra("name", speechList[position].name).putExtra("speech", true),
                                GO_MAKE
                            )
                        } else {
                            startActivityForResult(
                                Intent(this, PictureActivity::class.java).putExtra(
                                    "data",
                                    speechList[position].data
                                ).putExtra("id", speechList[position].proId).putExtra(
                                    "name",
                                    speechList[position].name
                                ).putExtra("speech", true), GO_MAKE
                            )
                        }
                    }


                }


            }
        })

        // Popup is inflated once; it fills the width and wraps its height.
        val view = LayoutInflater.from(this).inflate(R.layout.popwindow_show_list_layout, null)
        val customPopWindowBuilder = CustomPopWindow.PopupWindowBuilder(this)
        popwind = customPopWindowBuilder.setView(view).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).create()

        // Starts with all six entries; changeSize trims the list to five for small screens before
        // each show.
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
        classifyList.add(
            HomeClassifyBean(
                R.drawable.icon_show_combianation,
                R.string.home_classify_combination,
                R.color.colorG
            )
        )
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
        // The arrow in this popup layout is hidden.
        view.findViewById<ImageView>(R.id.iv_arrow).visibility = View.GONE
        addShowAdapter = AddShowAdapter(this, classifyList, R.layout.item_add_show_list_layout)
        view.findViewById<RecyclerView>(R.id.rc_pop).layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        // Spacing of 26 dp, converted to pixels.
        view.findViewById<RecyclerView>(R.id.rc_pop).addItemDecoration(AddShowItemDecoration(DensityUtils.dip2px(this@SpeechShowActivity,26f)))
        view.findViewById<RecyclerView>(R.id.rc_pop).adapter = addShowAdapter
        // Maps a popup index to an editor for the slot at position, sending only id, name and
        // speech=true and no data, since the slot is empty. With six entries index 3 is
        // combination and 4 graffiti; with five, 3 is graffiti and 4 is source. Index 5 exists
        // only with six.
        addShowAdapter!!.setOnItemClickListener(ItemClickListener { itemPositon ->
            when (itemPositon) {
                0 -> {
                    startActivityForResult(
                        Intent(this, TextActivity::class.java).putExtra(
                            "id",
                            speechList[position].proId
                        ).putExtra("name", speechList[position].name).putExtra("speech", true),
                        Companion.GO_MAKE
                    )
                }
                1 -> {

                    startActivityForResult(
                        Intent(this, PictureActivity::class.java).putExtra(
                            "id",
                            speechList[position].proId
                        ).putExtra("name", speechList[position].name).putExtra("speech", true),
                        Companion.GO_MAKE
                    )
                }
                2 -> {
                    startActivityForResult(
                        Intent(this, AnimationActivity::class.java).putExtra(
                            "id",
                            speechList[position].proId
                        ).putExtra("name", speechList[position].name).putExtra("speech", true),
                        Companion.GO_MAKE
                    )
                }
                3 -> {
                    if (classifyList.size == 6)
                        startActivityForResult(
                            Intent(this, CombinationTemplateActivity::class.java).putExtra(
                                "id",
                                speechList[position].proId
                            ).putExtra("name", speechList[position].name).putExtra("speech", true),
                            Companion.GO_MAKE
                        )
                    else
                        startActivityForResult(
                            Intent(this, GraffitiActivity::class.java).putExtra(
                                "id",
                                speechList[position].proId
                            ).putExtra("name", speechList[position].name).putExtra("speech", true),
                            Companion.GO_MAKE
                        )
                }
                4 -> {
                    if (classifyList.size == 6)
                        startActivityForResult(
                            Intent(this, GraffitiActivity::class.java).putExtra(
                                "id",
                                speechList[position].proId
                            ).putExtra("name", speechList[position].name).putExtra("speech", true),
                            Companion.GO_MAKE
                        )
                    else
                        startActivityForResult(
                            Intent(this, SourceActivity::class.java).putExtra(
                                "id",
                                speechList[position].proId
                            ).putExtra("name", speechList[position].name).putExtra("speech", true),
                            Companion.GO_MAKE
                        )
                }
                5 -> {
                    startActivityForResult(
                        Intent(this, SourceActivity::class.java).putExtra(
                            "id",
                            speechList[position].proId
                        ).putExtra("name", speechList[position].name).putExtra("speech", true),
                        Companion.GO_MAKE
                    )
                }
            }


            // Closes the popup after any choice; the editor's result refreshes the grid later.
            popwind.dissmiss()
            false
        }
        )
        // Loads saved content into the slots just built.
        refreshDate()
    }


    /**
     * Any returning editor, whatever its request or result code, triggers a reload so the grid
     * shows what was saved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshDate()
    }


    /**
     * Reads saved rows for the current screen, ordered by proId, and copies type, id, background,
     * date and isGif into each slot whose proId matches, the first matching row winning. Slots
     * with no row keep their current fields, and nothing is redrawn when no rows exist.
     */
    private fun refreshDate() {
        // Both branches are the same except for the table and the list they fill.
        if (Constant.isSecondSpeechShow) {
            locationList2.clear()
            locationList2.addAll(
                LitePal.where("screen = ?", DataSaveUtils.getScreen())
                    .order("proId").find(LedSpeechBean2::class.java)
            )
            if (locationList2.size > 0) {
                // Nested scan costs slots × rows comparisons; 58 slots and 10 rows mean up to 580.
                for (i in 0 until speechList.size) {
                    for (location in locationList2) {
                        if (speechList[i].proId == location.proId) {
                            speechList[i].type = location.type
                            speechList[i].id = location.id
                            // path comes from background; elsewhere in this class a non-empty path
                            // is what marks a slot as filled.
                            speechList[i].path = location.background
                            speechList[i].data = location.date
                            speechList[i].isGif = location.isGif
                            break
                        }
                    }
                }
                // Notifies only when rows were found; after the last row is deleted, delDialog has
                // already notified.
                adapter?.notifyDataSetChanged()
            }
        } else {
            locationList.clear()
            locationList.addAll(
                LitePal.where("screen = ?", DataSaveUtils.getScreen())
                    .order("proId").find(LedSpeechBean::class.java)
            )
            if (locationList.size > 0) {
                for (i in 0 until speechList.size) {
                    for (location in locationList) {
                        if (speechList[i].proId == location.proId) {
                            speechList[i].type = location.type
                            speechList[i].id = location.id
                            speechList[i].path = location.background
                            speechList[i].data = location.date
                            speechList[i].isGif = location.isGif
                            break
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }


    }

    /**
     * The select-all icon turns on only when the list is non-empty and every slot is selected; it
     * ends by updating the bar.
     */
    private fun checkSelectAll() {
        var checkAll = true
        if (speechList.size <= 0) {
            checkAll = false
        } else {
            for (speech in speechList) {
                if (!speech.isSelect) {
                    checkAll = false
                    break
                }
            }
        }
        findViewById<ImageView>(R.id.tv_base_right).isSelected = checkAll
        checkSelect()
    }

    /**
     * Shows the bottom send/delete bar when any slot is selected and hides it otherwise.
     */
    private fun checkSelect() {
        var check = false
        for (speech in speechList) {
            if (speech.isSelect) {
                check = true
                break
            }
        }
        if (check) {
            findViewById<LinearLayout>(R.id.ll_send_show).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_send_show).visibility = View.GONE
        }
    }

    // Screens lower than 48 px, except 160x32, get no combination entry
    private fun changeSize() {
        // For example, 128x32 falls to the else branch and gets five entries, while 160x32 and
        // 64x48 get six. Each branch rebuilds only when the size differs from the wanted one, so
        // repeated calls change nothing.
        if (Constant.screenHeight >= 48 || (Constant.screenWidth == 160 && Constant.screenHeight == 32)) {
            // A size of 5 means an earlier call trimmed the list; all six are rebuilt in the order
            // the popup handler expects.
            if (classifyList.size == 5) {
                classifyList.clear()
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
                classifyList.add(
                    HomeClassifyBean(
                        R.drawable.icon_show_combianation,
                        R.string.home_classify_combination,
                        R.color.colorG
                    )
                )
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
                // Redraws the popup grid with the new entries.
                addShowAdapter?.notifyDataSetChanged()
            }
        } else {
            // Drops only the combination entry and keeps the others in order, so index 3 becomes
            // graffiti and 4 source.
            if (Constant.screenHeight < 48 && classifyList.size == 6) {
                classifyList.clear()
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
                addShowAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Confirms and then deletes the saved content of the selected slots. The dialog and its cancel
     * handler are built once; the tip text and confirm handler are set on every call, each
     * replacing the one before.
     */
    private fun delDialog() {
        if (mDialog == null) {
            dialogView =
                LayoutInflater.from(this).inflate(R.layout.base_dialog_layout, null)
            // Width is the screen width minus 76 dp; height is 194 dp.
            mDialog = CommonDialog.Builder(this)
                .setContentView(dialogView)
                .setWidthAndHeight(
                    DensityUtils.getScreenWidth(this)
                            - DensityUtils.dip2px(
                        this,
                        76f
                    ), DensityUtils.dip2px(this, 194f)
                )
                .setCancelable(true)
                .show()
            val dialogWindow = mDialog!!.window
            dialogWindow?.setGravity(Gravity.CENTER)
            // Dims the activity behind to 60 %.
            dialogWindow?.setDimAmount(0.6f)
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).setText(getString(R.string.delette_show_tip))


            dialogView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
                mDialog!!.dismiss()
            }
        } else {
            mDialog!!.show()
        }

        dialogView.findViewById<TextView>(R.id.tv_dialog_tip).setText(getString(R.string.only_delete_location_show))

        dialogView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            // Dismisses first, then deletes.
            mDialog!!.dismiss()
            if (Constant.isSecondSpeechShow) {
                for (i in 0 until speechList.size) {
                    if (speechList[i].isSelect) {
                        // Only slots with content have a row to delete; the row is found by the id
                        // that refreshDate copied in.
                        if (speechList[i].path != null && (speechList[i].path?.length ?: 0) > 0) {
                            LitePal.delete(LedSpeechBean2::class.java, speechList[i].id)
                            // Clears the slot so it counts as empty again; proId and name stay, so
                            // the slot can be filled anew.
                            speechList[i].path = ""
                            speechList[i].data = ""
                            speechList[i].type = 0
                        }
                    }
                    // Every slot is deselected, whether it was selected or not.
                    speechList[i].isSelect = false
                }
            } else {
                for (i in 0 until speechList.size) {
                    if (speechList[i].isSelect) {
                        if (speechList[i].path != null && (speechList[i].path?.length ?: 0) > 0) {
                            LitePal.delete(LedSpeechBean::class.java, speechList[i].id)
                            speechList[i].path = ""
                            speechList[i].data = ""
                            speechList[i].type = 0
                        }
                    }
                    speechList[i].isSelect = false
                }
            }

            adapter?.notifyDataSetChanged()
            // Hides the bar and turns off select-all, since nothing is selected now.
            findViewById<LinearLayout>(R.id.ll_send_show).visibility = View.GONE
            findViewById<ImageView>(R.id.tv_base_right).isSelected = false
            // Reloads from the table; removed rows no longer match, so the cleared slots stay
            // empty.
            refreshDate()
        }
    }

    /**
     * Empty; all listeners are set in findView and init.
     */
    override fun initEvent() {


    }

    /**
     * GO_MAKE is the request code for every editor started here; its private setter keeps it
     * read-only outside this class.
     */
    companion object {
        var GO_MAKE = 24576
            private set
    }
}
