/*
 * Parses bytes with CmdUtils.INSTANCE.parseBin, then Gson-deserializes that text into this
 * object's runtime class.
 */
package com.yj.led.utils;

import com.google.gson.Gson;

/**
 * 返回结果解析类
 */
public class ResultUtils<T> {

    @SuppressWarnings("unchecked")
    public T result(byte[] data,int length) {
        return (T) new Gson().fromJson(CmdUtils.INSTANCE.parseBin(data,length), getClass());
    }

}
