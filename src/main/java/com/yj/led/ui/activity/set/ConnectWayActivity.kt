/*
 * Lets the user switch the device link between WiFi and BLE from a two-row list, then returns to
 * MainActivity's home screen. Constant.connectWay drives both the initial checked row and
 * currentPosition: value 1 maps to the WiFi row, 2 or 3 map to the BLE row. Tapping a row other
 * than the current mode sets Constant.disConnect, writes the new mode to Constant.connectWay and
 * through Constant.setWay, and asks MainActivity to scan. Tapping the row of the current mode
 * changes nothing and passes go_scan only for the WiFi row.
 */
package com.yj.led.ui.activity.set

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseActivity
import com.yj.led.MainActivity
import com.yj.led.R
import com.yj.led.adapter.SetLanguageAdapter
import com.yj.led.bean.SetLanguageBean
import com.yj.led.utils.Constant
import com.yj.led.utils.RecycleViewDivider

class ConnectWayActivity : BaseActivity() {

    private val wayList = arrayListOf<SetLanguageBean>()
    private lateinit var languageAdapter: SetLanguageAdapter
    private var currentPosition = 0

    private val iv_base_back: ImageView get() = findViewById(R.id.iv_base_back)
    private val tv_base_title: TextView get() = findViewById(R.id.tv_base_title)
    private val rc_way: RecyclerView get() = findViewById(R.id.rc_way)

    override fun init() {
        // A value of 1 selects row 0 (WiFi); any other value, including 2 or 3, selects row 1.
        currentPosition = if (Constant.connectWay == 1) 0 else 1
        if (Constant.wifiContent)
            Constant.tempWay = Constant.connectWay
        wayList.add(SetLanguageBean(getString(R.string.wifi), Constant.connectWay == 1))
        wayList.add(SetLanguageBean(getString(R.string.ble), Constant.connectWay == 2 || Constant.connectWay == 3))
        // The adapter gets its own copy of wayList rather than the list itself.
        languageAdapter = SetLanguageAdapter(this, wayList.toMutableList(), R.layout.item_set_language_layout)
        rc_way.layoutManager = LinearLayoutManager(this)
        rc_way.addItemDecoration(RecycleViewDivider(this, RecyclerView.VERTICAL, 2, ContextCompat.getColor(this,R.color.colorLine)))
        rc_way.adapter = languageAdapter
        languageAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                var it = Intent(this@ConnectWayActivity, MainActivity::class.java)
                it.putExtra("home", true)
                currentPosition = position
                // This is true only when the tapped row differs from the current mode, with modes
                // 2 and 3 both counting as the BLE row. For example, mode 3 with row 1 tapped
                // falls to the else branch.
                if (Constant.connectWay == 1 && currentPosition != 0 || Constant.connectWay == 2 && currentPosition != 1 || Constant.connectWay == 3 && currentPosition != 1) {
                    // Inside this branch the expression is always true, so a mode change always
                    // sends go_scan=true. Mode 1 here implies row 1, and mode 2 or 3 implies row
                    // 0.
                    it.putExtra("go_scan", if (Constant.connectWay == 1 && currentPosition > 0 || (Constant.connectWay > 1 && currentPosition == 0)) true else false)
                    Constant.disConnect = true
                    // Row index plus one gives the new mode: row 0 stores 1 and row 1 stores 2, so
                    // mode 3 is never written from this screen.
                    Constant.connectWay = currentPosition + 1
                    Constant.setWay(this@ConnectWayActivity, currentPosition + 1)

                } else
                    it.putExtra("go_scan", if (currentPosition == 0)
                        true
                    else
                        false)

                startActivity(it)
                finish()
                return false
            }
        })
    }

    override fun findView() {
        iv_base_back.setOnClickListener { finish() }
        tv_base_title.text = getString(R.string.connected_way)
    }

    override fun initEvent() {
    }

    override fun getLayoutId(): Int = R.layout.activity_connect_way

}
