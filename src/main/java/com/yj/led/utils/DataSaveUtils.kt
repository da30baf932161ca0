package com.yj.led.utils

import com.yj.led.bean.LedBean
import com.yj.led.bean.LedDeviceBean
import com.yj.led.bean.LedFirmwareBean
import com.yj.led.bean.LedShowBean
import com.yj.led.bean.LedSpeechBean
import com.yj.led.bean.LedSpeechBean2
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/**
 * Stores programs (LedBean: show list, LedShowBean: control list, LedSpeechBean/LedSpeechBean2:
 * voice slots), device names and firmware records. Programs belong to the current screen size.
 * save/update return 0 when stored, 1 when not (no such program, or the database refused) and 2
 * when the list already holds Constant.programNumber programs.
 */
object DataSaveUtils {

    /** The current screen size, e.g. "64x32", under which programs are kept. */
    fun getScreen(): String = "${Constant.screenWidth}x${Constant.screenHeight}"

    private fun <T> programs(cls: Class<T>): List<T> = LitePal.where("screen = ?", getScreen()).find(cls)

    private fun <T> program(cls: Class<T>, proId: Int): List<T> =
        LitePal.where("screen = ? and proId = ?", getScreen(), proId.toString()).find(cls)

    private fun <T : LitePalSupport> update(cls: Class<T>, proId: Int, change: (T) -> Unit): Int {
        val rows = program(cls, proId)
        if (rows.isEmpty()) return 1
        rows.forEach(change)
        Constant.refreShow = true // the show list reloads on its next resume
        return if (rows.all { it.save() }) 0 else 1
    }

    /** The smallest proId from 1 up that no program in used has. */
    private fun minFree(used: List<Int>): Int {
        var id = 1
        while (id in used) id++
        return id
    }

    fun getCount(): Int = programs(LedBean::class.java).size

    fun getControlCount(): Int = programs(LedShowBean::class.java).size

    fun getMinId(): Int = minFree(programs(LedBean::class.java).map { it.proId })

    fun getShowMinId(): Int = minFree(programs(LedShowBean::class.java).map { it.proId })

    fun saveData(json: String, type: Int, isGif: Boolean, proId: Int, path: String): Int {
        if (getCount() >= Constant.programNumber) return 2
        val bean = LedBean()
        bean.date = json
        bean.type = type
        bean.isGif = isGif
        bean.proId = proId
        bean.screen = getScreen()
        bean.background = path
        Constant.refreShow = true
        return if (bean.save()) 0 else 1
    }

    fun updateData(json: String, proId: Int, path: String): Int =
        update(LedBean::class.java, proId) { it.date = json; it.background = path }

    fun updateData(json: String, proId: Int, isGif: Boolean, path: String): Int =
        update(LedBean::class.java, proId) { it.date = json; it.isGif = isGif; it.background = path }

    fun updateData(json: String, proId: Int, path: String, type: Int): Int =
        update(LedBean::class.java, proId) { it.date = json; it.background = path; it.type = type }

    fun saveShowData(json: String, type: Int, isGif: Boolean, proId: Int, path: String): Int {
        if (getControlCount() >= Constant.programNumber) return 2
        val bean = LedShowBean()
        bean.date = json
        bean.type = type
        bean.isGif = isGif
        bean.proId = proId
        bean.screen = getScreen()
        bean.background = path
        return if (bean.save()) 0 else 1
    }

    fun updateShowData(json: String, proId: Int, path: String): Int =
        update(LedShowBean::class.java, proId) { it.date = json; it.background = path }

    fun updateShowData(json: String, proId: Int, isGif: Boolean, path: String): Int =
        update(LedShowBean::class.java, proId) { it.date = json; it.isGif = isGif; it.background = path }

    fun updateShowData(json: String, proId: Int, path: String, type: Int): Int =
        update(LedShowBean::class.java, proId) { it.date = json; it.background = path; it.type = type }

    /** number is the program's proId as text. */
    fun updateShowDataName(number: String?, name: String?) {
        update(LedShowBean::class.java, number!!.toInt()) { it.name = name ?: "" }
    }

    /** Marks the control program as sent to the device. */
    fun updateShowDataState(proId: Int) {
        update(LedShowBean::class.java, proId) { it.state = 1 }
    }

    /**
     * Saves the program of voice slot proId, replacing what the slot held. BTVOICE2 devices keep
     * theirs in LedSpeechBean2.
     */
    fun speechShowData(json: String, type: Int, isGif: Boolean, proId: Int, path: String, name: String?): Int {
        val saved = if (Constant.isSecondSpeechShow) {
            val bean = program(LedSpeechBean2::class.java, proId).firstOrNull() ?: LedSpeechBean2()
            bean.date = json
            bean.type = type
            bean.isGif = isGif
            bean.proId = proId
            bean.screen = getScreen()
            bean.background = path
            bean.name = name ?: ""
            bean.save()
        } else {
            val bean = program(LedSpeechBean::class.java, proId).firstOrNull() ?: LedSpeechBean()
            bean.date = json
            bean.type = type
            bean.isGif = isGif
            bean.proId = proId
            bean.screen = getScreen()
            bean.background = path
            bean.name = name ?: ""
            bean.save()
        }
        return if (saved) 0 else 1
    }

    private fun device(key: String): LedDeviceBean? =
        LitePal.where("device = ?", key).find(LedDeviceBean::class.java).firstOrNull()

    /** The name kept for the device key (SSID or Bluetooth name), or "" when none is kept. */
    fun getDeviceName(key: String): String = device(key)?.name ?: ""

    /** Remembers a connected device under its own key as name, unless it is already known. */
    fun saveDeviceData(key: String) {
        if (device(key) == null) {
            val bean = LedDeviceBean()
            bean.device = key
            bean.name = key
            bean.save()
        }
    }

    /** Renames the devices now named oldName. */
    fun updateDeviceData(oldName: String, newName: String) {
        LitePal.where("name = ?", oldName).find(LedDeviceBean::class.java).forEach {
            it.name = newName
            it.save()
        }
    }

    /** Keeps the firmware file fileName (version newVersion) for devType, replacing an older record. */
    fun saveFirmware(devType: String, newVersion: String, model: String?, checksum: String?, fileName: String) {
        val bean = getVersionInfo(devType) ?: LedFirmwareBean()
        bean.devType = devType
        bean.newVersion = newVersion
        bean.model = model
        bean.checksum = checksum
        bean.fileName = fileName
        bean.save()
    }

    fun getVersionInfo(devType: String): LedFirmwareBean? =
        LitePal.where("devType = ?", devType).find(LedFirmwareBean::class.java).firstOrNull()
}
