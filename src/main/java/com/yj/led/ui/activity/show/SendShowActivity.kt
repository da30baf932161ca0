package com.yj.led.ui.activity.show

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.yj.common_library.base.BaseActivity
import com.yj.common_library.commondialog.CommonDialog
import com.yj.led.MainActivity
import com.yj.led.R
import com.yj.led.adapter.SendShowAdapter
import com.yj.led.bean.LedBean
import com.yj.led.bean.LedShowBean
import com.yj.led.bean.LedSpeechBean
import com.yj.led.bean.LedSpeechBean2
import com.yj.led.bean.SendShowBean
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.bean.location_date.TemplateLocationBean
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.ui.activity.set.SpeechShowActivity
import com.yj.led.utils.Constant
import org.litepal.LitePal

class SendShowActivity : BaseActivity(), BleService.BleCallBack, BleProService.BleCallBack {

    private var closeView: View? = null
    private var mDialog: CommonDialog? = null
    var mList = ArrayList<SendShowBean>()
    var sendAdapter: SendShowAdapter? = null
    val idList = ArrayList<LedBean>()
    var sendPosition = 0
    private var sendWait = 0
    var sendSuccess = 0
    var sendFail = 0
    var totalPackage = 1
    var isSend = true
    private var bleService: BleService? = null
    private var bleProService: BleProService? = null

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleService = (service as BleService.MyBinder).service
            bleService?.setBleCallBack(this@SendShowActivity)
            // Data loading waits until the BLE service is bound and its callback is set. The UDP
            // path in init calls initData directly.
            initData()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    private val mProServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            bleProService = (service as BleProService.MyBinder).service
            bleProService?.setBleCallBack(this@SendShowActivity)
            // Same as the BLE connection: loading starts only once the pro service is bound and
            // its callback is set.
            initData()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    private val colorArray = arrayListOf(255, 65280, 65535, 16711680, 16776960, 16711935, 16777215)

    override fun getLayoutId(): Int {
        // Set here so the screen stays on for the whole send.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_send_show
    }

    override fun findView() {
        findViewById<ImageView>(R.id.iv_base_back).setOnClickListener {
            // While sending, leaving goes through closeDialog. Otherwise the screen just finishes.
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            if (isSend) {
                closeDialog(false)
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            if (isSend) {
                closeDialog(true)
            } else {
                // After sending, close returns to the speech screen if it was opened from there.
                // Otherwise it opens the main screen, passing whether this was a control send.
                if (intent.hasExtra("speech")) {
                    startActivity(Intent(this, SpeechShowActivity::class.java))
                } else {
                    startActivity(Intent(this, MainActivity::class.java)
                        .putExtra("home", true)
                        .putExtra("control", intent.hasExtra("control")))
                }
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_base_title).text = getString(R.string.send_show_detail)
    }

    override fun init() {
        sendAdapter = SendShowAdapter(this, mList, R.layout.item_send_show_detail_layout)
        findViewById<RecyclerView>(R.id.rc_send_detail).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_send_detail).adapter = sendAdapter
        // 1: UDP, 2: BLE, 3: BLE pro
        when (Constant.connectWay) {
            1 -> {
                UDPBuild.getUdpBuild().setUdpReceiveCallback2(UdpReceiveCallback(this))
                initData()
            }

            2 -> {
                bindService(Intent(this, BleService::class.java), mServiceConnection, Context.BIND_AUTO_CREATE)
            }
            3 -> {
                bindService(Intent(this, BleProService::class.java), mProServiceConnection, Context.BIND_AUTO_CREATE)
            }
        }
    }

    private fun initData() {
        // Both extras are required. The content is sent before the target list is built.
        if (intent.hasExtra("type") && intent.hasExtra("bean")) {
            val type = intent.getIntExtra("type", 0)
            val bean = intent.getStringExtra("bean")!!
            val isGif = intent.getBooleanExtra("isGif", false)
            // Defaults to 1 when absent, which falls through to sendTemplate.
            var template_type = 1
            if (intent.hasExtra("template_type")) {
                template_type = intent.getIntExtra("template_type", 1)
            }
            sendData(type, bean, isGif, template_type)
        }
        if (intent.hasExtra("ids")) {
            // Splits on commas and drops trailing empty entries, so "3,5," gives ["3","5"]. Each
            // entry is passed to toLong, so a non-numeric id throws.
            val ids = intent.getStringExtra("ids")?.split(",")?.dropLastWhile { it.isEmpty() }?.toTypedArray()!!
            if (intent.hasExtra("control")) {
                for (i in ids.indices) {
                    // Records from each source table are copied into a LedBean so sendHistory
                    // treats every source the same way.
                    val ledShowBean = LitePal.find(LedShowBean::class.java, ids[i].toLong())
                    val ledBean = LedBean()
                    ledBean.id = ledShowBean.id!!
                    ledBean.background = ledShowBean.background
                    ledBean.date = ledShowBean.date
                    ledBean.isGif = ledShowBean.isGif
                    ledBean.proId = ledShowBean.proId
                    ledBean.screen = ledShowBean.screen
                    ledBean.type = ledShowBean.type
                    idList.add(ledBean)
                    mList.add(SendShowBean(getString(R.string.name) + ledShowBean.proId, 3, 0, ledShowBean.proId))
                }
            } else if (intent.hasExtra("speech")) {
                // This flag decides which speech table the ids are looked up in.
                if (Constant.isSecondSpeechShow) {
                    for (i in ids.indices) {
                        val ledShowBean = LitePal.find(LedSpeechBean2::class.java, ids[i].toLong())
                        val ledBean = LedBean()
                        ledBean.id = ledShowBean.id!!
                        ledBean.background = ledShowBean.background
                        ledBean.date = ledShowBean.date
                        ledBean.isGif = ledShowBean.isGif
                        ledBean.proId = ledShowBean.proId
                        ledBean.screen = ledShowBean.screen
                        ledBean.type = ledShowBean.type
                        idList.add(ledBean)
                        mList.add(SendShowBean(ledShowBean.name, 3, 0, ledShowBean.proId))
                    }
                } else {
                    for (i in ids.indices) {
                        val ledShowBean = LitePal.find(LedSpeechBean::class.java, ids[i].toLong())
                        val ledBean = LedBean()
                        ledBean.id = ledShowBean.id!!
                        ledBean.background = ledShowBean.background
                        ledBean.date = ledShowBean.date
                        ledBean.isGif = ledShowBean.isGif
                        ledBean.proId = ledShowBean.proId
                        ledBean.screen = ledShowBean.screen
                        ledBean.type = ledShowBean.type
                        idList.add(ledBean)
                        mList.add(SendShowBean(ledShowBean.name, 3, 0, ledShowBean.proId))
                    }
                }
            } else {
                for (i in ids.indices) {
                    val ledBean = LitePal.find(LedBean::class.java, ids[i].toLong())
                    idList.add(ledBean)
                    mList.add(SendShowBean(getString(R.string.name) + ledBean.proId, 3, 0, ledBean.proId))
                }
            }
            // idList and mList are appended in step, so sendPosition indexes the same entry in
            // both.
            sendAdapter!!.notifyDataSetChanged()
            if (idList.size > 0) {
                // Only the entry at sendPosition is sent here.
                sendHistory(idList[sendPosition])
            }
        } else {
            // Without ids there is a single target. pro_id defaults to 1, and the row is added
            // already in state 4.
            val id = intent.getIntExtra("pro_id", 1)
            val name = if (intent.hasExtra("name")) {
                intent.getStringExtra("name")!!
            } else {
                ""
            }
            if (name.isNotEmpty()) {
                mList.add(SendShowBean(name, 4, 0, id))
            } else {
                // With no name given, the label is the name string plus the id.
                mList.add(SendShowBean(getString(R.string.name) + id, 4, 0, id))
            }
            sendAdapter!!.notifyDataSetChanged()
        }
    }

    fun sendHistory(ledBean: LedBean) {
        isSend = true
        // A template keeps its sub-type inside the stored JSON, so it is parsed out to pick the
        // template sender.
        if (ledBean.type == 4) {
            val templateLocationBean = Gson().fromJson(ledBean.date, TemplateLocationBean::class.java)
            sendData(ledBean.type, ledBean.date, ledBean.isGif, templateLocationBean.type)
        } else {
            sendData(ledBean.type, ledBean.date, ledBean.isGif)
        }
        // The row being sent is set to state 4, while queued rows start at 3.
        mList[sendPosition].state = 4
        sendAdapter!!.notifyItemChanged(sendPosition)
        // Counts the entries after the current one. With 5 ids and sendPosition 1, it shows 3
        // waiting. With none left, it shows the zero text.
        findViewById<TextView>(R.id.tv_send_wait).text = if ((idList.size-sendPosition) - 1 > 0)
            getString(R.string.wait_send) + ((idList.size-sendPosition) - 1)
        else
            getString(R.string.wait_send_article_zero)
    }

    private fun sendData(type: Int, data: String, isGif: Boolean = false, template_type: Int = 1) {
        // Type 4 is a template, split further by template_type. Type 6 goes through the GIF or
        // picture path depending on isGif.
        when (type) {
            1 -> {
                sendText(data)
            }

            2 -> {
                sendPicture(data)
            }

            3 -> {
                sendGIF(data)
            }

            5 -> {
                sendGraffiti(false, data)
            }

            4 -> {
                //模版
                when {

                    template_type == 3 -> {
                        sendTemplateText(data)
                    }

                    template_type == 4 -> {
                        sendTemplateTexts(data)
                    }

                    template_type == 5 -> {
                        sendTemplateFive(data, isGif)
                    }

                    template_type == 6 -> {
                        sendTemplateSix(data, isGif)
                    }

                    template_type == 7 -> {
                        sendTemplateSevenText(data)
                    }

                    template_type == 8 -> {
                        sendTemplateTime(data, isGif)
                    }

                    else -> {
                        sendTemplate(data, isGif, template_type)
                    }

                }
            }

            6 -> {
                //动物
                if (isGif) {
                    val animalLocationBean = Gson().fromJson(data, AnimalLocationBean::class.java)
                    sendGIF(data)
                } else {
                    sendPicture(data)
                }
            }

        }
    }

}
