/*
 * Abstract callback with one success hook and two failure hooks.
 */
package com.yj.led.network;

public abstract class BaseCallBack {

    public abstract void success(Object data);
    public abstract void failed(Object error);
    public abstract void failed(int code, Object error);

}
