/*
 * Holds the shared connection state for the LED device and builds the JSON command strings that
 * are sent to it. The init block fills in defaults and reads the saved screen size and device type
 * through LedApplication.appContext, so that context must exist before Constant is first touched.
 * Most builders insert dev_id and sno into string templates at call time, so callers must set
 * those fields before building commands. Properties declared with a plain val initializer keep the
 * values from initialisation instead. Program builders pick an info_animate fragment from the
 * scroll choice and wrap it in a pkts_program body with an id_pro that differs per builder.
 */
package com.yj.led.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.yj.common_library.utils.SharedPreferenceUtil
import com.yj.led.LedApplication
import com.yj.led.bean.DazzleBean
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object Constant {

    /**
     * These are var strings, so they can be replaced at run time, and nothing in this object reads
     * them.
     */
    var SERVICEUUID = "0000fff0-0000-1000-8000-00805f9b34fb"
    var WRITE_ATTRIBUTE = "0000fff2-0000-1000-8000-00805f9b34fb"
    var READ_ATTRIBUTE = "0000fff1-0000-1000-8000-00805f9b34fb"

    /**
     * Set once in init to the external storage root plus /LED. log is a File for that same
     * directory, not a file inside it.
     */
    val filePath: String
    lateinit var log: File


    var md5_key = "YOUR_MD5_KEY"
        private set


    /**
     * Nearly every command builder reads dev_id and sno at call time. An empty dev_id yields
     * "ids_dev":"".
     */
    var dev_id = ""
    var cid = ""//连接是否成功的返回值
    var dev_type = ""
    var dev_model = ""
    var refreShow = false

    /**
     * Most commands insert sno without quotes, so it must stay numeric text. snoLength also parses
     * it as a Long.
     */
    var sno = ""
    /**
     * init sets screenWidth and screenHeight from the saved width and height preferences, or 64
     * when none is stored. The text program builders send them as the program's width and height.
     */
    var screenWidth = 0
    var screenHeight = 0

    var typeColor = 0

    /**
     * Readable everywhere but settable only inside this object. init assigns the same text as the
     * initializer.
     */
    var deviceInfo = "{\"cmd\":{\"get\":\"dev_info\"}}"
        private set

    var bleName = ""


    var light = 1

    /**
     * Like writeNum, writeFscNum and sendInterval, this can be set only within this object. init
     * reassigns the same value.
     */
    var programNumber = 60
        private set

    var writeNum = 120
        private set

    var writeFscNum = 180
        private set

    var sendInterval = 5
        private set

    /**
     * init sets this to true when the saved dev_type preference contains CXB5. Changing the
     * dev_type field later does not update it.
     */
    var isCircleDevice = false

    /**
     * Property initializers and this block run in source order. Fields declared below, such as
     * isConnected, hiddenTime and delShow, are therefore initialised after it.
     */
    init {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        filePath = externalStorageDirectory.absolutePath + "/LED"
        log = File(filePath)
        md5_key = "YOUR_MD5_KEY"
        dev_id = ""
        cid = ""
        dev_type = ""
        dev_model = "gy"

        refreShow = true
        sno = "4294901761"
        // The cast throws ClassCastException if the stored value is not an Int.
        // LedApplication.appContext must already be set when Constant is first accessed.
        screenWidth = SharedPreferenceUtil.getInstance().get(LedApplication.appContext, "width", 64) as Int
        screenHeight =
            SharedPreferenceUtil.getInstance().get(LedApplication.appContext, "height", 64) as Int

        typeColor = 3

        //查询设备信息:deviceInfo
        deviceInfo = "{\"cmd\":{\"get\":\"dev_info\"}}"
        //蓝牙名称：bleName
        bleName = ""


        light = 1

        programNumber = 60


        writeNum = 120
        writeFscNum = 180


        sendInterval = 5

        // This is empty when nothing is saved, which leaves isCircleDevice false.
        val devType =
            SharedPreferenceUtil.getInstance().get(LedApplication.appContext, "dev_type", "") as String
        if (devType.contains("CXB5")) {
            isCircleDevice = true
        }
    }


    fun setIsConnected(value: Boolean) {
        isConnected = value
    }

    /** Versions compare by their runs of digits, as numbers: "V2.10.0#V10" is at least "V2.7.7#V10". */
    fun versionAtLeast(version: String, min: String): Boolean {
        // Each run of digits becomes a Long. A run too long for Long becomes Long.MAX_VALUE
        // instead of failing.
        val a = Regex("\\d+").findAll(version).map { it.value.toLongOrNull() ?: Long.MAX_VALUE }.toList()
        val b = Regex("\\d+").findAll(min).map { it.value.toLongOrNull() ?: Long.MAX_VALUE }.toList()
        // Missing runs count as 0, so "1.2" against "1.2.0" compares [1,2,0] with [1,2,0] and
        // returns true. A version with no digits against "1" compares 0 with 1 and returns false.
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0L }
            val y = b.getOrElse(i) { 0L }
            // The first run that differs decides the result. Equal versions fall through to true.
            if (x != y) return x > y
        }
        return true
    }


    /**
     * This is a getter, so it checks the current dev_type on every read. The getters for rotate,
     * hiddenMin and flicker below also rebuild their strings each time, so they pick up the
     * current dev_id and sno.
     */
    val isSecondSpeechShow get() = dev_type.contains("BTVOICE2")

    //设置旋转
    fun setRotate(rotate: Int) =
        "{\"cmd\":{\"rotate\":$rotate},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    //获取旋转
    val rotate get() = "{\"cmd\":{\"get\":\"rotate\"},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    //获取隐身时间
    val hiddenMin get() = "{\"cmd\":{\"get\":\"bluetooth\"},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    //获取闪烁
    val flicker get() = "{\"cmd\":{\"get\":\"pgm_flicker\"},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    //设置闪烁
    fun setFlicker(count: Int, time: Int) =
        "{\"cmd\":{\"pgm_flicker\":{\"type\":0,\"count_pgm\":$count,\"time\":$time}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    //设置隐身时间
    fun setHiddenMin(min: Int) =
        "{\"cmd\":{\"bluetooth\":{\"type\":0,\"val\":$min}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    //设置定时
    fun setTiming(time: String) =
        "{\"cmd\":{\"timing\":\"$time\"}}"

    //同步系统时间
    fun systemTime(): String {
        // Uses the default locale and time zone, and HH gives 24-hour time. The result is a bare
        // timestamp, not a JSON command.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
    }

    /*开关机*/
    fun controlSwitch(open: Boolean): String {
        // type 1 turns the screen on and type 0 turns it off. Both commands carry the current
        // dev_id and sno.
        return if (open) {
            "{\"cmd\":{\"power\":{\"type\":1}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"
        } else {
            "{\"cmd\":{\"power\":{\"type\":0}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"
        }
    }

    /*控制上方节目显示*/
    fun switchShow(values: Int): String {
        // Sends dispatch type 0 with values as the play value. switchShowId uses type 1 with a
        // program id instead.
        return "{\"cmd\":{\"dispatch\":{\"type\":0,\"value\":$values}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"
    }

    /*根据节目id固定显示节目*/
    fun switchShowId(values: Int): String {
        // Unlike switchShow, this picks one program by id, and play_fixed_time is always 32767.
        return "{\"cmd\":{\"dispatch\":{\"type\":1,\"id_pro\":$values,\"play_fixed_time\":32767}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"
    }

    /*获取主界面节目放映状态*/
    fun shufflingState() = "{\"cmd\":{\"get\":\"show_dev\"},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    /*设置屏幕放映状态*/
    fun switchShuffling(values: Int): String {
        // Sets show_dev directly. shufflingState reads the same key back.
        return "{\"cmd\":{\"show_dev\":$values},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"
    }

    /*设置主界面放映状态*/
    fun switchShowShuffling(values: Int): String {
        // Has the same shape as switchShow but with ignore_pgm_cmd 1 and value 1 fixed.
        val cmd =
            "{\"cmd\":{\"dispatch\":{\"type\":0,\"ignore_pgm_cmd\":1,\"value\":1}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"
        LogUtils.e("cmd: $cmd")
        return cmd
    }

    /**
     * Written both through setIsConnected and by direct assignment.
     */
    var isConnected = false
    var hiddenTime = 0

    /*
    *发送升级指令
    * */
    fun checkFirmware(model: String, checkSum: String, path: String): String {
        // checkSum goes in without quotes, so it must already be valid JSON number text. model and
        // path are placed between quotes as given. sno comes before cmd here, and there is no
        // ids_dev.
        return "{\"sno\":$sno,\"cmd\":{\"upgrade\":{\"model\":\"$model\",\"checksum\":$checkSum,\"path\":\"$path\"}}}"
    }

    /*
    * 指定id删除节目
    * */
    fun deleteControl(list: List<Int>): String {
        // Gson renders the list as a JSON array. For example, [3, 5] gives
        // {"cmd":{"delete":{"del_ids":[3,5]}}}, and an empty list gives del_ids []. No ids_dev or
        // sno is added.
        return "{\"cmd\":{\"delete\":{\"del_ids\":${Gson().toJson(list)}}}}"
    }

    fun getCacheDir(context: Context): String {
        // When externalCacheDir is null, the template produces the text "null/LED".
        return "${context.externalCacheDir?.absolutePath}/LED"
    }


    fun getSource(context: Context, path: String): String {
        // The !! throws NullPointerException when external cache storage is unavailable. The path
        // sits under .res inside the same LED folder that getCacheDir names.
        return "${context.externalCacheDir!!.path}/LED/.res/$path"
    }

    //固定值查询
    fun getScreen(id: String) = "{\"cmd\":{\"get\":\"param_dev\"},\"ids_dev\":\"$id\",\"sno\":2}"

    //固定值亮度
    fun setLight_2(lightValue: Int):String {
        // value_fix carries lightValue as given, with no range check here.
        return "{\"cmd\":{\"light\":{\"type\":0,\"value_fix\":$lightValue}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    }
    var connectWay = 0
    var tempWay = 0

    var disConnect = false

    var wifiContent = false

    fun getProId(context: Context): Int = DataSaveUtils.getMinId()

    fun getShowProId(): Int = DataSaveUtils.getShowMinId()

    // A property form some Kotlin callers use for getShowProId() (its JVM getter name is taken).
    @get:JvmName("showProIdValue") val showProId get() = getShowProId()

    var shouldWarn = true

    /**
     * Parses sno as a Long, adds one and narrows to Int, which keeps only the low 32 bits. A
     * non-numeric sno throws NumberFormatException.
     */
    val snoLength: Int
        get() = (sno.toLong() + 1L).toInt()


    /**
     * Built once while the object initialises, after the init block. It therefore holds dev_id and
     * sno as init left them, and later changes to those fields do not reach it or the vals that
     * follow. The getter properties above behave differently.
     */
    val delShow =
        "{\"cmd\":{\"delete\":{\"del_all\":1}},\"ids_dev\":\"${dev_id}\",\"sno\":$sno}"
    val getLight =
        "{\"cmd\":{\"get\":\"light\"},\"ids_dev\":\"${dev_id}\",\"sno\":$sno}"
    val getScreen =
        "{\"cmd\":{\"get\":\"param_dev\"},\"ids_dev\":\"${dev_id}\",\"sno\":$sno}"
    /**
     * Carries neither ids_dev nor sno.
     */
    val getPassword = "{\"cmd\":{\"get\":\"param_wifi\"}}"

    val switchState =
        "{\"cmd\":{\"get\":\"power\"},\"ids_dev\":\"${dev_id}\",\"sno\":$sno}"

    fun getWifiSsid(context: Context): String {

        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Connection info is read before the permission check, but nothing from it is returned
        // unless the permission is granted.
        val info = wifiManager.connectionInfo
        var wifiName: String = info.ssid
        val netId = info.networkId

        // Returns an empty string when fine location permission is not granted.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return ""
        }

        // When a configured network has the current networkId, its SSID replaces the one from
        // connectionInfo. A null list keeps the first value.
        val list = wifiManager.configuredNetworks
        if (list != null) {
            for (net in list) {
                if (net.networkId == netId) {
                    wifiName = net.SSID
                    break
                }
            }
        }
        // Android reports SSIDs wrapped in double quotes. An SSID reported as "Home", quotes
        // included, comes back as Home.
        if (wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
            wifiName = wifiName.substring(startIndex = 1, endIndex = wifiName.length - 1)
        }
        return wifiName
    }

    fun hexToByte(hex: String): ByteArray {
        // Output length is hex.length / 2, so an odd final character is ignored. For example,
        // "0AFF" gives 0x0A and then 0xFF, which is stored as -1.
        val byteArray = ByteArray(hex.length / 2)
        var k = 0
        var i = 0
        while (i < byteArray.size) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            // toInt(16) throws NumberFormatException on a non-hex character. Each byte is the high
            // digit times 16 plus the low digit.
            var high = hex.substring(k, k + 1).toInt(16)
            var low = hex.substring(k + 1, k + 2).toInt(16)
            byteArray[i] = (high * 16 + low).toByte()
            k += 2
            i++
        }
        return byteArray
    }

    fun byte2hex(b: ByteArray?, length: Int): String {
        var hs = ""
        var stmp = ""
        // A null array throws IllegalArgumentException before any conversion.
        if (b == null) {
            throw IllegalArgumentException("Argument b ( byte array ) is null! ")
        } else {
            // length must not exceed b.size, or b[n] throws ArrayIndexOutOfBoundsException. A
            // length of 0 gives an empty string.
            for (n in 0 until length) {
                // Masking with 0xFF maps a negative byte into 0..255, so -1 gives ff rather than a
                // sign-extended value.
                stmp = Integer.toHexString(b[n].toInt() and 0xFF)
                // Single digits get a leading zero, so 0x0A gives 0a. The bytes {0x0A, -1} with
                // length 2 end as 0AFF after uppercasing.
                hs += if (stmp.length == 1) "0$stmp" else stmp
            }
        }
        return hs.uppercase()
    }

    fun pictureConfig(
        isLeft: Boolean,
        zip_data: String,
        time_stay: Int,
        speed: Int,
        fixed_value: Int,
        interval_size: Int,
        model_normal: Int
    ): String {
        // With isLeft, the item scrolls continuously left and only speed is sent. Otherwise
        // time_stay, interval_size and model_normal are sent as well. Every program builder below
        // makes the same choice.
        val info =
            if (isLeft) {
                "\"model_continue\": \"left\",\"speed\": $speed"
            } else {
                "\"speed\": $speed,\"time_stay\": $time_stay,\"interval_size\": $interval_size,\"model_normal\": $model_normal"
            }
        // Size is fixed at 64 by 64 and id_pro at 19, whatever screenWidth and screenHeight hold.
        // zip_data is placed inside quotes.
        return "{\"sno\":65545,\"ids_dev\":\"$dev_id\",\"pkts_program\":{\"id_pro\":19,\"property_pro\":{\"type_pro\":0,\"time_sync_ex\":0,\"width\":64,\"height\":64,\"gray\":4,\"time_sync\":3,\"type_color\":3,\"play_loop\":1},\"data_save\":0,\"list_region\":[{\"info_pos\":{\"y\":0,\"x\":0,\"w\":64,\"h\":64},\"data_save\":0,\"list_item\":[{\"info_animate\":{$info},\"zip_bmp\":\"$zip_data\",\"info_border\": {\"type\": \"fixed\",\"fixed_value\": $fixed_value},\"type_item\":\"graphic\"}]}]}}"
    }

    fun sendPicture(zip_data: String): String {
        // zip_data is inserted without quotes, so the caller passes a complete JSON value. This
        // body has no pkts_program wrapper and no ids_dev.
        return "{\"id_pro\": 18,\"sno\": 1,\"property_pro\": {\"width\": 64,\"height\": 64,\"type_color\": 3,\"gray\": 4,\"type_pro\": 0,\"play_loop\": 1},\"list_region\": [{\"info_pos\": {\"x\": 0,\"y\": 0,\"w\": 64,\"h\": 64},\"list_item\": [{\"info_animate\": {\"model_normal\": 1,\"speed\": 10,\"time_stay\": 3},\"type_item\": \"graphic\",\"zip_bmp\": $zip_data}]}]}"
    }

    /**
     * font and the align strings are inserted without escaping, so a quote or backslash in
     * them breaks the JSON. sno here is the string "7", while most commands send sno as a number.
     */
    fun sendText(
        text: String,
        color: Int,
        fontSize: Int,
        isLeft: Boolean,
        speed: Int,
        time_stay: Int,
        interval_size: Int,
        font: String,
        align_horizontal: String,
        align_vertical: String,
        fixed_value: Int,
        rotate: Int,
        type_bg: Int,
        model_normal: Int
    ): String {


        val info =
            if (isLeft) {
                "\"model_continue\": \"left\",\"speed\": $speed"
            } else {
                "\"speed\": $speed,\"time_stay\": $time_stay,\"interval_size\": $interval_size,\"model_normal\": $model_normal"
            }

        // Gson with HTML escaping off encodes text as a JSON string literal and keeps characters
        // such as < and = as they are. Width and height come from the saved screen size, and
        // id_pro is 17.
        return "{\"sno\": \"7\",\"pkts_program\": {\"property_pro\": {\"height\": $screenHeight,\"width\": $screenWidth,\"type_color\": 3,\"type_bg\": $type_bg},\"list_region\": [{\"list_item\": [{\"type_item\": \"text_pic\",\"rotate\": $rotate,\"info_border\": {\"type\": \"fixed\",\"fixed_value\": $fixed_value},\"info_animate\": {$info},\"text\": ${GsonBuilder().disableHtmlEscaping().create().toJson(text)},\"color\":$color,\"size\":$fontSize ,\"font\":\"$font\",\"align_horizontal\":\"$align_horizontal\",\"align_vertical\":\"$align_vertical\"}]}],\"id_pro\": 17},\"id_dev\": \"$dev_id\"}"


    }

    fun sendTextWithBackGround(
        text: String,
        color: Int,
        fontSize: Int,
        isLeft: Boolean,
        speed: Int,
        time_stay: Int,
        interval_size: Int,
        font: String,
        align_horizontal: String,
        align_vertical: String,
        fixed_value: Int,
        rotate: Int,
        type_bg: Int,
        model_normal: Int,
        zip_bmp: String
    ): String {
        /*
        * type_bg
        * 0:无背景
        * 1:单色
        * 2：多彩图片
        * 3: 动图
        * */
        LogUtils.e("type_bg:$type_bg")
        val info =
            if (isLeft) {
                "\"model_continue\": \"left\",\"speed\": $speed"
            } else {
                "\"speed\": $speed,\"time_stay\": $time_stay,\"interval_size\": $interval_size,\"model_normal\": $model_normal"
            }
        // Appended after the text region as a second region marked background 1, holding one still
        // image with isGif 0.
        val background =",{\"background\": 1,\"list_item\": [{\"zip_bmp\": \"$zip_bmp\",\"type_item\": \"graphic\",\"isGif\": 0}]}"
        // Here text sits between quotes as given rather than being encoded as in sendText. id_pro
        // is 16.
        return "{\"sno\": \"7\",\"pkts_program\": {\"property_pro\": {\"height\": $screenHeight,\"width\": $screenWidth,\"type_color\": 3,\"type_bg\": $type_bg},\"list_region\": [{\"list_item\": [{\"type_item\": \"text_pic\",\"rotate\": $rotate,\"info_border\": {\"type\": \"fixed\",\"fixed_value\": $fixed_value},\"info_animate\": {$info},\"text\": \"$text\",\"color\":$color,\"size\":$fontSize ,\"font\":\"$font\",\"align_horizontal\":\"$align_horizontal\",\"align_vertical\":\"$align_vertical\"}]}$background],\"id_pro\": 16},\"id_dev\": \"$dev_id\"}"
    }

    fun sendTextWithGifGround(
        text: String,
        color: Int,
        fontSize: Int,
        isLeft: Boolean,
        speed: Int,
        time_stay: Int,
        interval_size: Int,
        font: String,
        align_horizontal: String,
        align_vertical: String,
        fixed_value: Int,
        rotate: Int,
        type_bg: Int,
        model_normal: Int,
        zip_bmp: String,
        delay_frame: List<Int>
    ): String {
        /*
        * type_bg
        * 0:无背景
        * 1:单色
        * 2：多彩图片
        * 3: 动图
        * */
        LogUtils.e("type_bg:$type_bg")
        val info =
            if (isLeft) {
                "\"model_continue\": \"left\",\"speed\": $speed"
            } else {
                "\"speed\": $speed,\"time_stay\": $time_stay,\"interval_size\": $interval_size,\"model_normal\": $model_normal"
            }
        // Gson writes delay_frame as an array, so a list of 100 and 100 gives [100,100]. isGif 1
        // and data_save 0 mark this background as animated.
        val background =",{\"background\": 1,\"list_item\": [{\"zip_bmp\": \"$zip_bmp\",\"data_save\": 0,\"delay_frame\": ${Gson().toJson(delay_frame)},\"type_item\": \"graphic\",\"isGif\": 1}]}"
        // Same body as sendTextWithBackGround, but with the animated background and id_pro 15.
        return "{\"sno\": \"7\",\"pkts_program\": {\"property_pro\": {\"height\": $screenHeight,\"width\": $screenWidth,\"type_color\": 3,\"type_bg\": $type_bg},\"list_region\": [{\"list_item\": [{\"type_item\": \"text_pic\",\"rotate\": $rotate,\"info_border\": {\"type\": \"fixed\",\"fixed_value\": $fixed_value},\"info_animate\": {$info},\"text\": \"$text\",\"color\":$color,\"size\":$fontSize ,\"font\":\"$font\",\"align_horizontal\":\"$align_horizontal\",\"align_vertical\":\"$align_vertical\"}]}$background],\"id_pro\": 15},\"id_dev\": \"$dev_id\"}"
    }

    fun sendDTextWithBackGround(
        listText: List<DazzleBean>,
        color: Int,
        fontSize: Int,
        isLeft: Boolean,
        speed: Int,
        time_stay: Int,
        interval_size: Int,
        font: String,
        align_horizontal: String,
        align_vertical: String,
        fixed_value: Int,
        rotate: Int,
        type_bg: Int,
        model_normal: Int,
        zip_bmp: String
    ): String {
        /*
        * type_bg
        * 0:无背景
        * 1:单色
        * 2：多彩图片
        * 3: 动图
        * */
        LogUtils.e("type_bg:$type_bg")
        // Gson serialises the DazzleBean list, which is sent as list_text in place of the single
        // text field.
        val list = Gson().toJson(listText)
        val info =
            if (isLeft) {
                "\"model_continue\": \"left\",\"speed\": $speed"
            } else {
                "\"speed\": $speed,\"time_stay\": $time_stay,\"interval_size\": $interval_size,\"model_normal\": $model_normal"
            }
        val background =",{\"background\": 1,\"list_item\": [{\"zip_bmp\": \"$zip_bmp\",\"type_item\": \"graphic\",\"isGif\": 0}]}"
        // id_pro 14, with list_text and the still image background region.
        return "{\"sno\": \"7\",\"pkts_program\": {\"property_pro\": {\"height\": $screenHeight,\"width\": $screenWidth,\"type_color\": 3,\"type_bg\": $type_bg},\"list_region\": [{\"list_item\": [{\"type_item\": \"text_pic\",\"rotate\": $rotate,\"info_border\": {\"type\": \"fixed\",\"fixed_value\": $fixed_value},\"info_animate\": {$info},\"list_text\": $list,\"color\":$color,\"size\":$fontSize ,\"font\":\"$font\",\"align_horizontal\":\"$align_horizontal\",\"align_vertical\":\"$align_vertical\"}]}$background],\"id_pro\": 14},\"id_dev\": \"$dev_id\"}"
    }

    fun sendDTextWithGifGround(
        listText: List<DazzleBean>,
        color: Int,
        fontSize: Int,
        isLeft: Boolean,
        speed: Int,
        time_stay: Int,
        interval_size: Int,
        font: String,
        align_horizontal: String,
        align_vertical: String,
        fixed_value: Int,
        rotate: Int,
        type_bg: Int,
        model_normal: Int,
        zip_bmp: String,
        delay_frame: List<Int>
    ): String {
        /*
        * type_bg
        * 0:无背景
        * 1:单色
        * 2：多彩图片
        * 3: 动图
        * */
        LogUtils.e("type_bg:$type_bg")
        val list = Gson().toJson(listText)
        val info =
            if (isLeft) {
                "\"model_continue\": \"left\",\"speed\": $speed"
            } else {
                "\"speed\": $speed,\"time_stay\": $time_stay,\"interval_size\": $interval_size,\"model_normal\": $model_normal"
            }
        // Same animated background form as sendTextWithGifGround, including the delay_frame array.
        val background =",{\"background\": 1,\"list_item\": [{\"zip_bmp\": \"$zip_bmp\",\"data_save\": 0,\"delay_frame\": ${Gson().toJson(delay_frame)},\"type_item\": \"graphic\",\"isGif\": 1}]}"
        // id_pro 13, combining list_text with the animated background.
        return "{\"sno\": \"7\",\"pkts_program\": {\"property_pro\": {\"height\": $screenHeight,\"width\": $screenWidth,\"type_color\": 3,\"type_bg\": $type_bg},\"list_region\": [{\"list_item\": [{\"type_item\": \"text_pic\",\"rotate\": $rotate,\"info_border\": {\"type\": \"fixed\",\"fixed_value\": $fixed_value},\"info_animate\": {$info},\"list_text\": $list,\"color\":$color,\"size\":$fontSize ,\"font\":\"$font\",\"align_horizontal\":\"$align_horizontal\",\"align_vertical\":\"$align_vertical\"}]}$background],\"id_pro\": 13},\"id_dev\": \"$dev_id\"}"
    }

    fun sendDazzleText(
        listText: List<DazzleBean>,
        color: Int,
        fontSize: Int,
        isLeft: Boolean,
        speed: Int,
        time_stay: Int,
        interval_size: Int,
        font: String,
        align_horizontal: String,
        align_vertical: String,
        fixed_value: Int,
        rotate: Int,
        type_bg: Int,
        model_normal: Int
    ): String {

        // The serialised list is sent as list_text and logged first. Unlike the two builders
        // above, no background region is appended.
        val list = Gson().toJson(listText)

        LogUtils.e("-------数据：$list")

        val info =
            if (isLeft) {
                "\"model_continue\": \"left\",\"speed\": $speed"
            } else {
                "\"speed\": $speed,\"time_stay\": $time_stay,\"interval_size\": $interval_size,\"model_normal\": $model_normal"
            }
        //渐变文本
        return "{\"sno\": \"7\",\"pkts_program\": {\"property_pro\": {\"height\": $screenHeight,\"width\": $screenWidth,\"type_color\": 3,\"type_bg\": $type_bg},\"list_region\": [{\"list_item\": [{\"type_item\": \"text_pic\",\"rotate\": $rotate,\"info_border\": {\"type\": \"fixed\",\"fixed_value\": $fixed_value},\"info_animate\": {$info},\"list_text\": $list,\"color\":$color,\"size\":$fontSize ,\"font\":\"$font\",\"align_horizontal\":\"$align_horizontal\",\"align_vertical\":\"$align_vertical\"}]}],\"id_pro\": 12},\"id_dev\": \"$dev_id\"}"

    }

    fun sendGIF(play_loop: Int, zip_bmp: String, delay_frame: List<Int>): String {
        // Fixed at 64 by 64 with type_bg 3 and id_pro 11. sno here is a fixed string rather than
        // the sno field, and play_loop comes from the caller.
        return "{\"sno\": \"3538947\",\"pkts_program\": {\"id_pro\": 11,\"property_pro\": {\"height\": 64,\"gray\": 4,\"width\": 64,\"type_bg\": 3,\"type_color\": 3,\"time_sync\": 3,\"play_loop\": ${play_loop}},\"list_region\": [{\"list_item\": [{\"delay_frame\": ${Gson().toJson(delay_frame)},\"zip_bmp\": \"${zip_bmp}\",\"data_save\": 0,\"info_animate\": {\"speed\": 1,\"model_normal\": 1,\"time_stay\": 3},\"type_item\": \"graphic\",\"isGif\": 1,\"info_border\": {\"type\": \"fixed\",\"fixed_value\": 0}}]}]},\"id_dev\": \"$dev_id\"}"
    }

    fun resetPass(user: String, pwd: String, ip: String): String {
        // Unlike other commands, ids_dev and sno sit inside cmd here. Port 9090 and sec_hb 30 are
        // fixed. user and pwd are escaped as JSON strings; ip is inserted as it is.
        val json = GsonBuilder().disableHtmlEscaping().create()
        // Because sno sits inside cmd, it is still the current sno field inserted as a number.
        return "{\"cmd\":{\"param_wifi\":{\"type\": 0,\"user\": ${json.toJson(user)},\"pwd\": ${json.toJson(pwd)},\"ip_svr\": \"${ip}\",\"port_svr\": \"9090\",\"sec_hb\": 30},\"ids_dev\": \"$dev_id\",\"sno\": $sno}}"
    }

    /**
     * Sends bluetooth type 1 with val 0, where setHiddenMin uses type 0 with a value.
     */
    fun cancelBLEGreen() = "{\"cmd\":{\"bluetooth\":{\"type\":1,\"val\":0}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    /**
     * ids_pro lists every id from 1 through 60, the same count as programNumber, with model 0.
     */
    fun cancelPlayList() =
        "{\"cmd\":{\"pgm_play\":{\"model\":0,\"ids_pro\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56,57,58,59,60]}},\"ids_dev\":\"$dev_id\",\"sno\":$sno}"

    fun isWifiOpened(): Boolean {
        // Uses the application context, so it can be called without an Activity.
        val wm = LedApplication.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wm.isWifiEnabled
    }

    fun setIsFirst(context: Context, isFirst: Boolean) {
        // Stored under the key isFirst. getIsFirst returns true until something saves false.
        SharedPreferenceUtil.getInstance().put(context, "isFirst", isFirst)
    }

    fun getIsFirst(context: Context): Boolean {
        return SharedPreferenceUtil.getInstance().get(context, "isFirst", true) as Boolean
    }

    fun setWay(context: Context, way:Int){
        // Saved under the key way. getWay returns 0 when nothing is stored. connectWay and tempWay
        // are separate in-memory fields not touched here.
        SharedPreferenceUtil.getInstance().put(context,"way",way)
    }

    fun getWay(context: Context):Int{
        // The cast throws ClassCastException if something other than an Int was saved under way.
        return SharedPreferenceUtil.getInstance().get(context,"way",0) as Int
    }
}
