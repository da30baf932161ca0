package com.yj.led.utils

/**
 * Packets of the two handshake queries, device info and screen parameters.
 */
object DeviceInfoUtils {
    fun deviceInfo(): List<ByteArray> =
        PacketDateUtils.toPacket(CmdUtils.parseJson(Constant.deviceInfo, Constant.snoLength))

    fun deviceScreen(): List<ByteArray> =
        PacketDateUtils.toPacket(CmdUtils.parseJson(Constant.getScreen, Constant.snoLength))
}
