/*
 * Splits byte arrays into lists of copied chunks, either by two-byte length headers (toPacket) or
 * into fixed-size pieces (SubContractPacket).
 */
package com.yj.led.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据包拆分工具类
 */
public class PacketDateUtils {

    public static List<byte[]> toPacket(byte[] data) {
        List<byte[]> rex = new ArrayList<>();
        rex.clear();
        int i = 0;
        while (i + 2 < data.length) {
            // Each header is built from data[i+1] then data[i]; a negative length, or one longer
            // than the bytes left, ends the loop and drops the remaining tail.
            int dataLength = HexUtils.tentoHex(HexUtils.byte2hex(new byte[]{data[i + 1], data[i]}));
            if (dataLength < 0 || dataLength > data.length - i - 2) {
                break;
            }
            byte[] dls = new byte[dataLength];
            System.arraycopy(data, i + 2, dls, 0, dls.length);
            rex.add(dls);
            i += (2 + dataLength);//数据长度和数据的加起来长度
        }
        return rex;
    }

    public static List<byte[]> SubContractPacket(byte[] data) {
        List<byte[]> rex = new ArrayList<>();
        rex.clear();
        int i = 0;
        while (i < data.length) {
            // Full pieces take getWriteFscNum() bytes and the last piece takes the rest; 45 bytes
            // at size 20 give pieces of 20, 20 and 5.
            if (i + Constant.INSTANCE.getWriteFscNum() <= data.length) {
                byte[] dls = new byte[Constant.INSTANCE.getWriteFscNum()];
                System.arraycopy(data, i, dls, 0, dls.length);
                i += Constant.INSTANCE.getWriteFscNum();//读取到长度
                rex.add(dls);
            } else {
                byte[] dls = new byte[data.length - i];
                System.arraycopy(data, i, dls, 0, dls.length);
                i += dls.length;//读取到长度
                rex.add(dls);
            }
        }
        return rex;
    }

}
