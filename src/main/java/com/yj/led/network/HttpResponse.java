package com.yj.led.network;

/**
 * JSON envelope of every server answer: {"code":0,"msg":"...","data":...}; code 0 means success.
 */
public class HttpResponse<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
