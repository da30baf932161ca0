/*
 * Home screen of the LED app. It shows a carousel of material images and GIFs, a grid of tiles
 * that open the editor screens, and the link to the display device. The link uses one of three
 * ways: UDP over Wi-Fi (way 1), or one of two bound Bluetooth services (ways 2 and 3). init fills
 * both lists. The banner list is built by getRes, sometimes after the presenter has returned
 * server items that must stay at its front. A 3-second ticker then moves the carousel. Connecting
 * runs connectDialog, then search, then either the scan page or a UDP device-info packet guarded
 * by a 5.2-second timeout. Success is read from the shared Constant.wifiContent flag. EventBus
 * commands from other screens reach update, which sends them through the current way. Everything
 * registered here is released in onDestroy.
 */
package com.yj.led.ui.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brt.bluetooth.ibridge.BluetoothIBridgeDevice
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.google.gson.Gson
import com.yj.common_library.adapter.base.ItemClickListener
import com.yj.common_library.base.BaseFragment2
import com.yj.common_library.commondialog.CommonDialog
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.common_library.utils.ToastUtil
import com.yj.led.R
import com.yj.led.adapter.HomeBannerAdapter
import com.yj.led.adapter.HomeClassifyAdapter
import com.yj.led.bean.CountBean
import com.yj.led.bean.DeviceTokenBean
import com.yj.led.bean.FontManagerBeans
import com.yj.led.bean.HomeClassifyBean
import com.yj.led.bean.LoginBean
import com.yj.led.bean.MaterialBean
import com.yj.led.bean.MaterialTagBean
import com.yj.led.bean.TextBackgroundBean
import com.yj.led.bean.location_date.AnimalLocationBean
import com.yj.led.bean.location_date.PictureLocationBean
import com.yj.led.broadcast.WifiBroadcast
import com.yj.led.contract.SourceContract
import com.yj.led.eventBus.BaseEvent
import com.yj.led.eventBus.EventTag
import com.yj.led.presenter.SourcePresenter
import com.yj.led.service.BleProService
import com.yj.led.service.BleService
import com.yj.led.udp.UDPBuild
import com.yj.led.ui.activity.home.AnimationActivity
import com.yj.led.ui.activity.home.CombinationTemplateActivity
import com.yj.led.ui.activity.home.GraffitiActivity
import com.yj.led.ui.activity.home.MyLedActivity
import com.yj.led.ui.activity.home.PictureActivity
import com.yj.led.ui.activity.home.ScanAllBleActivity
import com.yj.led.ui.activity.home.SourceActivity
import com.yj.led.ui.activity.home.TextActivity
import com.yj.led.ui.activity.show.SendShowActivity
import com.yj.led.utils.CacheSourceUtil
import com.yj.led.utils.CmdUtils
import com.yj.led.utils.Constant
import com.yj.led.utils.DataSaveUtils
import com.yj.led.utils.DensityUtils
import com.yj.led.utils.LogUtils
import com.yj.led.utils.Md5Utils
import com.yj.led.utils.PacketDateUtils
import com.yj.led.utils.SortFileUtils
import com.yj.led.utils.SpacesItemDecoration
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import recycler.coverflow.RecyclerCoverFlow

class HomeFragment2 : BaseFragment2<SourceContract.Presenter>(), SourceContract.View, BleService.BleCallBack, BleProService.BleCallBack {

    companion object {
        /**
         * Shared across instances. A DISCONNECT event seen while this is true clears it and starts
         * exactly one new search.
         */
        var backFirmare = false
        const val GO_WIFI = 36867
        /**
         * Request code for ScanAllBleActivity. onActivityResult reacts only to this code when the
         * result is RESULT_OK.
         */
        const val GO_SCAN = 36868
    }
    var reSend = false
    /**
     * True only while an automatic reconnect to historyMac is pending. The first matching scan
     * result or the 20 s scan timeout clears it, so one attempt connects at most one device.
     */
    var isScan = false
    /**
     * Loaded from the "mac" preference in init. An empty value means no automatic reconnect is
     * tried.
     */
    var historyMac = ""
    /**
     * Set to 2 or 3 by whichever scan callback matched the stored MAC, or copied from
     * Constant.connectWay after the scan page returns.
     */
    var connectType = 0
    var bleService: BleService? = null
    var bleProService: BleProService? = null
    var mFirstDialog: Dialog? = null
    /**
     * Both connections are handed to bindService in bindServices. onDestroy unbinds each one only
     * when its matching service field is non-null.
     */
    private val bleConnection = BleServiceConnection(this)
    private val bleProConnection = BleProServiceConnection(this)

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_layout
    }

    override fun findView(view: View) {
        view.findViewById<ImageView>(R.id.iv_my_led).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Constant.wifiContent is the app-wide connected flag. Without a connection the
                // connect dialog opens instead of the device page.
                if(Constant.wifiContent){
                    startActivity(Intent(activity, MyLedActivity::class.java))
                }else{
                    connectDialog()
                }
            }
        })
    }

    override fun initEvent() {
        // onDestroy unregisters this, so registering here must stay paired with it.
        EventBus.getDefault().register(this)
        //监听网络的变化事件
        wifiBroadcast = WifiBroadcast()
        val filter = IntentFilter()
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        // Only WIFI_STATE_CHANGED is filtered, so the callback fires on Wi-Fi being switched on or
        // off, not on every network change.
        context.registerReceiver(wifiBroadcast, filter)
        wifiBroadcast?.setOnNetChange(object : WifiBroadcast.OnNetChange{
            override fun change() {
                // currentWifi is cleared so the SSID comparison in onResume and onHiddenChanged
                // fails next time and a new handshake or dialog follows.
                if(view.findViewById<TextView>(R.id.tv_wifi_state)!=null){
                    currentWifi=""
                    LogUtils.e(Thread.currentThread().name+"====")
                    view.findViewById<TextView>(R.id.tv_wifi_state).text = getString(R.string.unconnected)
                    view.findViewById<TextView>(R.id.tv_wifi_state).isSelected = false
                }
            }

            override fun connect() {

            }
        })
    }

    /**
     * Switches between the six-tile grid and a five-tile grid without the combination tile for
     * screens under 48 rows. The size checks make repeat calls no-ops. For example, with height 32
     * and six tiles the list drops to five, and a second call changes nothing.
     */
    internal fun changeSize(){
        if(Constant.screenHeight<48 && classifyList.size==6){
            classifyList.clear()
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_text,R.string.home_classify_text, R.color.colorBlue))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_picture,R.string.home_classify_picture, R.color.colorOrange2))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_animation,R.string.home_classify_animation, R.color.colorPink))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_graffiti,R.string.home_classify_graffiti, R.color.colorC))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_source,R.string.home_classify_source, R.color.colorP))
            classifyAdapter.notifyDataSetChanged()
        }else if(classifyList.size==5 && Constant.screenHeight>=48){
            classifyList.clear()
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_text,R.string.home_classify_text, R.color.colorBlue))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_picture,R.string.home_classify_picture, R.color.colorOrange2))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_animation,R.string.home_classify_animation, R.color.colorPink))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_combianation,R.string.home_classify_combination, R.color.colorG))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_graffiti,R.string.home_classify_graffiti, R.color.colorC))
            classifyList.add(HomeClassifyBean(R.drawable.icon_home_source,R.string.home_classify_source, R.color.colorP))
            classifyAdapter.notifyDataSetChanged()
        }

    }

    override fun init() {

        bannerAdapter = HomeBannerAdapter(context, sourceList, R.layout.item_home_banner_layout)
        view.findViewById<RecyclerCoverFlow>(R.id.banner).adapter = bannerAdapter
        // Keeps bannerPosition in step with the user's swipes, so the auto-advance continues from
        // the item now shown.
        view.findViewById<RecyclerCoverFlow>(R.id.banner).setOnItemSelectedListener {
            bannerPosition = it
        }
        bannerAdapter.setOnItemClickListener(HomeItemClickListener(this))

        //添加分类数据
        classifyList.add(HomeClassifyBean(R.drawable.icon_home_text,R.string.home_classify_text, R.color.colorBlue))
        classifyList.add(HomeClassifyBean(R.drawable.icon_home_picture,R.string.home_classify_picture, R.color.colorOrange2))
        classifyList.add(HomeClassifyBean(R.drawable.icon_home_animation,R.string.home_classify_animation, R.color.colorPink))
        classifyList.add(HomeClassifyBean(R.drawable.icon_home_combianation,R.string.home_classify_combination, R.color.colorG))
        classifyList.add(HomeClassifyBean(R.drawable.icon_home_graffiti,R.string.home_classify_graffiti, R.color.colorC))
        classifyList.add(HomeClassifyBean(R.drawable.icon_home_source,R.string.home_classify_source, R.color.colorP))

        classifyAdapter = HomeClassifyAdapter(activity, classifyList, R.layout.item_home_classsify_layout)
        view.findViewById<RecyclerView>(R.id.rc_home_list).layoutManager = GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false)

        // Item spacing of 6 dp converted to pixels for this device's density.
        val space = DensityUtils.dip2px(activity!!,6f)
        view.findViewById<RecyclerView>(R.id.rc_home_list).addItemDecoration(SpacesItemDecoration(space))
        view.findViewById<RecyclerView>(R.id.rc_home_list).adapter = classifyAdapter

        classifyAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int): Boolean {
                // At the program limit nothing is opened, only the limit toast is shown. The
                // banner click applies the same limit.
                if(DataSaveUtils.getCount()>=Constant.programNumber){
                    ToastUtil.showToast(activity, getString(R.string.more_than_max))
                }else{
                    // Positions 3 and 4 depend on the grid size because the five-tile grid lacks
                    // the combination tile and shifts later tiles up. With five tiles, position 3
                    // opens Graffiti and position 4 opens Source.
                    when(position){
                        0 -> {
                            startActivity(Intent(activity, TextActivity::class.java))
                        }
                        1 -> {
                            startActivity(Intent(activity, PictureActivity::class.java))
                        }
                        2 -> {
                            startActivity(Intent(activity, AnimationActivity::class.java))
                        }
                        3 -> {
                            if(classifyList.size==6){
                                startActivity(Intent(activity, CombinationTemplateActivity::class.java))
                            }else{
                                startActivity(
                                    Intent(
                                        activity,
                                        GraffitiActivity::class.java
                                    )
                                )
                            }
                        }
                        4 -> {
                            if(classifyList.size==6){
                                startActivity(Intent(activity, GraffitiActivity::class.java))
                            }else{
                                startActivity(
                                    Intent(
                                        activity,
                                        SourceActivity::class.java
                                    )
                                )
                            }
                        }
                        5 -> {
                            startActivity(Intent(activity, SourceActivity::class.java))
                        }
                    }
                }
                return false
            }
        })

        // Indexes 0 and 1 both give "zh" and every other index gives "other". That value becomes
        // the folder segment used by getRes and download, while the server request below uses "en"
        // for the same indexes.
        val languageIndex = SharedPreferenceUtil.getInstance().get(activity,"language", 0) as Int
        language = when(languageIndex){
            0 ->{ "zh" }
            1 ->{ "zh" }
            else ->{ "other" }
        }
        sourceList.clear()
        // When already connected, only local and bundled materials are listed. Otherwise the
        // server list is requested first, and font or fail calls getRes afterwards.
        if(Constant.wifiContent){
            getRes(true)
        }else{
            // Seconds since the epoch. The signature is derived from the same value that is sent
            // with it, so both must come from this one reading.
            val time =  System.currentTimeMillis() / 1000
            val sign = Md5Utils.getMd5(time)

            val curLang = when(languageIndex){
                0 ->{ "zh" }
                1 ->{ "zh" }
                else ->{ "en" }
            }
            presenter.getFont(sign, time, curLang, "img")
        }

        bannerPlay()
        // The way chosen in Settings (1 Wi-Fi when none was stored). For Bluetooth the services
        // are bound at once, and a stored MAC makes them scan for that device to reconnect.
        Constant.connectWay = maxOf(1, Constant.getWay(context))
        historyMac = SharedPreferenceUtil.getInstance().get(context, "mac", "") as String
        // Ways 2 and 3 are the Bluetooth services, which must be bound before any scan or send can
        // reach them.
        if (Constant.connectWay > 1) {
            isScan = historyMac.isNotEmpty()
            bindServices()
        }
    }

    private fun bindServices() {
        // BIND_AUTO_CREATE starts each service if it is not running. search calls this again with
        // the same connection objects.
        context.bindService(Intent(context, BleService::class.java), bleConnection, Context.BIND_AUTO_CREATE)
        context.bindService(Intent(context, BleProService::class.java), bleProConnection, Context.BIND_AUTO_CREATE)
    }

     /**
      * Builds a local program for a chosen material and stores it through DataSaveUtils with type
      * 6. It then opens SendShowActivity with the same JSON, pro_id and type, so the stored and
      * shown program match. GIFs use AnimalLocationBean, still pictures a PictureLocationBean with
      * fixed defaults.
      */
     internal fun sendSource(isGif: Boolean, path: String) {
        val proId = Constant.getProId(activity!!)
        if(isGif){
            val bean = AnimalLocationBean(1, path, proId)
            val result = Gson().toJson(bean)
            DataSaveUtils.saveData(result, 6, true, bean.pri_id!!,path)
            startActivity(Intent(activity!!, SendShowActivity::class.java).putExtra("bean", result).putExtra("isGif", true).putExtra("pro_id", proId).putExtra("type", 6))
        }else{
            // Defaults for a still picture: speed 10, a stay time of 3 and normal mode, with no
            // fixed or interval setting.
            val bean = PictureLocationBean()
            bean.setLeft(false)
            bean.setSpeed(10)
            bean.setFixed(0)
            bean.setInterval(0)
            bean.setModel_normal(1)
            bean.setPicture_path(path)
            bean.setTime_stay(3)
            bean.setPro_id(proId)

            val result = Gson().toJson(bean)
            DataSaveUtils.saveData(result, 6, false, bean.pro_id!!,path)
            startActivity(Intent(activity, SendShowActivity::class.java).putExtra("bean", result).putExtra("isGif", false).putExtra("pro_id", proId).putExtra("type", 6))
        }
    }

    private fun initUdp(){
        // UDP replies are routed to a callback bound to this fragment. This is redone before each
        // UDP send because other screens can install their own callback.
        UDPBuild.getUdpBuild().setUdpReceiveCallback(HomeFragmentUdpCallback(this))
    }

    private fun bannerPlay() {
        // Only one ticker may run, so any earlier subscription is disposed before a new one
        // starts.
        if(disposable!=null){
            if(!disposable!!.isDisposed)
                disposable!!.dispose()
        }
        Observable.interval(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : io.reactivex.Observer<Long>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposable=d
            }

            override fun onNext(t: Long) {
                // The list is a repeated copy, so at the last index the carousel jumps back to the
                // middle instead of wrapping to 0. With 1536 items, index 1535 is followed by 768.
                if(sourceList.size>0){
                    if(bannerPosition<sourceList.size-1){
                        bannerPosition+=1
                    }else{
                        bannerPosition = sourceList.size/2
                    }
                    view.findViewById<RecyclerCoverFlow>(R.id.banner).smoothScrollToPosition(bannerPosition)
                }

            }

            override fun onError(e: Throwable) {
            }

        })
    }

    /**
     * Builds the banner list for the current screen width. isFirst=true keeps entries already in
     * sourceList (server items) at the front, and false starts empty. Disk folders come first,
     * sorted by SortFileUtils. Bundled asset folders follow in the order holiday, advertising,
     * coldplay, pictures before GIFs.
     */
    internal fun getRes(isFirst : Boolean){
        // The width selects the resolution subfolder, so a display of another width sees a
        // different set of materials.
        source_type = Constant.screenWidth
        firstWidth = Constant.screenWidth
        if(!isFirst) sourceList.clear()
        locationFile.clear()
        //假日
        val holidayPic: File? = File(Constant.getSource(context, "${language}/picture/holiday/$source_type"))
        // listFiles returns null for a folder that does not exist yet, and ?.apply then adds
        // nothing.
        holidayPic?.listFiles()?.apply {
            locationFile.addAll(this)
        }
        val holidayGif: File? = File(Constant.getSource(context, "${language}/gif/holiday/$source_type"))
        holidayGif?.listFiles()?.apply {
            locationFile.addAll(this)
        }
        //广告
        val advertisingPic: File? = File(Constant.getSource(context, "${language}/picture/advertising/" + source_type))
        advertisingPic?.listFiles()?.apply {
            locationFile.addAll(this)
        }
        val advertisingGif: File? = File(Constant.getSource(context, "${language}/gif/advertising/" + source_type))
        advertisingGif?.listFiles()?.apply {
            locationFile.addAll(this)
        }
        //同款
        val coldplayPic: File? = File(Constant.getSource(context, "${language}/picture/coldplay/" + source_type))
        coldplayPic?.listFiles()?.apply {
            locationFile.addAll(this)
        }
        val coldplayGif: File? = File(Constant.getSource(context, "${language}/gif/coldplay/" + source_type))
        coldplayGif?.listFiles()?.apply {
            locationFile.addAll(this)
        }
        val list = SortFileUtils.getInstance().sortFile(context, locationFile, "")
        if(list!=null){
            for(i in list.indices){
                // A file counts as a GIF only by its ".gif" name ending.
                sourceList.add(TextBackgroundBean(false,list[i].name.endsWith(".gif"),list[i].absolutePath))
            }
        }

        //假日
        context.assets.list("location_res/${language}/picture/holiday/${source_type}")!!.apply {
            this.forEach {
                sourceList.add(TextBackgroundBean(false,false,"location_res/${language}/picture/holiday/${source_type}/$it"))
            }
        }
        context.assets.list("location_res/${language}/gif/holiday/${source_type}")!!.apply {
            this.forEach {
                sourceList.add(TextBackgroundBean(false,true,"location_res/${language}/gif/holiday/${source_type}/$it"))
            }
        }

        //广告
        context.assets.list("location_res/${language}/picture/advertising/${source_type}")!!.apply {
            this.forEach {
                sourceList.add(TextBackgroundBean(false,false,"location_res/${language}/picture/advertising/${source_type}/$it"))
            }
        }
        context.assets.list("location_res/${language}/gif/advertising/${source_type}")!!.apply {
            this.forEach {
                sourceList.add(TextBackgroundBean(false,true,"location_res/${language}/gif/advertising/${source_type}/$it"))
            }
        }

        //同款
        context.assets.list("location_res/${language}/picture/coldplay/${source_type}")!!.apply {
            this.forEach {
                sourceList.add(TextBackgroundBean(false,false,"location_res/${language}/picture/coldplay/${source_type}/$it"))
            }
        }
        context.assets.list("location_res/${language}/gif/coldplay/${source_type}")!!.apply {
            this.forEach {
                sourceList.add(TextBackgroundBean(false,true,"location_res/${language}/gif/coldplay/${source_type}/$it"))
            }
        }

        // Doubles the list up to ten times while it has fewer than 1500 items, which gives the
        // carousel room to scroll both ways. Example: 12 items become 24, 48 and so on up to 1536
        // after seven doublings, and the remaining passes stop because 1536 ≥ 1500.
        if(sourceList.size>0)
        for (i in 0..9){
            if(sourceList.size<1500)
                sourceList.addAll(sourceList)
        }
        bannerAdapter.notifyDataSetChanged()

        // Starting in the middle leaves the same number of copies on either side of the first
        // shown item.
        bannerPosition = sourceList.size/2
        view.findViewById<RecyclerCoverFlow>(R.id.banner).smoothScrollToPosition(bannerPosition)
    }


    override fun initPresenter() = SourcePresenter(this)

    override fun deviceToken(deviceTokenBean: DeviceTokenBean?, dev: String?) {
    }

    override fun loginFailed() {
        TODO("Not yet implemented")
    }

    override fun getTagsFailed() {
        TODO("Not yet implemented")
    }

    override fun fail(msg: String?) {
        // When the server list fails, the banner falls back to local and bundled materials only.
        sourceList.clear()
        getRes(true)
    }

    override fun resFail(msg: String?) {
    }

    override fun tokenFail(msg: String?) {
    }

    /**
     * Command type of the last outgoing packet: 0 before the device-info handshake, otherwise the
     * cmdType given to send.
     */
    var type = -1
    var isFirst = true
    /**
     * Set from the screen width when the fragment is created and refreshed at the start of each
     * getRes call.
     */
    var source_type = Constant.screenWidth

    internal fun connectDialog(){
        // The dialog is built once and then reused, so later calls only show it again. Its width
        // is the screen width minus 74 dp.
        if(mDialog==null){
            val inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_connected_device_layout, null)
            mDialog = CommonDialog.Builder(activity).setContentView(inflate,).setWidthAndHeight(DensityUtils.getScreenWidth(activity!!) - DensityUtils.dip2px(activity!!,74f), ViewGroup.LayoutParams.WRAP_CONTENT).setCancelable(true).show()
            val window = mDialog!!.window
            window?.setGravity(Gravity.CENTER)
            window?.setDimAmount(0.6f)

            inflate.findViewById<TextView>(R.id.tv_next_connect).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mDialog!!.dismiss()
                }
            })
            // The search button leaves the dialog open; only the other button dismisses it.
            inflate.findViewById<TextView>(R.id.tv_search_deice).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    search()
                }
            })
        }else{
            mDialog!!.show()
        }
    }

    /**
     * Bluetooth ways open the scan page (its RESULT_OK comes back to onActivityResult); Wi-Fi
     * sends the device-info request over UDP.
     */
    internal fun search() {
        if (Constant.connectWay > 1) {
            bindServices()
            startActivityForResult(Intent(activity, ScanAllBleActivity::class.java), GO_SCAN)
            return
        }
        // While mobile data is on, the user is asked to turn it off and no handshake is sent.
        if(isMobileEnableReflex()){
            ToastUtil.showToast(context, getString(R.string.close_gprs_to_connect_wifi))
        }else{
            setMobileDataEnabled()
            initUdp()
            if(Constant.isWifiOpened()){
                showProgressDialog("", getString(R.string.ready_to_connect))
                // type is set before sending so the reply is treated as the device-info answer.
                // time() then gives the handshake 5.2 s to set wifiContent.
                type=0
                val bs= CmdUtils.parseJson(Constant.deviceInfo,Constant.snoLength)
                UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(bs))
                time()
            }else{
                ToastUtil.showToast(activity, getString(R.string.open_wifi_to_connect))
            }
        }
    }

    fun setMobileDataEnabled(){}

    /**
     * Index into urlList for the download chain. Each finished or already-present item moves it
     * forward by one.
     */
    var downloadPosition = 0
    override fun downloadStart(position: Int) {
    }

    override fun downloadProgress(position: Int, progress: Int) {
    }

    override fun downloadSuccess(position: Int) {
    }

    override fun downloadFail(position: Int) {
    }

    private lateinit var bannerAdapter : HomeBannerAdapter
    private var bannerPosition=0
    private lateinit var classifyAdapter : HomeClassifyAdapter
    private var classifyList = ArrayList<HomeClassifyBean>()
    private var disposable : Disposable?=null
    private var wifiBroadcast: WifiBroadcast? = null
    private var locationFile = ArrayList<File>()

    var sourceList = ArrayList<TextBackgroundBean>()

    var currentWifi = ""

    private val urlList = ArrayList<FontManagerBeans>()

    private var firstWidth = 0
    var language  = "zh"

    override fun font(beansList: List<FontManagerBeans>?) {
        // Server items are added before getRes(true), which keeps them and appends local ones, so
        // the server materials lead the carousel. A path ending in "gif" marks the item as
        // animated.
        beansList!!.forEach {
            sourceList.add(TextBackgroundBean(false,it.path.endsWith("gif"),it.path,it.title,it.category))
        }
        getRes(true)
        //缓存从api里面返回的素材
        CacheSourceUtil.instance.downloadFile(beansList,language)
    }

    /**
     * Fetches urlList items one after another into the same folders getRes reads. For a path
     * ending ".png" with title "Spring", category "2" and a type other than "ani", the target is
     * <language>/picture/advertising/<width>/Spring.png. Category "1" maps to holiday and any
     * other category to coldplay.
     */
    private fun download(path:String){
        try{
            val filePath = "${urlList[downloadPosition].title}${path.substring(path.lastIndexOf("."), path.length)}"
            val category = urlList[downloadPosition].category

            val type = if("ani"!=urlList[downloadPosition].type) "picture" else "gif"
            val url = when(category){
                "1" -> {"$language/$type/holiday/${source_type}"}
                "2" -> {"$language/$type/advertising/${source_type}"}
                else ->{"$language/$type/coldplay/${source_type}"}
            }
            val targetFile = File(Constant.getSource(context, url),filePath)
            if(!targetFile.parentFile!!.exists()){
                targetFile.parentFile!!.mkdirs()
            }
            // A file already on disk is skipped and the chain moves on at once. Otherwise Glide
            // fetches the original-size file on an IO thread and copy runs on a new thread.
            if(!targetFile.exists()){
                val savePath = path
                Observable.create(object : ObservableOnSubscribe<File> {
                    @Throws(Exception::class)
                    override fun subscribe(emitter: ObservableEmitter<File>) {
                        val futureTarget = Glide.with(this@HomeFragment2).load(savePath).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        val sourceFile = futureTarget.get()
                        emitter.onNext(sourceFile)
                        emitter.onComplete()
                    }
                }).subscribeOn(Schedulers.io()).observeOn(Schedulers.newThread()).subscribe(object : Observer<File> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: File) {
                        copy(t, targetFile)
                    }

                    // An error only prints. Since only onComplete moves downloadPosition forward,
                    // the chain ends at the failing item.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onComplete() {
                        if ((downloadPosition + 1) < urlList.size) {
                            downloadPosition += 1
                            download(urlList[downloadPosition].path)
                        }
                    }
                })
            }else{
                if ((downloadPosition + 1) < urlList.size) {
                    downloadPosition+=1
                    download(urlList[downloadPosition].path)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Copies in 1 KB chunks until read returns no more bytes. Failures are printed, not thrown, so
     * the caller cannot tell a partial copy from a full one. Both streams are closed in finally.
     */
    internal fun copy(source:File, target:File) {
        var fis: FileInputStream? = null
        var fos:FileOutputStream? = null
        try {
            fis = FileInputStream(source)
            fos = FileOutputStream(target)
            val b=ByteArray(1*1024)
            try {
                var length = fis.read(b)
                while (length > 0) {
                    fos.write(b, 0, length)
                    length = fis.read(b)
                }
                fos.flush()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The label and its selected state always mirror Constant.wifiContent when visibility
        // changes.
        view.findViewById<TextView>(R.id.tv_wifi_state).text = if(Constant.wifiContent) getString(R.string.connected) else getString(R.string.unconnected)
        view.findViewById<TextView>(R.id.tv_wifi_state).isSelected = Constant.wifiContent
        if(!isHidden){
            // Acts when the SSID differs from the one last recorded or the device is not
            // connected. On the Wi-Fi way with Wi-Fi on and a new SSID, the link is marked down
            // and a handshake is sent. Every other case shows the connect dialog, including the
            // Bluetooth ways while not connected.
            if(currentWifi!=Constant.getWifiSsid(context) || !Constant.wifiContent ){
                if(Constant.connectWay == 1 && currentWifi!=Constant.getWifiSsid(context) && Constant.isWifiOpened()){
                    setMobileDataEnabled()
                    Constant.wifiContent = false
                    view.findViewById<TextView>(R.id.tv_wifi_state).text = if(Constant.wifiContent) getString(R.string.connected) else getString(R.string.unconnected)
                    view.findViewById<TextView>(R.id.tv_wifi_state).isSelected = Constant.wifiContent
                    initUdp()
                    showProgressDialog("", getString(R.string.ready_to_connect))
                    val bs = CmdUtils.parseJson(Constant.deviceInfo,Constant.snoLength)
                    UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(bs))
                    type = 0
                    isFirst = false
                    time()
                }else{
                    connectDialog()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Same check as onHiddenChanged, run each time the fragment comes back to the front.
        view.findViewById<TextView>(R.id.tv_wifi_state).text = if(Constant.wifiContent) getString(R.string.connected) else getString(R.string.unconnected)
        view.findViewById<TextView>(R.id.tv_wifi_state).isSelected = Constant.wifiContent
        if(!isHidden){
            if(currentWifi!=Constant.getWifiSsid(context) || !Constant.wifiContent ){
                if(Constant.connectWay == 1 && currentWifi!=Constant.getWifiSsid(context) && Constant.isWifiOpened()){
                    setMobileDataEnabled()
                    Constant.wifiContent = false
                    view.findViewById<TextView>(R.id.tv_wifi_state).text = if(Constant.wifiContent) getString(R.string.connected) else getString(R.string.unconnected)
                    view.findViewById<TextView>(R.id.tv_wifi_state).isSelected = Constant.wifiContent
                    initUdp()
                    showProgressDialog("", getString(R.string.ready_to_connect))
                    val bs = CmdUtils.parseJson(Constant.deviceInfo,Constant.snoLength)
                    UDPBuild.getUdpBuild().sendMessage2(PacketDateUtils.toPacket(bs))
                    type = 0
                    isFirst = false
                    time()
                }else{
                    connectDialog()
                }
            }
        }
    }

    override fun showCounts(countBeans: List<CountBean>?) {
        TODO("Not yet implemented")
    }

    override fun showTags(materialTagBeans: List<MaterialTagBean>?) {
        TODO("Not yet implemented")
    }

    /**
     * The server's materials lead the banner, followed by the local and bundled ones.
     */
    override fun showMaterials(materialBeans: List<MaterialBean>?) {
        // Clearing first means that, after getRes(true), the list is the server items followed by
        // the local and bundled ones, with no leftovers from before.
        sourceList.clear()
        materialBeans?.forEach { sourceList.add(TextBackgroundBean(false, it.isGif, it.url)) }
        getRes(true)
    }

    override fun storeLoginInfo(loginBean: LoginBean?) {
        TODO("Not yet implemented")
    }

    override fun getMaterialsFailed() {
    }

    /**
     * Releases in one place everything started here: the Wi-Fi receiver, the banner ticker, the
     * handshake timeout, the scan timeout, the EventBus registration and both service bindings.
     */
    override fun onDestroy() {
        wifiBroadcast?.apply { this@HomeFragment2.activity!!.unregisterReceiver(this) }
        disposable?.apply { if(!this.isDisposed) this.dispose() }
        mDisposable?.dispose()
        mDisposable = null
        cancelScanTime()
        EventBus.getDefault().unregister(this)
        if (bleService != null) context.unbindService(bleConnection)
        if (bleProService != null) context.unbindService(bleProConnection)
        super.onDestroy()
    }

    var mDisposable : Disposable ?= null
    var mDialog : CommonDialog? = null
    internal fun time(){
        // A non-null mDisposable means a timeout is already pending, so repeated calls do not
        // stack timers.
        if(mDisposable==null){
            Observable.timer(5200,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long>{
                override fun onSubscribe(disposable: Disposable) {
                    mDisposable = disposable
                }

                override fun onNext(aLong: Long) {
                    // Disposes its own subscription and clears mDisposable so the next time() call
                    // can arm a fresh timer.
                    if(mDisposable!=null && !mDisposable!!.isDisposed){
                        mDisposable!!.dispose()
                        mDisposable=null
                    }
                    // If no reply has set wifiContent within 5.2 s, UDP sending stops, the failure
                    // is shown and the connect dialog reopens.
                    if(!Constant.wifiContent){
                        UDPBuild.getUdpBuild().cancelSend()
                        ToastUtil.showToast(context, getString(R.string.connect_fail))
                        hideProgressDialog()
                        connectDialog()
                    }
                }

                override fun onError(throwable: Throwable) {
                    if(mDisposable!=null && !mDisposable!!.isDisposed){
                        mDisposable!!.dispose()
                        mDisposable=null
                    }
                    if(!Constant.wifiContent){
                        UDPBuild.getUdpBuild().cancelSend()
                        ToastUtil.showToast(context, getString(R.string.connect_fail))
                        hideProgressDialog()
                        connectDialog()
                    }
                }

                override fun onComplete() {
                    if(mDisposable!=null && !mDisposable!!.isDisposed){
                        mDisposable!!.dispose()
                        mDisposable=null
                    }
                    if(!Constant.wifiContent){
                        UDPBuild.getUdpBuild().cancelSend()
                        ToastUtil.showToast(context!!, getString(R.string.connect_fail))
                        hideProgressDialog()
                        connectDialog()
                    }
                }
            })
        }
    }

    /**
     * Reads the mobile-data setting through the hidden getMobileDataEnabled method of
     * ConnectivityManager. Any reflection failure leaves the result false, so search then goes
     * ahead as if mobile data were off.
     */
    fun isMobileEnableReflex(): Boolean {
        var iRet = false
        try {
            val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = false
            iRet = method.invoke(manager) as Boolean
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return iRet
    }

    /**
     * The command hub: other screens post device commands, which go out through the current way;
     * BleDataTask handles each reply by type. The one-argument BaseEvent(EventTag.DISCONNECT)
     * carries its code in t: the firmware screens ask for a fresh connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(event: BaseEvent<Any>) {
        when (event.tag) {
            EventTag.CLEAN_SHOW -> send(event.t as String, 3)
            // An Int brightness is turned into a command string by Constant.setLight_2, and any
            // other value must already be that string.
            EventTag.UPDATE_LIGHT -> send(if (event.t is Int) Constant.setLight_2(event.t) else event.t as String, 5)
            EventTag.GO_SCAN, EventTag.GO_TO_SCAN -> {
                // Any live link is dropped first (only if Constant.disConnect is set), then a new
                // connection is started through the current way.
                disConnect()
                search()
            }
            EventTag.SEND_COMMON_CMD -> send(event.t as String, event.type)
            // Events whose tag is 0 carry their code in t, and only DISCONNECT is handled here.
            0 -> if (event.t == EventTag.DISCONNECT) {
                disConnect()
                if (backFirmare) {
                    backFirmare = false
                    search()
                }
            }
        }
    }

    /**
     * Other screens take over the transports' callbacks, so they are claimed back before sending.
     */
    private fun send(json: String, cmdType: Int) {
        // Recorded before sending so the reply is handled as this command type.
        type = cmdType
        val bytes = PacketDateUtils.toPacket(CmdUtils.parseJson(json, Constant.snoLength))
        // Ways other than 1, 2 or 3, or a service that is not bound, send nothing.
        when (Constant.connectWay) {
            1 -> {
                initUdp()
                UDPBuild.getUdpBuild().sendMessage2(bytes)
            }
            2 -> bleService?.apply { setBleCallBack(this@HomeFragment2) }?.sendAllData(bytes)
            3 -> bleProService?.apply { setBleCallBack(this@HomeFragment2) }?.sendAllData(bytes)
        }
    }

    /**
     * Runs only when a screen set Constant.disConnect (way changed, firmware written).
     */
    private fun disConnect() {
        // The flag is consumed here, so a second event without a fresh flag leaves the link alone.
        if (!Constant.disConnect) return
        Constant.disConnect = false
        Constant.wifiContent = false
        currentWifi = ""
        bleProService?.disconnect()
        // Both static device fields on ScanAllBleActivity are cleared, and the FastBle device is
        // disconnected through BleManager.
        ScanAllBleActivity.bleDevice2?.let { BleManager.getInstance().disconnect(it) }
        ScanAllBleActivity.bleDevice = null
        ScanAllBleActivity.bleDevice2 = null
        view.findViewById<TextView>(R.id.tv_wifi_state).text = getString(R.string.unconnected)
        view.findViewById<TextView>(R.id.tv_wifi_state).isSelected = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scan page connected a device and set the way; the handshake goes out through it.
        if (requestCode == GO_SCAN && resultCode == Activity.RESULT_OK) {
            bleService?.setBleCallBack(this)
            bleProService?.setBleCallBack(this)
            connectType = Constant.connectWay
            // Runs on the main thread here, the same work that connectSuccess posts from a service
            // callback.
            ConnectSuccessRunnable(this).run()
        }
    }

    fun disFirstDialog() {
        mFirstDialog?.dismiss()
    }

    private var scanDisposable: Disposable? = null

    /**
     * One scan timeout at a time: after 20 s without a connection the scans stop and the connect
     * dialog opens again.
     */
    internal fun scanTime() {
        // Clearing scanDisposable inside the callback lets a later scanTime arm a new timeout.
        if (scanDisposable == null) {
            scanDisposable = Observable.timer(20, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                scanDisposable = null
                // When nothing connected within 20 s, both services stop scanning, the automatic
                // reconnect is dropped and the dialog returns.
                if (!Constant.wifiContent) {
                    isScan = false
                    bleService?.stopScan()
                    bleProService?.stopScan()
                    hideProgressDialog()
                    connectDialog()
                }
            }
        }
    }

    internal fun cancelScanTime() {
        // Called on a failed connect and on destroy, so the 20 s timeout cannot reopen the dialog
        // after either.
        scanDisposable?.dispose()
        scanDisposable = null
    }

    override fun scanStarted() {
        // Service callbacks are moved to the UI thread. When the fragment is detached, activity is
        // null and the callback is dropped.
        activity?.runOnUiThread(ScanStartedRunnable(this))
    }

    // While reconnecting, the device with the stored MAC is connected as soon as a scan finds it.
    override fun onScanning(bleDevice: BleDevice?, rssi: Int) {
        // Each result from the bleService scan is compared with the stored MAC. The first match
        // stops both scans and connects through bleService with connectType 2.
        if (isScan && bleDevice?.mac == historyMac) {
            isScan = false
            bleService?.stopScan()
            bleProService?.stopScan()
            connectType = 2
            ScanAllBleActivity.bleDevice2 = bleDevice
            bleService?.connectBle(bleDevice)
        }
    }

    override fun onScanning(device: BluetoothIBridgeDevice?, rssi: Int) {
        // Same match for the bleProService scan, which compares deviceAddress and connects through
        // bleProService with connectType 3.
        if (isScan && device?.deviceAddress == historyMac) {
            isScan = false
            bleService?.stopScan()
            bleProService?.stopScan()
            connectType = 3
            ScanAllBleActivity.bleDevice = device
            bleProService?.connectBle(device)
        }
    }

    override fun startConnect() {
    }

    override fun connectSuccess() {
        activity?.runOnUiThread(ConnectSuccessRunnable(this))
    }

    override fun connectFail() {
        // Cancels the scan timeout so the dialog is not opened twice for the same attempt.
        activity?.runOnUiThread {
            cancelScanTime()
            hideProgressDialog()
            connectDialog()
        }
    }

    override fun disConnected() {
        activity?.runOnUiThread {
            // Only the flag and label change; the connect dialog is not reopened here.
            Constant.wifiContent = false
            view.findViewById<TextView>(R.id.tv_wifi_state).text = getString(R.string.unconnected)
            view.findViewById<TextView>(R.id.tv_wifi_state).isSelected = false
        }
    }

    override fun bleData(data: String, size: Int) {
        // Each reply is handled by a BleDataTask on the UI thread; size is not used.
        activity?.runOnUiThread(BleDataTask(this, data))
    }

    override fun sendFail() {
    }

    override fun stateToken(state: Int) {
        // States 3 and 4 each show their own message, and every other state is ignored.
        when (state) {
            3 -> ToastUtil.showToast2(context, getString(R.string.illegal_license))
            4 -> ToastUtil.showToast2(context, getString(R.string.trial_date))
        }
    }
}
