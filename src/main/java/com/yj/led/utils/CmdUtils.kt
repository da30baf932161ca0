/*
 * Exposes native JSON/binary conversion, token, data-path and zlib routines from the ys_parse_tlv
 * library. The library loads once, the first time the object is accessed, and each call passes a
 * length alongside its data.
 */
package com.yj.led.utils

object CmdUtils {
    init {
        System.loadLibrary("ys_parse_tlv")
    }

    //json编码
    external fun parseJson(s: String?, length: Int): ByteArray

    //bin解码
    external fun parseBin(arr: ByteArray?, length: Int): String?

    //鉴权
    external fun stateToken(): Int

    //初始文件路径
    external fun dataPath(path: String)

    //zlib字符串压缩
    external fun compressStr(arr: ByteArray?, length: Int): ByteArray?

    //zlib字符串压缩
    external fun compressStr2(data: String, length: Int): ByteArray?

    /*zlib字符串解压*/
    external fun uncompressStr(arr: ByteArray?, out_size: Int): String?
}
